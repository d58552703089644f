/*
 * Renders an agent-sent file attachment row whose icons follow the download state. Not started
 * shows the download icon inside its ring. Downloading shows the progress indicator with the
 * download icon. Downloaded shows only the attachment icon. The holder looks up and accent-tints
 * its views once, while bind sets all four visibilities, the texts and a click listener for each
 * message. Taps on the bubble go to messageClickListener, which may be null.
 */
package com.helpshift.support.conversations.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.activeconversation.message.AdminAttachmentMessageDM;
import com.helpshift.support.util.Styles;

class AdminAttachmentMessageDataBinder extends MessageViewDataBinder<AdminAttachmentMessageDataBinder.ViewHolder, AdminAttachmentMessageDM> {

    AdminAttachmentMessageDataBinder(Context context) {
        super(context);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View descriptionMsgView = LayoutInflater.from(context).inflate(R.layout.hs__msg_attachment_generic, parent, false);
        return new ViewHolder(descriptionMsgView);
    }

    @Override
    public void bind(ViewHolder holder, final AdminAttachmentMessageDM message) {

        // Defaults used before the switch: the download icon starts visible and everything else
        // hidden, so a state the switch does not match shows the download icon without its ring.
        boolean attachmentIconVisibility = false;
        boolean downloadIconVisibility = true;
        boolean progressVisibility = false;
        boolean downloadButtonRingVisibility = false;

        // Example: DOWNLOAD_NOT_STARTED turns on the ring and keeps the download icon; DOWNLOADING
        // adds the progress indicator next to the still-visible download icon; DOWNLOADED hides
        // the download icon and shows the attachment icon.
        switch (message.state) {
            case DOWNLOAD_NOT_STARTED:
                downloadIconVisibility = true;
                downloadButtonRingVisibility = true;
                break;
            case DOWNLOADING:
                progressVisibility = true;
                break;
            case DOWNLOADED:
                attachmentIconVisibility = true;
                downloadIconVisibility = false;
                break;
        }

        // All four views are set on every bind, because a holder reused from a row in another
        // download state would otherwise keep its old visibilities.
        setViewVisibility(holder.downloadButtonRing, downloadButtonRingVisibility);
        setViewVisibility(holder.downloadIcon, downloadIconVisibility);
        setViewVisibility(holder.attachmentIcon, attachmentIconVisibility);
        setViewVisibility(holder.progress, progressVisibility);
        holder.subText.setText(message.getSubText());
        holder.fileName.setText(message.fileName);
        holder.fileSize.setText(message.getFormattedFileSize());

        // A new listener is attached on each bind so the click reports the message currently
        // bound; the null check runs at click time, so a listener set after binding is still
        // reached.
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageClickListener != null) {
                    messageClickListener.handleGenericAttachmentMessageClick(message);
                }
            }
        });
    }

    protected final class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView fileName;
        private final TextView fileSize;
        private final View messageContainer;
        private final View downloadButtonRing;
        private final ImageView downloadIcon;
        private final ProgressBar progress;
        private final ImageView attachmentIcon;
        private final TextView subText;

        private ViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.attachment_file_name);
            fileSize = (TextView) itemView.findViewById(R.id.attachment_file_size);
            // The same admin_message view is both the click target and the bubble whose background
            // gets the admin color below.
            messageContainer = itemView.findViewById(R.id.admin_message);
            downloadButtonRing = itemView.findViewById(R.id.download_button_ring);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            attachmentIcon = (ImageView) itemView.findViewById(R.id.attachment_icon);
            subText = (TextView) itemView.findViewById(R.id.attachment_date);

            Styles.setAdminChatBubbleColor(context, itemView.findViewById(R.id.admin_message).getBackground());
            Styles.setAccentColor(context, downloadIcon.getDrawable());
            Styles.setAccentColor(context, attachmentIcon.getDrawable());
            // The progress bar is tinted through its indeterminate drawable, the one shown while
            // the download is running.
            Styles.setAccentColor(context, progress.getIndeterminateDrawable());
            Styles.setAccentColor(context, downloadButtonRing.getBackground());
        }
    }
}
