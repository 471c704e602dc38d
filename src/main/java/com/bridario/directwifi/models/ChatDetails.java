/*
 * Defines one persisted chat row for ORMLite: a generated integer key, text fields, a timestamp, a
 * contact id and five byte-array columns, each reached through plain getters and setters that copy
 * values in and out with no checks.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class ChatDetails {

    /**
     * The database assigns chatId on insert; because allowGeneratedIdInsert is set, an insert
     * whose object already holds a non-null chatId keeps that value instead. With no setter, app
     * code sees null here until the row is created or read back.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer chatId;
    @DatabaseField
    private String message;
    @DatabaseField
    private String chattype;
    /**
     * Each BYTE_ARRAY column keeps its bytes inside the row itself, so an attachment is saved in
     * the same row as the message text.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
     private byte[] DrawingBytes;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] fileBytes;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] videoBytes;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] imageBytes;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] audioBytes;
    /**
     * A plain integer column, not declared foreign, so only the number is stored and no link to
     * another table is checked.
     */
    @DatabaseField
    private Integer contactId;
    /**
     * A primitive long, so a row saved without a time stores 0 rather than null.
     */
    @DatabaseField
    private long datetime;
    @DatabaseField
    private String status;
    @DatabaseField
    private String originMessage;
    @DatabaseField
    private String filetype;
    @DatabaseField
    private String device_address;

    public String getDevice_address() {
        return device_address;
    }

    public void setDevice_address(String device_address) {
        this.device_address = device_address;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public byte[] getDrawingBytes() {
        return DrawingBytes;
    }

    /**
     * The field name starts with a capital letter, so it is assigned without this; the setter
     * still writes the same field the getter returns.
     */
    public void setDrawingBytes(byte[] drawingBytes) {
        DrawingBytes = drawingBytes;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }

    public byte[] getVideoBytes() {
        return videoBytes;
    }

    public void setVideoBytes(byte[] videoBytes) {
        this.videoBytes = videoBytes;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public byte[] getAudioBytes() {
        return audioBytes;
    }

    public void setAudioBytes(byte[] audioBytes) {
        this.audioBytes = audioBytes;
    }

    public Integer getContactId() {
        return contactId;
    }

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public Integer getChatId() {
        return chatId;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getChattype() {
        return chattype;
    }

    public String getMessage() {
        return message;
    }

    public String getOriginMessage() {
        return originMessage;
    }

    public void setOriginMessage(String originMessage) {
        this.originMessage = originMessage;
    }

    public void setChattype(String chattype) {
        this.chattype = chattype;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
