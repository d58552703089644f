/*
 * Holds one support conversation's state (server and local ids, status, CSAT data, message cursor)
 * together with the observable list of messages shown on screen, and drives the user-side actions
 * on it: sending text and screenshots, answering resolution and reopen requests, sending read
 * receipts and CSAT. Instances are built either with their dependencies or as bare parsed data;
 * the bare form needs setDependencies before it touches the network or DAO. Server updates enter
 * through merge, and status moves go through updateConversationStatus, which persists the row,
 * refreshes message clickability and notifies the view callback. Most sends run on a parallel
 * thread through sendMessageWithAutoRetry, which schedules a retry on retriable failures, and
 * retryMessages later resends unsent messages and unsynced read receipts. Changes to the on-screen
 * list are posted to the UI thread through domain.runOnUI.
 */
package com.helpshift.conversation.activeconversation;

import com.helpshift.account.domainmodel.ProfileDM;
import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.common.AutoRetryFailedEventDM;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.F;
import com.helpshift.common.domain.network.FailedAPICallNetworkDecorator;
import com.helpshift.common.domain.network.GuardOKNetwork;
import com.helpshift.common.domain.network.MetaCorrectedNetwork;
import com.helpshift.common.domain.network.POSTNetwork;
import com.helpshift.common.domain.network.TSCorrectedNetwork;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.Response;
import com.helpshift.common.platform.network.ResponseParser;
import com.helpshift.common.util.HSDateFormatSpec;
import com.helpshift.common.util.HSObservableList;
import com.helpshift.common.util.ListObserver;
import com.helpshift.configuration.domainmodel.SDKConfigurationDM;
import com.helpshift.conversation.activeconversation.message.AcceptedAppReviewMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminImageAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminMessageDM;
import com.helpshift.conversation.activeconversation.message.AttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AutoRetriableMessageDM;
import com.helpshift.conversation.activeconversation.message.ConfirmationAcceptedMessageDM;
import com.helpshift.conversation.activeconversation.message.ConfirmationRejectedMessageDM;
import com.helpshift.conversation.activeconversation.message.FollowupAcceptedMessageDM;
import com.helpshift.conversation.activeconversation.message.FollowupRejectedMessageDM;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.RequestAppReviewMessageDM;
import com.helpshift.conversation.activeconversation.message.RequestForReopenMessageDM;
import com.helpshift.conversation.activeconversation.message.RequestScreenshotMessageDM;
import com.helpshift.conversation.activeconversation.message.ScreenshotMessageDM;
import com.helpshift.conversation.activeconversation.message.UserMessageDM;
import com.helpshift.conversation.dao.ConversationDAO;
import com.helpshift.conversation.dto.ConversationStatus;
import com.helpshift.conversation.dto.ImagePickerFile;
import com.helpshift.conversation.states.ConversationCSATState;
import com.helpshift.conversation.viewmodel.ConversationVMCallback;
import com.helpshift.meta.MetaDataDM;
import com.helpshift.meta.dto.UserInfo;
import com.helpshift.util.HSLogger;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Acts as an Observer of its own MessageDMs, so a change in one message is pushed into the list
 * observer. It is also the typing-indicator listener that LiveUpdateDM calls.
 */
public class ConversationDM implements LiveUpdateDM.TypingIndicatorListener, Observer {
    /**
     * Database row id of the conversation. It is a boxed Long that neither constructor sets, so it
     * stays null until setLocalId or other code assigns it; setLocalId also copies it onto every
     * loaded message.
     */
    public Long localId;
    /**
     * Copied from profileDM.localId in setDependencies, so it is only valid after that call.
     */
    public long profileLocalId;
    public String serverId;
    public String publishId;
    public String title;
    public String createdAt;
    public String updatedAt;
    public String csatFeedback;
    public int csatRating;
    /**
     * Starts at NONE; shouldShowCSATInFooter offers the survey only while the state is still NONE.
     */
    public ConversationCSATState csatState = ConversationCSATState.NONE;
    /**
     * merge only overwrites this when the incoming cursor is non-null. markMessagesAsSeen stamps
     * it onto read messages as seenAtMessageCursor and sends it as the "mc" parameter.
     */
    public String messageCursor;
    public ConversationStatus status;
    /**
     * When true, getUnSeenMessageCount adds one to its count; checkAndIncrementMessageCount and
     * setShouldIncrementMessageCount manage it.
     */
    public boolean shouldIncrementMessageCount;
    public boolean showAgentName;
    /**
     * For the ended statuses (ARCHIVED, RESOLUTION_ACCEPTED, RESOLUTION_REJECTED), shouldOpen
     * returns false once this is true.
     */
    public boolean isStartNewConversationClicked;
    /**
     * Keeps the conversationEnded delegate to one call per ending; it is persisted with the row
     * and cleared again when checkForReOpen reopens the conversation.
     */
    public boolean isConversationEndedDelegateSent;
    /**
     * View-side callback. It may be null when no screen is attached, and most uses check for that
     * before calling it.
     */
    public ConversationVMCallback conversationVMCallback;
    /**
     * The list the UI renders. Incremental changes are posted to the UI thread, but
     * createConversation, setMessageDMs and merge (without UI update) replace the whole list from
     * the caller's thread.
     */
    public HSObservableList<MessageDM> messageDMs = new HSObservableList<>();

    private static final String TAG = "Helpshift_ConvDM";
    /**
     * Used for UI-thread dispatch, background tasks, the delegate, analytics and the auto-retry
     * scheduler, so it must be set before any of those paths run.
     */
    private Domain domain;
    private Platform platform;

    private ProfileDM profileDM;
    private MetaDataDM metaDataDM;
    private SDKConfigurationDM sdkConfigurationDM;
    private ConversationDAO conversationDAO;
    private ResponseParser responseParser;

    /**
     * Created lazily on the first sort and then reused for later sorts.
     */
    private Comparator<MessageDM> sortMessagesComparator;
    /**
     * Only read when the status is RESOLUTION_REJECTED, where it alone decides whether user
     * messages stay clickable.
     */
    private boolean enableMessageClickOnResolutionRejected;
    /**
     * Reopen requests seen while filtering non-UI messages, keyed by serverId. They wait here
     * until a FollowupAcceptedMessageDM that refers to them arrives. The map lives across calls,
     * so a request and its answer may come in separate batches.
     */
    private final Map<String, MessageDM> unansweredRequestForReopenMessageDMs = new HashMap<>();
    /**
     * Staging buffer: filterAcceptedRequestForReopenMessageDMs fills it with answered reopen
     * requests, and populateAcceptedRequestForReopenMessageDMs moves them into the UI list and
     * empties it.
     */
    private final List<MessageDM> acceptedRequestForReopenMessageDMs = new ArrayList<>();
    /**
     * May be null; startLiveUpdates, stopLiveUpdates and isAgentTyping each check for that before
     * using it.
     */
    private LiveUpdateDM liveUpdateDM;

    /**
     * Builds a working instance: dependencies are wired first, then the live-update source is
     * stored, ready for startLiveUpdates.
     */
    public ConversationDM(Platform platform, Domain domain, ProfileDM profileDM, LiveUpdateDM liveUpdateDM) {
        setDependencies(platform, domain, profileDM);
        setLiveUpdateDM(liveUpdateDM);
    }

    /**
     * Data-only constructor for a parsed conversation. No platform, domain or profile is set, so
     * setDependencies is needed before any method that uses the DAO, the network or the domain.
     */
    public ConversationDM(String serverId, String title, ConversationStatus status,
                          String createdAt, String updatedAt, String publishId, String messageCursor,
                          boolean showAgentName) {
        this.serverId = serverId;
        this.title = title;
        this.createdAt = createdAt;
        this.status = status;
        this.updatedAt = updatedAt;
        this.publishId = publishId;
        this.messageCursor = messageCursor;
        this.showAgentName = showAgentName;
    }

    /**
     * Caches the response parser and DAO from the platform and the metadata and config models from
     * the domain, then copies the profile's local id into profileLocalId.
     */
    public void setDependencies(Platform platform, Domain domain, ProfileDM profileDM) {
        this.platform = platform;
        this.domain = domain;
        this.profileDM = profileDM;

        responseParser = platform.getResponseParser();
        conversationDAO = platform.getConversationDAO();

        metaDataDM = domain.getMetaDataDM();
        sdkConfigurationDM = domain.getSDKConfigurationDM();

        profileLocalId = profileDM.localId;
    }

    public void setLiveUpdateDM(LiveUpdateDM liveUpdateDM) {
        this.liveUpdateDM = liveUpdateDM;
    }

    /**
     * Subscribes this object to every message currently in the list so that update() hears their
     * changes. Messages added later are subscribed individually in addMessageToUI and
     * updateUIMessageDMs.
     */
    public void registerMessagesObserver(ListObserver listObserver) {
        messageDMs.setObserver(listObserver);

        for (MessageDM messageDM : messageDMs) {
            messageDM.addObserver(this);
        }
    }
    /**
     * Creates the conversation on the server synchronously on the caller's thread. The POST to
     * /issues/ is wrapped by TSCorrectedNetwork, then MetaCorrectedNetwork, then GuardOKNetwork,
     * and the outermost wrapper issues the request. Any exception reaches the caller before any
     * field is changed.
     */
    public void createConversation(final String message, final String name, final String email, final String userId, final String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("profile-id", profileDM.serverId);
        params.put("message-text", message);
        params.put("uid", userId);
        params.put("did", deviceId);

        UserInfo userInfo = new UserInfo(name, email);
        // The "meta" parameter is the metadata model's meta info for this profile's user
        // identifier, push token and the given name and email, sent as its string form.
        params.put("meta", metaDataDM.getMetaInfo(profileDM.getUserIdentifier(), profileDM.pushToken, userInfo).toString());

        POSTNetwork net = new POSTNetwork("/issues/", domain, platform);
        TSCorrectedNetwork timeCorrectedNetwork = new TSCorrectedNetwork(net, platform);
        MetaCorrectedNetwork metaCorrectedNetwork = new MetaCorrectedNetwork(timeCorrectedNetwork, platform);
        GuardOKNetwork guardedNetwork = new GuardOKNetwork(metaCorrectedNetwork);

        Response response = guardedNetwork.makeRequest(params);
        String responseBody = response.responseString;
        // The server's copy is parsed into a throwaway ConversationDM, and only the fields below
        // are taken from it; localId and CSAT data stay as they were.
        ConversationDM conversationDM = responseParser.parseReadableConversation(responseBody);
        this.serverId = conversationDM.serverId;
        this.title = conversationDM.title;
        this.status = conversationDM.status;
        this.createdAt = conversationDM.createdAt;
        this.updatedAt = conversationDM.updatedAt;
        // The parsed message list replaces the local list outright instead of being merged into
        // it.
        this.messageDMs = conversationDM.messageDMs;
        this.publishId = conversationDM.publishId;
        this.showAgentName = conversationDM.showAgentName;
        // Stores the conversation with its messages only after every field has been copied from
        // the response.
        conversationDAO.insertOrUpdateConversation(this);
    }

    /**
     * Only user text and screenshot messages can be retried here; other message types are ignored.
     * Screenshots are resent without compression.
     */
    public void retryMessage(MessageDM message) {
        if (message instanceof UserMessageDM) {
            sendTextMessage((UserMessageDM)message);
        } else if (message instanceof ScreenshotMessageDM) {
            sendScreenshotMessageInternal((ScreenshotMessageDM)message, false);
        }
    }

    public void sendTextMessage(final String messageBody) {
        // Timestamps come from the platform-adjusted clock in storage format, the same format
        // sortMessageDMs parses.
        String createdAt = HSDateFormatSpec.getCurrentAdjustedTimeForStorage(platform);
        final UserMessageDM message = new UserMessageDM(messageBody, createdAt, "mobile");
        message.conversationLocalId = this.localId;
        // Clickability is taken from the current status before the message is shown, so a message
        // sent in an ended conversation starts disabled.
        message.updateState(shouldEnableMessagesClick());
        // Saved and shown before the network call, so the message stays visible and stored for
        // retryMessages even if sending throws.
        addMessageToDbAndUI(message);
        sendTextMessage(message);
    }

    /**
     * Sends synchronously on the caller's thread. A successful send in a RESOLUTION_REJECTED
     * conversation moves it back to IN_PROGRESS. A CONVERSATION_ARCHIVED failure is absorbed by
     * marking the conversation ARCHIVED, and every other failure is rethrown.
     */
    private void sendTextMessage(final UserMessageDM message) {
        try {
            message.send(profileDM.serverId, this.serverId);
            if (status == ConversationStatus.RESOLUTION_REJECTED) {
                updateConversationStatus(ConversationStatus.IN_PROGRESS);
            }
        } catch (RootAPIException ex) {
            if (ex.exceptionType == NetworkException.CONVERSATION_ARCHIVED) {
                updateConversationStatus(ConversationStatus.ARCHIVED);
            } else {
                throw ex;
            }
        }
    }

    /**
     * The request message decides whether an accepted reply is needed; a null result means there
     * is nothing to send. The send runs in the background, and the accepted reply only joins the
     * UI list after the server confirms it. Rethrowing non-archive failures lets
     * sendMessageWithAutoRetry schedule a retry.
     */
    public void handleAppReviewRequestClick(final RequestAppReviewMessageDM reviewMessageDM) {
        final AcceptedAppReviewMessageDM acceptedMessage = reviewMessageDM.handleRequestReviewClick(domain, platform);
        if (acceptedMessage == null) return;
        sendMessageWithAutoRetry(new F() {
            @Override
            public void f() {
                try {
                    acceptedMessage.send(profileDM.serverId, ConversationDM.this.serverId);
                    reviewMessageDM.handleAcceptedReviewSuccess(platform);
                    addMessageToUI(acceptedMessage);
                } catch (RootAPIException ex) {
                    if (ex.exceptionType == NetworkException.CONVERSATION_ARCHIVED) {
                        updateConversationStatus(ConversationStatus.ARCHIVED);
                    } else {
                        // reset the clickable state for review message
                        reviewMessageDM.setIsReviewButtonClickable(true);
                        throw ex;
                    }
                }
            }
        });
    }

    /**
     * When the config turns off the resolution question, a conversation waiting on
     * RESOLUTION_REQUESTED is accepted for the user at once.
     */
    public void initializeConversationStatusForUI() {
        if (status == ConversationStatus.RESOLUTION_REQUESTED && !sdkConfigurationDM.getBoolean("showConversationResolutionQuestion")) {
            markConversationResolutionStatus(true);
        }
    }

    /**
     * Returns early when the status does not change, so delegates, callbacks and writes are not
     * repeated. The field is assigned before the switch so nested calls see the new value. For
     * example, RESOLUTION_REQUESTED with the question hidden calls
     * markConversationResolutionStatus(true). That call runs
     * updateConversationStatus(RESOLUTION_ACCEPTED), which does the refresh, callback and save.
     * The outer call then skips its own, so the view never hears about RESOLUTION_REQUESTED.
     */
    public void updateConversationStatus(final ConversationStatus newStatus) {
        if (status == newStatus) {
            return;
        }
        HSLogger.d(TAG, "Changing conversation status from: " + status + ", new status: " + newStatus
                + ", for: " + serverId);
        status = newStatus;

        boolean shouldUpdateMessagesAndCallback = true;

        switch (status) {
            case ARCHIVED:
                // User messages with no serverId were never confirmed by the server. Their bodies
                // are joined with a trailing newline each, for example "a" and "b" become
                // "a\nb\n", and saved as the profile's archival prefill text; with none, the text
                // saved is empty.
                List<UserMessageDM> unreadMessages = new ArrayList<>();
                for (MessageDM message : conversationDAO.readMessages(localId)) {
                    if (message instanceof UserMessageDM && message.serverId == null) {
                        unreadMessages.add((UserMessageDM) message);
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (UserMessageDM unreadMessage : unreadMessages) {
                    sb.append(unreadMessage.body).append("\n");
                }
                platform.getConversationInboxDAO().saveConversationArchivalPrefillText(profileDM.localId, sb.toString());
                // Archiving counts as an ending, so the one-time conversationEnded delegate fires
                // here as well as for RESOLUTION_ACCEPTED.
                sendConversationEndedDelegate();
                break;

            case RESOLUTION_REQUESTED:
                if (!sdkConfigurationDM.getBoolean("showConversationResolutionQuestion")) {
                    shouldUpdateMessagesAndCallback = false;
                    markConversationResolutionStatus(true);
                }
                break;
            case RESOLUTION_ACCEPTED:
                sendConversationEndedDelegate();
                break;
        }

        // Only the conversation row is written here; messages are saved separately.
        if (shouldUpdateMessagesAndCallback) {
            updateMessagesOnConversationStatusUpdate();
            if (conversationVMCallback != null) {
                conversationVMCallback.onConversationStatusChange(newStatus);
            }
            conversationDAO.insertOrUpdateConversationWithoutMessages(this);
        }
    }

    /**
     * Clears both the provider and the stored values, so no custom metadata is sent until new
     * metadata is set.
     */
    public void dropCustomMetaData() {
        metaDataDM.setCustomMetaDataCallable(null);
        metaDataDM.clearCustomMetaData();
    }

    /**
     * Also stamps every loaded message, so a message saved later points at the right conversation
     * row.
     */
    public void setLocalId(long localId) {
        this.localId = localId;
        for (MessageDM messageDM : messageDMs) {
            messageDM.conversationLocalId = localId;
        }
    }

    /**
     * The flag is persisted with the row, so the delegate stays suppressed across reloads until
     * checkForReOpen clears it.
     */
    public void sendConversationEndedDelegate() {
        if (!isConversationEndedDelegateSent) {
            domain.getDelegate().conversationEnded();
            isConversationEndedDelegateSent = true;
            conversationDAO.insertOrUpdateConversationWithoutMessages(this);
        }
    }

    /**
     * Runs on the UI thread and walks the list with an explicit iterator so that unsupported
     * messages can be removed mid-walk without a ConcurrentModificationException. Removed messages
     * still pass through the reopen filter, and any reopen request answered by a later follow-up
     * is appended back. Sorting happens last, so the appended items land at their createdAt
     * position.
     */
    public void initializeMessagesForUI() {
        domain.runOnUI(new F() {
            @Override
            public void f() {
                MessageDM messageDM;
                Iterator<MessageDM> iter = messageDMs.iterator();
                while (iter.hasNext()) {
                    messageDM = iter.next();
                    if (messageDM.isUISupportedMessage()) {
                        messageDM.setDependencies(domain, platform);
                        messageDM.shouldShowAgentNameForConversation = showAgentName;

                        if (messageDM instanceof AdminImageAttachmentMessageDM) {
                            AdminImageAttachmentMessageDM adminImageAttachmentMessageDM = (AdminImageAttachmentMessageDM) messageDM;
                            adminImageAttachmentMessageDM.downloadThumbnailImage(platform);
                        }
                        updateMessageOnConversationUpdate(messageDM, shouldEnableMessagesClick());
                    } else {
                        filterAcceptedRequestForReopenMessageDMs(messageDM);
                        iter.remove();
                    }
                }
                populateAcceptedRequestForReopenMessageDMs();
                sortMessageDMs();
            }
        });
    }

    /**
     * Sets the CSAT fields as given; unlike sendCSATSurvey it neither clamps the rating, trims the
     * feedback nor persists anything.
     */
    public void setCSATData(int rating, ConversationCSATState state, String feedback) {
        this.csatRating = rating;
        this.csatState = state;
        this.csatFeedback = feedback;
    }

    /**
     * Ended conversations stay openable only until the user starts a new one. Active ones always
     * open, and any other status, such as REJECTED, does not.
     */
    public boolean shouldOpen() {
        boolean shouldOpen;
        switch (status) {
            case ARCHIVED:
            case RESOLUTION_ACCEPTED:
            case RESOLUTION_REJECTED:
                shouldOpen = !isStartNewConversationClicked;
                break;
            case RESOLUTION_REQUESTED:
            case NEW:
            case IN_PROGRESS:
                shouldOpen = true;
                break;
            default:
                shouldOpen = false;
        }
        return shouldOpen;
    }

    /**
     * Called by an observed MessageDM. The message's position is looked up and re-set on the UI
     * thread so the list observer redraws that row.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageDM) {
            final MessageDM messageDM = (MessageDM) observable;
            domain.runOnUI(new F() {
                @Override
                public void f() {
                    int position = messageDMs.indexOf(messageDM);
                    messageDMs.setAndNotifyObserver(position, messageDM);
                }
            });
        }
    }

    /**
     * The clickability flag is computed once and then applied to every message on the UI thread.
     */
    private void updateMessagesOnConversationStatusUpdate() {
        domain.runOnUI(new F() {
            @Override
            public void f() {
                boolean enable = shouldEnableMessagesClick();
                for (MessageDM messageDM : messageDMs) {
                    updateMessageOnConversationUpdate(messageDM, enable);
                }
            }
        });
    }

    /**
     * Only user text, screenshot and screenshot-request messages react to clickability.
     * Screenshots also re-download their image if the local file is gone.
     */
    private void updateMessageOnConversationUpdate(MessageDM message, boolean enable) {
        if (message instanceof UserMessageDM) {
            ((UserMessageDM) message).updateState(enable);
        } else if (message instanceof ScreenshotMessageDM) {
            ScreenshotMessageDM screenshotMessageDM = (ScreenshotMessageDM) message;
            screenshotMessageDM.updateState(enable);
            screenshotMessageDM.checkAndReDownloadImageIfNotExist(platform);
        } else if (message instanceof RequestScreenshotMessageDM) {
            RequestScreenshotMessageDM requestScreenshotMessageDM = (RequestScreenshotMessageDM) message;
            requestScreenshotMessageDM.setAttachmentButtonClickable(enable);
        }
    }

    /**
     * Clickable in NEW, IN_PROGRESS and REJECTED; in RESOLUTION_REJECTED it depends on
     * enableMessageClickOnResolutionRejected; every other status disables clicks.
     */
    private boolean shouldEnableMessagesClick() {
        boolean enabled;
        switch (status) {
            case NEW:
            case IN_PROGRESS:
            case REJECTED:
                enabled = true;
                break;
            case RESOLUTION_REJECTED:
                enabled = enableMessageClickOnResolutionRejected;
                break;
            default:
                enabled = false;
        }
        return enabled;
    }

    /**
     * Persists first, then queues the UI insert, so the stored copy exists even if the UI never
     * shows the message.
     */
    private void addMessageToDbAndUI(MessageDM message) {
        conversationDAO.insertOrUpdateMessage(message);
        addMessageToUI(message);
    }

    /**
     * Dependencies are set even for messages the UI does not support, but only supported ones are
     * observed and added. The add and re-sort run on the UI thread, so the list is never changed
     * from the caller's thread here.
     */
    private void addMessageToUI(final MessageDM messageDM) {
        messageDM.setDependencies(domain, platform);
        if (messageDM.isUISupportedMessage()) {
            messageDM.addObserver(this);
            domain.runOnUI(new F() {
                @Override
                public void f() {
                    messageDMs.add(messageDM);
                    sortMessageDMs();
                }
            });
        }
    }

    /*
     * Only used for messages the user sends.
     */

    public void sendScreenshot(final ImagePickerFile imageFile, final String refersId) {
        // Builds a user screenshot message with no body, no server-side fields and size 0, and
        // takes the file name and path from the picker. refersId ties it to the screenshot request
        // it answers and may be null.
        String createdAt = HSDateFormatSpec.getCurrentAdjustedTimeForStorage(platform);
        final ScreenshotMessageDM message = new ScreenshotMessageDM(null, createdAt, "mobile", null, null, null, null, 0);
        message.fileName = imageFile.originalFileName;
        message.filePath = imageFile.filePath;
        message.setRefersMessageId(refersId);
        message.updateState(shouldEnableMessagesClick());
        message.conversationLocalId = this.localId;
        addMessageToDbAndUI(message);

        // When the screenshot answers a request, the first REQUESTED_SCREENSHOT message whose
        // serverId matches refersId is marked answered on the UI thread.
        if (refersId != null) {
            domain.runOnUI(new F() {
                @Override
                public void f() {
                    for (MessageDM messageDM : messageDMs) {
                        if (messageDM.serverId != null && messageDM.serverId.equals(refersId) && messageDM.messageType == MessageType.REQUESTED_SCREENSHOT) {
                            RequestScreenshotMessageDM requestScreenshotMessageDM = (RequestScreenshotMessageDM)messageDM;
                            requestScreenshotMessageDM.setIsAnswered(platform, true);
                            break;
                        }
                    }
                }
            });
        }
        // The image is compressed during upload only if the picker has not already compressed and
        // copied it.
        boolean shouldCompressImage;
        if(!imageFile.isFileCompressionAndCopyingDone) {
            shouldCompressImage = true;
        } else {
            shouldCompressImage = false;
        }
        sendScreenshotMessageInternal(message, shouldCompressImage);
    }

    /**
     * The upload runs synchronously and handles status the same way as sending text: success in
     * RESOLUTION_REJECTED reopens to IN_PROGRESS, an archive error marks ARCHIVED, and other
     * errors are rethrown.
     */
    private void sendScreenshotMessageInternal(final ScreenshotMessageDM message, boolean shouldCompressImage) {
        try {
            message.uploadImage(profileDM.serverId, this.serverId, shouldCompressImage);
            if (status == ConversationStatus.RESOLUTION_REJECTED) {
                updateConversationStatus(ConversationStatus.IN_PROGRESS);
            }
        } catch (RootAPIException ex) {
            if (ex.exceptionType == NetworkException.CONVERSATION_ARCHIVED) {
                updateConversationStatus(ConversationStatus.ARCHIVED);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Passes the click on to the image or generic attachment model together with the view
     * callback; other message types are ignored.
     */
    public void onAdminAttachmentMessageClicked(AttachmentMessageDM messageDM) {
        switch (messageDM.messageType) {
            case ADMIN_IMAGE_ATTACHMENT:
                AdminImageAttachmentMessageDM adminImageAttachmentMessageDM = (AdminImageAttachmentMessageDM) messageDM;
                adminImageAttachmentMessageDM.handleClick(platform, conversationVMCallback);
                break;

            case ADMIN_ATTACHMENT:
                AdminAttachmentMessageDM adminAttachmentMessageDM = (AdminAttachmentMessageDM) messageDM;
                adminAttachmentMessageDM.handleClick(platform, conversationVMCallback);
                break;
        }
    }

    /**
     * Applies a batch of server messages to the UI list on the UI thread. The batch is keyed by
     * serverId, so a later duplicate overwrites an earlier one. Example: the list holds A and B
     * and the batch holds A' and C; A merges A' in place and notifies, while C is left over,
     * added, and everything is re-sorted by createdAt.
     */
    void updateUIMessageDMs(final List<MessageDM> updatedMessageDMs) {
        domain.runOnUI(new F() {
            @Override
            public void f() {
                Map<String, MessageDM> updatedMessageDMsMap = new HashMap<>();
                for (MessageDM mDM : updatedMessageDMs) {
                    updatedMessageDMsMap.put(mDM.serverId, mDM);
                }

                for (MessageDM messageDM : messageDMs) {
                    String id = messageDM.serverId;
                    if (updatedMessageDMsMap.containsKey(id)) {
                        // Removing the matched entry leaves only the messages not yet on screen in
                        // the map.
                        messageDM.mergeAndNotify(updatedMessageDMsMap.remove(id));
                    }
                }

                List<MessageDM> remainingMessages = new ArrayList<>(updatedMessageDMsMap.values());
                for (MessageDM messageDM : remainingMessages) {
                    // New supported messages are wired up and observed, and added only if their
                    // type is listed in the switch; other supported types fall through unadded.
                    // Unsupported ones go through the reopen filter instead.
                    if (messageDM.isUISupportedMessage()) {
                        messageDM.setDependencies(domain, platform);
                        messageDM.shouldShowAgentNameForConversation = showAgentName;
                        switch (messageDM.messageType) {
                            case ADMIN_IMAGE_ATTACHMENT:
                                messageDM.conversationLocalId = localId;
                                messageDM.addObserver(ConversationDM.this);
                                messageDMs.add(messageDM);

                                AdminImageAttachmentMessageDM adminImageAttachmentMessageDM =
                                        (AdminImageAttachmentMessageDM) messageDM;
                                // Image attachments also start a thumbnail download as soon as
                                // they join the list.
                                adminImageAttachmentMessageDM.downloadThumbnailImage(platform);
                                break;

                            case ADMIN_ATTACHMENT:
                            case REQUESTED_SCREENSHOT:
                            case REQUESTED_APP_REVIEW:
                                messageDM.conversationLocalId = localId;
                                messageDM.addObserver(ConversationDM.this);
                                messageDMs.add(messageDM);
                                break;

                            case ADMIN_TEXT:
                                final AdminMessageDM adminTextMessage = (AdminMessageDM) messageDM;
                                adminTextMessage.conversationLocalId = localId;
                                adminTextMessage.addObserver(ConversationDM.this);
                                messageDMs.add(adminTextMessage);
                                break;
                        }
                    } else {
                        filterAcceptedRequestForReopenMessageDMs(messageDM);
                    }
                }
                populateAcceptedRequestForReopenMessageDMs();
                sortMessageDMs();
            }
        });
    }

    /**
     * A reopen request is parked by its serverId. A FollowupAcceptedMessageDM whose
     * referredMessageId matches a parked request removes it, marks it answered, persists it and
     * stages it for display. A follow-up that arrives before its request is not kept, so it
     * matches nothing.
     */
    private void filterAcceptedRequestForReopenMessageDMs(MessageDM messageDM) {
        if (messageDM instanceof RequestForReopenMessageDM) {
            unansweredRequestForReopenMessageDMs.put(messageDM.serverId, messageDM);
        } else if (messageDM instanceof FollowupAcceptedMessageDM) {
            FollowupAcceptedMessageDM followupAcceptedMessageDM =
                    (FollowupAcceptedMessageDM) messageDM;
            String referredMessageId = followupAcceptedMessageDM.referredMessageId;
            if (unansweredRequestForReopenMessageDMs.containsKey(referredMessageId)) {
                MessageDM requestForReopenMessageDM = unansweredRequestForReopenMessageDMs.remove(referredMessageId);
                requestForReopenMessageDM.setDependencies(domain, platform);
                requestForReopenMessageDM.shouldShowAgentNameForConversation = showAgentName;
                ((RequestForReopenMessageDM) requestForReopenMessageDM).isAnswered = true;
                conversationDAO.insertOrUpdateMessage(requestForReopenMessageDM);
                acceptedRequestForReopenMessageDMs.add(requestForReopenMessageDM);
            }
        }
    }

    /**
     * Called inside UI-thread tasks. Clearing after the copy keeps the same requests from being
     * added again on the next batch.
     */
    private void populateAcceptedRequestForReopenMessageDMs() {
        messageDMs.addAll(acceptedRequestForReopenMessageDMs);
        acceptedRequestForReopenMessageDMs.clear();
    }

    /**
     * Sorts by createdAt, oldest first, parsed with STORAGE_TIME_FORMAT. If either timestamp fails
     * to parse, the pair compares as equal, so that message keeps its place relative to the other.
     */
    private void sortMessageDMs() {
        if (sortMessagesComparator == null) {
            sortMessagesComparator = new Comparator<MessageDM>() {
                public int compare(MessageDM message1, MessageDM message2) {
                    try {
                        Date date1 = HSDateFormatSpec.STORAGE_TIME_FORMAT.parse(message1.createdAt);
                        Date date2 = HSDateFormatSpec.STORAGE_TIME_FORMAT.parse(message2.createdAt);
                        if(date1.after(date2)) {
                            return 1;
                        } else if(date1.before(date2)) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } catch (ParseException ignored) {
                    }
                    return 0;
                }
            };
        }
        messageDMs.sortWithComparator(sortMessagesComparator);
    }

    /**
     * Wraps the given list without any UI-thread dispatch. For RESOLUTION_REQUESTED it walks
     * backward past FollowupRejected and RequestForReopen messages to find the last meaningful
     * message. For example, [..., ConfirmationAccepted, RequestForReopen] stops at
     * ConfirmationAccepted and yields RESOLUTION_ACCEPTED. The status is assigned directly, with
     * no persistence, callback or delegate.
     */
    public void setMessageDMs(List<MessageDM> messageDMs) {
        this.messageDMs = new HSObservableList<>(messageDMs);
        if (status == ConversationStatus.RESOLUTION_REQUESTED) {
            if (messageDMs != null && messageDMs.size() > 0) {
                MessageDM lastMessage = null;
                for (int i = messageDMs.size() - 1; i >=0; i--) {
                    lastMessage = messageDMs.get(i);
                    if (!(lastMessage instanceof FollowupRejectedMessageDM) &&
                            !(lastMessage instanceof RequestForReopenMessageDM)) {
                        break;
                    }
                }
                // If every message was skipped, lastMessage ends as the first message, which is
                // one of the skipped types, so the status stays unchanged.
                if (lastMessage instanceof ConfirmationAcceptedMessageDM) {
                    status = ConversationStatus.RESOLUTION_ACCEPTED;
                } else if (lastMessage instanceof ConfirmationRejectedMessageDM) {
                    status = ConversationStatus.RESOLUTION_REJECTED;
                }
            }
        }
    }

    /**
     * Builds a confirmation message, sends it in the background and at once moves the status,
     * fires analytics and tells the delegate, without waiting for the send. The accepted
     * confirmation is only persisted, while the rejected one is also added to the UI list. A later
     * archive error from the background send marks the conversation ARCHIVED.
     */
    public void markConversationResolutionStatus(boolean accepted) {
        final String body;
        String createdAt = HSDateFormatSpec.getCurrentAdjustedTimeForStorage(platform);
        if (accepted) {
            body = "Accepted the solution";
            final ConfirmationAcceptedMessageDM acceptedMessageDM =
                    new ConfirmationAcceptedMessageDM(body, createdAt, "mobile");
            acceptedMessageDM.setDependencies(domain, platform);
            acceptedMessageDM.conversationLocalId = localId;
            conversationDAO.insertOrUpdateMessage(acceptedMessageDM);
            sendMessageWithAutoRetry(new F() {
                @Override
                public void f() {
                    try {
                        acceptedMessageDM.send(profileDM.serverId, ConversationDM.this.serverId);
                    } catch (RootAPIException ex) {
                        if (ex.exceptionType == NetworkException.CONVERSATION_ARCHIVED) {
                            updateConversationStatus(ConversationStatus.ARCHIVED);
                        } else {
                            throw ex;
                        }
                    }
                }
            });
            // Runs the full transition: conversationEnded delegate, clickability refresh, view
            // callback and row save.
            updateConversationStatus(ConversationStatus.RESOLUTION_ACCEPTED);
            domain.getAnalyticsEventDM().
                    pushEvent(AnalyticsEventType.RESOLUTION_ACCEPTED, serverId);
            domain.getDelegate().userRepliedToConversation("User accepted the solution");
        } else {
            body = "Did not accept the solution";
            final ConfirmationRejectedMessageDM rejectedMessageDM =
                    new ConfirmationRejectedMessageDM(body, createdAt, "mobile");
            rejectedMessageDM.conversationLocalId = localId;
            addMessageToDbAndUI(rejectedMessageDM);
            sendMessageWithAutoRetry(new F() {
                @Override
                public void f() {
                    try {
                        rejectedMessageDM.send(profileDM.serverId, ConversationDM.this.serverId);
                    } catch (RootAPIException ex) {
                        if (ex.exceptionType == NetworkException.CONVERSATION_ARCHIVED) {
                            updateConversationStatus(ConversationStatus.ARCHIVED);
                        } else {
                            throw ex;
                        }
                    }
                }
            });
            // A rejection reopens nothing by itself; sendTextMessage or
            // sendScreenshotMessageInternal later move RESOLUTION_REJECTED back to IN_PROGRESS.
            updateConversationStatus(ConversationStatus.RESOLUTION_REJECTED);
            domain.getAnalyticsEventDM().
                    pushEvent(AnalyticsEventType.RESOLUTION_REJECTED, serverId);
            domain.getDelegate().userRepliedToConversation("User rejected the solution");
        }

    }

    /**
     * A server RESOLUTION_REQUESTED does not override a local RESOLUTION_ACCEPTED or
     * RESOLUTION_REJECTED, so the answer the user already gave is kept. A null server cursor keeps
     * the local one, while title, agent-name flag, publishId and timestamps are always
     * overwritten. merge itself writes nothing to the DAO.
     */
    public void merge(ConversationDM newDM, boolean updateUI) {
        ConversationStatus newStatus = newDM.status;
        ConversationStatus existingStatus = status;
        switch (newStatus) {
            case RESOLUTION_REQUESTED:
                if (existingStatus == ConversationStatus.RESOLUTION_ACCEPTED ||
                        existingStatus == ConversationStatus.RESOLUTION_REJECTED) {
                    newStatus = existingStatus;
                }
                break;
        }
        String messageCursor = newDM.messageCursor;
        if (messageCursor != null) {
            this.messageCursor = messageCursor;
        }
        title = newDM.title;
        showAgentName = newDM.showAgentName;
        publishId = newDM.publishId;
        createdAt = newDM.createdAt;
        updatedAt = newDM.updatedAt;

        // With updateUI the message merge is queued on the UI thread and the status goes through
        // the full transition. Without it, the status is assigned silently and the list is rebuilt
        // from stored messages.
        if (updateUI) {
            updateUIMessageDMs(newDM.messageDMs);
            updateConversationStatus(newStatus);
        } else {
            status = newStatus;
            /*
             * Add new messages to local copy. Update the ones that already exist.
             */
            List<MessageDM> existingMessageDMs = conversationDAO.readMessages(this.localId);
            // Stored messages are indexed by serverId. Each incoming message either merges into
            // its stored twin or is taken as new under this conversation's localId. The rebuilt
            // list holds only messages present in newDM.
            Map<String, MessageDM> existingMessageDMsMap = new HashMap<>();
            List<MessageDM> updatedMessageDMs = new ArrayList<>();

            for (MessageDM mDM : existingMessageDMs) {
                existingMessageDMsMap.put(mDM.serverId, mDM);
            }

            for (MessageDM newMDM : newDM.messageDMs) {
                String id = newMDM.serverId;
                if (existingMessageDMsMap.containsKey(id)) {
                    MessageDM existingMessageDM = existingMessageDMsMap.get(id);
                    existingMessageDM.merge(newMDM);
                    updatedMessageDMs.add(existingMessageDM);
                } else {
                    newMDM.conversationLocalId = this.localId;
                    updatedMessageDMs.add(newMDM);
                }
            }
            messageDMs = new HSObservableList<>(updatedMessageDMs);
        }
    }

    /**
     * Collects stored agent-side messages whose deliveryState is not 1 (the value this method sets
     * once a message is seen). It stamps them all with one readAt, the launch source and the
     * current cursor. UI copies are matched by localId on the UI thread, and copies without a
     * localId are skipped. The stamps are saved before the network call, so the local seen state
     * survives a failed request, which is rethrown.
     */
    public void markMessagesAsSeen(String chatLaunchSource) {
        List<MessageDM> oldMessages = conversationDAO.readMessages(this.localId);
        final List<MessageDM> unreadMessages = new ArrayList<>();
        for (MessageDM messageDM : oldMessages) {
            boolean userHasNotSeen = messageDM.deliveryState != 1;
            if (userHasNotSeen) {
                switch (messageDM.messageType) {
                    case ADMIN_IMAGE_ATTACHMENT:
                    case ADMIN_ATTACHMENT:
                    case ADMIN_TEXT:
                    case REQUESTED_SCREENSHOT:
                    case REQUESTED_APP_REVIEW:
                    case REQUEST_FOR_REOPEN:
                        unreadMessages.add(messageDM);
                }
            }
        }

        if (unreadMessages.size() > 0) {
            String currentAdjustedTime = HSDateFormatSpec.getCurrentAdjustedTimeForStorage(platform);

            for (MessageDM unreadMessage : unreadMessages) {
                unreadMessage.readAt = currentAdjustedTime;
                unreadMessage.deliveryState = 1;
                unreadMessage.chatLaunchSource = chatLaunchSource;
                unreadMessage.seenAtMessageCursor = this.messageCursor;
            }

            domain.runOnUI(new F() {
                @Override
                public void f() {
                    Map<Long, MessageDM> uiMessages = new HashMap<>();
                    for (MessageDM messageDM : messageDMs) {
                        if (messageDM.localId != null) {
                            uiMessages.put(messageDM.localId, messageDM);
                        }
                    }
                    for (MessageDM unreadMessage : unreadMessages) {
                        MessageDM uiMessage = uiMessages.get(unreadMessage.localId);
                        if (uiMessage != null) {
                            uiMessage.readAt = unreadMessage.readAt;
                            uiMessage.deliveryState = 1;
                            uiMessage.chatLaunchSource = unreadMessage.chatLaunchSource;
                            uiMessage.seenAtMessageCursor = unreadMessage.seenAtMessageCursor;
                        }
                    }
                }
            });

            platform.getConversationDAO().insertOrUpdateMessages(unreadMessages);
            markMessagesAsSeen(unreadMessages);
        }
    }

    /**
     * Takes readAt, source and cursor from the first message, so the list must be non-empty and
     * should share those values; both callers pass at least one message. Attachment ids are left
     * out of the request but are still marked synced afterwards. Only a successful POST sets
     * isMessageSeenSynced, so failed receipts stay eligible for retryMessages.
     */
    private void markMessagesAsSeen(List<MessageDM> unreadMessages) {
        String readAt = unreadMessages.get(0).readAt;
        String source = unreadMessages.get(0).chatLaunchSource;
        String refMessageCursor = unreadMessages.get(0).seenAtMessageCursor;
        List<String> readMessageIds = new ArrayList<>();

        for (MessageDM unreadMessage : unreadMessages) {
            switch (unreadMessage.messageType) {
                case ADMIN_IMAGE_ATTACHMENT:
                case ADMIN_ATTACHMENT:
                    // images and attachments are not sent in the seen ids
                    break;
                default:
                    readMessageIds.add(unreadMessage.serverId);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("message-ids", platform.getJsonifier().jsonify(readMessageIds));
        params.put("source", source);
        params.put("read-at", readAt);
        params.put("profile-id", profileDM.serverId);
        params.put("mc", refMessageCursor);

        try {
            // Endpoint is /issues/<serverId>/messages-seen/, so the conversation must already have
            // a serverId.
            String servicePath = "/issues/" + serverId + "/messages-seen" + "/";

            POSTNetwork net = new POSTNetwork(servicePath, domain, platform);
            TSCorrectedNetwork ts = new TSCorrectedNetwork(net, platform);
            FailedAPICallNetworkDecorator retriableNetwork = new FailedAPICallNetworkDecorator(ts);
            GuardOKNetwork guardedNetwork = new GuardOKNetwork(retriableNetwork);

            guardedNetwork.makeRequest(params);
        } catch (RootAPIException ex) {
            throw ex;
        }

        for (MessageDM unreadMessage : unreadMessages) {
            unreadMessage.isMessageSeenSynced = true;
        }
        platform.getConversationDAO().insertOrUpdateMessages(unreadMessages);
    }

    /**
     * Refreshes message clickability only while RESOLUTION_REJECTED, the only status that reads
     * this flag.
     */
    public void setEnableMessageClickOnResolutionRejected(boolean enableMessageClickOnResolutionRejected) {
        this.enableMessageClickOnResolutionRejected = enableMessageClickOnResolutionRejected;
        if (status == ConversationStatus.RESOLUTION_REJECTED) {
            updateMessagesOnConversationStatusUpdate();
        }
    }

    /**
     * Shown only before any submission and only when the config enables the satisfaction survey.
     */
    public boolean shouldShowCSATInFooter() {
        return (csatState ==  ConversationCSATState.NONE) && sdkConfigurationDM.getBoolean("customerSatisfactionSurvey");
    }

    /**
     * Clamps the rating into 0..5, for example 7 becomes 5 and -2 becomes 0, and trims the
     * feedback, leaving null as null. SUBMITTED_NOT_SYNCED is persisted before the background
     * send, so an unsent survey stays recorded. The delegate is told right away with the clamped
     * values, whatever the send's outcome.
     */
    public void sendCSATSurvey(final int rating, final String feedback) {
        int newRating;
        if (rating > 5) {
            newRating = 5;
        } else if (rating < 0) {
            newRating = 0;
        } else {
            newRating = rating;
        }
        this.csatRating = newRating;

        csatFeedback = (feedback != null) ? feedback.trim() : feedback;

        setCSATState(ConversationCSATState.SUBMITTED_NOT_SYNCED);
        conversationDAO.insertOrUpdateConversationWithoutMessages(this);

        sendMessageWithAutoRetry(new F() {
            @Override
            public void f() {
                sendCSATSurveyInternal();
            }
        });
        this.domain.getDelegate().userCompletedCustomerSatisfactionSurvey(this.csatRating, this.csatFeedback);
    }

    /**
     * Posts the stored rating and feedback synchronously to /issues/<serverId>/customer-survey/.
     * Only a successful request moves the state to SUBMITTED_SYNCED and persists it; on an
     * exception the state stays as it was.
     */
    public void sendCSATSurveyInternal() {
        Map<String, String> params = new HashMap<>();
        params.put("rating", String.valueOf(this.csatRating));
        params.put("feedback", this.csatFeedback);
        String servicePath = "/issues/" + serverId + "/customer-survey/";

        POSTNetwork net = new POSTNetwork(servicePath, domain, platform);
        TSCorrectedNetwork ts = new TSCorrectedNetwork(net, platform);
        FailedAPICallNetworkDecorator retriableNetwork = new FailedAPICallNetworkDecorator(ts);
        GuardOKNetwork guardedNetwork = new GuardOKNetwork(retriableNetwork);

        guardedNetwork.makeRequest(params);

        setCSATState(ConversationCSATState.SUBMITTED_SYNCED);
        conversationDAO.insertOrUpdateConversationWithoutMessages(this);
    }

    /**
     * Logs only real changes but always assigns the new state.
     */
    private void setCSATState(ConversationCSATState newState) {
        if (this.csatState != newState) {
            HSLogger.d(TAG, "Update CSAT state : Conversation : " + serverId + ", state : " + newState.toString());
        }
        this.csatState = newState;
    }

    /**
     * Acts only when the last listed message is a reopen request. A target status of 1 or 2, or
     * another open conversation id, sends a rejection; for example status 0 with a different open
     * id gives reason 2 with that id. An open id equal to this serverId falls through to the
     * reopen. The method returns true only when it reopens.
     */
    public boolean checkForReOpen(int targetReopenStatus, final String targetOpenConversationId) {
        boolean didIssueReOpen = false;
        if (this.messageDMs != null && this.messageDMs.size() > 0) {
            final MessageDM lastMessage = this.messageDMs.get(this.messageDMs.size() - 1);
            if (lastMessage instanceof RequestForReopenMessageDM) {
                // Reopen status 1 and 2 are rejected with reasons 1 and 3; a different open conversation with reason 2.
                if (targetReopenStatus == 1) {
                    sendReOpenRejectedMessage(1,
                            null,
                            lastMessage.serverId);

                } else if (targetReopenStatus == 2) {
                    sendReOpenRejectedMessage(3,
                            null,
                            lastMessage.serverId);

                } else if (targetOpenConversationId != null &&
                        !targetOpenConversationId.equals(serverId)) {

                    sendReOpenRejectedMessage(2,
                            targetOpenConversationId,
                            lastMessage.serverId);
                } else {
                    didIssueReOpen = true;
                    // Set directly rather than through updateConversationStatus, so no view
                    // callback or clickability refresh follows. Clearing the ended flag lets
                    // conversationEnded fire again on the next ending.
                    status = ConversationStatus.IN_PROGRESS;
                    isConversationEndedDelegateSent = false;
                    conversationDAO.insertOrUpdateConversationWithoutMessages(this);
                    String createdAt = HSDateFormatSpec.getCurrentAdjustedTimeForStorage(platform);
                    // The follow-up refers to the request's serverId, and both the follow-up and
                    // the now-answered request are stored before the background send.
                    final FollowupAcceptedMessageDM reopenMessage = new FollowupAcceptedMessageDM(null, createdAt, "mobile", lastMessage.serverId);
                    reopenMessage.setDependencies(domain, platform);
                    platform.getConversationDAO().insertOrUpdateMessage(reopenMessage);

                    RequestForReopenMessageDM requestForReopenMessageDM = (RequestForReopenMessageDM) lastMessage;
                    requestForReopenMessageDM.isAnswered = true;
                    platform.getConversationDAO().insertOrUpdateMessage(requestForReopenMessageDM);

                    sendMessageWithAutoRetry(new F() {
                        @Override
                        public void f() {
                            reopenMessage.send(profileDM.serverId, ConversationDM.this.serverId);
                        }
                    });
                }
            }
        }
        return didIssueReOpen;
    }

    /**
     * Runs the task on the domain's parallel executor. Any RootAPIException other than
     * NON_RETRIABLE schedules a CONVERSATION retry with the server status code and is rethrown,
     * while NON_RETRIABLE failures are dropped. Errors the task handles itself, such as an
     * archived conversation, never reach this handler.
     */
    private void sendMessageWithAutoRetry(final F task) {
        domain.runParallel(new F() {
            @Override
            public void f() {
                try {
                    task.f();
                } catch (RootAPIException ex) {
                    if (ex.exceptionType != NetworkException.NON_RETRIABLE) {
                        domain.getAutoRetryFailedEventDM().
                                scheduleRetryTaskForEventType(AutoRetryFailedEventDM.EventType.CONVERSATION,
                                        ex.getServerStatusCode());
                        throw ex;
                    }
                }
            }
        });
    }

    /**
     * The rejection message is stored and then sent in the background; it is not added to the UI
     * list.
     */
    private void sendReOpenRejectedMessage(int reopenRejectedReason,
                                           String targetOpenConversationId,
                                           String referredMessageId) {
        String createdAt = HSDateFormatSpec.getCurrentAdjustedTimeForStorage(platform);
        final FollowupRejectedMessageDM reOpenRejectedMessage = new FollowupRejectedMessageDM(null,
                createdAt, "mobile", referredMessageId);
        reOpenRejectedMessage.reason = reopenRejectedReason;
        reOpenRejectedMessage.openConversationId = targetOpenConversationId;
        reOpenRejectedMessage.setDependencies(domain, platform);
        platform.getConversationDAO().insertOrUpdateMessage(reOpenRejectedMessage);

        sendMessageWithAutoRetry(new F() {
            @Override
            public void f() {
                reOpenRejectedMessage.send(profileDM.serverId, ConversationDM.this.serverId);
            }
        });
    }

    /**
     * Always assigns the flag; the row is written only when updateDB is true.
     */
    public void setStartNewConversationButtonClicked(boolean clickedStartNewConversationButton, boolean updateDB) {
        this.isStartNewConversationClicked = clickedStartNewConversationButton;
        if (updateDB) {
            conversationDAO.insertOrUpdateConversationWithoutMessages(this);
        }
    }

    /**
     * Does nothing when the value is unchanged, which avoids a redundant write.
     */
    public void setShouldIncrementMessageCount(boolean shouldIncrement, boolean updateDB) {
        if (this.shouldIncrementMessageCount != shouldIncrement) {
            this.shouldIncrementMessageCount = shouldIncrement;
            if (updateDB) {
                conversationDAO.insertOrUpdateConversationWithoutMessages(this);
            }
        }
    }

    /**
     * Returns 0 for conversations that shouldn't open. Otherwise it counts stored, UI-supported
     * agent-side messages whose deliveryState is not 1, and adds one when
     * shouldIncrementMessageCount is set. For example, two unseen admin texts plus the flag give
     * 3.
     */
    public int getUnSeenMessageCount() {
        if (!shouldOpen()) {
            return 0;
        }

        int unSeenCount = 0;
        List<MessageDM> messages = conversationDAO.readMessages(this.localId);
        if (messages != null) {
            for (MessageDM messageDM : messages) {
                if (messageDM.isUISupportedMessage() &&
                        messageDM.deliveryState != 1) {
                    switch (messageDM.messageType) {
                        case ADMIN_IMAGE_ATTACHMENT:
                        case ADMIN_ATTACHMENT:
                        case ADMIN_TEXT:
                        case REQUESTED_SCREENSHOT:
                        case REQUESTED_APP_REVIEW:
                        case REQUEST_FOR_REOPEN:
                            unSeenCount += 1;
                            break;
                    }
                }
            }
        }
        if (shouldIncrementMessageCount) {
            unSeenCount++;
        }
        return unSeenCount;
    }

    /**
     * One pass over the stored messages sorts them into unsent retriable messages (empty
     * serverId), seen-but-unsynced messages (readAt set), and review requests keyed by serverId.
     * Sends go one at a time on the caller's thread. An archive error marks the conversation
     * ARCHIVED, which ends the loop on the next turn. NON_RETRIABLE messages are skipped, and any
     * other error is rethrown, which also skips the read-receipt sync below.
     */
    public void retryMessages(boolean updateUI) {
        List<MessageDM> messages = conversationDAO.readMessages(this.localId);
        List<AutoRetriableMessageDM> autoRetryMessageList = new ArrayList<>();
        List<MessageDM> unSyncedMessageList = new ArrayList<>();
        Map<String, RequestAppReviewMessageDM> reviewMessageMap = new HashMap<>();
        for (MessageDM messageDM : messages) {
            if (StringUtils.isEmpty(messageDM.serverId) && messageDM instanceof AutoRetriableMessageDM) {
                autoRetryMessageList.add((AutoRetriableMessageDM) messageDM);
            }
            if (!StringUtils.isEmpty(messageDM.readAt) && (!messageDM.isMessageSeenSynced)) {
                unSyncedMessageList.add(messageDM);
            }
            if (messageDM instanceof RequestAppReviewMessageDM) {
                reviewMessageMap.put(messageDM.serverId, (RequestAppReviewMessageDM) messageDM);
            }
        }

        for (AutoRetriableMessageDM message : autoRetryMessageList) {
            if (status == ConversationStatus.ARCHIVED) {
                // If already marked as archived, no point in trying to send other messages.
                return;
            }
            try {
                message.setDependencies(domain, platform);
                message.send(profileDM.serverId, this.serverId);
                /*
                 *  In case when we are sending an Accepted Message, we need to update the sent
                 *  state of the Request Message.
                 */
                if (message instanceof AcceptedAppReviewMessageDM) {
                    // The matching review request is updated whether or not the UI is refreshed;
                    // only with updateUI are both messages pushed to the screen.
                    List<MessageDM> messagesToAddOrUpdate = new ArrayList<>();
                    AcceptedAppReviewMessageDM acceptedReviewMessageDM =
                            (AcceptedAppReviewMessageDM)message;
                    String referredMessageId = acceptedReviewMessageDM.referredMessageId;
                    if (reviewMessageMap.containsKey(referredMessageId)) {
                        RequestAppReviewMessageDM reviewMessageDM =
                                reviewMessageMap.get(referredMessageId);
                        reviewMessageDM.handleAcceptedReviewSuccess(platform);
                        messagesToAddOrUpdate.add(reviewMessageDM);
                    }
                    if (updateUI) {
                        messagesToAddOrUpdate.add(message);
                        addMessageToUI(acceptedReviewMessageDM);
                        updateUIMessageDMs(messagesToAddOrUpdate);
                    }
                }
            } catch (RootAPIException ex) {
                if (ex.exceptionType == NetworkException.CONVERSATION_ARCHIVED) {
                    updateConversationStatus(ConversationStatus.ARCHIVED);
                } else if (ex.exceptionType != NetworkException.NON_RETRIABLE) {
                    throw ex;
                }
            }
        }

        //Check to see if there are any unsynced seen messages and sync them
        Map<String, List<MessageDM>> readAtAndMessageIdMap = new HashMap<>();
        // Grouped by readAt because each seen request carries a single read-at value. For example,
        // messages read at T1, T1 and T2 become two requests. HashMap order is arbitrary, so
        // groups are sent in no fixed order, and a retriable failure stops the remaining groups.
        for(MessageDM message : unSyncedMessageList) {
            String readAt = message.readAt;
            List<MessageDM> list = readAtAndMessageIdMap.get(readAt);
            if(list == null) {
                list = new ArrayList<>();
            }
            list.add(message);
            readAtAndMessageIdMap.put(readAt,list);
        }
        Set<String> readAtTimeArray = readAtAndMessageIdMap.keySet();
        for(String readAt : readAtTimeArray) {
            List<MessageDM> unreadMessages = readAtAndMessageIdMap.get(readAt);
            try{
                markMessagesAsSeen(unreadMessages);
            } catch (RootAPIException ex) {
                if (ex.exceptionType != NetworkException.NON_RETRIABLE) {
                    throw ex;
                }
            }
        }
    }

    /**
     * Forwarded only when a view callback is attached; otherwise the update is dropped.
     */
    @Override
    public void onAgentTypingUpdate(boolean isAgentTyping) {
        if(conversationVMCallback != null) {
            conversationVMCallback.onAgentTypingUpdate(isAgentTyping);
        }
    }

    /**
     * this.status is read as the old status, so the call belongs before newStatus is applied. If
     * the conversation is on screen, the extra count is cleared. If it is hidden and moving from a
     * resolution status back to NEW or IN_PROGRESS, the flag is set. If it is hidden and already
     * NEW or IN_PROGRESS, the flag is cleared. Any other case leaves it unchanged.
     */
    public void checkAndIncrementMessageCount(final ConversationStatus newStatus) {
        if(isVisibleOnUI()) {
            setShouldIncrementMessageCount(false, true);
        } else if((newStatus == ConversationStatus.NEW || newStatus == ConversationStatus.IN_PROGRESS) && (this.status == ConversationStatus.RESOLUTION_REQUESTED || this.status == ConversationStatus.RESOLUTION_ACCEPTED || this.status == ConversationStatus.RESOLUTION_REJECTED)) {
            setShouldIncrementMessageCount(true, true);
        } else if((this.status == ConversationStatus.NEW || this.status == ConversationStatus.IN_PROGRESS)) {
            setShouldIncrementMessageCount(false, true);
        }
    }

    /**
     * Deletes the local files of stored screenshot messages. filePath is cleared and saved only
     * when the delete succeeds; a failed or throwing delete leaves the path recorded. With no
     * deletions, an empty list is passed to the DAO.
     */
    public void deleteCachedScreenshotFiles() {
        List<MessageDM> messages = conversationDAO.readMessages(this.localId);
        List<MessageDM> messagesToUpdate = new ArrayList<>();
        for (MessageDM message : messages) {
            if (message instanceof ScreenshotMessageDM) {
                ScreenshotMessageDM screenshotMessageDM = (ScreenshotMessageDM) message;
                String filePath = screenshotMessageDM.getFilePath();
                if (filePath != null) {
                    try {
                        File file = new File(filePath);
                        if (file.delete()) {
                            screenshotMessageDM.filePath = null;
                            messagesToUpdate.add(screenshotMessageDM);
                        }
                    } catch (Exception e) {
                        // Failures while deleting are ignored.
                    }
                }
            }
        }
        conversationDAO.insertOrUpdateMessages(messagesToUpdate);
    }

    /**
     * Reports not visible whenever no view callback is attached.
     */
    public boolean isVisibleOnUI() {
        if (conversationVMCallback != null) {
            return conversationVMCallback.isVisibleOnUI();
        }

        return false;
    }

    /**
     * Null when no view is attached.
     */
    public String getConversationLaunchSource() {
        if (conversationVMCallback == null) {
            return null;
        }

        return conversationVMCallback.getConversationLaunchSource();
    }

    /**
     * Typing updates are requested only when the config enables them and a live-update source
     * exists, using this conversation's publishId and the profile's server id.
     */
    public void startLiveUpdates() {
        if(sdkConfigurationDM.getBoolean("enableTypingIndicator") && liveUpdateDM != null) {
            liveUpdateDM.registerListener(this, publishId, profileDM.serverId);
        }
    }

    /**
     * Unregisters whichever listener the live-update source holds; it does nothing without a
     * source.
     */
    public void stopLiveUpdates() {
        if(liveUpdateDM != null) {
            liveUpdateDM.unregisterListener();
        }
    }

    /**
     * The checks short-circuit in order, so liveUpdateDM is only queried when typing indicators
     * are enabled and the source is non-null.
     */
    public boolean isAgentTyping() {
        return sdkConfigurationDM.getBoolean("enableTypingIndicator") && (liveUpdateDM != null) && liveUpdateDM.isAgentTyping();
    }
}
