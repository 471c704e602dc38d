/*
 * Holds the list of ContactDetails that the REST contact lookup returns; the accessors read and
 * replace the wifiConnections field, and they keep the caller's list as given.
 */
package com.bridario.directwifi.API.POJO;

import com.bridario.directwifi.models.ContactDetails;

import java.util.List;

public class Contact {

    private List<ContactDetails> wifiConnections;

    public Contact(List<ContactDetails> contactDetails) {
        this.wifiConnections=contactDetails;
    }

    public List<ContactDetails> getContactDetails() {
        return wifiConnections;
    }

    public void setContactDetails(List<ContactDetails> contactDetails) {
        this.wifiConnections = contactDetails;
    }
}
