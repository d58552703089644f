// Stand-in for Play Core's ReviewManager: the review flow needs the Play Store on the device and opens its review screen.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String ACTION_REVIEW = "com.google.android.play.core.review.REVIEW";

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return new Task<ReviewInfo>(new ReviewInfo(context.getPackageName()), null);
        } catch (PackageManager.NameNotFoundException e) {
            return new Task<ReviewInfo>(null, new IllegalStateException("The Play Store is not installed", e));
        }
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // Unlike Play Core, which runs the flow from the pending intent inside ReviewInfo, this
        // starts an activity directly and the task is done at once.
        activity.startActivity(new Intent(ACTION_REVIEW).setPackage(STORE_PACKAGE)
                .putExtra("package", reviewInfo.packageName));
        return new Task<Void>(null, null);
    }
}
