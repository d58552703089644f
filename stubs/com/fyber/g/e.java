// Stand-in for the Fyber SDK's request error (called by its obfuscated name).
package com.fyber.g;

public class e {
    private final String description;

    public e(String description) {
        this.description = description;
    }

    /** The error's description. */
    public String a() {
        return description;
    }
}
