/*
 * Holds one cached offer's state in mutable public fields and converts it to and from a JSON
 * object keyed by the FIELD_ constants. fromJson parses a JSON string and fills every field except
 * assetKeys, falling back to org.json defaults (false, 0, empty list) for absent keys. toJson
 * writes the same keys back. Both methods pass the tracking part to VastVideoTracking, so a change
 * to that format also changes this one.
 */
package com.draratix.android.sdk.api.data;

import android.annotation.TargetApi;
import android.os.Build;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferCacheEntity {
    /**
     * fromJson and toJson share these key names. Renaming one changes the stored format, and
     * entries written under the old name then read back with defaults for that key.
     */
    public static final String FIELD_URL = "URL";
    public static final String FIELD_PARSED = "Parsed";
    public static final String FIELD_ASSET_KEY = "Asset_Key";
    public static final String FIELD_TRACKING_PIXEL = "TrackingPixel";
    public static final String FIELD_LAST_PARSE_DATE = "LastParseDate";
    public static final String FIELD_TAG_DOWNLOAD_FAILURES = "TagDownloadFailures";
    public static final String FIELD_TAG_PARSE_FAILURES = "TagParseFailures";
    public static final String FIELD_TAG_SKIP_OFFSET = "TagSkipOffset";
    public static final String FIELD_VIDEO_DURATION = "VastVideoDuration";
    public static final String FIELD_VAST_VIDEO_CLICK_THROUGH = "VastVideoClickThrough";
    public static final String FIELD_VAST_TAG_URIS = "Vast_Tag_URI";
    public static final String FIELD_VAST_XML_TAG = "VastXmlTag";
    public static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    public static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
    public static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";

    public String url;
    public boolean parsed = false;
    public String assetKey;
    public VastVideoTracking vastVideoTracking;
    public String lastParseDate;
    public int tagDownloadFailures = 0;
    public int tagParseFailures = 0;
    public int skipOffset = 0;
    public int videoDuration;
    public String clickThroughUrl;
    /**
     * Starts empty. fromJson replaces it with a fresh list, so a parsed entity never holds null
     * here.
     */
    public List<String> vastTagURIs = new ArrayList<>();
    /**
     * Not part of the JSON form: toJson never writes it and fromJson never reads it, so its
     * contents do not survive a round trip through JSON.
     */
    public HashSet<String> assetKeys = new HashSet<>();
    public String vastXmlTag;
    public boolean reportCachedAssets;
    public boolean relayForOffersAvailable;
    public boolean relayForCatalogFrame;

    /**
     * Throws JSONException when the text is not a JSON object. Absent or non-numeric counters read
     * as 0 and absent flags read as false, because optInt and optBoolean fall back to those
     * values.
     */
    public static OfferCacheEntity fromJson(final String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        OfferCacheEntity entity = new OfferCacheEntity();
        entity.url = Utils.optString(jsonObject, FIELD_URL);
        entity.parsed = jsonObject.optBoolean(FIELD_PARSED);
        entity.assetKey = Utils.optString(jsonObject, FIELD_ASSET_KEY);
        entity.vastVideoTracking =
                VastVideoTracking.fromJson(Utils.optString(jsonObject, FIELD_TRACKING_PIXEL));
        entity.lastParseDate = Utils.optString(jsonObject, FIELD_LAST_PARSE_DATE);
        entity.tagDownloadFailures = jsonObject.optInt(FIELD_TAG_DOWNLOAD_FAILURES);
        entity.tagParseFailures = jsonObject.optInt(FIELD_TAG_PARSE_FAILURES);
        entity.skipOffset = jsonObject.optInt(FIELD_TAG_SKIP_OFFSET);
        entity.videoDuration = jsonObject.optInt(FIELD_VIDEO_DURATION);
        entity.clickThroughUrl = Utils.optString(jsonObject, FIELD_VAST_VIDEO_CLICK_THROUGH);
        // optJSONArray yields null for an absent key or a non-array value, and the list then stays
        // empty rather than null. Each element is read with getString.
        JSONArray array = jsonObject.optJSONArray(FIELD_VAST_TAG_URIS);
        List<String> vastList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                vastList.add(array.getString(i));
            }
        }
        entity.vastTagURIs = vastList;
        entity.vastXmlTag = Utils.optString(jsonObject, FIELD_VAST_XML_TAG);
        entity.reportCachedAssets = jsonObject.optBoolean(FIELD_REPORT_CACHED_ASSETS);
        entity.relayForOffersAvailable =
                jsonObject.optBoolean(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE);
        entity.relayForCatalogFrame =
                jsonObject.optBoolean(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME);

        return entity;
    }

    /**
     * TargetApi marks the KITKAT minimum that JSONObject.wrap (API 19) needs. org.json's put
     * removes the key when the value is null, so null string fields are left out of the output
     * instead of being written as JSON null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static JSONObject toJson(final OfferCacheEntity offerCacheInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(FIELD_URL, offerCacheInfo.url);
        jsonObject.put(FIELD_PARSED, offerCacheInfo.parsed);
        jsonObject.put(FIELD_ASSET_KEY, offerCacheInfo.assetKey);
        jsonObject.put(FIELD_TRACKING_PIXEL,
                VastVideoTracking.toJson(offerCacheInfo.vastVideoTracking));
        jsonObject.put(FIELD_LAST_PARSE_DATE, offerCacheInfo.lastParseDate);
        jsonObject.put(FIELD_TAG_DOWNLOAD_FAILURES, offerCacheInfo.tagDownloadFailures);
        jsonObject.put(FIELD_TAG_PARSE_FAILURES, offerCacheInfo.tagParseFailures);
        jsonObject.put(FIELD_TAG_SKIP_OFFSET, offerCacheInfo.skipOffset);
        jsonObject.put(FIELD_VIDEO_DURATION, offerCacheInfo.videoDuration);
        jsonObject.put(FIELD_VAST_VIDEO_CLICK_THROUGH, offerCacheInfo.clickThroughUrl);
        // wrap turns the list into a JSONArray, which is the shape fromJson reads back with
        // optJSONArray.
        jsonObject.put(FIELD_VAST_TAG_URIS,
                JSONObject.wrap(offerCacheInfo.vastTagURIs));
        jsonObject.put(FIELD_VAST_XML_TAG, offerCacheInfo.vastXmlTag);
        jsonObject.put(FIELD_REPORT_CACHED_ASSETS, offerCacheInfo.reportCachedAssets);
        jsonObject.put(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE,
                offerCacheInfo.relayForOffersAvailable);
        jsonObject.put(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME,
                offerCacheInfo.relayForCatalogFrame);

        return jsonObject;
    }
}
