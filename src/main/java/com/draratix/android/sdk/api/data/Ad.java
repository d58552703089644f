/*
 * Turns an ad JSON string into an Ad with a nested CancellationDialog, WebTrafficHeader and
 * Footer, and exposes the parsed values through fields and getters. fromJson reads the values,
 * fills defaults for missing timeouts, gives the footer the header's colour for navigation-only
 * web traffic ads, and then calls the first package-private constructor. Of the keys read
 * directly, only id uses a throwing getter. Any exception in that work is logged, reported as a
 * client error and returned inside the Result instead of thrown, so callers must check which side
 * of the Result is set. The transaction ID is not part of the JSON and is set afterwards through
 * its setter.
 */
package com.draratix.android.sdk.api.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratix.android.sdk.core.DependencyHolder;
import com.draratix.android.sdk.footer.Footer;
import com.draratix.android.sdk.header.WebTrafficHeader;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Ad implements Serializable {
    // keys for the Ad JSONObject
    private static final String FIELD_ID = "id";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_REWARD_ID = "reward_id";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_CATALOG_FRAME_URL = "catalog_frame_url";
    private static final String FIELD_REWARD_TEXT = "reward_text";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_REWARD_QUANTITY = "reward_quantity";
    private static final String FIELD_ALLOWED_ORIENTATION = "allowed_orientation";
    private static final String FIELD_SHOW_CLOSE_BUTTON = "show_close_button";
    private static final String FIELD_SKIP_THANK_YOU_SCREEN = "skip_thank_you_screen";
    private static final String FIELD_SKIP_PROSCENIUM = "skip_proscenium";
    private static final String FIELD_CANCELLATION_DIALOG = "cancellation_dialog";
    /**
     * Only this key's name states a unit (seconds); its value also becomes the default for the
     * preloaded MRAID page-ready timeout.
     */
    private static final String FIELD_OFFER_INITIATION_TIMEOUT = "offer_initiation_timeout_in_seconds";
    private static final String FIELD_WEBVIEW_TIMEOUT = "webview_timeout";
    private static final String FIELD_PRELOAD_MRAID_PAGE_READY_TIMEOUT = "preloaded_mraid_page_ready_timeout";
    private static final String FIELD_PRELOAD_PLAYER_URL = "preload_player_url";
    private static final String FIELD_RELAY_PROMISE_TOKEN = "relay_promise_token";
    private static final String FIELD_HEADER = "web_traffic_header";
    private static final String FIELD_FOOTER = "footer";

    // default values for some Ad fields
    private static final int DEFAULT_OFFER_INITIATION_TIMEOUT = 8;
    /**
     * Used when webview_timeout is absent; objects built through the second constructor never get
     * this value and keep 0 instead.
     */
    private static final int DEFAULT_WEBVIEW_TIMEOUT = 1200;

    /**
     * Joined to DraraTixProperties.getBaseUrl() by plain string concatenation, so no slash is
     * inserted between the two parts.
     */
    protected static final String PLAYER = "embedded_offers/player";

    /**
     * Populate an Ad instance from an Ad JSON
     *
     * @param adJson a JSON string representing the Ad data
     * @return a Result holding the Ad, or the exception if parsing fails
     */
    @NonNull
    public static Result<Ad> fromJson(@NonNull String adJson) {
        // Delegates with debug mode off, so both URL reads below receive false as their debug
        // flag.
        return fromJson(adJson, false);
    }

    @NonNull
    public static Result<Ad> fromJson(@NonNull String adJson, boolean debugModeEnabled) {
        // Exactly one of ad and exception ends up non-null: ad is assigned only after every read
        // succeeds, and exception only in the catch.
        Ad ad = null;
        Exception exception = null;
        try {
            JSONObject adObject = new JSONObject(adJson);
            // A missing id makes getString throw JSONException, so the whole ad fails and the
            // Result holds that exception.
            String id = adObject.getString(FIELD_ID);
            String title = Utils.optString(adObject, FIELD_TITLE);
            String description = Utils.optString(adObject, FIELD_DESCRIPTION);
            String type = Utils.optString(adObject, FIELD_TYPE);
            // The catalog frame URL gets the player path on the base URL as its third argument,
            // while the preload player URL below gets null there; both receive the same debug
            // flag.
            String catalogFrameUrl = Utils.getValidatedUrlString(adObject, FIELD_CATALOG_FRAME_URL,
                    DraraTixProperties.getBaseUrl() + PLAYER, debugModeEnabled);
            String rewardId = Utils.optString(adObject, FIELD_REWARD_ID);
            String rewardText = Utils.optString(adObject, FIELD_REWARD_TEXT);
            String rewardToken = Utils.optString(adObject, FIELD_REWARD_TOKEN);
            // A missing reward quantity becomes 0, and each missing boolean flag read below
            // becomes false.
            int rewardQuantity = adObject.optInt(FIELD_REWARD_QUANTITY);
            boolean showCloseButton = adObject.optBoolean(FIELD_SHOW_CLOSE_BUTTON);
            // With no offer_initiation_timeout_in_seconds key this is 8; with a value of 15 it is
            // 15.
            int offerInitiationTimeout = adObject.optInt(FIELD_OFFER_INITIATION_TIMEOUT, DEFAULT_OFFER_INITIATION_TIMEOUT);
            // Defaults to the offer initiation timeout just read, not to a constant: with that key
            // at 15 and no page-ready key this is 15, and with neither key it is 8.
            int preloadMraidPageReadyTimeout = adObject.optInt(FIELD_PRELOAD_MRAID_PAGE_READY_TIMEOUT, offerInitiationTimeout);
            boolean skipProscenium = adObject.optBoolean(FIELD_SKIP_PROSCENIUM);
            boolean skipThankYouScreen = adObject.optBoolean(FIELD_SKIP_THANK_YOU_SCREEN);
            String allowedOrientation = Utils.optString(adObject, FIELD_ALLOWED_ORIENTATION);
            // Read from relay_promise_token; the local name differs, but the value fills the
            // relayPromiseToken field.
            boolean relayTransactionToken = adObject.optBoolean(FIELD_RELAY_PROMISE_TOKEN);
            int webviewTimeout = adObject.optInt(FIELD_WEBVIEW_TIMEOUT, DEFAULT_WEBVIEW_TIMEOUT);
            String preloadPlayerUrl = Utils.getValidatedUrlString(adObject, FIELD_PRELOAD_PLAYER_URL, null, debugModeEnabled);

            // The dialog value is read as a string and parsed again; a string that is not a JSON
            // object throws JSONException, which fails the whole ad.
            CancellationDialog cancelDialog = CancellationDialog.fromJson(Utils.optString(adObject, FIELD_CANCELLATION_DIALOG));
            WebTrafficHeader header = WebTrafficHeader.Companion.fromJson(adObject.optJSONObject(FIELD_HEADER));
            Footer footer = Footer.Companion.fromJson(adObject.optJSONObject(FIELD_FOOTER));
            // Checking type for null first keeps a missing type from throwing. Only
            // navigation-only footers on ads whose type is exactly web_traffic take the header's
            // background colour, and this changes the footer before the Ad stores it.
            if (footer.getNavOnly() && type != null && type.equals("web_traffic")) {
                footer.setBgColor(header.getBgColor());
            }

            ad = new Ad(id, title, description, type, catalogFrameUrl, rewardId, rewardText, rewardToken,
                    rewardQuantity, showCloseButton, offerInitiationTimeout, skipProscenium, skipThankYouScreen,
                    allowedOrientation, webviewTimeout, relayTransactionToken, preloadPlayerUrl,
                    preloadMraidPageReadyTimeout, cancelDialog, header, footer
            );
        } catch (RuntimeException | JSONException ex) {
            // RuntimeException is caught as well, so any unchecked failure inside the try also
            // ends up in the Result instead of propagating.
            DraraTixLog.e("Exception was thrown parsing Ad: ", ex);
            // Each parse failure is both logged and sent to the shared client error controller
            // before it is returned.
            DependencyHolder.INSTANCE.getClientErrorController()
                    .sendClientError(DraraTixErrorType.HYPRErrorTypeJSONParsingFailure, ex.getMessage(), 2);
            exception = ex;
        }
        return new Result<>(ad, exception);
    }

    /**
     * Package-private fields such as rewardId, rewardText and rewardQuantity have no getter; id,
     * title and rewardToken are exposed through the getters below.
     */
    @Nullable final String id;
    @Nullable final String title;
    @Nullable public final String description;
    @Nullable public final String catalogFrameUrl;
    @Nullable final String rewardId;
    @Nullable final String rewardText;
    @Nullable final String rewardToken;
    @Nullable public final String type;
    final int rewardQuantity;
    public final boolean showCloseButton;
    public final boolean skipProscenium;
    public final boolean skipThankYouScreen;
    public final boolean relayPromiseToken;
    @Nullable public final String allowedOrientation;
    public final int offerInitiationTimeout;
    /**
     * Not final, so code in this package can change it after construction; the second constructor
     * leaves it at 0.
     */
    int webviewTimeout;
    final int preloadMraidPageReadyTimeout;
    /**
     * Public and not final, unlike most fields; it stays null when the Ad is built through the
     * second constructor, which never assigns it.
     */
    @Nullable public String preloadPlayerUrl;
    @Nullable public final CancellationDialog cancellationDialog;
    private final WebTrafficHeader webTrafficHeader;
    private final Footer footer;

    /**
     * Never filled from JSON; it stays null until setTransactionId is called.
     */
    @Nullable private String transactionId;

    /**
     * Used by fromJson. offerInitiationTimeout, webviewTimeout and preloadMraidPageReadyTimeout
     * are all ints at separate positions, so swapping them would still compile and silently mix up
     * the timeouts.
     */
    Ad(
            @Nullable String id, @Nullable String title, @Nullable String description, @Nullable String type,
            @Nullable String catalogFrameUrl, @Nullable String rewardId, @Nullable String rewardText,
            @Nullable String rewardToken, int rewardQuantity, boolean showCloseButton, int offerInitiationTimeout,
            boolean skipProscenium, boolean skipThankYouScreen, @Nullable String allowedOrientation,
            int webviewTimeout, boolean relayPromiseToken, @Nullable String preloadPlayerUrl, int preloadMraidPageReadyTimeout,
            @Nullable CancellationDialog cancellationDialog, WebTrafficHeader webTrafficHeader, Footer footer
    ) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.catalogFrameUrl = catalogFrameUrl;
        this.rewardId = rewardId;
        this.rewardText = rewardText;
        this.rewardToken = rewardToken;
        this.rewardQuantity = rewardQuantity;
        this.showCloseButton = showCloseButton;
        this.offerInitiationTimeout = offerInitiationTimeout;
        this.skipProscenium = skipProscenium;
        this.skipThankYouScreen = skipThankYouScreen;
        this.allowedOrientation = allowedOrientation;
        this.relayPromiseToken = relayPromiseToken;
        this.webviewTimeout = webviewTimeout;
        this.preloadPlayerUrl = preloadPlayerUrl;
        this.preloadMraidPageReadyTimeout = preloadMraidPageReadyTimeout;
        this.cancellationDialog = cancellationDialog;
        this.webTrafficHeader = webTrafficHeader;
        this.footer = footer;
    }

    /**
     * Same as the constructor above without webviewTimeout and preloadPlayerUrl, which keep their
     * Java defaults of 0 and null rather than DEFAULT_WEBVIEW_TIMEOUT.
     */
    Ad(
        @Nullable String id, @Nullable String title, @Nullable String description, @Nullable String type,
        @Nullable String catalogFrameUrl, @Nullable String rewardId, @Nullable String rewardText,
        @Nullable String rewardToken, int rewardQuantity, boolean showCloseButton, int offerInitiationTimeout,
        boolean skipProscenium, boolean skipThankYouScreen, @Nullable String allowedOrientation,
        boolean relayPromiseToken, int preloadMraidPageReadyTimeout, @Nullable CancellationDialog cancellationDialog,
        WebTrafficHeader webTrafficHeader, Footer footer
    ) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.catalogFrameUrl = catalogFrameUrl;
        this.rewardId = rewardId;
        this.rewardText = rewardText;
        this.rewardToken = rewardToken;
        this.rewardQuantity = rewardQuantity;
        this.showCloseButton = showCloseButton;
        this.offerInitiationTimeout = offerInitiationTimeout;
        this.skipProscenium = skipProscenium;
        this.skipThankYouScreen = skipThankYouScreen;
        this.allowedOrientation = allowedOrientation;
        this.relayPromiseToken = relayPromiseToken;
        this.preloadMraidPageReadyTimeout = preloadMraidPageReadyTimeout;
        this.cancellationDialog = cancellationDialog;
        this.webTrafficHeader = webTrafficHeader;
        this.footer = footer;
    }

    /**
     * The field is not transient, so the transaction ID is kept when the Ad goes through Java
     * serialization.
     */
    public void setTransactionId(@Nullable String transactionId) {
        this.transactionId = transactionId;
    }

    @Nullable
    public String getTransactionId() {
        return transactionId;
    }

    public String getTitle() {
        return title;
    }

    public String getRewardToken() {
        return rewardToken;
    }

    public int getWebviewTimeout() {
        return webviewTimeout;
    }

    public int getPreloadMraidPageReadyTimeout() { return preloadMraidPageReadyTimeout; }

    public WebTrafficHeader getWebTrafficHeader() { return webTrafficHeader; }

    /**
     * For navigation-only web traffic ads, the footer returned here already carries the header's
     * background colour.
     */
    public Footer getFooter() { return footer; }

    public String getId() { return id; }

    /**
     * Serializable because Ad holds it as a field, and default Java serialization of an Ad would
     * fail with a non-serializable dialog object.
     */
    public static class CancellationDialog implements Serializable {
        // keys for the CancellationDialog JSONObject
        private static final String FIELD_MESSAGE = "message";
        private static final String FIELD_EXIT = "exit";
        private static final String FIELD_CONTINUE = "continue";

        /**
         * Populate a CancellationDialog instance from a JSON string
         *
         * @param cancellationDialogString a JSON string representing the cancellation dialog data
         * @return an instance of CancellationDialog, or null if cancellationDialogString is null
         * @throws JSONException if parsing the JSON fails
         */
        public static CancellationDialog fromJson(String cancellationDialogString) throws JSONException {
            // A null string means no dialog, so Ad.cancellationDialog is null rather than an
            // object with null texts.
            if (cancellationDialogString == null) {
                return null;
            }

            // Unlike Ad.fromJson, this throws on malformed JSON; Ad.fromJson catches the
            // exception.
            JSONObject json = new JSONObject(cancellationDialogString);
            String messageText = Utils.optString(json, FIELD_MESSAGE);
            String exitText = Utils.optString(json, FIELD_EXIT);
            String continueText = Utils.optString(json, FIELD_CONTINUE);
            // All three texts are read with the optional helper, so a dialog object missing some
            // keys is still built.
            return new CancellationDialog(messageText, exitText, continueText);
        }

        @Nullable public final String messageText;
        @Nullable public final String exitText;
        @Nullable public final String continueText;

        public CancellationDialog(@Nullable String messageText, @Nullable String exitText, @Nullable String continueText) {
            this.messageText = messageText;
            this.exitText = exitText;
            this.continueText = continueText;
        }
    }
}
