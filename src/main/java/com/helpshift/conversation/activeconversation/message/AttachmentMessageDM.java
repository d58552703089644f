/*
 * Holds the metadata shared by attachment messages: size in bytes, file name, content type, remote
 * URL and a local file path. It turns the size into a display string and, when merging, copies the
 * remote metadata from another attachment message.
 */
package com.helpshift.conversation.activeconversation.message;

import java.io.File;
import java.util.Locale;

public abstract class AttachmentMessageDM extends MessageDM {
    public int size;
    public String fileName;
    public String contentType;
    public String attachmentUrl;
    public String filePath;
    AttachmentMessageDM(String publishId, String body, String createdAt, int size, String contentType, String attachmentUrl, String fileName, boolean isRead, MessageType type) {
        super(publishId, body, createdAt, isRead, type);
        this.size = size;
        this.contentType = contentType;
        this.attachmentUrl = attachmentUrl;
        this.fileName = fileName;
    }
    public String getFormattedFileSize() {
        return getFormattedFileSize(size);
    }

    /**
     * Picks the unit by the 1024 and 1024*1024 thresholds and divides by it, so 1536 bytes becomes
     * 1.5 and prints as "2 KB", since KB and B use no decimals.
     */
    String getFormattedFileSize(double sizeInBytes) {
        String suffix;
        if (sizeInBytes < 1024) {
            suffix = " B";
        } else if (sizeInBytes < (1024 * 1024)) {
            suffix = " KB";
            sizeInBytes /= 1024;
        } else {
            suffix = " MB";
            sizeInBytes /= (1024 * 1024);
        }
        // Only megabytes keep one decimal, so 3145728 bytes gives "3.0 MB"; Locale.US keeps the
        // separator a dot.
        if (" MB".equals(suffix)) {
            return String.format(Locale.US, "%.1f", sizeInBytes) + suffix;
        } else {
            return String.format(Locale.US, "%.0f", sizeInBytes) + suffix;
        }
    }

    /**
     * Returns false for a null path and for a file that is missing or unreadable.
     */
    boolean doesFilePathExistAndCanRead(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            return file.exists() && file.canRead();
        }
        return false;
    }

    @Override
    public void merge(MessageDM messageDM) {
        super.merge(messageDM);
        // Copies metadata only from another attachment message; filePath is not copied, so a local
        // path already stored here survives the merge.
        if (messageDM instanceof AttachmentMessageDM) {
            AttachmentMessageDM attachmentMessageDM = (AttachmentMessageDM) messageDM;
            contentType = attachmentMessageDM.contentType;
            fileName = attachmentMessageDM.fileName;
            attachmentUrl = attachmentMessageDM.attachmentUrl;
            size = attachmentMessageDM.size;
        }
    }
}
