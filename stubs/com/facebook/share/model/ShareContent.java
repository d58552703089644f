// Stand-in for the Facebook SDK's ShareContent: the parameters a share screen is given.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    /** The content as the share screen's parameters. */
    public abstract Bundle toParameters();
}
