// Stand-in for the Facebook SDK's AppLinkData: the deferred app link the service holds for this install.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    /** The service's side: the link that brought this install, or null. */
    public static Uri serviceDeferredTargetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final Uri target = serviceDeferredTargetUri;
        new Handler(Looper.getMainLooper()).post(() ->
                completionHandler.onDeferredAppLinkDataFetched(target == null ? null : new AppLinkData(target)));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
