/*
 * Shows one support conversation as an Android fragment. While visible it forces the host window
 * out of fullscreen and sets keyboard resize, then restores the saved window settings afterward.
 * It builds a ConversationFragmentRenderer over the message list and reply controls and attaches
 * it to a ConversationVM looked up by the conversation's local id. User actions such as sending
 * text, marking resolution, retrying, screenshots, attachments, menu items and CSAT ratings are
 * forwarded to that view model, while screen changes go through getSupportFragment(). The inbox
 * poller switches to chat polling on attach and back to SDK polling on detach, unless a
 * configuration change is in progress. Attachments that need write storage pass through a
 * permission check, a pending field and onPermissionGranted.
 */
package com.helpshift.support.conversations;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.common.platform.Device;
import com.helpshift.conversation.activeconversation.message.AdminAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminImageAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.RequestAppReviewMessageDM;
import com.helpshift.conversation.activeconversation.message.RequestScreenshotMessageDM;
import com.helpshift.conversation.dto.ImagePickerFile;
import com.helpshift.conversation.viewmodel.ConversationVM;
import com.helpshift.support.conversations.messages.MessagesAdapterClickListener;
import com.helpshift.support.fragments.HSMenuItemType;
import com.helpshift.support.fragments.IMenuItemEventListener;
import com.helpshift.support.fragments.ScreenshotPreviewFragment;
import com.helpshift.support.util.AppSessionConstants;
import com.helpshift.support.util.KeyboardUtil;
import com.helpshift.support.util.SnackbarUtil;
import com.helpshift.util.HSLogger;
import com.helpshift.util.HelpshiftContext;

public class ConversationFragment extends BaseConversationFragment implements ConversationFragmentRouter, MessagesAdapterClickListener, IMenuItemEventListener {

    /**
     * Argument key read with getLong in initialize to fetch the view model; a missing key yields 0
     * from Bundle.getLong.
     */
    public static final String BUNDLE_ARG_CONVERSATION_LOCAL_ID = "issueId";
    public static final String FRAGMENT_TAG = "HSConversationFragment";

    /**
     * Server id of the screenshot request being answered. It is null when the picker opens from
     * the toolbar, and it is reused when the picker is relaunched after permission request code 2.
     */
    private String imageRefersId;

    /**
     * Saved in onResume and written back in onPause, so the host's own keyboard mode survives this
     * screen.
     */
    private int lastSoftInputMode;
    /**
     * Window flags captured in onCreateView before this fragment changes them; onDestroyView
     * restores them.
     */
    private int lastWindowFlags;
    private ConversationFragmentRenderer renderer;

    /**
     * initialize fetches the view model only when this is null, so a second view on the same
     * fragment instance keeps the same view model and just gets a new renderer.
     */
    private ConversationVM conversationVM;
    private EditText replyField;
    private String conversationLaunchSource;
    /**
     * Attachment waiting for the write storage permission. It is set only in the REQUESTABLE case,
     * cleared at the start of every click check, and consumed on request code 3.
     */
    private AttachmentMessageDM readableAttachmentMessage;

    private static final String TAG = "Helpshift_ConvFragment";


    public static ConversationFragment newInstance(Bundle bundle) {
        ConversationFragment conversationFragment = new ConversationFragment();
        conversationFragment.setArguments(bundle);
        return conversationFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Skipped during a configuration change, so a rotation does not restart chat polling;
        // onDetach mirrors this check.
        if(!isChangingConfigurations()) {
            HelpshiftContext.getCoreApi().getConversationInboxPoller().startChatPoller();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before the two flag changes below, so the saved value reflects the host app's
        // window state.
        lastWindowFlags = getActivity().getWindow().getAttributes().flags;
        // force the window out of fullscreen mode
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // When the conversation screen is shown, show the status bar even if hidden by the host app.
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        View rootView = inflater.inflate(R.layout.hs__conversation_fragment, container, false);

        // Stored here and handed to the view model in initialize, which runs later from
        // onViewCreated.
        conversationLaunchSource = getArguments().getString("chatLaunchSource");
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Runs before super.onViewCreated, so the renderer and view model already exist when the
        // base class handles the view.
        initialize(rootView);
        super.onViewCreated(rootView, savedInstanceState);
        HSLogger.d(TAG, "Now showing conversation screen");
    }

    // Initialize the view objects
    private void initialize(View rootView) {
        Long localId = getArguments().getLong(BUNDLE_ARG_CONVERSATION_LOCAL_ID);

        final RecyclerView messagesRecyclerView = (RecyclerView) rootView.findViewById(R.id.hs__messagesList);
        replyField = (EditText) rootView.findViewById(R.id.hs__messageText);
        final ImageButton replyButton = (ImageButton) rootView.findViewById(R.id.hs__sendMessageBtn);
        final View replyFieldLayout = rootView.findViewById(R.id.relativeLayout1);

        final View confrimationView = rootView.findViewById(R.id.hs__confirmation);
        renderer = new ConversationFragmentRenderer(getContext(),
                messagesRecyclerView,
                replyField, replyButton,
                getView(),
                replyFieldLayout,
                confrimationView,
                this, getSupportFragment());

        // The fragment instance may outlive its view, for example when a new view is created for
        // it, so an existing view model is reused rather than fetched again.
        if (conversationVM == null) {
            conversationVM = HelpshiftContext.getCoreApi().getConversationViewModel(localId);
        }

        // The renderer is attached before startLiveUpdates, so updates have somewhere to render
        // from the start.
        conversationVM.setRenderer(renderer);
        conversationVM.setConversationLaunchSource(conversationLaunchSource);

        conversationVM.startLiveUpdates();

        replyField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // Each edit pushes the full current text, so the view model always holds the
                // latest draft.
                conversationVM.setReply(text.toString());
            }
        });

        replyField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action goes through the button's click listener, so both
                // paths run the same send. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    replyButton.performClick();
                }
                return false;
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conversationVM.sendTextMessage();
            }
        });


        rootView.findViewById(R.id.resolution_accepted_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting the resolution only reports it; the keyboard is not opened, unlike the
                // rejection path.
                conversationVM.markConversationResolutionStatus(true);
            }
        });

        rootView.findViewById(R.id.resolution_rejected_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus the edit text, and open the keyboard as soon as the rejection button is clicked.
                // So that the user can start typing the message without having to tap the EditText.
                replyField.requestFocus();
                KeyboardUtil.showKeyboard(getContext(), replyField);

                conversationVM.markConversationResolutionStatus(false);
            }

        });

        // With SOFT_INPUT_ADJUST_RESIZE set in onResume, opening the keyboard shrinks the list and
        // fires this listener.
        messagesRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list shrinks (e.g. keyboard shown), keep the last message visible
                if (bottom < oldBottom) {
                    // Posting delays the scroll until the current layout pass has finished, then
                    // jumps to the last adapter item.
                    messagesRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            messagesRecyclerView.scrollToPosition(messagesRecyclerView.getAdapter().getItemCount() - 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Menu items are rendered again on every resume, as well as from onCreateOptionMenuCalled.
        conversationVM.renderMenuItems();

        // The current mode is saved before being overwritten, so onPause can put it back.
        lastSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The view model is told messages are readable only while resumed; onPause sets this to
        // false and marks messages seen again, so messages that arrived while visible count as
        // seen.
        conversationVM.setUserCanReadMessages(true);
        conversationVM.markMessagesAsSeen();
        conversationVM.clearNotifications();

        // We do not want to log open issue event on rotation.
        if (!isChangingConfigurations()) {
            // Only a real open of the screen logs OPEN_ISSUE; a recreation during a configuration
            // change does not.
            conversationVM.pushAnalyticsEvent(AnalyticsEventType.OPEN_ISSUE, null);
        }
    }

    @Override
    public void onPause() {
        getActivity().getWindow().setSoftInputMode(lastSoftInputMode);

        // Hide keyboard when leaving the conversation screen
        KeyboardUtil.hideKeyboard(getContext(), replyField);

        conversationVM.setUserCanReadMessages(false);
        conversationVM.markMessagesAsSeen();
        conversationVM.clearNotifications();
        // reset the flag for incrementing the new message count.
        conversationVM.resetIncrementMessageCountFlag();
        super.onPause();
    }

    @Override
    protected AppSessionConstants.Screen getViewName() {
        return AppSessionConstants.Screen.CONVERSATION;
    }


    /**
     * Returns true only for SEND, after passing the image and refersId to the view model. Every
     * other action returns false and is left to the caller.
     */
    public boolean handleScreenshotAction(final ScreenshotPreviewFragment.ScreenshotAction action, ImagePickerFile imageFile, String refersId) {
        switch (action) {
            case SEND:
                conversationVM.sendScreenShot(imageFile, refersId);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.hs__conversation_header);
    }

    @Override
    public void onAdminMessageLinkClicked(String url) {
        conversationVM.onAdminMessageLinkClicked(url);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v) {

        // Currently only TextView is attached for the context menu, as ImageView is not copy-able
        if (v != null && v instanceof TextView) {
            MenuItem item = menu.add(Menu.NONE, v.getId(), Menu.NONE, R.string.hs__copy);
            final TextView copyTextView = (TextView) v;
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    copyToClipboard(copyTextView.getText().toString());
                    return true;
                }
            });
        }
    }


    @Override
    public void retryMessage(MessageDM messageDM) {
        conversationVM.retryMessage(messageDM);
    }

    @Override
    public void launchImagePicker(RequestScreenshotMessageDM requestScreenshotMessageDM) {
        // The request's server id is kept so that a relaunch after permission request code 2 still
        // links the screenshot to this request.
        imageRefersId = requestScreenshotMessageDM.serverId;
        conversationVM.onImageAttachmentButtonClick();

        Bundle query = new Bundle();
        query.putInt("key_screenshot_mode", getScreenshotMode());
        query.putString("key_refers_id", imageRefersId);
        // The first argument is true here; the relaunch in onPermissionGranted passes false with
        // the same bundle keys.
        getSupportFragment().launchImagePicker(true, query);
    }

    @Override
    public void handleReplyReviewButtonClick(RequestAppReviewMessageDM requestAppReviewMessageDM) {
        conversationVM.handleAppReviewRequestClick(requestAppReviewMessageDM);
    }

    @Override
    public void handleGenericAttachmentMessageClick(AdminAttachmentMessageDM adminAttachmentMessageDM) {
        // Generic attachments decide for themselves whether storage permission is needed, while
        // admin images below always go through the check.
        checkWriteStoragePermissionAndDelegateToVM(adminAttachmentMessageDM.isWriteStoragePermissionRequired(), adminAttachmentMessageDM);
    }

    @Override
    public void handleAdminImageAttachmentMessageClick(AdminImageAttachmentMessageDM adminImageAttachmentMessageDM) {
        checkWriteStoragePermissionAndDelegateToVM(true, adminImageAttachmentMessageDM);
    }

    @Override
    public void onStartNewConversationButtonClick() {
        conversationVM.onNewConversationButtonClicked();
        getSupportFragment().getSupportController().startConversationFlow();
    }

    @Override
    public void onCSATSurveySubmitted(int rating, String feedback) {
        conversationVM.onCSATSurveySubmitted(rating, feedback);
    }

    /**
     * Without the permission requirement, the view model handles the click directly. Otherwise,
     * AVAILABLE goes to the view model, UNAVAILABLE hands the URL to the system DownloadManager,
     * and REQUESTABLE stores the message and asks for permission, finishing in onPermissionGranted
     * with code 3.
     */
    private void checkWriteStoragePermissionAndDelegateToVM(boolean isStoragePermissionRequired, AttachmentMessageDM clickedAdminAttachmentMessage) {
        // Cleared first, so an earlier unanswered request cannot be opened by a later grant.
        readableAttachmentMessage = null;
        if (isStoragePermissionRequired) {
            Device device = HelpshiftContext.getPlatform().getDevice();
            switch (device.checkPermission(Device.PermissionType.WRITE_STORAGE)) {
                case AVAILABLE:
                    conversationVM.handleAdminAttachmentMessageClick(clickedAdminAttachmentMessage);
                    break;
                case UNAVAILABLE:
                    startDownloadWithSystemService(clickedAdminAttachmentMessage.attachmentUrl);
                    break;
                case REQUESTABLE:
                    readableAttachmentMessage = clickedAdminAttachmentMessage;
                    requestWriteExternalStoragePermission(true);
                    break;
            }
        } else {
            conversationVM.handleAdminAttachmentMessageClick(clickedAdminAttachmentMessage);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        // Code 2 relaunches the image picker with the saved imageRefersId. Code 3 opens the
        // pending attachment, if any. Other codes are ignored.
        switch (requestCode) {
            case 2:
                Bundle query = new Bundle();
                query.putInt("key_screenshot_mode", getScreenshotMode());
                query.putString("key_refers_id", imageRefersId);
                getSupportFragment().launchImagePicker(false, query);
                break;

            case 3:
                if (readableAttachmentMessage != null) {
                    conversationVM.handleAdminAttachmentMessageClick(readableAttachmentMessage);
                    // Cleared after use, so a repeat grant does not open the same attachment
                    // twice.
                    readableAttachmentMessage = null;
                }
        }
    }

    private void startDownloadWithSystemService(String attachmentURL) {
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(attachmentURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);

        // The snackbar needs this fragment's view, so it is skipped once the fragment is detached;
        // the download itself is already queued.
        if (!isDetached()) {
            SnackbarUtil.showSnackbar(getView(), R.string.hs__starting_download, -1);
        }
    }

    @Override
    public void showConversationInfoScreen(String refersId, String conversationLocalId) {
        getSupportFragment().getSupportController().showConversationInfoScreen(refersId, conversationLocalId);
    }

    @Override
    public void onDetach() {
        // Switches back to SDK polling only on a real detach; a configuration change keeps chat
        // polling, matching onAttach.
        if (!isChangingConfigurations()) {
            HelpshiftContext.getCoreApi().getConversationInboxPoller().startSDKPoller();
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // The forced non-fullscreen flag is removed first. setFlags(lastWindowFlags,
            // lastWindowFlags) then turns back on each bit that was set at capture time, such as
            // FLAG_FULLSCREEN cleared in onCreateView; bits that were not set then are left
            // untouched.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(lastWindowFlags, lastWindowFlags);
        }
        // The view state is reset and the renderer is detached, so the view model no longer holds
        // views from the destroyed layout.
        conversationVM.setConversationViewState(-1);
        conversationVM.setRenderer(null);
        super.onDestroyView();
    }

    /**
     * This can be called before initialize has created the view model, so a null view model is
     * ignored; the same holds for stopLiveUpdates.
     */
    public void startLiveUpdates() {
        if (conversationVM != null) {
            conversationVM.startLiveUpdates();
        }
    }

    public void stopLiveUpdates() {
        if (conversationVM != null) {
            conversationVM.stopLiveUpdates();
        }
    }

    @Override
    public void onCreateOptionMenuCalled() {
        conversationVM.renderMenuItems();
    }

    @Override
    public void onMenuItemClicked(HSMenuItemType menuItemType) {
        switch (menuItemType) {
            case SCREENSHOT_ATTACHMENT:
                // A toolbar screenshot does not answer a request, so the id is nulled; this also
                // drops any id left over from launchImagePicker.
                this.imageRefersId = null;
                conversationVM.onImageAttachmentButtonClick();

                Bundle query = new Bundle();
                query.putInt("key_screenshot_mode", getScreenshotMode());
                query.putString("key_refers_id", null);
                getSupportFragment().launchImagePicker(true, query);
                break;
            case CONVERSATION_INFO:
                conversationVM.onConversationInfoButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getScreenshotMode() {
        // This mode is put into every picker bundle built in this fragment.
        return 3;
    }
}
