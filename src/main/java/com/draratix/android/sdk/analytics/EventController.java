/*
 * Sends analytics requests for web view impressions, offer completion, sharing and viewing
 * duration, and exposes the shared request parameters to page scripts. The constructor registers
 * the instance on the WebView as HYPRRequestParamListener, so scripts can read the base parameters
 * as JSON text. Four endpoint URLs start as the base URL plus a fixed path. Each setXEndpoint
 * method replaces one only when the new URL passes validation, and otherwise reports it as a
 * severity 4 error through the injected error controller. Each send method builds a JSON body and
 * sends it asynchronously; only offer completion reports its outcome back, through OnComplete.
 */
package com.draratix.android.sdk.analytics;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.draratix.android.sdk.core.DependencyHolder;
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

public final class EventController implements BaseParamJSListener {

    public static final Companion Companion = new Companion(null);

    /**
     * Name under which page scripts reach this object.
     */
    public static final String JSNAME = "HYPRRequestParamListener";
    /**
     * Path segments appended to the base URL to form the default endpoints.
     */
    public static final String SHARINGS_CREATE = "sharings";
    public static final String VIEWING = "viewings";
    public static final String OFFER_COMPLETE = "offer_completion/complete";
    public static final String WEB_TRAFFIC_URL_VISITS_CREATE = "web_traffic_url_visits";
    public static final String PARAM_URL = "url";
    public static final String PARAM_VIEWING_ID = "viewing_id";

    private final WebView webView;

    private final ParameterCollectorIf baseParameters;

    private final ClientErrorControllerIf clientErrorController;

    /**
     * Default URLs are fixed when the instance is created; a later base URL change affects only
     * instances created after it.
     */
    private String completionUrl =  DraraTixProperties.getBaseUrl() + OFFER_COMPLETE;

    private String sharingUrl = DraraTixProperties.getBaseUrl() + SHARINGS_CREATE;

    /**
     * Base of the duration update URL; the viewing id is appended as a path segment when sending.
     */
    private String durationUpdateUrl = DraraTixProperties.getBaseUrl() + VIEWING;

    private String webTrafficVisitUrl = DraraTixProperties.getBaseUrl() + WEB_TRAFFIC_URL_VISITS_CREATE;

    /**
     * Result callback for offer completion; onFailure gets status 0 when no HTTP response arrived,
     * otherwise the response code.
     */
    public interface OnComplete<T> {
        void onFailure(int iStatusCode, Exception e);
        void onSuccess(T data, Response response);
    }

    public EventController(WebView webView, ParameterCollectorIf baseParameters,
                           ClientErrorControllerIf clientErrorController) {
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        Intrinsics.checkParameterIsNotNull(baseParameters, "baseParameters");
        Intrinsics.checkParameterIsNotNull(clientErrorController, "clientErrorController");
        this.webView = webView;
        this.baseParameters = baseParameters;
        this.clientErrorController = clientErrorController;
        // From the next page load on, scripts can call getTrackingParams and
        // getCatalogFrameParams.
        this.webView.addJavascriptInterface(this, JSNAME);
    }

    public final WebView getWebView() {
        return this.webView;
    }

    public final ParameterCollectorIf getBaseParameters() {
        return this.baseParameters;
    }

    public final ClientErrorControllerIf getClientErrorController() {
        return this.clientErrorController;
    }

    public final String getCompletionUrl() {
        return this.completionUrl;
    }

    /**
     * The plain setters store the value without the validation that setCompletionEndpoint and its
     * siblings apply.
     */
    public final void setCompletionUrl(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.completionUrl = value;
    }

    public final String getSharingUrl() {
        return this.sharingUrl;
    }

    public final void setSharingUrl(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.sharingUrl = value;
    }

    public final String getDurationUpdateUrl() {
        return this.durationUpdateUrl;
    }

    public final void setDurationUpdateUrl(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.durationUpdateUrl = value;
    }

    public final String getWebTrafficVisitUrl() {
        return this.webTrafficVisitUrl;
    }

    public final void setWebTrafficVisitUrl(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.webTrafficVisitUrl = value;
    }

    @Override
    @JavascriptInterface
    public final String getTrackingParams() {
        // Serialises the collector's current parameters to JSON text for the page script.
        String params = this.baseParameters.getParameters().toString();
        Intrinsics.checkExpressionValueIsNotNull(params, "baseParameters.getParameters().toString()");
        return params;
    }

    @Override
    @JavascriptInterface
    public final String getCatalogFrameParams() {
        // Returns the same text as getTrackingParams.
        String params = this.baseParameters.getParameters().toString();
        Intrinsics.checkExpressionValueIsNotNull(params, "baseParameters.getParameters().toString()");
        return params;
    }

    public final void setSharingEndpoint(String sharingEndpoint) {
        Intrinsics.checkParameterIsNotNull(sharingEndpoint, "sharingEndpoint");
        // An invalid URL leaves the current endpoint unchanged and is reported instead.
        if (Utils.isValidUrl(sharingEndpoint)) {
            this.sharingUrl = sharingEndpoint;
        } else {
            reportInvalidEndpoint(sharingEndpoint);
        }
    }

    public final void setCompletionEndpoint(String completionEndpoint) {
        Intrinsics.checkParameterIsNotNull(completionEndpoint, "completionEndpoint");
        if (Utils.isValidUrl(completionEndpoint)) {
            this.completionUrl = completionEndpoint;
        } else {
            reportInvalidEndpoint(completionEndpoint);
        }
    }

    public final void setDurationUpdateEndpoint(String durationUpdateEndpoint) {
        Intrinsics.checkParameterIsNotNull(durationUpdateEndpoint, "durationUpdateEndpoint");
        if (Utils.isValidUrl(durationUpdateEndpoint)) {
            this.durationUpdateUrl = durationUpdateEndpoint;
        } else {
            reportInvalidEndpoint(durationUpdateEndpoint);
        }
    }

    public final void setWebTrafficVisitEndpoint(String webTrafficVisitEndpoint) {
        Intrinsics.checkParameterIsNotNull(webTrafficVisitEndpoint, "webTrafficVisitEndpoint");
        if (Utils.isValidUrl(webTrafficVisitEndpoint)) {
            this.webTrafficVisitUrl = webTrafficVisitEndpoint;
        } else {
            reportInvalidEndpoint(webTrafficVisitEndpoint);
        }
    }

    /**
     * Sent at severity 4, so the error controller only posts it if its threshold is 4 or lower.
     */
    private final void reportInvalidEndpoint(String endpoint) {
        String message = "Invalid Endpoint: " + endpoint;
        this.clientErrorController.sendClientError(DraraTixErrorType.HYPRErrorInvalidEndpoint, message, 4);
    }

    /**
     * Holds no state or methods.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final void sendTrackWebViewImpression(String url, String viewingId) {
        Intrinsics.checkParameterIsNotNull(url, PARAM_URL);
        Intrinsics.checkParameterIsNotNull(viewingId, "viewingId");
        // Must be called on the main thread.
        Utils.assertRunningOnMainThread();

        try {
            // Extends the base parameters with the page URL and viewing id for the web traffic
            // endpoint.
            JSONObject p = baseParameters.getParameters();
            p.put(PARAM_URL, url);
            p.put(PARAM_VIEWING_ID, viewingId);
            // Sent without a callback, so a failed request goes unnoticed here.
            HttpRequest.createPost(webTrafficVisitUrl, p).enqueue();
        } catch (JSONException e) {
            // A JSON failure skips the request.
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        } catch (IllegalArgumentException e) {
            // An enqueue problem is logged and the impression is dropped.
            DraraTixLog.e("Error sending webview impression: " + e.getMessage());
        }
    }

    public final void sendOfferCompletionRequest(String uid, String rewardToken, String token,
                                                 String viewingId, String distributorId,
                                                 OnComplete<Boolean> onComplete) {

        Intrinsics.checkParameterIsNotNull(uid, "uid");
        Intrinsics.checkParameterIsNotNull(rewardToken, "rewardToken");
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(viewingId, "viewing_id");
        Intrinsics.checkParameterIsNotNull(distributorId, "distributorId");
        Intrinsics.checkParameterIsNotNull(onComplete, "callback");
        try {
            // Body holds the base parameters plus the user id, reward token, token, viewing id and
            // distributor id.
            JSONObject parameters = this.baseParameters.getParameters();
            parameters.put("uid", uid);
            parameters.put("reward_token", rewardToken);
            parameters.put("token", token);
            parameters.put("viewing_id", viewingId);
            parameters.put("distributorId", distributorId);
            HttpRequest.createPost(this.completionUrl, parameters).enqueue(new Callback() {
                public void onFailure(Call call, IOException iOException) {
                    Intrinsics.checkParameterIsNotNull(call, "call");
                    Intrinsics.checkParameterIsNotNull(iOException, "error");
                    DraraTixLog.e(iOException.getMessage(), iOException);
                    // A network failure reaches the caller as status 0 with the IOException.
                    onComplete.onFailure(0, iOException);
                }

                public void onResponse(Call call, Response response) {
                    ClientErrorControllerIf errorController;
                    Intrinsics.checkParameterIsNotNull(call, "call");
                    Intrinsics.checkParameterIsNotNull(response, "response");
                    if (response.isSuccessful()) {
                        DraraTixLog.d("Successfully sent offer completion request");
                        // A 202 still counts as success, but it also raises a severity 5 report.
                        // That report goes through the app-wide error controller from
                        // DependencyHolder rather than the injected one, and is skipped if the
                        // holder has none.
                        if (response.code() == 202 && (errorController = DependencyHolder.INSTANCE.getClientErrorController()) != null) {
                            errorController.sendClientError(
                                    DraraTixErrorType.HYPRErrorTypePostOfferQuestionsNotSupported,
                                    "202 response from offer completion request.",
                                    5);
                        }
                        onComplete.onSuccess(true, response);
                    } else {
                        DraraTixLog.e("Failed to make http request. response: " + response.toString());
                        // For a non-success status the HTTP code, e.g. 500, is passed along with
                        // the response message wrapped in an exception.
                        onComplete.onFailure(response.code(), new Exception(response.message()));
                    }
                    // Closed after the callback has run, which releases the connection.
                    if (response.body() != null) {
                        ResponseBody body = response.body();
                        body.close();
                    }
                }
            });
        } catch (JSONException e) {
            // On a JSON failure onComplete is never called.
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        } catch (IllegalArgumentException e) {
            DraraTixLog.e("Error sending completion request: " + e.getMessage());
            // An enqueue rejection reaches the caller like a network failure, with status 0.
            onComplete.onFailure(0, e);
        }
    }

    public final void sendSharingTracking(String viewingId) {
        Utils.assertRunningOnMainThread();

        // Unlike the other requests, this body starts empty rather than from the base parameters.
        JSONObject object = new JSONObject();
        try {
            // A null viewing id is left out of the body rather than rejected.
            if (viewingId != null) {
                object.put(PARAM_VIEWING_ID, viewingId);
            }
            // Fixed values sent with every sharing request.
            object.put("bypass_redirect", "0");
            object.put("sharing_category", "cta");
            HttpRequest.createPost(this.sharingUrl, object).enqueue();
        } catch (JSONException e) {
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        } catch (IllegalArgumentException e) {
            DraraTixLog.e("Error sending sharing tracking: " + e.getMessage());
        }
    }

    public final void sendDurationUpdateTracking(String token, String viewingId,
                                                 String duration) {
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(viewingId, "viewingId");
        Utils.assertRunningOnMainThread();

        // Without a duration there is nothing to report, so no request is made.
        if (duration == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("duration", duration);
            // Distributor and user ids come from the global DependencyHolder, not from the base
            // parameters.
            object.put("distributorid", DependencyHolder.INSTANCE.getDistributorId());
            object.put("uid", DependencyHolder.INSTANCE.getUserId());
            object.put("token", token);
            // Sent as a PUT to the viewing's own URL; e.g. viewing id abc gives the duration
            // update URL followed by /abc.
            HttpRequest.createPut(this.durationUpdateUrl + "/" + viewingId, object).enqueue();
        } catch (JSONException e) {
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        } catch (IllegalArgumentException e) {
            DraraTixLog.e("Error sending duration updates: " + e.getMessage());
        }
    }
}
