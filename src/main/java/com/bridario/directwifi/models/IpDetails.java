/*
 * Persists client IP addresses as text, one per row, each keyed by a database-generated id that
 * callers may also set directly through the setter.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;

public class IpDetails {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer ipdetailsId;
    @DatabaseField
    private String clientIp;

    public Integer getIpdetailsId() {
        return ipdetailsId;
    }

    public void setIpdetailsId(Integer ipdetailsId) {
        this.ipdetailsId = ipdetailsId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
