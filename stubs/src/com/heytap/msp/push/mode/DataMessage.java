// Stand-in for HeyTap (OPPO) push's DataMessage (com.heytap.msp.push.mode): a plain value object.
package com.heytap.msp.push.mode;

/**
 * Holds only the id, title, content and description, while the real HeyTap DataMessage carries
 * more fields, such as the task id.
 */
public class DataMessage {
    private String messageID;
    private String title;
    private String content;
    private String description;

    public DataMessage() {
    }

    public DataMessage(String messageID, String title, String content) {
        this.messageID = messageID;
        this.title = title;
        this.content = content;
    }

    public String getMessageID() { return messageID; }
    public void setMessageID(String messageID) { this.messageID = messageID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    @Override
    public String toString() {
        return "DataMessage{messageID='" + messageID + "', title='" + title + "', content='" + content
                + "', description='" + description + "'}";
    }
}
