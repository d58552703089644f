/*
 * Navigation hooks for the conversation screen: the inherited message click callbacks plus opening
 * the conversation info screen.
 */
package com.helpshift.support.conversations;

import com.helpshift.support.conversations.messages.MessagesAdapterClickListener;

public interface ConversationFragmentRouter extends MessagesAdapterClickListener {

    void showConversationInfoScreen(String flowTitle, String conversationPublishId);
}
