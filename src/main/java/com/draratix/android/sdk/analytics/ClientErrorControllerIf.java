/*
 * Contract for sending error reports, plus the two methods page scripts may call on the registered
 * controller to reconfigure it or raise a report.
 */
package com.draratix.android.sdk.analytics;

import android.webkit.JavascriptInterface;

import com.draratix.android.sdk.utility.DraraTixErrorType;

public interface ClientErrorControllerIf {

    public interface ErrorControllerJSListenerIf {
        @JavascriptInterface
        void setErrorConfiguration(String endpoint, int severityLevel);

        @JavascriptInterface
        void sendClientErrorCapture(String errorCollection, String errorType, String errorMessage, int severity);
    }

    void sendClientError(DraraTixErrorType draraTixErrorType, String errorMessage, int severity);
}
