/*
 * Wraps one ConnectionRequestDetails in a single-element list, so it can be sent as the body of
 * the REST new-connection request.
 */
package com.bridario.directwifi.API.POJO;

import com.bridario.directwifi.models.ConnectionRequestDetails;

import java.util.ArrayList;
import java.util.List;

public class ConnectionRequest {

    private List<ConnectionRequestDetails> connectionRequestDetails = new ArrayList<ConnectionRequestDetails>();

    public ConnectionRequest(ConnectionRequestDetails connectionRequestDetails) {
        this.connectionRequestDetails.add(connectionRequestDetails);
    }
}
