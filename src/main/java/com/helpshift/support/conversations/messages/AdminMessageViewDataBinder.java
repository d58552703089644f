/*
 * Renders plain-text agent messages. The body is escaped and linkified, and link taps and
 * long-press context menus are passed to messageClickListener when it is set. The binder itself is
 * the link listener handed to linkify, so links in every bound row come back through
 * onLinkClicked. createViewHolder tints the bubble and registers the context menu hook once per
 * inflated view, while bind only sets text and links.
 */
package com.helpshift.support.conversations.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.support.util.Styles;
import com.helpshift.util.HSLinkify;

class AdminMessageViewDataBinder extends MessageViewDataBinder<AdminMessageViewDataBinder.ViewHolder, MessageDM> implements HSLinkify.LinkClickListener {

    AdminMessageViewDataBinder(Context context) {
        super(context);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View descriptionMsgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_admin, parent, false);
        // The bubble is tinted on the inflated view before the holder exists, so it happens once
        // per view and not per bind.
        Styles.setAdminChatBubbleColor(context, descriptionMsgView.findViewById(R.id.admin_message_container).getBackground());
        ViewHolder viewHolder = new ViewHolder(descriptionMsgView);
        // The holder registers itself as the context menu creator on the message text, once per
        // holder.
        viewHolder.setListeners();
        return viewHolder;
    }

    @Override
    public void bind(ViewHolder holder, MessageDM message) {
        // The body passes through escapeHtml before display, and linkify runs after both texts are
        // set so it works on this message's text in the view.
        holder.messageText.setText(escapeHtml(message.body));
        holder.dateText.setText(message.getSubText());
        linkify(holder.messageText, this);
    }

    @Override
    public void onLinkClicked(String url) {
        // With no listener set, the link tap is dropped.
        if (messageClickListener != null) {
            messageClickListener.onAdminMessageLinkClicked(url);
        }
    }

    protected final class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        private final TextView messageText;
        private final TextView dateText;

        private ViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.admin_message_text);
            dateText = (TextView) itemView.findViewById(R.id.admin_date_text);
        }

        private void setListeners() {
            messageText.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The menu is built by the listener, if any, for the long-pressed text view.
            if (messageClickListener != null) {
                messageClickListener.onCreateContextMenu(menu, v);
            }
        }
    }
}
