/*
 * Holds the identifiers for one ad and renders them as a JSON parameter object. Null string fields
 * are left out, while the placement id is always written.
 */
package com.draratix.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data parameters that are required to show a particular ad
 */
public final class AdData implements ParameterCollectorIf {

    private final String offerId;
    private final String transactionId;
    private final String rewardId;
    private final long placementId;

    public AdData(String offerId, String transactionId, String rewardId, long placementId) {
        this.offerId = offerId;
        this.transactionId = transactionId;
        this.rewardId = rewardId;
        this.placementId = placementId;
    }

    public final String getOfferId() {
        return this.offerId;
    }

    public final long getPlacementId() {
        return this.placementId;
    }

    public final String getRewardId() {
        return this.rewardId;
    }

    public final String getTransactionId() {
        return this.transactionId;
    }

    @Override
    public final JSONObject getParameters() {
        try {
            JSONObject adDataJSON = new JSONObject();

            // A null offer id adds no "offer" key. Otherwise the value is "video-" followed by the
            // id, so "123" becomes "video-123".
            if (offerId != null) {
                String offerIdPrefix = "video-";
                adDataJSON.put(PARAM_OFFER, offerIdPrefix + offerId);
            }

            if (transactionId != null) {
                adDataJSON.put(PARAM_PARTNER_CODE, transactionId);
            }

            if (rewardId != null) {
                adDataJSON.put(PARAM_REWARD_TOKEN, rewardId);
            }

            // placementId is a primitive, so this key is always present, even when its value is 0.
            adDataJSON.put(PARAM_PLACEMENT_ID, placementId);

            return adDataJSON;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchanged as an undeclared exception.
            // The throw keyword satisfies the compiler's need for a return value.
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the cast is unchecked. The
        // original checked exception propagates as is, and the method never returns normally.
        throw (T) thrown;
    }

    public static final String PARAM_OFFER = "offer";
    public static final String PARAM_REWARD_TOKEN = "reward_token";
    public static final String PARAM_PARTNER_CODE = "partner_code";
    public static final String PARAM_PLACEMENT_ID = "placement_id";

    /**
     * Companion has only a private constructor and no members, so this field holds its one
     * instance.
     */
    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {
        }
    }
}
