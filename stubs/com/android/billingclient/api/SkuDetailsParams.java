// Stand-in for the Play Billing Library's SkuDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus = new ArrayList<String>();

        public Builder setSkusList(List<String> skusList) {
            skus = new ArrayList<String>(skusList);
            return this;
        }

        /**
         * The type is ignored in this stub, while the library keeps it for the query.
         */
        public Builder setType(String skuType) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus);
        }
    }
}
