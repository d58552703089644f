// Stand-in for the Fyber SDK's virtual currency response (called by its obfuscated name).
package com.fyber.d;

public class b_2 {
    private final double deltaOfCoins;
    private final String latestTransactionId;
    private final String currencyId;
    private final String currencyName;

    public b_2(double deltaOfCoins, String latestTransactionId, String currencyId, String currencyName) {
        this.deltaOfCoins = deltaOfCoins;
        this.latestTransactionId = latestTransactionId;
        this.currencyId = currencyId;
        this.currencyName = currencyName;
    }

    /** The coins earned since the last check. */
    public double a() {
        return deltaOfCoins;
    }

    /** The latest transaction id. */
    public String b() {
        return latestTransactionId;
    }

    /** The currency id. */
    public String c() {
        return currencyId;
    }

    /** The currency name. */
    public String d() {
        return currencyName;
    }
}
