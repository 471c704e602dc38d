/*
 * Wraps a list of EmployeeDetails. Reading it through getEmployeeDetails first clears stored
 * settings through DatabaseCleaner, then writes every nested SettingsDetails through the
 * DatabaseManager singleton's DAO, and it does this again on each call.
 */
package com.bridario.directwifi.response;

import com.bridario.directwifi.Dao.DatabaseCleaner;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.models.SettingsDetails;

import java.util.List;

public class EmployeeResponse {

    private List<EmployeeDetails> employeeDetails;

    public List<EmployeeDetails> getEmployeeDetails() {

        // The delete runs before any insert. A failed create is printed, and the loop goes on to
        // the next SettingsDetails.
        DatabaseCleaner.deleteSettingsDetails();

        // If the list was never set, the field is null and this loop throws NullPointerException.
        for (EmployeeDetails employeeDetails : employeeDetails) {
            for (SettingsDetails settingsDetails : employeeDetails.getSettingsDetails()) {
                try {
                    DatabaseManager.getInstance().getSettingsDetailsDao().create(settingsDetails);
                    System.out.println("SettingsDetails TransactionSuccessful");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                settingsDetails.setCurrencyUnit(settingsDetails.getCurrencyUnit());

                settingsDetails.setAccountId(settingsDetails.getAccountId());

            }
        }
        return employeeDetails;
    }

    public void setEmployeeDetails(List<EmployeeDetails> employeeDetails) {
        this.employeeDetails = employeeDetails;

        for (EmployeeDetails eachEmployee : employeeDetails) {
            eachEmployee.getSettingsDetails();
        }
    }

}
