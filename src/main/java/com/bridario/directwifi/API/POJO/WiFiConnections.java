/*
 * Wraps one ContactDetails in a single-element list under wifiConnection, which is the body of the
 * REST connect update.
 */
package com.bridario.directwifi.API.POJO;

import com.bridario.directwifi.models.ContactDetails;

import java.util.ArrayList;
import java.util.List;

public class WiFiConnections {

    private List<ContactDetails> wifiConnection = new ArrayList<ContactDetails>();

    public WiFiConnections(ContactDetails wifiConnection) {
        this.wifiConnection.add(wifiConnection);
    }
}
