/*
 * Lists the states a conversation footer can take, starting with NONE.
 */
package com.helpshift.conversation.activeconversation.message;

public enum ConversationFooterState {
    NONE,
    CONVERSATION_ENDED_MESSAGE,
    START_NEW_CONVERSATION,
    CSAT_RATING,
    ARCHIVAL_MESSAGE,
}
