/*
 * Renders the chat row shown after an app review request is accepted. It inflates a layout, tints
 * its bubble with the admin color and fills in a fixed message plus the message's sub text.
 * createViewHolder builds the row, and its holder looks up the two text views once. bind then only
 * sets text, so it can run again on the same holder for another message.
 */
package com.helpshift.support.conversations.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.conversation.activeconversation.message.AcceptedAppReviewMessageDM;
import com.helpshift.support.util.Styles;

public class AcceptedAppReviewMessageDataBinder extends MessageViewDataBinder<AcceptedAppReviewMessageDataBinder.ViewHolder, AcceptedAppReviewMessageDM> {

    public AcceptedAppReviewMessageDataBinder(Context context) {
        super(context);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_review_accepted, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(ViewHolder holder, AcceptedAppReviewMessageDM message) {
        // The body is a fixed string resource and is never read from the message, so only the sub
        // text differs between rows.
        holder.message.setText(R.string.hs__review_accepted_message);
        holder.subText.setText(message.getSubText());
    }

    protected final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView message;
        private final TextView subText;

        private ViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.review_accepted_message);
            subText = (TextView) itemView.findViewById(R.id.review_accepted_date);
            // The tint runs in the holder constructor, so it happens once per inflated view rather
            // than on every bind; context is the enclosing binder's field.
            Styles.setAdminChatBubbleColor(context, itemView.findViewById(R.id.review_accepted_message_container).getBackground());
        }
    }
}
