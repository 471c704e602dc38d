/*
 * Persists a message setting as one text status under a generated key; both fields have plain
 * accessors, and setting the id before an insert keeps that id because allowGeneratedIdInsert is
 * on.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;

public class MessagesettingDetails {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer messagesettingId;
    @DatabaseField
    private String messagestatus;
    public Integer getMessagesettingId() {
        return messagesettingId;
    }

    public void setMessagesettingId(Integer messagesettingId) {
        this.messagesettingId = messagesettingId;
    }

    public String getMessagestatus() {
        return messagestatus;
    }

    public void setMessagestatus(String messagestatus) {
        this.messagestatus = messagestatus;
    }
}
