package com.draratix.android.sdk.analytics;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import c.d.b.b_2;
import c.d.b.d_2;

import com.draratix.android.sdk.model.ParameterCollectorIf;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.Utils;

import okhttp3.hyprmx.Call;
import okhttp3.hyprmx.Callback;
import okhttp3.hyprmx.Response;
import okhttp3.hyprmx.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientErrorController implements ClientErrorControllerIf, ClientErrorControllerIf.ErrorControllerJSListenerIf {

    public static final Companion Companion = new Companion(null);

    public static final int SEVERITY_1 = 1;
    public static final int SEVERITY_2 = 2;
    public static final int SEVERITY_3 = 3;
    public static final int SEVERITY_4 = 4;
    public static final int SEVERITY_5 = 5;

    private static final String defaultUrl = DraraTixProperties.getBaseUrl() + "client_error_captures";
    private static final int defaultSeverity = SEVERITY_3;


    private String errorReportingEndpoint;

    private int errorSeverityLevel;

    private final ParameterCollectorIf queryParams;

    private final WebView webView;

    public static final class Companion {
        private Companion() {
        }

        public Companion(b_2 marker) {
            this();
        }

        public final String getDEFAULT_URL() {
            return ClientErrorController.defaultUrl;
        }

        public final int getDEFAULT_SEVERITY() {
            return ClientErrorController.defaultSeverity;
        }
    }

    public ClientErrorController(String errorReportingEndpoint, int errorSeverityLevel,
                                 ParameterCollectorIf queryParams, WebView webView) {
        d_2.b(errorReportingEndpoint, "errorReportingEndpoint");
        d_2.b(queryParams, "queryParams");
        d_2.b(webView, "webView");
        this.errorReportingEndpoint = errorReportingEndpoint;
        this.errorSeverityLevel = errorSeverityLevel;
        this.queryParams = queryParams;
        this.webView = webView;
        this.webView.addJavascriptInterface(this, "HYPRErrorController");
    }

    // Uses the default endpoint and/or severity for the arguments flagged in defaultsMask
    public ClientErrorController(String errorReportingEndpoint, int errorSeverityLevel,
                                 ParameterCollectorIf queryParams, WebView webView, int defaultsMask, b_2 marker) {
        this((defaultsMask & 1) != 0 ? Companion.getDEFAULT_URL() : errorReportingEndpoint,
                (defaultsMask & 2) != 0 ? Companion.getDEFAULT_SEVERITY() : errorSeverityLevel, queryParams,
                webView);
    }

    public final String getErrorReportingEndpoint() {
        return this.errorReportingEndpoint;
    }

    public final void setErrorReportingEndpoint(String value) {
        d_2.b(value, "<set-?>");
        this.errorReportingEndpoint = value;
    }

    public final int getErrorSeverityLevel() {
        return this.errorSeverityLevel;
    }

    public final void setErrorSeverityLevel(int level) {
        this.errorSeverityLevel = level;
    }

    public final ParameterCollectorIf getQueryParams() {
        return this.queryParams;
    }

    public final WebView getWebView() {
        return this.webView;
    }

    @Override
    @JavascriptInterface
    public final void setErrorConfiguration(String endpoint, int severityLevel) {
        d_2.b(endpoint, "errorReportingEndpoint");
        this.errorSeverityLevel = severityLevel;
        if (Utils.isValidUrl(endpoint)) {
            this.errorReportingEndpoint = endpoint;
            return;
        }
        String str = "Invalid Endpoint: " + endpoint;
        sendClientError(DraraTixErrorType.HYPRErrorInvalidEndpoint, str, 4);
    }

    @Override
    @JavascriptInterface
    public final void sendClientErrorCapture(String errorCollection, String errorType,
                                             String message, int severity) {
        d_2.b(errorCollection, "validationErrorCollection");
        d_2.b(errorType, "errorType");
        d_2.b(message, "errorMessage");
        sendClientError(DraraTixErrorType.HYPRErrorTypeJsonValidation, message, severity);
    }

    @Override
    public final void sendClientError(DraraTixErrorType error, String message, int severity) {
        JSONObject parameters;
        d_2.b(error, "draraTixErrorType");
        d_2.b(message, "errorMessage");
        if (severity >= this.errorSeverityLevel) {
            try {
                parameters = this.queryParams.getParameters();
                parameters.put("errorMessage", message);
                parameters.put("errorTypeKey", Integer.toString(error.ordinal()));
                parameters.put("value", DraraTixLog.getLoggedMessages());
            } catch (JSONException e) {
                Utils.assertThisShouldNeverBeCalled(e.getMessage());
                return;
            }

            HttpRequest request = HttpRequest.createPost(this.errorReportingEndpoint, parameters);
            try {
                request.enqueue(new Callback() {
                    public void onFailure(Call call, IOException iOException) {
                        d_2.b(call, "call");
                        d_2.b(iOException, "error");
                        DraraTixLog.e(iOException.getMessage(), iOException);
                    }

                    public void onResponse(Call call, Response response) {
                        d_2.b(call, "call");
                        d_2.b(response, "response");
                        if (response.isSuccessful()) {
                            DraraTixLog.d("Successfully sent client error captures");
                        } else {
                            DraraTixLog.e("Failed to make http request. response: " + response.toString());
                        }
                        if (response.body() != null) {
                            ResponseBody body = response.body();
                            body.close();
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                DraraTixLog.e("Error sending client error capture - " + e.getMessage());
            }
        }
    }
}
