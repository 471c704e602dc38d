/*
 * Persists one row of text flags for welcome tips, subscription and a remind-later choice under a
 * generated id; each flag is a free-form string set and read through plain accessors.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;

public class WelcomeDetails {
    /**
     * A value set through setWelcomeId before insert is kept because allowGeneratedIdInsert is on;
     * left null, the database picks the id.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer welcomeId;
    /**
     * The tip flags are Strings, not booleans, so a flag never set reads back as null, which
     * callers must handle apart from any stored value.
     */
    @DatabaseField
    private String contacttipstatus;
    @DatabaseField
    private String availabletipstatus;
    @DatabaseField
    private String settingstipstatus;
    @DatabaseField
    private String helptipstatus;
    @DatabaseField
    private String subscriptionStatus;
    @DatabaseField
    private String remindLater;

    public Integer getWelcomeId() {
        return welcomeId;
    }

    public void setWelcomeId(Integer welcomeId) {
        this.welcomeId = welcomeId;
    }

    public String getContacttipstatus() {
        return contacttipstatus;
    }

    public void setContacttipstatus(String contacttipstatus) {
        this.contacttipstatus = contacttipstatus;
    }

    public String getAvailabletipstatus() {
        return availabletipstatus;
    }

    public void setAvailabletipstatus(String availabletipstatus) {
        this.availabletipstatus = availabletipstatus;
    }

    public String getSettingstipstatus() {
        return settingstipstatus;
    }

    public void setSettingstipstatus(String settingstipstatus) {
        this.settingstipstatus = settingstipstatus;
    }

    public String getRemindLater() {
        return remindLater;
    }

    public void setRemindLater(String remindLater) {
        this.remindLater = remindLater;
    }

    public String getSubscriptionStatus() {

        return subscriptionStatus;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getHelptipstatus() {

        return helptipstatus;
    }

    public void setHelptipstatus(String helptipstatus) {
        this.helptipstatus = helptipstatus;
    }
}
