/*
 * Stores one contact as a persisted row: a generated key, one pair of employee and account ids, a
 * second requested pair with names, email, photo and device address, plus text fields for
 * connection state and bookkeeping. Every accessor copies the value in or out unchanged, with no
 * validation.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;

public class ContactDetails {

    /**
     * contactId is assigned by the database on insert unless the object already holds a non-null
     * value, which allowGeneratedIdInsert lets through; with no setter, only the ORM fills it.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer contactId;
    /**
     * The empId/accountId pair and the requestedEmpId/requestedAccountId pair are separate integer
     * columns with no foreign-key declaration, so nothing ties them to another table's rows.
     */
    @DatabaseField
    private Integer empId;
    @DatabaseField
    private Integer accountId;
    @DatabaseField
    private Integer requestedAccountId;
    @DatabaseField
    private Integer requestedEmpId;
    @DatabaseField
    private String empFirstName;
    @DatabaseField
    private String empLastName;
    @DatabaseField
    private String empReqAuth;
    @DatabaseField
    private String requestedEmpfName;
    @DatabaseField
    private String requestedEmplName;
    @DatabaseField
    private String requestedEmpEmail;
    /**
     * isConnected is stored as text rather than a boolean, so its values are whatever strings
     * callers choose, and null when never set.
     */
    @DatabaseField
    private String isConnected;
    @DatabaseField
    private String status;
    /**
     * An Integer wrapper, so an unset count persists as null rather than 0.
     */
    @DatabaseField
    private Integer noOfConnections;
    /**
     * lastUpdate is kept as a String, so the database does no date handling or date ordering on
     * it.
     */
    @DatabaseField
    private String lastUpdate;
    /**
     * The photo is held as a String column, not as bytes.
     */
    @DatabaseField
    private String requestedEmpPhoto;
    @DatabaseField
    private String requestedDeviceAddress;

    @DatabaseField
    private String remarks;
    @DatabaseField
    private String wifiConnectionId;


    public void setEmpId(Integer empId) {
        this.empId = empId;
    }

    public Integer getEmpId() {
        return empId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public Integer getContactId() {
        return contactId;
    }

    public Integer getNoOfConnections() {
        return noOfConnections;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public Integer getRequestedAccountId() {
        return requestedAccountId;
    }

    public Integer getRequestedEmpId() {
        return requestedEmpId;
    }

    public String getEmpFirstName() {
        return empFirstName;
    }

    public String getEmpLastName() {
        return empLastName;
    }

    public String getIsConnected() {
        return isConnected;
    }

    public String getEmpReqAuth() {
        return empReqAuth;
    }

    public String getRequestedEmpfName() {
        return requestedEmpfName;
    }

    public void setEmpFirstName(String empFirstName) {
        this.empFirstName = empFirstName;
    }

    public void setEmpLastName(String empLastName) {
        this.empLastName = empLastName;
    }

    public void setEmpReqAuth(String empReqAuth) {
        this.empReqAuth = empReqAuth;
    }

    public void setIsConnected(String isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * Accepts null, which clears the count in the row on the next update.
     */
    public void setNoOfConnections(Integer noOfConnections) {
        this.noOfConnections = noOfConnections;
    }

    public void setRequestedAccountId(Integer requestedAccountId) {
        this.requestedAccountId = requestedAccountId;
    }

    public String getRequestedEmpEmail() {
        return requestedEmpEmail;
    }

    public void setRequestedEmpfName(String requestedEmpfName) {
        this.requestedEmpfName = requestedEmpfName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getRequestedEmpPhoto() {
        return requestedEmpPhoto;
    }

    public void setRequestedEmpEmail(String requestedEmpEmail) {
        this.requestedEmpEmail = requestedEmpEmail;
    }

    public void setRequestedEmpId(Integer requestedEmpId) {
        this.requestedEmpId = requestedEmpId;
    }

    public void setRequestedEmpPhoto(String requestedEmpPhoto) {
        this.requestedEmpPhoto = requestedEmpPhoto;
    }


    /**
     * status is a separate text column from isConnected; this class does nothing to keep the two
     * consistent.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRequestedDeviceAddress() {
        return requestedDeviceAddress;
    }

    public String getRequestedEmplName() {
        return requestedEmplName;
    }

    public String getWifiConnectionId() {
        return wifiConnectionId;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRequestedDeviceAddress(String requestedDeviceAddress) {
        this.requestedDeviceAddress = requestedDeviceAddress;
    }

    public void setRequestedEmplName(String requestedEmplName) {
        this.requestedEmplName = requestedEmplName;
    }

    public void setWifiConnectionId(String wifiConnectionId) {
        this.wifiConnectionId = wifiConnectionId;
    }
}
