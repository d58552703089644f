/*
 * Turns the cache controller's offer cache into a JSON array of per-offer status entries.
 * getParameters reports every offer, while getParametersForCatalogFrameRequest reports one keyed
 * offer merged into a caller's JSON text. buildPreloadedOffers chooses the entries and returns
 * null only when the offer map is null or empty, which both public methods treat as "add nothing".
 * buildOfferJson writes each offer's fields, reading the asset cache map for the offer's main
 * asset and, when asked, for every listed asset.
 */
package com.draratix.android.sdk.model;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.preload.CacheControllerIf;
import com.draratix.android.sdk.utility.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data parameters that are required for VAST ad information
 */
public final class PreloadedVastData implements ParameterCollectorIf {

    /**
     * Supplies both the offer cache map and the asset cache map. Both are read again on every
     * call, so results reflect the caches at call time.
     */
    private final CacheControllerIf cacheControllerIf;

    public PreloadedVastData(CacheControllerIf cacheControllerIf) {
        this.cacheControllerIf = cacheControllerIf;
    }

    public final CacheControllerIf getCacheControllerIf() {
        return this.cacheControllerIf;
    }

    @Override
    public final JSONObject getParameters() {
        try {
            JSONObject vastParametersObject = new JSONObject();

            // A null key selects every offer in the map.
            JSONArray preloadedOffers = buildPreloadedOffers(null);
            // Null means the offer map is null or empty, so {} is returned without the key. A
            // non-empty map whose values are all null still produces an empty array, and that
            // array is written.
            if (preloadedOffers == null) {
                return vastParametersObject;
            }
            vastParametersObject.put(PARAM_PRELOADED_OFFERS, preloadedOffers);

            return vastParametersObject;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * baseParams must be JSON object text. Any exception, including a parse failure, returns
     * baseParams unchanged, as does an empty offer cache.
     */
    public final String getParametersForCatalogFrameRequest(String key, String baseParams) {
        try {
            // Parsing happens first, so invalid text is caught below before any cache work is
            // done.
            JSONObject baseCatalogParameters = new JSONObject(baseParams);
            JSONArray preloadedOffers = buildPreloadedOffers(key);
            if (preloadedOffers == null) {
                return baseParams;
            }

            // put replaces any "preloaded_ads" key already in baseParams. If the key is absent
            // from the offer map, an empty array is still written here.
            baseCatalogParameters.put(PARAM_PRELOADED_OFFERS, preloadedOffers);
            // Replacing each "\/" escape that toString produces with "/" keeps every other escape
            // sequence in the text.
            return baseCatalogParameters.toString().replace("\\/", "/");

        } catch (Exception e) {
            return baseParams;
        }
    }

    /**
     * Returns null only for a null or empty map. Otherwise it returns an array, which may be
     * empty.
     */
    private final JSONArray buildPreloadedOffers(String key) {
        JSONArray preloadedOffersArray = new JSONArray();

        Map<String, OfferCacheEntity> offerPreloadCache = cacheControllerIf.getOfferCacheMap();
        if (offerPreloadCache == null || offerPreloadCache.isEmpty()) {
            return null;
        } else {
            if (key == null) {
                // no key given, process all offers in map
                for (Map.Entry<String, OfferCacheEntity> entry : offerPreloadCache.entrySet()) {
                    // Entries with a null value are skipped, so the array can be shorter than the
                    // map.
                    String identifierExtra = entry.getKey();
                    OfferCacheEntity offerCacheEntity = entry.getValue();
                    if (offerCacheEntity != null) {
                        preloadedOffersArray.put(buildOfferJson(identifierExtra, offerCacheEntity));
                    }
                }
            } else {
                // catalog frame, find corresponding ad in map and add to array
                if (offerPreloadCache.containsKey(key)) {
                    // A missing key or a null value leaves the array empty rather than returning
                    // null.
                    OfferCacheEntity offerCacheEntity = offerPreloadCache.get(key);
                    if (offerCacheEntity != null) {
                        preloadedOffersArray.put(buildOfferJson(key, offerCacheEntity));
                    }
                }
            }

            return preloadedOffersArray;
        }
    }

    /**
     * Build and return a JSON object with properties from the incoming OfferCacheEntity
     */
    private final JSONObject buildOfferJson(String identifier, OfferCacheEntity offerCacheEntity) {
        // Created outside the try, so a JSONException still returns whatever fields were filled in
        // before it.
        JSONObject preloadedOfferObject = new JSONObject();

        try {

            preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_IDENTIFIER, identifier);
            preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_PARSED, offerCacheEntity.parsed);

            preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES, offerCacheEntity.tagDownloadFailures);

            // Parse failures are reported only when there were no download failures. For example,
            // 2 download failures omit the tag_parse_failures key.
            if (offerCacheEntity.tagDownloadFailures == 0) {
                preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES, offerCacheEntity.tagParseFailures);
            }

            // A duration of zero is omitted. Milliseconds are truncated to whole seconds, so 15999
            // ms becomes 15.
            if (offerCacheEntity.videoDuration != 0L) {
                long videoDurationInSeconds = TimeUnit.MILLISECONDS.toSeconds(offerCacheEntity.videoDuration);
                preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_VIDEO_DURATION, videoDurationInSeconds);
            }

            // The skip offset follows the same rule: zero is omitted and 5000 ms becomes 5.
            if (offerCacheEntity.skipOffset != 0L) {
                long skipSecondsInSeconds = TimeUnit.MILLISECONDS.toSeconds(offerCacheEntity.skipOffset);
                preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_VIDEO_SKIP_SECONDS, skipSecondsInSeconds);
            }

            if (offerCacheEntity.clickThroughUrl != null) {
                preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_CLICK_THROUGH_URL, offerCacheEntity.clickThroughUrl);
            }

            // Click tracking is written only when the list is non-empty, converted to a JSON
            // array.
            if ((offerCacheEntity.vastVideoTracking != null) &&
                    (offerCacheEntity.vastVideoTracking.clicks != null) &&
                    (offerCacheEntity.vastVideoTracking.clicks.size() > 0)) {
                VastVideoTracking vastVideoTracking = offerCacheEntity.vastVideoTracking;
                preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_CLICK_TRACKING_URL, new JSONArray(vastVideoTracking.clicks));
            }

            // The raw XML tag is included only when it exists and at least one relay flag, for
            // offers available or for the catalog frame, is set.
            if ((offerCacheEntity.vastXmlTag != null) && (offerCacheEntity.relayForOffersAvailable || offerCacheEntity.relayForCatalogFrame)) {
                preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_XML_TAG, offerCacheEntity.vastXmlTag);
            }

            // A null or empty url adds no key.
            if (offerCacheEntity.url != null) {
                String url = offerCacheEntity.url;
                if ((url.length() > 0)) {
                    preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_XML_TAG_URL, offerCacheEntity.url);
                }
            }

            if (offerCacheEntity.lastParseDate != null) {
                preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE, offerCacheEntity.lastParseDate);
            }

            // The offer's main asset is looked up by its assetKey. If the map has no entry, every
            // asset field below is skipped.
            AssetCacheEntity assetCacheEntity = cacheControllerIf.getAssetCacheMap().get(offerCacheEntity.assetKey);
            if (assetCacheEntity != null) {
                // Completion status and failure count are reported only for parsed offers. Size
                // and last cache date depend only on the cache being complete, parsed or not.
                if (offerCacheEntity.parsed) {
                    preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_ASSET_COMPLETE, assetCacheEntity.cacheComplete);
                    preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES, assetCacheEntity.assetCachingFailures);
                }

                if (assetCacheEntity.cacheComplete) {
                    preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_ASSET_SIZE, assetCacheEntity.length);
                    preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE, assetCacheEntity.lastCacheDate);
                }
            }

            // Assets absent from the asset map are skipped, and the array is written even when it
            // ends up empty.
            if (offerCacheEntity.reportCachedAssets) {
                JSONArray assetJsonArray = new JSONArray();
                for (String assetKey : offerCacheEntity.assetKeys) {
                    JSONObject assetJson = new JSONObject();
                    AssetCacheEntity assetForEntity = cacheControllerIf.getAssetCacheMap().get(assetKey);
                    if (assetForEntity != null) {
                        // These keys repeat some top-level strings, such as "asset_size", but they
                        // sit inside each nested asset object, so nothing collides.
                        assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_KEY, assetKey);
                        assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_URL, assetForEntity.assetUrl);
                        assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_SIZE, assetForEntity.length);
                        assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_COMPLETE, assetForEntity.cacheComplete);
                        assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_CACHING_FAILURE, assetForEntity.assetCachingFailures);
                        assetJsonArray.put(assetJson);
                    }
                }
                preloadedOfferObject.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS, assetJsonArray);
            }

        } catch (JSONException jsonException) {
            // Unlike getParameters, this reports the failure through the assertion helper and does
            // not rethrow.
            Utils.assertThisShouldNeverBeCalled(jsonException.getMessage());
        }

        return preloadedOfferObject;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Rethrows the checked exception unchanged. The RuntimeException return type lets callers
        // write throw.
        throw (T) thrown;
    }

    /**
     * Some values repeat among the constants below, such as "asset_size", "asset_complete" and
     * "asset_caching_failures". Each pair is written into a different JSON object.
     */
    public static final String PARAM_PRELOADED_OFFERS = "preloaded_ads";
    public static final String PARAM_PRELOADED_OFFERS_IDENTIFIER = "identifier";
    public static final String PARAM_PRELOADED_OFFERS_PARSED = "parsed";
    public static final String PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES = "tag_download_failures";
    public static final String PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES = "tag_parse_failures";
    public static final String PARAM_PRELOADED_OFFERS_VIDEO_DURATION = "dynamic_duration";
    public static final String PARAM_PRELOADED_OFFERS_VIDEO_SKIP_SECONDS = "dynamic_skip_seconds";
    public static final String PARAM_PRELOADED_OFFERS_CLICK_THROUGH_URL = "vast_click_through";
    public static final String PARAM_PRELOADED_OFFERS_CLICK_TRACKING_URL = "vast_click_tracking";
    public static final String PARAM_PRELOADED_OFFERS_XML_TAG = "vast_xml_data";
    public static final String PARAM_PRELOADED_OFFERS_XML_TAG_URL = "url";
    public static final String PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE = "last_parse_date";
    public static final String PARAM_PRELOADED_OFFERS_ASSET_COMPLETE = "asset_complete";
    public static final String PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES = "asset_caching_failures";
    public static final String PARAM_PRELOADED_OFFERS_ASSET_SIZE = "asset_size";
    public static final String PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE = "last_cache_date";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS = "cached_assets";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_KEY = "asset_key";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_URL = "asset_url";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_SIZE = "asset_size";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_COMPLETE = "asset_complete";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_CACHING_FAILURE = "asset_caching_failures";

    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {
        }
    }
}
