/*
 * Builds an admin text message, always passing isRead as true to the superclass, storing the
 * server id, and reporting UI support.
 */
package com.helpshift.conversation.activeconversation.message;

public class AdminMessageDM extends MessageDM {

    public AdminMessageDM(String serverId, String publishId, String body, String createdAt) {
        super(publishId, body, createdAt, true, MessageType.ADMIN_TEXT);
        this.serverId = serverId;
    }

    @Override
    public boolean isUISupportedMessage() {
        return true;
    }
}
