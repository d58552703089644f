// Stand-in for the Fyber SDK's ad formats (called by its obfuscated name).
package com.fyber.ads;

public enum b_2 {
    REWARDED_VIDEO, UNKNOWN
}
