/*
 * Wraps one EmployeeDetails in a single-element list, which is sent as the body of the REST
 * profile update.
 */
package com.bridario.directwifi.API.POJO;

import com.bridario.directwifi.models.EmployeeDetails;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    private List<EmployeeDetails> employeeDetails = new ArrayList<EmployeeDetails>();

    public Profile(EmployeeDetails employeeDetails) {
        this.employeeDetails.add(employeeDetails);
    }
}
