/*
 * Parses a JSON object into an immutable Trampoline whose fields hold URLs, identifiers, a list of
 * urls, a nested PageLoadJS, integer limits, reward values and an HTML string. fromJson reads each
 * key with a fallback and collects the urls array into a list. It hands the page_load_js entry,
 * read as text, to PageLoadJS.fromJson, which parses that text again as its own JSON object. The
 * public constructor takes every value by position.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trampoline {
    private static final String FIELD_MYCDN_URL = "mycdn_url";
    private static final String FIELD_NONSSL_CDN_URL = "nonssl_cdn_url";
    private static final String FIELD_PLAYER_NONSSL_URL = "player_nonssl_url";
    private static final String FIELD_PLAYER_SSL_URL = "player_ssl_url";
    private static final String FIELD_MYCDN_RELPATH = "mycdn_relpath";
    private static final String FIELD_OFFER_SKIN_PATH = "offer_skin_path";
    private static final String FIELD_VIEWING_ID = "viewing_id";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_URLS = "urls";
    private static final String FIELD_PAGE_LOAD_JS = "page_load_js";
    private static final String FIELD_VISIT_LENGTH = "visit_length";
    private static final String FIELD_OFFER_TITLE = "offer_title";
    private static final String FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS = "maximum_page_load_wait_time_in_seconds";
    private static final String FIELD_REWARD_ID = "reward_id";
    private static final String FIELD_REWARD_TEXT = "reward_text";
    private static final String FIELD_REWARD_QUANTITY = "reward_quantity";
    private static final String FIELD_REWARD_TIMESTAMP = "reward_timestamp";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_PLAYER_APPLICATION_ORIGIN = "player_application_origin";
    private static final String FIELD_PROBABILITY_OF_DURATION_UPDATE = "probability_of_duration_update";
    private static final String FIELD_TRACKING_IMPRESSION_HTML = "tracking_impression_html";

    public final String mycdnUrl;
    public final String nonsslCdnUrl;
    public final String playerNonsslUrl;
    public final String playerSslUrl;
    public final String mycdnRelpath;
    public final String offerSkinPath;
    public final String viewingId;
    public final String token;
    public final List<String> urls;
    public final PageLoadJS pageLoadJS;
    public final int visitLength;
    public final String offerTitle;
    public final int maxPageLoadTimeSec;
    public final int rewardId;
    public final String rewardText;
    public final int rewardQuantity;
    public final String rewardTimestamp;
    public final String rewardToken;
    public final String playerApplicationOrigin;
    /**
     * Holds -1 when the response had no numeric value for it; see fromJson.
     */
    public final float probabilityOfDurationUpdate;
    public final String trackingImpressingHtml;

    /**
     * Pairs a list of script strings with an integer-to-integer map. The constructor swaps null
     * for empty collections, so once an instance exists, neither field is null.
     */
    public static class PageLoadJS {
        private static final String FIELD_JS = "js";
        private static final String FIELD_MAP = "map";

        public final List<String> js;
        public final Map<Integer, Integer> map;

        /**
         * Null text returns null, so Trampoline.pageLoadJS can itself be null. Absent js or map
         * keys give empty collections.
         */
        public static PageLoadJS fromJson(final String jsonStr)
                throws JSONException {
            if (jsonStr == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonStr);

            List<String> js = new ArrayList<>();
            JSONArray array = jsonObject.optJSONArray(FIELD_JS);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    js.add(array.getString(i));
                }
            }

            // JSON object keys are always strings, so each key is converted with Integer.valueOf:
            // {"map":{"3":10}} yields 3 -> 10. A non-numeric key such as "a" throws
            // NumberFormatException rather than JSONException. A value that cannot be read as an
            // int makes getInt throw JSONException.
            JSONObject mapJson = jsonObject.optJSONObject(FIELD_MAP);
            Map<Integer, Integer> map = new HashMap<>();
            if (mapJson != null) {
                Iterator<String> jsonIterator = mapJson.keys();
                while (jsonIterator.hasNext()) {
                    String key = jsonIterator.next();
                    Integer value = mapJson.getInt(key);
                    map.put(Integer.valueOf(key), value);
                }
            }
            return new PageLoadJS(js, map);
        }

        public PageLoadJS(List<String> js, Map<Integer, Integer> map) {
            if (js == null) {
                this.js = new ArrayList<>();
            } else {
                this.js = js;
            }
            if (map == null) {
                this.map = new HashMap<>();
            } else {
                this.map = map;
            }
        }
    }

    public static Trampoline fromJson(final String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);

        String mycdnUrl = Utils.optString(jsonObject, FIELD_MYCDN_URL);
        String nonsslCdnUrl = Utils.optString(jsonObject, FIELD_NONSSL_CDN_URL);
        String playerNonsslUrl = Utils.optString(jsonObject, FIELD_PLAYER_NONSSL_URL);
        String playerSslUrl = Utils.optString(jsonObject, FIELD_PLAYER_SSL_URL);
        String mycdnRelpath = Utils.optString(jsonObject, FIELD_MYCDN_RELPATH);
        String offerSkinPath = Utils.optString(jsonObject, FIELD_OFFER_SKIN_PATH);
        // Unlike the other string fields, this one uses org.json's own optString, which returns an
        // empty string, not null, for an absent key.
        String viewingId = jsonObject.optString(FIELD_VIEWING_ID);
        String token = Utils.optString(jsonObject, FIELD_TOKEN);
        // An absent or non-array urls value leaves the list empty. Each element is read with
        // getString.
        List<String> urls = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(FIELD_URLS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.getString(i));
            }
        }
        // PageLoadJS.fromJson parses its argument again with new JSONObject, so the text it
        // receives must be the text of a JSON object, or the parse throws.
        PageLoadJS pageLoadJs =
                PageLoadJS.fromJson(Utils.optString(jsonObject, FIELD_PAGE_LOAD_JS));
        // optInt gives 0 for absent or non-numeric values. For visitLength, maxPageLoadTimeSec,
        // rewardId and rewardQuantity, a missing key therefore looks the same as a sent 0.
        int visitLength = jsonObject.optInt(FIELD_VISIT_LENGTH);
        String offerTitle = Utils.optString(jsonObject, FIELD_OFFER_TITLE);
        int maxPageLoadTimeSec = jsonObject.optInt(FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS);
        int rewardId = jsonObject.optInt(FIELD_REWARD_ID);
        int rewardQuantity = jsonObject.optInt(FIELD_REWARD_QUANTITY);
        String rewardText = Utils.optString(jsonObject, FIELD_REWARD_TEXT);
        String rewardTimestamp = Utils.optString(jsonObject, FIELD_REWARD_TIMESTAMP);
        String rewardToken = Utils.optString(jsonObject, FIELD_REWARD_TOKEN);
        String playerApplicationOrigin = Utils.optString(jsonObject,
                FIELD_PLAYER_APPLICATION_ORIGIN);
        // The -1.0 fallback applies when the key is absent or not a number, so unlike the int
        // fields, a missing value does not read as 0. The double is then narrowed to float.
        float probabilityOfDurationUpdate = (float) jsonObject.optDouble(
                FIELD_PROBABILITY_OF_DURATION_UPDATE, -1.0);
        String trackingImpressingHtml =
                Utils.optString(jsonObject, FIELD_TRACKING_IMPRESSION_HTML);

        // Arguments follow the constructor's parameter order, in which rewardQuantity comes before
        // rewardText, unlike the field declarations. Many neighbouring parameters are all Strings,
        // so a misordered argument still compiles; keep this call aligned with the parameter list.
        return new Trampoline(mycdnUrl, nonsslCdnUrl, playerNonsslUrl, playerSslUrl,
                mycdnRelpath, offerSkinPath, viewingId, token, urls, pageLoadJs, visitLength,
                offerTitle, maxPageLoadTimeSec, rewardId, rewardQuantity, rewardText,
                rewardTimestamp, rewardToken, playerApplicationOrigin,
                probabilityOfDurationUpdate, trackingImpressingHtml);
    }

    /**
     * Stores each argument as given, with no null checks or copies, so urls and pageLoadJs keep
     * whatever the caller passed.
     */
    public Trampoline(String mycdnUrl,
                      String nonsslCdnUrl,
                      String playerNonsslUrl,
                      String playerSslUrl,
                      String mycdnRelpath,
                      String offerSkinPath,
                      String viewingId,
                      String token,
                      List<String> urls,
                      PageLoadJS pageLoadJs,
                      int visitLength,
                      String offerTitle,
                      int maxPageLoadTimeSec,
                      int rewardId,
                      int rewardQuantity,
                      String rewardText,
                      String rewardTimestamp,
                      String rewardToken,
                      String playerApplicationOrigin,
                      float probabilityOfDurationUpdate,
                      String trackingImpressingHtml) {
        this.mycdnUrl = mycdnUrl;
        this.nonsslCdnUrl = nonsslCdnUrl;
        this.playerNonsslUrl = playerNonsslUrl;
        this.playerSslUrl = playerSslUrl;
        this.mycdnRelpath = mycdnRelpath;
        this.offerSkinPath = offerSkinPath;
        this.viewingId = viewingId;
        this.token = token;
        this.urls = urls;
        this.pageLoadJS = pageLoadJs;
        this.visitLength = visitLength;
        this.offerTitle = offerTitle;
        this.maxPageLoadTimeSec = maxPageLoadTimeSec;
        this.rewardId = rewardId;
        this.rewardText = rewardText;
        this.rewardQuantity = rewardQuantity;
        this.rewardTimestamp = rewardTimestamp;
        this.rewardToken = rewardToken;
        this.playerApplicationOrigin = playerApplicationOrigin;
        this.probabilityOfDurationUpdate = probabilityOfDurationUpdate;
        this.trackingImpressingHtml = trackingImpressingHtml;
    }

}
