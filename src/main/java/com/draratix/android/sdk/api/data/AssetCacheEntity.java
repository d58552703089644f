package com.draratix.android.sdk.api.data;

import android.annotation.TargetApi;

import androidx.annotation.Nullable;

import com.draratix.android.sdk.utility.Utils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache metadata for one asset. It is stored as JSON using the same keys for toJson and fromJson.
 */
public class AssetCacheEntity {
    // keys for the asset cache JSONObject
    private static final String FIELD_LENGTH = "Length";
    private static final String FIELD_ASSET_CACHING_FAILURES = "AssetCachingFailures";
    private static final String FIELD_LAST_CACHE_DATE = "LastCacheDate";
    private static final String FIELD_CACHE_COMPLETE = "CacheComplete";
    private static final String FIELD_ASSET_URL = "Asset_URL";
    private static final String FIELD_PRELOADED_OFFERS = "PreloadedOffers";

    /**
     * Populate an instance from an Asset Cache JSON
     *
     * @param assetCacheString a JSON string representing asset cache data
     * @return an instance of AssetCacheEntity
     * @throws JSONException if parsing the JSON fails
     */
    public static AssetCacheEntity fromJson(String assetCacheString) throws JSONException {
        JSONObject assetCacheJson = new JSONObject(assetCacheString);
        AssetCacheEntity obj = new AssetCacheEntity();

        // Missing numeric keys give 0, and a missing CacheComplete gives false.
        obj.length = assetCacheJson.optLong(FIELD_LENGTH);
        obj.assetCachingFailures = assetCacheJson.optInt(FIELD_ASSET_CACHING_FAILURES);
        obj.lastCacheDate = Utils.optString(assetCacheJson, FIELD_LAST_CACHE_DATE);
        obj.cacheComplete = assetCacheJson.optBoolean(FIELD_CACHE_COMPLETE);
        obj.assetUrl = Utils.optString(assetCacheJson, FIELD_ASSET_URL);
        // An absent or non-array PreloadedOffers leaves the set empty. Duplicate IDs collapse into
        // one entry.
        JSONArray jsonArray = assetCacheJson.optJSONArray(FIELD_PRELOADED_OFFERS);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonString = jsonArray.getString(i);
                obj.offersToPreloadIdSet.add(jsonString);
            }
        }
        return obj;
    }

    /**
     * Convert an asset cache object instance to a JSONObject
     *
     * @param obj the instance to serialize
     * @return the serialized JSONObject
     * @throws JSONException if building the JSON fails
     */
    @TargetApi(19)
    public static JSONObject toJson(AssetCacheEntity obj) throws JSONException {
        // JSONObject.wrap needs API 19, hence the TargetApi annotation. It turns the set into a
        // JSONArray, which fromJson reads back with optJSONArray.
        JSONObject json = new JSONObject();
        json.put(FIELD_LENGTH, obj.length);
        json.put(FIELD_ASSET_CACHING_FAILURES, obj.assetCachingFailures);
        json.put(FIELD_LAST_CACHE_DATE, obj.lastCacheDate);
        json.put(FIELD_CACHE_COMPLETE, obj.cacheComplete);
        json.put(FIELD_ASSET_URL, obj.assetUrl);
        json.put(FIELD_PRELOADED_OFFERS, JSONObject.wrap(obj.offersToPreloadIdSet));
        return json;
    }

    public long length;
    /**
     * The number of times the caching of this asset has failed.
     */
    public int assetCachingFailures = 0;
    /**
     * Kept as the raw string and written back unchanged. It is never parsed as a date.
     */
    public String lastCacheDate;
    public boolean cacheComplete = false;
    @Nullable public String assetUrl;
    /**
     * IDs of Offers that depend upon this asset being preloaded.
     */
    public HashSet<String> offersToPreloadIdSet = new HashSet<>(3);
}
