/*
 * Defines the SQLite database behind the app's ORMLite DAOs: one file holding eleven model tables,
 * created on first open and dropped when the version changes. Each model has a cached DAO field
 * that its getter fills on first use through getDao; if that lookup throws, the error is printed,
 * the getter returns null, and a later call tries again. close shuts the underlying helper and
 * clears every cached DAO. DatabaseManager holds the instance that DatabaseCleaner and the rest of
 * the code reach.
 */
package com.bridario.directwifi.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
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

import java.sql.SQLException;

public class DatabaseHelper  extends OrmLiteSqliteOpenHelper {

    /**
     * SQLiteOpenHelper stores the database under this file name in the app's database directory; a
     * different name opens a separate, fresh database instead of renaming the existing one.
     */
    private static final String DATABASE_NAME = "wifichat.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it, for example
     * from 1 to 2, makes the next open call onUpgrade, which drops all eleven tables.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Cached DAOs, each keyed by an Integer id, stay null until their getter first succeeds and
     * are set back to null by close.
     */
    private Dao<ContactDetails, Integer> contactDetailsDao = null;

    private Dao<SettingsDetails, Integer> settingsDetailsDao = null;

    private Dao<EmployeeDetails, Integer> employeeDetailsDao = null;

    private Dao<PeersconnectionDetails, Integer> peersconnectionDetailsDao = null;

    private Dao<ChatDetails, Integer> chatDetailsDao = null;

    private Dao<ConnectionRequestDetails, Integer> connectionRequestDetailsDao = null;

    private Dao<MessagesettingDetails, Integer> messagesettingDetailsDao = null;

    private Dao<PeertopeerDetails, Integer> peertopeerDetailsDao = null;

    private Dao<WelcomeDetails, Integer> welcomeDetailsDao = null;

    private Dao<SubscriptionDetails, Integer> subscriptionDetailsDao = null;

    private Dao<IpDetails, Integer> ipDetailsDao = null;

    public DatabaseHelper(Context context) {
        // The null argument selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called once, when the database file is first created; createTableIfNotExists keeps each call
     * harmless if its table already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource)
    {
        try
        {
            TableUtils.createTableIfNotExists(connectionSource, ContactDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, SettingsDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, EmployeeDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, PeersconnectionDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, ConnectionRequestDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, MessagesettingDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, PeertopeerDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, WelcomeDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, SubscriptionDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, IpDetails.class);
        }
        catch (SQLException e)
        {
            // A failed table creation is logged and rethrown unchecked, so the open that triggered
            // onCreate fails instead of continuing with missing tables.
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Called when the stored version is lower than DATABASE_VERSION; the true flag on each drop
     * ignores errors, so a table absent from the old file does not abort the remaining drops, and
     * all stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            TableUtils.dropTable(connectionSource, ContactDetails.class, true);
            TableUtils.dropTable(connectionSource, SettingsDetails.class, true);
            TableUtils.dropTable(connectionSource, EmployeeDetails.class, true);
            TableUtils.dropTable(connectionSource, PeersconnectionDetails.class, true);
            TableUtils.dropTable(connectionSource, ChatDetails.class, true);
            TableUtils.dropTable(connectionSource, ConnectionRequestDetails.class, true);
            TableUtils.dropTable(connectionSource, MessagesettingDetails.class, true);
            TableUtils.dropTable(connectionSource, PeertopeerDetails.class, true);
            TableUtils.dropTable(connectionSource, WelcomeDetails.class, true);
            TableUtils.dropTable(connectionSource, SubscriptionDetails.class, true);
            TableUtils.dropTable(connectionSource, IpDetails.class, true);
        }
        catch (SQLException e)
        {
            // Any SQLException that still escapes is logged and rethrown unchecked, failing the
            // open that triggered the upgrade.
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Lazily fetches and caches the DAO. If getDao throws, the field stays null, null is returned,
     * and the next call tries again, so callers must be ready for null; every getter below follows
     * this pattern.
     */
    public Dao<ContactDetails, Integer> getContactDetailsDao()
    {
        if (contactDetailsDao == null)
        {
            try
            {
                contactDetailsDao =  getDao(ContactDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return contactDetailsDao;
    }

    public Dao<SettingsDetails, Integer> getSettingsDetailsDao()
    {
        if (settingsDetailsDao == null)
        {
            try
            {
                settingsDetailsDao =  getDao(SettingsDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return settingsDetailsDao;
    }

    public Dao<EmployeeDetails, Integer> getEmployeeDetailsDao()
    {
        if (employeeDetailsDao == null)
        {
            try
            {
                employeeDetailsDao =  getDao(EmployeeDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return employeeDetailsDao;
    }

    public Dao<PeersconnectionDetails, Integer> getPeersconnectionDetailsDao()
    {
        if (peersconnectionDetailsDao == null)
        {
            try
            {
                peersconnectionDetailsDao =  getDao(PeersconnectionDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return peersconnectionDetailsDao;
    }
    public Dao<ChatDetails, Integer> getChatDetailsDao()
    {
        if (chatDetailsDao == null)
        {
            try
            {
                chatDetailsDao =  getDao(ChatDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return chatDetailsDao;
    }

    /**
     * Named without the Dao suffix, unlike the others, but it uses the same lazy pattern, and
     * DatabaseManager forwards to it under the same name.
     */
    public Dao<ConnectionRequestDetails, Integer> getConnectionRequestDetails()
    {
        if(connectionRequestDetailsDao == null)
        {
            try
            {
                connectionRequestDetailsDao =  getDao(ConnectionRequestDetails.class);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return connectionRequestDetailsDao;
    }

    public Dao<MessagesettingDetails, Integer> getMessagesettingDetailsDao()
    {
        if (messagesettingDetailsDao == null)
        {
            try
            {
                messagesettingDetailsDao =  getDao(MessagesettingDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return messagesettingDetailsDao;
    }

    public Dao<PeertopeerDetails, Integer> getPeertopeerDetailsDao()
    {
        if (peertopeerDetailsDao == null)
        {
            try
            {
                peertopeerDetailsDao =  getDao(PeertopeerDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return peertopeerDetailsDao;
    }

    /**
     * The same lazy lookup as above, for the welcome table.
     */
    public Dao<WelcomeDetails, Integer> getWelcomeDetailsDao() {
        if (welcomeDetailsDao == null)
        {
            try
            {
                welcomeDetailsDao =  getDao(WelcomeDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return welcomeDetailsDao;
    }

    public Dao<SubscriptionDetails, Integer> getSubscriptionDetailsDao()
    {
        if (subscriptionDetailsDao == null)
        {
            try
            {
                subscriptionDetailsDao =  getDao(SubscriptionDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return subscriptionDetailsDao;
    }


    public Dao<IpDetails, Integer> getIpDetailsDao()
    {
        if (ipDetailsDao == null)
        {
            try
            {
                ipDetailsDao =  getDao(IpDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // A null here means the lookup failed and its stack trace was printed.
        return ipDetailsDao;
    }

    /**
     * Closes the connection source through super first, then clears every cached DAO so none keeps
     * pointing at the closed connection; after this the getters call getDao again on next use.
     */
    @Override
    public void close() {
        super.close();
        contactDetailsDao = null;
        settingsDetailsDao = null;
        employeeDetailsDao = null;
        peersconnectionDetailsDao = null;
        chatDetailsDao = null;
        connectionRequestDetailsDao = null;
        messagesettingDetailsDao = null;
        peertopeerDetailsDao = null;
        welcomeDetailsDao = null;
        subscriptionDetailsDao = null;
        ipDetailsDao = null;
    }
}
