/*
 * Builds the row shown while an agent is typing. It inflates the layout, tints its container with
 * the admin bubble color and wraps it in an anonymous holder. It keeps its own context instead of
 * extending MessageViewDataBinder and has no bind step, because the row carries no message data.
 */
package com.helpshift.support.conversations.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.helpshift.R;
import com.helpshift.support.util.Styles;

public class AgentTypingMessageDataBinder {
    private Context context;

    AgentTypingMessageDataBinder(Context context) {
        this.context = context;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View descriptionMsgView = LayoutInflater.from(context).inflate(R.layout.hs__msg_agent_typing, parent, false);
        Styles.setAdminChatBubbleColor(context, descriptionMsgView.findViewById(R.id.agent_typing_container).getBackground());
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(descriptionMsgView) {
        };
    }
}
