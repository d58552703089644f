/*
 * Renders the message shown when a confirmation is rejected, reusing the plain admin text layout
 * and its view ids. The body is a fixed string resource, and only the sub text comes from the
 * message. Unlike the admin text binder, it adds no link handling or context menu, so the text is
 * not linkified and long presses get no menu.
 */
package com.helpshift.support.conversations.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.activeconversation.message.ConfirmationRejectedMessageDM;
import com.helpshift.support.util.Styles;

class ConfirmationRejectedMessageDataBinder extends MessageViewDataBinder<ConfirmationRejectedMessageDataBinder.ViewHolder, ConfirmationRejectedMessageDM> {

    ConfirmationRejectedMessageDataBinder(Context context) {
        super(context);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_admin, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(ViewHolder holder, ConfirmationRejectedMessageDM message) {
        // The text is the same resource for every row, so message.body is not shown here.
        holder.message.setText(R.string.hs__cr_msg);
        holder.subText.setText(message.getSubText());
    }

    protected final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView message;
        private final TextView subText;

        private ViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.admin_message_text);
            subText = (TextView) itemView.findViewById(R.id.admin_date_text);
            // The bubble is tinted in the holder constructor, once per inflated view; context is
            // the enclosing binder's field.
            Styles.setAdminChatBubbleColor(context, itemView.findViewById(R.id.admin_message_container).getBackground());
        }
    }
}
