/*
 * Wraps one ContactDetails in a single-element list under wifiConnections, which is the body of
 * the REST WifiConnections update.
 */
package com.bridario.directwifi.API.POJO;

import com.bridario.directwifi.models.ContactDetails;

import java.util.ArrayList;
import java.util.List;

public class WiFiConnection {

    private List<ContactDetails> wifiConnections = new ArrayList<ContactDetails>();

    public WiFiConnection(ContactDetails wifiConnection) {
        this.wifiConnections.add(wifiConnection);
    }
}
