// Stand-in for the Fyber SDK's ad request callback (called by its obfuscated name).
package com.fyber.g;

import android.content.Intent;

public interface d_2 {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(com.fyber.ads.b_2 adFormat);

    void onRequestError(e requestError);
}
