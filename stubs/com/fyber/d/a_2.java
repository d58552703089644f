// Stand-in for the Fyber SDK's virtual currency error (called by its obfuscated name).
package com.fyber.d;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    /** The error message. */
    public String a() {
        return message;
    }
}
