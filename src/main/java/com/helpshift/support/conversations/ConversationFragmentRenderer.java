/*
 * Drives the Android views of an active conversation screen for the ConversationRenderer
 * callbacks: a RecyclerView of messages backed by a lazily created MessagesAdapter, the reply box
 * and send button, the resolution confirmation box, and toolbar menu items toggled through an
 * optional IToolbarMenuItemRenderer. initializeMessages must run before addMessages and
 * updateMessages, which use the adapter without a null check, while the footer and
 * typing-indicator methods skip silently until the adapter exists. Attachments and store links are
 * opened by implicit intents, falling back to a registered delegate or a snackbar error shown on
 * parentView.
 */
package com.helpshift.support.conversations;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.helpshift.R;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.common.exception.PlatformException;
import com.helpshift.conversation.activeconversation.ConversationRenderer;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.support.fragments.HSMenuItemType;
import com.helpshift.support.fragments.IToolbarMenuItemRenderer;
import com.helpshift.support.util.KeyboardUtil;
import com.helpshift.support.util.SnackbarUtil;
import com.helpshift.support.util.Styles;
import com.helpshift.util.HelpshiftContext;

import java.io.File;
import java.util.List;

class ConversationFragmentRenderer implements ConversationRenderer {

    private Context context;
    private RecyclerView messagesRecyclerView;
    private MessagesAdapter messagesAdapter;

    private View parentView;
    private EditText replyField;
    private ImageButton replyButton;
    private View replyBoxView;
    private View confirmationBoxView;

    private ConversationFragmentRouter conversationFragmentRouter;
    private IToolbarMenuItemRenderer menuItemRenderer;

    /**
     * Stores the views and collaborators; the router and the menu renderer may be null, since
     * every method that uses them checks first.
     */
    ConversationFragmentRenderer(final Context context,
                                 final RecyclerView messagesRecyclerView,
                                 final EditText replyField,
                                 final ImageButton replyButton,
                                 final View parentView,
                                 final View replyBoxView,
                                 final View confirmationBoxView,
                                 final ConversationFragmentRouter conversationFragmentRouter,
                                 final IToolbarMenuItemRenderer menuItemRenderer) {
        this.context = context;
        this.messagesRecyclerView = messagesRecyclerView;
        // Disable item change animation
        RecyclerView.ItemAnimator itemAnimator = this.messagesRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        this.parentView = parentView;
        this.replyField = replyField;
        this.replyButton = replyButton;
        this.replyBoxView = replyBoxView;
        this.confirmationBoxView = confirmationBoxView;
        this.conversationFragmentRouter = conversationFragmentRouter;
        this.menuItemRenderer = menuItemRenderer;
    }

    //region ConversationRenderer
    @Override
    public void initializeMessages(List<MessageDM> messages) {
        // Only the first call builds the adapter and attaches a vertical layout manager; later
        // calls keep the existing adapter and ignore the list passed in.
        if(messagesAdapter == null) {
            messagesAdapter = new MessagesAdapter(context, messages, conversationFragmentRouter);
            messagesRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            messagesRecyclerView.setAdapter(messagesAdapter);
            // Starts the list at the newest row, since getItemCount() - 1 is the adapter's last
            // position.
            messagesRecyclerView.scrollToPosition(messagesAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void addMessages(int messagePosition, int messageCount) {
        // Requires initializeMessages to have run, because messagesAdapter is dereferenced here
        // without a null check.
        messagesAdapter.notifyItemRangeInserted(messagePosition, messageCount);
        // If we have new messages added at the bottom of the list then scroll down.
        if(messagePosition == (messagesAdapter.getMessageCount() - 1)) {
            messagesRecyclerView.scrollToPosition(messagesAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void updateMessages(int messagePosition, int messageCount) {
        // A range covering every message, e.g. position 0 and count 10 with 10 messages, refreshes
        // the whole list; any smaller range is announced as a ranged change.
        if(messagePosition == 0 && messageCount == messagesAdapter.getMessageCount()) {
            messagesAdapter.notifyDataSetChanged();
        } else {
            messagesAdapter.notifyItemRangeChanged(messagePosition, messageCount);
        }
    }

    @Override
    public void showConversationInformationButton() {
        changeMenuItemVisibility(HSMenuItemType.CONVERSATION_INFO, true);
    }

    @Override
    public void hideConversationInformationButton() {
        changeMenuItemVisibility(HSMenuItemType.CONVERSATION_INFO, false);
    }

    @Override
    public void showImageAttachmentButton() {
        changeMenuItemVisibility(HSMenuItemType.SCREENSHOT_ATTACHMENT, true);
    }

    @Override
    public void hideImageAttachmentButton() {
        changeMenuItemVisibility(HSMenuItemType.SCREENSHOT_ATTACHMENT, false);
    }

    @Override
    public void enableSendReplyButton() {
        // ImageView alpha runs from 0 to 255, so enabling restores full opacity while disabling at
        // 64 dims the icon to about a quarter.
        replyButton.setEnabled(true);
        replyButton.setAlpha(255);
        Styles.setSendMessageButtonIconColor(context, replyButton.getDrawable(),true);
    }

    @Override
    public void disableSendReplyButton() {
        replyButton.setEnabled(false);
        replyButton.setAlpha(64);
        Styles.setSendMessageButtonIconColor(context, replyButton.getDrawable(),false);
    }

    @Override
    public void setReply(String reply) {
        replyField.setText(reply);
    }

    @Override
    public void showConversationResolutionQuestionUI() {
        // Dismisses the soft keyboard tied to the reply field before the confirmation box is
        // revealed.
        KeyboardUtil.hideKeyboard(context, replyField);
        confirmationBoxView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideConversationResolutionQuestionUI() {
        confirmationBoxView.setVisibility(View.GONE);
    }

    @Override
    public void showSendReplyUI() {
        // Adds 12dp of bottom padding under the last message while the reply box is visible;
        // hideSendReplyUI resets it to zero.
        int paddingBottom = (int)com.helpshift.util.Styles.dpToPx(context,12.0F);
        messagesRecyclerView.setPadding(0, 0, 0, paddingBottom);
        replyBoxView.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideSendReplyUI() {
        messagesRecyclerView.setPadding(0, 0, 0, 0);
        replyBoxView.setVisibility(View.GONE);
    }

    @Override
    public void launchAttachment(String filePath, String fileType) {

        // A null path and a path with no file behind it both end in the same FILE_NOT_FOUND
        // snackbar.
        if (filePath == null) {
            showErrorView(PlatformException.FILE_NOT_FOUND);
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                String packageName = context.getApplicationContext().getPackageName();
                uri = FileProvider.getUriForFile(context, packageName + ".helpshift.fileprovider", file);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, fileType);

            // Tries an installed viewer first, then a registered delegate that receives the File
            // itself, and only then shows NO_APPS_FOR_OPENING_ATTACHMENT.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }else if (HelpshiftContext.getCoreApi().getDelegate().isDelegateRegistered()) {
                HelpshiftContext.getCoreApi().getDelegate().displayAttachmentFile(file);
            } else {
                showErrorView(PlatformException.NO_APPS_FOR_OPENING_ATTACHMENT);
            }
        } else {
            showErrorView(PlatformException.FILE_NOT_FOUND);
        }
    }

    @Override
    public void showErrorView(ExceptionType exceptionType) {
        SnackbarUtil.showSnackbar(exceptionType, parentView);
    }

    @Override
    public void openAppReviewStore(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Checking resolveActivity first avoids an ActivityNotFoundException when no installed app
        // handles the URL.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            showErrorView(PlatformException.NO_APPS_FOR_OPENING_ATTACHMENT);
        }
    }

    @Override
    public void showConversationInfoScreen(String flowTitle, String conversationId) {
        // With no router the request is silently dropped.
        if (conversationFragmentRouter != null) {
            conversationFragmentRouter.showConversationInfoScreen(flowTitle, conversationId);
        }
    }

    @Override
    public void updateConversationFooterState(ConversationFooterState conversationFooterState) {
        // Before initializeMessages has created the adapter, the footer state is dropped rather
        // than kept for later.
        if (messagesAdapter != null) {
            if (conversationFooterState != ConversationFooterState.NONE) {
                KeyboardUtil.hideKeyboard(context, replyField);
            }
            messagesAdapter.setConversationFooterState(conversationFooterState);
            if (conversationFooterState != ConversationFooterState.NONE) {
                // Posting runs the scroll on a later pass of the view's message queue, after the
                // footer change has been applied to the adapter.
                messagesRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scroll to bottom to show conversation footer.
                        messagesRecyclerView.scrollToPosition(messagesAdapter.getItemCount() - 1);
                    }
                });
            }
        }
    }

    @Override
    public void showCSATSubmittedView() {
        SnackbarUtil.showSnackbar(parentView, context.getResources().getString(R.string.hs__csat_submit_toast), 0);
    }

    @Override
    public void updateAgentTypingIndicator(boolean shouldShow) {

        if (messagesAdapter != null) {
            messagesAdapter.setAgentTypingIndicatorVisibility(shouldShow);
            if (shouldShow) {
                // Auto-scroll happens only when the user is already at the bottom: with 10
                // messages the last message is position 9, and if position 9 is the last visible
                // item and its bottom sits above the RecyclerView's bottom, the list scrolls to
                // the final row; if an earlier row is last visible, nothing moves.
                int lastMessagePosition = messagesAdapter.getMessageCount() - 1;
                LinearLayoutManager llm = (LinearLayoutManager) messagesRecyclerView.getLayoutManager();
                int lastVisibleItemPosition = llm.findLastVisibleItemPosition();

                if (lastVisibleItemPosition == lastMessagePosition) {
                    // If last message item is visible then auto-scroll to bottom after
                    // further checking if typing indicator is partially visible.
                    int recyclerViewBottom = messagesRecyclerView.getBottom();
                    // findViewByPosition is reached only after this position was reported visible,
                    // so a laid-out view is expected for it.
                    int lastItemBottom = llm.findViewByPosition(lastVisibleItemPosition).getBottom();
                    if (lastItemBottom < recyclerViewBottom) {
                        messagesRecyclerView.scrollToPosition(messagesAdapter.getItemCount() - 1);
                    }
                } else if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                    // If no item is visible, scroll to bottom.
                    messagesRecyclerView.scrollToPosition(messagesAdapter.getItemCount() - 1);
                }
            }
        }
    }
    //endregion

    private void changeMenuItemVisibility(HSMenuItemType menuItemType, boolean isVisible) {
        // Without a menu renderer the visibility change is skipped.
        if (menuItemRenderer != null) {
            menuItemRenderer.updateMenuItemVisibility(menuItemType, isVisible);
        }
    }
}
