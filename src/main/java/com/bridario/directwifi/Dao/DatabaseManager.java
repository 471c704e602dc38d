/*
 * Holds the DatabaseHelper in a static field that is set by the first init call, and exposes it
 * statically through getHelper and through instance getters that forward to the helper's cached
 * DAOs. init must run before getInstance or getHelper is used, since both return null until then.
 */
package com.bridario.directwifi.Dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.bridario.directwifi.models.ChatDetails;
import com.bridario.directwifi.models.ConnectionRequestDetails;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.models.IpDetails;
import com.bridario.directwifi.models.MessagesettingDetails;
import com.bridario.directwifi.models.PeersconnectionDetails;
import com.bridario.directwifi.models.PeertopeerDetails;
import com.bridario.directwifi.models.SettingsDetails;
import com.bridario.directwifi.models.SubscriptionDetails;
import com.bridario.directwifi.models.WelcomeDetails;

/**
 * Database Manager class holding the database helper
 */

public class DatabaseManager {
    private static DatabaseManager instance;
    private static DatabaseHelper helper;

    /**
     * Only the first call builds the manager and its helper; later calls are ignored, even with
     * another Context.
     */
    public static void init(Context ctx) {
        if (null == instance)
            instance = new DatabaseManager(ctx);
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * The constructor sets the static helper, so the helper exists exactly when instance does.
     */
    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    public static DatabaseHelper getHelper() {
        return helper;
    }

    //Method for getting database table objects

    public Dao<ContactDetails, Integer> getContactDetailsDao() {
        // Each getter forwards through the static helper rather than any instance state, so every
        // caller sees the same cached DAOs, and a null result means the helper's lookup failed.
        return getHelper().getContactDetailsDao();
    }

    public Dao<SettingsDetails, Integer> getSettingsDetailsDao() {
        return getHelper().getSettingsDetailsDao();
    }

    public Dao<EmployeeDetails, Integer> getEmployeeDetailsDao() {
        return getHelper().getEmployeeDetailsDao();
    }

    public Dao<PeersconnectionDetails, Integer> getPeersconnectionDetailsDao() {
        return getHelper().getPeersconnectionDetailsDao();
    }

    public Dao<ChatDetails, Integer> getChatDetailsDao() {
        return getHelper().getChatDetailsDao();
    }

    /**
     * Keeps the helper's name without the Dao suffix.
     */
    public Dao<ConnectionRequestDetails, Integer> getConnectionRequestDetails() {
        return getHelper().getConnectionRequestDetails();
    }


    public Dao<MessagesettingDetails, Integer> getMessagesettingDetailsDao() {
        return getHelper().getMessagesettingDetailsDao();
    }

    public Dao<PeertopeerDetails, Integer> getPeertopeerDetailsDao() {
        return getHelper().getPeertopeerDetailsDao();
    }

    public Dao<WelcomeDetails, Integer> getWelcomeDetailsDao(){
        return getHelper().getWelcomeDetailsDao();
    }

    public Dao<SubscriptionDetails, Integer> getSubscriptionDetailsDao() {
        return getHelper().getSubscriptionDetailsDao();
    }

    public Dao<IpDetails, Integer> getIpDetailsDao(){
        return getHelper().getIpDetailsDao();
    }
}
