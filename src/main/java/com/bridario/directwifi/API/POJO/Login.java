/*
 * Wraps one LoginDetails in a single-element list, which is the body of the REST employee calls.
 */
package com.bridario.directwifi.API.POJO;

import java.util.ArrayList;
import java.util.List;

public class Login {

    private List<LoginDetails> employeeDetails = new ArrayList<LoginDetails>();

    public Login(LoginDetails loginDetails) {
        this.employeeDetails.add(loginDetails);
    }
}
