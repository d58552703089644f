/*
 * Holds one preload entry, made up of an ID, a VAST tag URL, a directive and three flags, and
 * converts it from and to JSON under the same six keys. fromJson reads every key with optional
 * getters, so missing flags become false, and the deprecated toJson writes the fields back under
 * those keys.
 */
package com.draratix.android.sdk.api.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdToPreload {
    // keys for the AdToPreload JSONObject
    private static final String FIELD_ID = "id";
    private static final String FIELD_VAST_TAG_URL = "vast_tag_url";
    private static final String FIELD_DIRECTIVE = "directive";
    private static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    private static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
    private static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";

    /**
     * Populate an AdToPreload instance from a JSON string
     *
     * @param offerToAdd a JSON string representing the Offer data
     * @return an instance of AdToPreload
     */
    @NonNull
    public static AdToPreload fromJson(@NonNull String offerToAdd) throws JSONException {
        // Malformed JSON throws JSONException here; the three optBoolean reads below return false
        // for a missing key instead of throwing.
        JSONObject json = new JSONObject(offerToAdd);
        String id = Utils.optString(json, FIELD_ID);
        String vastTagUrl = Utils.optString(json, FIELD_VAST_TAG_URL);
        String directive = Utils.optString(json,FIELD_DIRECTIVE);
        boolean reportCachedAssets = json.optBoolean(FIELD_REPORT_CACHED_ASSETS);
        boolean relayForOffersAvailable = json.optBoolean(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE);
        boolean relayForCatalogFrame = json.optBoolean(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME);
        return new AdToPreload(id, vastTagUrl, directive, reportCachedAssets, relayForOffersAvailable, relayForCatalogFrame);
    }

    public final String id;
    public final String vastTagUrl;
    public final String directive;
    public final boolean reportCachedAssets;
    /**
     * Unlike the other fields, these two flags are not final, so they can be changed after parsing
     * or construction.
     */
    public boolean relayForOffersAvailable;
    public boolean relayForCatalogFrame;

    /**
     * Builds an entry with all three flags false, the same values fromJson gives when those keys
     * are absent.
     */
    public AdToPreload(@Nullable String id, @Nullable String vastTagUrl, @Nullable String directive) {
        this(id, vastTagUrl, directive, false, false, false);
    }

    public AdToPreload(@Nullable String id, @Nullable String vastTagUrl,
                       @Nullable String directive, boolean reportCachedAssets,
                       boolean relayForOffersAvailable, boolean relayForCatalogFrame) {
        this.id = id;
        this.vastTagUrl = vastTagUrl;
        this.directive = directive;
        this.reportCachedAssets = reportCachedAssets;
        this.relayForOffersAvailable = relayForOffersAvailable;
        this.relayForCatalogFrame = relayForCatalogFrame;
    }

    @Deprecated
    @NonNull
    public static JSONObject toJson(AdToPreload adToPreload) throws JSONException {
        JSONObject json = new JSONObject();
        // org.json removes a key whose put value is null, so a null id, vastTagUrl or directive is
        // left out of the output rather than written as JSON null.
        json.put(FIELD_ID, adToPreload.id);
        json.put(FIELD_VAST_TAG_URL, adToPreload.vastTagUrl);
        json.put(FIELD_DIRECTIVE, adToPreload.directive);
        json.put(FIELD_REPORT_CACHED_ASSETS, adToPreload.reportCachedAssets);
        json.put(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE, adToPreload.relayForOffersAvailable);
        json.put(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME, adToPreload.relayForCatalogFrame);
        return json;
    }
}
