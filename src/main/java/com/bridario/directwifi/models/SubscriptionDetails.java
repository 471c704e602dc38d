/*
 * Persists a subscription as a generated id, a count and a status; the count is a String column,
 * so any numeric use needs parsing by the caller, and a null or non-numeric value is not rejected
 * here.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;

public class SubscriptionDetails {

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer subscriptionId;
    @DatabaseField
    private String subscriptionCount;
    @DatabaseField
    private String status;

    public void setSubscriptionId(Integer subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Integer getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionCount(String subscriptionCount) {
        this.subscriptionCount = subscriptionCount;
    }

    public String getSubscriptionCount() {
        return subscriptionCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
