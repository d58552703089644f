/*
 * Drives the conversation screen: it builds the info, attach-image and reply buttons, the reply
 * field, reply box, confirmation box and footer through a widget gateway and hands them to a
 * mediator that draws them on whatever renderer is attached. User actions go onto the domain's
 * serial queue, slow work such as sending, retrying and marking messages seen moves to the
 * parallel queue, and screen updates are posted to the UI thread, where they first check that a
 * renderer is still attached. The conversation model calls back through the callback interface on
 * status, typing and attachment events, and configuration changes arrive through the observer
 * hook.
 */
package com.helpshift.conversation.viewmodel;

import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.F;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.ListObserver;
import com.helpshift.configuration.domainmodel.SDKConfigurationDM;
import com.helpshift.conversation.activeconversation.ConversationDM;
import com.helpshift.conversation.activeconversation.ConversationRenderer;
import com.helpshift.conversation.activeconversation.message.AttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.RequestAppReviewMessageDM;
import com.helpshift.conversation.domainmodel.ConversationInboxDM;
import com.helpshift.conversation.dto.ConversationStatus;
import com.helpshift.conversation.dto.ImagePickerFile;
import com.helpshift.util.HSLogger;
import com.helpshift.widget.ButtonWidget;
import com.helpshift.widget.ReplyFieldWidget;
import com.helpshift.widget.WidgetGateway;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ConversationVM implements ConversationVMCallback, Observer {
    private static final String TAG = "Helpshift_ConvVM";
    private Domain domain;
    private final ConversationInboxDM conversationInboxDM;
    private final ConversationDM conversationDM;
    private final SDKConfigurationDM sdkConfigurationDM;
    private WidgetGateway widgetGateway;
    private ConversationMediator conversationMediator;
    private ConversationRenderer renderer;
    /**
     * Written only inside the serial queue and read by the callback getter and by
     * markMessagesAsSeen on the parallel queue; null until a launch source is set.
     */
    private String conversationLaunchSource;
    /**
     * Holds the draft reply text: setReply writes it here and sendTextMessage reads it from here.
     */
    private ReplyFieldWidget replyFieldWidget;
    /**
     * Its visibility picks the initial conversation view state and answers isMessageBoxVisible.
     */
    private ButtonWidget replyBoxWidget;


    /**
     * The view model registers as a configuration observer right away, before any renderer exists;
     * update ignores changes until a renderer is attached.
     */
    public ConversationVM(Platform platform, Domain domain, ConversationInboxDM conversationInboxDM, ConversationDM conversationDM) {
        this.domain = domain;
        this.conversationInboxDM = conversationInboxDM;
        this.conversationDM = conversationDM;
        this.sdkConfigurationDM = domain.getSDKConfigurationDM();
        this.sdkConfigurationDM.addObserver(this);
        this.widgetGateway = new WidgetGateway(platform.getDevice(), this.sdkConfigurationDM, this.conversationInboxDM);
        this.conversationMediator = new ConversationMediator(this.domain);

        ButtonWidget conversationInfoButton = widgetGateway.makeConversationInfoButtonWidget();
        conversationMediator.setConversationInfoButton(conversationInfoButton);

        ButtonWidget attachImageButton = this.widgetGateway.makeAttachImageButtonWidget();
        conversationMediator.setAttachImageButton(attachImageButton);


        // Built directly rather than through the gateway, so it starts with ButtonWidget's own
        // defaults.
        ButtonWidget replyButtonWidget = new ButtonWidget();
        replyFieldWidget = this.widgetGateway.makeReplyFieldWidget();
        conversationMediator.setReplyButtonWidget(replyButtonWidget);
        conversationMediator.setReplyFieldWidget(replyFieldWidget);

        // True when a draft reply exists or the inbox's persist flag is set, for example after
        // onImageAttachmentButtonClick or sendTextMessage; it keeps the reply box and message
        // clicks available for a conversation whose resolution was rejected.
        boolean showReplyBoxOnConversationRejected = shouldShowReplyBoxOnConversationRejected(conversationInboxDM);

        conversationDM.setEnableMessageClickOnResolutionRejected(showReplyBoxOnConversationRejected);
        replyBoxWidget = this.widgetGateway.makeReplyBoxWidget(conversationDM, showReplyBoxOnConversationRejected);
        conversationMediator.setReplyBoxWidget(replyBoxWidget);
        conversationMediator.setConfirmationBoxWidget(this.widgetGateway.makeConfirmationBoxWidget(conversationDM));
        conversationMediator.setConversationFooterWidget(this.widgetGateway.makeConversationFooterWidget(conversationDM, showReplyBoxOnConversationRejected));

        // The inbox view state starts as 2 when the reply box is visible and -1 otherwise;
        // onConversationStatusChange sets it again on every status change.
        if(replyBoxWidget.isVisible()) {
            conversationInboxDM.setConversationViewState(2);
        } else {
            conversationInboxDM.setConversationViewState(-1);
        }

        // With no draft and no persisted box, a conversation already in RESOLUTION_REJECTED is
        // treated as ended and the ended delegate fires during construction.
        if(!showReplyBoxOnConversationRejected) {
            ConversationStatus status = conversationDM.status;
            if(status == ConversationStatus.RESOLUTION_REJECTED) {
                conversationDM.sendConversationEndedDelegate();
            }
        }
        // Assigned after all widgets and the mediator are built, so callbacks from the model that
        // reach the mediator or reply box find them in place.
        this.conversationDM.conversationVMCallback = this;
    }

    /**
     * A non-null renderer attaches the screen; null detaches it, after which isVisibleOnUI returns
     * false and every UI-thread task here returns without drawing.
     */
    public void setRenderer(ConversationRenderer newRenderer) {
        if(newRenderer != null) {
            renderer = newRenderer;
            // Set again on every attach so the DM calls back into this view model, and the
            // configuration observer removed on detach comes back.
            conversationDM.conversationVMCallback = this;
            sdkConfigurationDM.addObserver(this);
            conversationMediator.setRenderer(renderer);
            // Widgets are drawn before the messages, and the draft kept in the reply field is
            // pushed into the new renderer.
            conversationMediator.renderAll();
            renderer.setReply(replyFieldWidget.getReplyText());
            // Status and messages are prepared for the UI before the list observer is registered
            // and the full list is handed over, so later adds and updates arrive as position
            // ranges into the list the renderer already holds.
            conversationDM.initializeConversationStatusForUI();
            conversationDM.initializeMessagesForUI();
            conversationDM.registerMessagesObserver(createMessagesListObserver(newRenderer));
            conversationMediator.setConversationRejected(conversationDM.status == ConversationStatus.REJECTED);
            renderer.initializeMessages(conversationDM.messageDMs);
        } else { // detaching renderer
            // Leaving the screen while the conversation is REJECTED fires the ended delegate, as
            // the constructor does for RESOLUTION_REJECTED without a draft.
            ConversationStatus status = conversationDM.status;
            if(status == ConversationStatus.REJECTED) {
                conversationDM.sendConversationEndedDelegate();
            }
            renderer = null;
            // Configuration updates stop while no renderer is attached; the next non-null
            // setRenderer registers again, and java.util.Observable does not add the same observer
            // twice.
            sdkConfigurationDM.deleteObserver(this);
        }
    }

    /**
     * Stores the read permission in the inbox, then redraws the typing indicator from the model's
     * current typing flag.
     */
    public void setUserCanReadMessages(boolean canReadMessages) {
        conversationInboxDM.setUserCanReadMessages(canReadMessages);
        onAgentTypingUpdate(conversationDM.isAgentTyping());
    }

    public void setConversationLaunchSource(final String launchSource) {
        // Stored on the serial queue so it is ordered with the other serial tasks of this view
        // model.
        domain.runSerial(new F() {
            @Override
            public void f() {
                conversationLaunchSource = launchSource;
            }
        });
    }

    /**
     * The observer keeps the renderer it was created with rather than reading the field, and
     * forwards list insertions and changes as start position and count.
     */
    private ListObserver createMessagesListObserver(final ConversationRenderer renderer) {
        return new ListObserver() {
            @Override
            public void add(int startPosition, int itemCount) {
                renderer.addMessages(startPosition, itemCount);
            }

            @Override
            public void update(int startPosition, int itemCount) {
                renderer.updateMessages(startPosition, itemCount);
            }
        };
    }

    /**
     * Runs on the serial queue so it is ordered with sendTextMessage's read of the same text; the
     * draft is also saved through the gateway.
     */
    public void setReply(final String reply) {
        domain.runSerial(new F() {
            @Override
            public void f() {
                replyFieldWidget.setReplyText(reply);
                widgetGateway.saveReplyText(reply);
            }
        });
    }

    /**
     * Reads the draft on the serial queue, clears the renderer's reply field on the UI thread and
     * sends on the parallel queue; an empty draft sends nothing and changes nothing.
     */
    public void sendTextMessage() {
        domain.runSerial(new F() {
            @Override
            public void f() {
                final String replyToBeSent = replyFieldWidget.getReplyText();
                if(!StringUtils.isEmpty(replyToBeSent)) {
                    domain.runOnUI(new F() {
                        @Override
                        public void f() {
                            if(renderer != null) {
                                renderer.setReply("");
                            }
                        }
                    });
                    domain.runParallel(new F() {
                        @Override
                        public void f() {
                            // Marks the message box to be kept before sending;
                            // onConversationStatusChange clears this flag again on
                            // RESOLUTION_REQUESTED and RESOLUTION_ACCEPTED.
                            conversationInboxDM.setPersistMessageBox(true);
                            conversationDM.sendTextMessage(replyToBeSent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Hops through the serial queue before retrying in parallel, so the retry is queued behind
     * serial actions already waiting.
     */
    public void retryMessage(final MessageDM readableMessage) {
        domain.runSerial(new F() {
            @Override
            public void f() {
                domain.runParallel(new F() {
                    @Override
                    public void f() {
                        conversationDM.retryMessage(readableMessage);
                    }
                });
            }
        });
    }

    public void handleAppReviewRequestClick(final RequestAppReviewMessageDM requestAppReviewMessageDM) {
        domain.runSerial(new F() {
            @Override
            public void f() {
                // The review URL is trimmed, so a value of only spaces counts as empty: the store
                // is not opened and the app is not marked reviewed, yet the model is still told
                // about the click.
                final String reviewUrl = sdkConfigurationDM.getString("reviewUrl").trim();
                if (!StringUtils.isEmpty(reviewUrl)) {
                    sdkConfigurationDM.setAppReviewed(true);
                    domain.runOnUI(new F() {
                        @Override
                        public void f() {
                            if (renderer != null) {
                                renderer.openAppReviewStore(reviewUrl);
                            }
                        }
                    });
                }
                conversationDM.handleAppReviewRequestClick(requestAppReviewMessageDM);
            }
        });
    }

    @Override
    public boolean isMessageBoxVisible() {
        return replyBoxWidget.isVisible();
    }

    @Override
    public boolean isVisibleOnUI() {
        return renderer != null;
    }

    @Override
    public String getConversationLaunchSource() {
        return conversationLaunchSource;
    }

    /**
     * Posted to the UI thread; the indicator can show only for NEW and IN_PROGRESS, and for any
     * other status it is forced off whatever the flag says.
     */
    @Override
    public void onAgentTypingUpdate(final boolean isAgentTyping) {
        domain.runOnUI(new F() {
            @Override
            public void f() {
                if (renderer == null) {
                    return;
                }
                ConversationStatus status = conversationDM.status;
                if ((status == ConversationStatus.NEW) || (status == ConversationStatus.IN_PROGRESS))   {
                    renderer.updateAgentTypingIndicator(isAgentTyping);
                } else {
                    renderer.updateAgentTypingIndicator(false);
                }
            }
        });
    }

    /**
     * Goes straight to the parallel queue with no serial hop, unlike text messages and retries.
     */
    public void sendScreenShot(final ImagePickerFile imagePickerFile, final String referId) {
        domain.runParallel(new F() {
            @Override
            public void f() {
                conversationDM.sendScreenshot(imagePickerFile, referId);
            }
        });
    }

    public void handleAdminAttachmentMessageClick(final AttachmentMessageDM message) {
        domain.runSerial(new F() {
            @Override
            public void f() {
                conversationDM.onAdminAttachmentMessageClicked(message);
            }
        });
    }

    @Override
    public void launchAttachment(final String filePath, final String contentType) {
        domain.runOnUI(new F() {
            @Override
            public void f() {
                if(renderer != null) {
                    renderer.launchAttachment(filePath, contentType);
                }
            }
        });
    }

    /**
     * The status is checked on the serial queue, so a request that runs after the conversation has
     * left RESOLUTION_REQUESTED is only logged.
     */
    public void markConversationResolutionStatus(final boolean accepted) {
        domain.runSerial(new F() {
            @Override
            public void f() {
                HSLogger.d(TAG, "Sending resolution event : Accepted? " + accepted);
                ConversationStatus status = conversationDM.status;
                if(status == ConversationStatus.RESOLUTION_REQUESTED) {
                    conversationDM.markConversationResolutionStatus(accepted);
                }
            }
        });
    }

    /**
     * Passes the launch source field as it stands when the parallel task runs; it is null if no
     * launch source was set.
     */
    public void markMessagesAsSeen() {
        domain.runParallel(new F() {
            @Override
            public void f() {
                conversationDM.markMessagesAsSeen(conversationLaunchSource);
            }
        });
    }

    public void renderMenuItems() {
        conversationMediator.renderAll();
    }

    /**
     * Runs on the caller's thread and does nothing while no renderer is attached.
     */
    public void onConversationInfoButtonClick() {
        if(renderer != null) {
            renderer.showConversationInfoScreen(conversationDM.serverId, conversationDM.publishId);
        }
    }

    /**
     * Starts from view state 2, typing reset on and rejected flag off; each case changes only what
     * differs, so REJECTED and RESOLUTION_REJECTED keep view state 2 and only NEW and IN_PROGRESS
     * leave the typing indicator alone.
     */
    @Override
    public void onConversationStatusChange(ConversationStatus status) {
        HSLogger.d(TAG, "Changing conversation status to: " + status);
        boolean changeConversationRejectedFlag = false;
        // the agent typing indicator is hidden for every status except new and in progress
        boolean shouldUpdateAgentTypingFlag = true;
        int newConversationViewState = 2;
        switch (status) {
            case NEW:
            case IN_PROGRESS:
                conversationMediator.showMessageBox();
                shouldUpdateAgentTypingFlag = false;
                break;
            case RESOLUTION_REQUESTED:
                conversationInboxDM.setPersistMessageBox(false);
                // With the resolution question turned off in configuration, the resolution is
                // accepted at once through the serial queue, whose status check sees
                // RESOLUTION_REQUESTED unless the status changed before that task runs.
                if(sdkConfigurationDM.getBoolean("showConversationResolutionQuestion")) {
                    conversationMediator.confirmationBox();
                } else {
                    markConversationResolutionStatus(true);
                }
                newConversationViewState = -1;
                break;
            case REJECTED:
                changeConversationRejectedFlag = true;
                break;
            case RESOLUTION_ACCEPTED:
                // The saved draft is cleared, and the footer shows the CSAT rating when the model
                // asks for it, otherwise the start-new-conversation prompt.
                widgetGateway.saveReplyText("");
                conversationInboxDM.setPersistMessageBox(false);
                if(conversationDM.shouldShowCSATInFooter()) {
                    conversationMediator.showStartNewConversation(ConversationFooterState.CSAT_RATING);
                } else {
                    conversationMediator.showStartNewConversation(ConversationFooterState.START_NEW_CONVERSATION);
                }
                newConversationViewState = -1;
                break;
            case RESOLUTION_REJECTED:
                conversationMediator.showMessageBox();
                // Enables message clicks, the same setting the constructor applies when a draft or
                // a persisted box exists.
                conversationDM.setEnableMessageClickOnResolutionRejected(true);
                break;
            case ARCHIVED:
                conversationMediator.showStartNewConversation(ConversationFooterState.ARCHIVAL_MESSAGE);
                newConversationViewState = -1;
                break;
            default:
                newConversationViewState = -1;
                break;
        }
        if(shouldUpdateAgentTypingFlag) {
            onAgentTypingUpdate(false);
        }
        // Applied after the switch for every status, so any status other than REJECTED clears the
        // rejected flag again.
        conversationInboxDM.setConversationViewState(newConversationViewState);
        conversationMediator.setConversationRejected(changeConversationRejectedFlag);
    }

    public void onImageAttachmentButtonClick() {
        domain.runSerial(new F() {
            @Override
            public void f() {
                conversationInboxDM.setPersistMessageBox(true);
            }
        });
    }

    /**
     * Example: a saved draft of "hi" returns true even with the persist flag off; an empty draft
     * returns the persist flag as it is.
     */
    private boolean shouldShowReplyBoxOnConversationRejected(ConversationInboxDM conversationInboxDM) {
        return !StringUtils.isEmpty(conversationInboxDM.getUserReplyText()) || conversationInboxDM.shouldPersistMessageBox();
    }

    /**
     * The submitted view and footer change happen on the caller's thread before the survey is sent
     * on the serial queue; a NEW or IN_PROGRESS conversation keeps its current footer.
     */
    public void onCSATSurveySubmitted(final int rating, final String feedback) {
        if(renderer != null)  {
            renderer.showCSATSubmittedView();
        }

        if (!((conversationDM.status == ConversationStatus.NEW) || (conversationDM.status == ConversationStatus.IN_PROGRESS))) {
            conversationMediator.showStartNewConversation(ConversationFooterState.START_NEW_CONVERSATION);
        }

        domain.runSerial(new F() {
            @Override
            public void f() {
                HSLogger.d(TAG, "Sending CSAT rating : " + rating + ", feedback: " + feedback);
                conversationDM.sendCSATSurvey(rating, feedback);
            }
        });
    }

    public void setConversationViewState(int conversationViewState) {
        conversationInboxDM.setConversationViewState(conversationViewState);
    }

    /**
     * Live updates stop before the model is told that the start-new-conversation button was
     * clicked.
     */
    public void onNewConversationButtonClicked() {
        stopLiveUpdates();
        conversationDM.setStartNewConversationButtonClicked(true, true);
    }

    /**
     * Both calls use this conversation's server id and run one after the other on the serial
     * queue.
     */
    public void clearNotifications() {
        domain.runSerial(new F() {
            @Override
            public void f() {
                conversationInboxDM.clearNotification(conversationDM.serverId);
                conversationInboxDM.resetPushNotificationCount(conversationDM.serverId);
            }
        });
    }

    public void resetIncrementMessageCountFlag() {
        domain.runSerial(new F() {
            @Override
            public void f() {
                conversationDM.setShouldIncrementMessageCount(false, true);
            }
        });
    }

    /**
     * For OPEN_ISSUE the passed map is replaced by a new one holding only the conversation's
     * server id under "id"; every other event type is pushed with the caller's data unchanged.
     */
    public void pushAnalyticsEvent(AnalyticsEventType eventType, Map<String, Object> data) {
        switch (eventType) {
            case OPEN_ISSUE : {
                data = new HashMap<>();
                // Push issue_id with every open_issue event
                data.put("id", conversationDM.serverId);
                break;
            }
        }
        domain.getAnalyticsEventDM().pushEvent(eventType, data);
    }

    /**
     * Only links that parse and carry a scheme are reported: a link with the https scheme pushes p
     * = "https" with the server id and the full url, while a relative path, or text that
     * URI.create rejects, leaves the scheme null and pushes nothing.
     */
    public void onAdminMessageLinkClicked(String url) {
        String scheme = null;
        try {
            URI uri = URI.create(url);
            if(uri != null) {
                scheme = uri.getScheme();
            }
        } catch (Exception e) {
            //URL parsing error
        }
        if(!StringUtils.isEmpty(scheme)) {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("id", conversationDM.serverId);
            eventData.put("p", scheme);
            eventData.put("u", url);
            pushAnalyticsEvent(AnalyticsEventType.ADMIN_MESSAGE_DEEPLINK_CLICKED, eventData);
        }
    }

    public void startLiveUpdates() {
        conversationDM.startLiveUpdates();
    }

    public void stopLiveUpdates() {
        conversationDM.stopLiveUpdates();
    }

    /**
     * A configuration change redraws every message, from position 0 for the list's size, on the UI
     * thread; notifications from any other observable are ignored.
     */
    @Override
    public void update(final Observable observable, Object o) {
        domain.runOnUI(new F() {
            @Override
            public void f() {
                if(renderer == null) {
                    return;
                }
                if(observable instanceof SDKConfigurationDM) {
                    renderer.updateMessages(0, conversationDM.messageDMs.size());
                }
            }
        });
    }
}
