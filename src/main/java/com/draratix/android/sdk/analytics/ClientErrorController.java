/*
 * Reports client-side errors to a server endpoint as JSON POST requests, dropping any report whose
 * severity is below a configurable threshold. The constructor registers the instance on the given
 * WebView under the name HYPRErrorController. Page scripts can then change the endpoint and
 * threshold through setErrorConfiguration, or raise a report through sendClientErrorCapture.
 * Native code calls sendClientError directly. Both script paths end in sendClientError, which
 * extends the shared parameter collector's JSON with the message, the error type and the logged
 * messages, then sends it asynchronously and only logs the outcome.
 */
package com.draratix.android.sdk.analytics;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.draratix.android.sdk.model.ParameterCollectorIf;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.Utils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.hyprmx.Call;
import okhttp3.hyprmx.Callback;
import okhttp3.hyprmx.Response;
import okhttp3.hyprmx.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientErrorController implements ClientErrorControllerIf, ClientErrorControllerIf.ErrorControllerJSListenerIf {

    /**
     * Holds the default endpoint and severity that the mask-taking constructor falls back to.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Severity scale used both for report severities and for the threshold; a report is sent only
     * when its severity is at or above the threshold.
     */
    public static final int SEVERITY_1 = 1;
    public static final int SEVERITY_2 = 2;
    public static final int SEVERITY_3 = 3;
    public static final int SEVERITY_4 = 4;
    public static final int SEVERITY_5 = 5;

    /**
     * Built once when the class is loaded from the base URL at that moment; later changes to the
     * base URL do not reach it.
     */
    private static final String defaultUrl = DraraTixProperties.getBaseUrl() + "client_error_captures";
    private static final int defaultSeverity = SEVERITY_3;


    /**
     * Target of every report; the setter replaces it with no check, while setErrorConfiguration
     * replaces it only when the URL passes validation.
     */
    private String errorReportingEndpoint;

    /**
     * Minimum severity a report needs to be sent; e.g. with 3, a severity 4 report goes out and a
     * severity 2 report is dropped.
     */
    private int errorSeverityLevel;

    /**
     * Supplies the base JSON body that each report extends.
     */
    private final ParameterCollectorIf queryParams;

    private final WebView webView;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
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
        Intrinsics.checkParameterIsNotNull(errorReportingEndpoint, "errorReportingEndpoint");
        Intrinsics.checkParameterIsNotNull(queryParams, "queryParams");
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        this.errorReportingEndpoint = errorReportingEndpoint;
        this.errorSeverityLevel = errorSeverityLevel;
        this.queryParams = queryParams;
        this.webView = webView;
        // Scripts in the page can reach this object, and so its two script-callable methods, from
        // the next page load on.
        this.webView.addJavascriptInterface(this, "HYPRErrorController");
    }

    // Uses the default endpoint and/or severity for the arguments flagged in defaultsMask
    public ClientErrorController(String errorReportingEndpoint, int errorSeverityLevel,
                                 ParameterCollectorIf queryParams, WebView webView, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 selects the default endpoint and bit 2 the default severity; e.g. mask 2 keeps the
        // given endpoint but uses severity 3, and mask 3 ignores both given values.
        this((defaultsMask & 1) != 0 ? Companion.getDEFAULT_URL() : errorReportingEndpoint,
                (defaultsMask & 2) != 0 ? Companion.getDEFAULT_SEVERITY() : errorSeverityLevel, queryParams,
                webView);
    }

    public final String getErrorReportingEndpoint() {
        return this.errorReportingEndpoint;
    }

    /**
     * Stores the endpoint without the URL validation that setErrorConfiguration applies.
     */
    public final void setErrorReportingEndpoint(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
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
        Intrinsics.checkParameterIsNotNull(endpoint, "errorReportingEndpoint");
        // The threshold changes before the endpoint is checked. The severity 4 invalid-endpoint
        // report below is therefore filtered by the new level and is dropped if that level is 5.
        // When it is sent, it goes to the previous endpoint.
        this.errorSeverityLevel = severityLevel;
        if (Utils.isValidUrl(endpoint)) {
            this.errorReportingEndpoint = endpoint;
            return;
        }
        sendClientError(DraraTixErrorType.HYPRErrorInvalidEndpoint, "Invalid Endpoint: " + endpoint, 4);
    }

    @Override
    @JavascriptInterface
    public final void sendClientErrorCapture(String errorCollection, String errorType,
                                             String message, int severity) {
        Intrinsics.checkParameterIsNotNull(errorCollection, "validationErrorCollection");
        Intrinsics.checkParameterIsNotNull(errorType, "errorType");
        Intrinsics.checkParameterIsNotNull(message, "errorMessage");
        // Only the message and severity reach the report, which always carries the JSON validation
        // error type.
        sendClientError(DraraTixErrorType.HYPRErrorTypeJsonValidation, message, severity);
    }

    @Override
    public final void sendClientError(DraraTixErrorType error, String message, int severity) {
        JSONObject parameters;
        Intrinsics.checkParameterIsNotNull(error, "draraTixErrorType");
        Intrinsics.checkParameterIsNotNull(message, "errorMessage");
        // Reports below the threshold return silently without building or sending anything.
        if (severity >= this.errorSeverityLevel) {
            try {
                parameters = this.queryParams.getParameters();
                parameters.put("errorMessage", message);
                // The type is sent as its enum ordinal in string form, so reordering the enum
                // changes the values the server receives.
                parameters.put("errorTypeKey", Integer.toString(error.ordinal()));
                // Attaches the messages DraraTixLog has recorded so far as context for the error.
                parameters.put("value", DraraTixLog.getLoggedMessages());
            } catch (JSONException e) {
                // On a JSON failure nothing is sent.
                Utils.assertThisShouldNeverBeCalled(e.getMessage());
                return;
            }

            HttpRequest request = HttpRequest.createPost(this.errorReportingEndpoint, parameters);
            try {
                // The request runs asynchronously; neither a network failure nor an HTTP error
                // status is retried or passed back to the caller, only logged.
                request.enqueue(new Callback() {
                    public void onFailure(Call call, IOException iOException) {
                        Intrinsics.checkParameterIsNotNull(call, "call");
                        Intrinsics.checkParameterIsNotNull(iOException, "error");
                        DraraTixLog.e(iOException.getMessage(), iOException);
                    }

                    public void onResponse(Call call, Response response) {
                        Intrinsics.checkParameterIsNotNull(call, "call");
                        Intrinsics.checkParameterIsNotNull(response, "response");
                        if (response.isSuccessful()) {
                            DraraTixLog.d("Successfully sent client error captures");
                        } else {
                            DraraTixLog.e("Failed to make http request. response: " + response.toString());
                        }
                        // Closing the body releases the connection, as OkHttp expects after each
                        // response.
                        if (response.body() != null) {
                            ResponseBody body = response.body();
                            body.close();
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from enqueue is logged and the report is abandoned.
                DraraTixLog.e("Error sending client error capture - " + e.getMessage());
            }
        }
    }
}
