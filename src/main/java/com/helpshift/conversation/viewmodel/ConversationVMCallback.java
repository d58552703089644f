/*
 * Calls the conversation model makes into its view model to read screen state and to report
 * status, typing and attachment events.
 */
package com.helpshift.conversation.viewmodel;

import com.helpshift.conversation.dto.ConversationStatus;

public interface ConversationVMCallback {
    String getConversationLaunchSource();
    boolean isMessageBoxVisible();
    boolean isVisibleOnUI();
    void launchAttachment(String filePath, String contentType);
    void onAgentTypingUpdate(boolean isAgentTyping);
    void onConversationStatusChange(ConversationStatus status);
}
