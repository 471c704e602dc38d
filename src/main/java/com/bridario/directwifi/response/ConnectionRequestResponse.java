/*
 * Carries a list of ContactDetails, kept in the wifiConnection field and returned as-is by
 * getContactDetails.
 */
package com.bridario.directwifi.response;

import com.bridario.directwifi.models.ContactDetails;

import java.util.List;

public class ConnectionRequestResponse {
    private List<ContactDetails> wifiConnection;

    public List<ContactDetails> getContactDetails() {
        return wifiConnection;
    }

}
