/*
 * Empties single tables by dropping and recreating them through the shared helper from
 * DatabaseManager, so DatabaseManager.init must have run first. Each of the three methods uses the
 * same two steps and catches any exception, printing its stack trace instead of passing it on.
 */
package com.bridario.directwifi.Dao;

import com.j256.ormlite.table.TableUtils;
import com.bridario.directwifi.models.ContactDetails;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.models.SettingsDetails;

/**
 * Database Cleaner class to clean the database tables
 */

public class DatabaseCleaner {

    public static void deleteContactDetails() {
        try {
            // The true flag makes the drop ignore errors, so a table that is already missing does
            // not stop the recreate, which leaves an empty table with the current schema.
            TableUtils.dropTable(DatabaseManager.getHelper().getConnectionSource(), ContactDetails.class, true);
            TableUtils.createTableIfNotExists(DatabaseManager.getHelper().getConnectionSource(), ContactDetails.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteSettingsDetails() {
        try {
            TableUtils.dropTable(DatabaseManager.getHelper().getConnectionSource(), SettingsDetails.class, true);
            TableUtils.createTableIfNotExists(DatabaseManager.getHelper().getConnectionSource(), SettingsDetails.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteEmployeeDetails() {
        try {
            // If getHelper returns null because init was never called, the NullPointerException
            // lands in the catch below and the table is left untouched.
            TableUtils.dropTable(DatabaseManager.getHelper().getConnectionSource(), EmployeeDetails.class, true);
            TableUtils.createTableIfNotExists(DatabaseManager.getHelper().getConnectionSource(), EmployeeDetails.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
