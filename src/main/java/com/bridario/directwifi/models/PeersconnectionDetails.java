/*
 * Records a peer by device address with a text status and a long time value, under a
 * database-generated id that has no setter.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;

public class PeersconnectionDetails {

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer peersId;
    @DatabaseField
    private String deviceAddress;
    @DatabaseField
    private String status;
    /**
     * A primitive long, so a row saved without setting it stores 0; the unit is whatever callers
     * pass in.
     */
    @DatabaseField
    private long currenttime;

    public Integer getPeersId() {
        return peersId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getStatus() {
        return status;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(long currenttime) {
        this.currenttime = currenttime;
    }
}
