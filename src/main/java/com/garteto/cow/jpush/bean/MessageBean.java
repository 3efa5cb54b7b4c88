/*
 * ORMLite maps each annotated field to a column of the message table; one row holds one pushed
 * message with its id, title, content, date, extra text, type, read flag and user.
 */
package com.garteto.cow.jpush.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A pushed message kept for one user.
 */
@DatabaseTable(tableName = "message")
public class MessageBean {
    /**
     * generatedId makes the database assign the id when the row is created, so there is no setter;
     * getId returns it once the row has been stored or read back.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "msg_id")
    private String msgId;
    @DatabaseField(columnName = "msg_title")
    private String msgTitle;
    @DatabaseField(columnName = "msg_content")
    private String msgContent;
    @DatabaseField(columnName = "msg_date")
    private String msgDate;
    @DatabaseField(columnName = "msg_extra")
    private String msgExtra;
    @DatabaseField(columnName = "msg_type")
    private String msgType;
    /**
     * Stored in the is_read column; a new bean starts as unread (false) until setRead changes it.
     */
    @DatabaseField(columnName = "is_read")
    private boolean read;
    /**
     * setUserId is the only accessor for this column, so it can be written but not read back
     * through the bean.
     */
    @DatabaseField(columnName = "user_id")
    private String userId;

    public int getId() {
        return id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public String getMsgExtra() {
        return msgExtra;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
