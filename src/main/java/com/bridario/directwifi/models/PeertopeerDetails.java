package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row for one peer session: the peer's device address, its status and whether the chat
 * was left with back ("b") or is active ("a").
 */
public class PeertopeerDetails {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer peertopeerId;
    @DatabaseField
    private String backpressedStatus;
    @DatabaseField
    private String deviceAddress;
    @DatabaseField
    private String status;

    public Integer getPeertopeerId() {
        return peertopeerId;
    }

    public String getBackpressedStatus() {
        return backpressedStatus;
    }

    public void setBackpressedStatus(String backpressedStatus) {
        this.backpressedStatus = backpressedStatus;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
