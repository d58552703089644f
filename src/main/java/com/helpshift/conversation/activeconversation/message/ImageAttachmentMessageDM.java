/*
 * Adds a thumbnail URL and a local thumbnail path to attachment messages, and extends merge to
 * carry over the thumbnail URL.
 */
package com.helpshift.conversation.activeconversation.message;

public abstract class ImageAttachmentMessageDM extends AttachmentMessageDM {
    public String thumbnailUrl;
    public String thumbnailFilePath;

    ImageAttachmentMessageDM(String publishId, String body, String createdAt, String attachmentUrl, String refersUrl, String thumbnail, String contentType, int size, boolean isRead, MessageType type) {
        // The refersUrl argument becomes the superclass fileName.
        super(publishId, body, createdAt, size, contentType, attachmentUrl, refersUrl, isRead, type);
        thumbnailUrl = thumbnail;
    }

    @Override
    public void merge(MessageDM messageDM) {
        super.merge(messageDM);
        // Only thumbnailUrl is merged; thumbnailFilePath keeps its local value.
        if (messageDM instanceof ImageAttachmentMessageDM) {
            ImageAttachmentMessageDM imageAttachmentMessageDM = (ImageAttachmentMessageDM) messageDM;
            thumbnailUrl = imageAttachmentMessageDM.thumbnailUrl;
        }
    }
}
