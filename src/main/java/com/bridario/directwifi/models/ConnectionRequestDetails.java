/*
 * Holds the fields of a connection request as four persisted columns with getters and setters.
 * Unlike the other models here, no field is marked as an id, so ORMLite has no key to update or
 * delete a single row by.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;

public class ConnectionRequestDetails {
    @DatabaseField
    private Integer accountId;
    @DatabaseField
    private Integer empId;
    @DatabaseField
    private String reqAuth;
    @DatabaseField
    private String userEmailId;

    public Integer getAccountId() {
        return accountId;
    }

    public Integer getEmpId() {
        return empId;
    }

    public String getReqAuth() {
        return reqAuth;
    }

    public String getUserEmailId() {
        return userEmailId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setEmpId(Integer empId) {
        this.empId = empId;
    }

    public void setReqAuth(String reqAuth) {
        this.reqAuth = reqAuth;
    }

    public void setUserEmailId(String userEmailId) {
        this.userEmailId = userEmailId;
    }
}
