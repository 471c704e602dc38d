/*
 * Persists per-employee settings: a generated key, an optional foreign reference to an
 * EmployeeDetails row, a copied account id and a few text and integer values. The second
 * constructor ties the settings to an employee and copies that employee's account id once.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SettingsDetails {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer settingsId;
    /**
     * foreign = true stores only the employee's id in this row; on a query the referenced object
     * comes back with just its id filled unless it is refreshed.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private EmployeeDetails employeeDetails;
    @DatabaseField
    private Integer accountId;
    @DatabaseField
    private Integer currencyUnit;
    @DatabaseField
    private String others;
    @DatabaseField
    private String settingsStatus;
    @DatabaseField
    private String lastUpdate;

    /**
     * ORMLite needs this no-argument constructor to build instances when reading rows.
     */
    public SettingsDetails() {
    }

    /**
     * accountId is copied here, so a later change to the employee's account id is not seen; a null
     * employeedetail throws NullPointerException.
     */
    public SettingsDetails(EmployeeDetails employeedetail) {
        this.employeeDetails = employeedetail;
        this.accountId = employeedetail.getAccountId();
    }

    public Integer getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Integer settingsId) {
        this.settingsId = settingsId;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public Integer getCurrencyUnit() {
        return currencyUnit;
    }

    public void setCurrencyUnit(Integer currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getSettingsStatus() {
        return settingsStatus;
    }

    public void setSettingsStatus(String settingsStatus) {
        this.settingsStatus = settingsStatus;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
