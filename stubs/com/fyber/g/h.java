// Stand-in for the Fyber SDK's virtual currency callback (called by its obfuscated name).
package com.fyber.g;

public interface h {
    void onError(com.fyber.d.a_2 error);

    void onSuccess(com.fyber.d.b_2 response);

    void onRequestError(e requestError);
}
