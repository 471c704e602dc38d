package com.bridario.directwifi;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.bridario.directwifi.API.REST;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.util.BadFloatDeserializer;
import com.bridario.directwifi.util.BadLongDeserializer;
import com.bridario.directwifi.util.Utils;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.SQLException;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * The application: holds the REST clients and the state that screens, receivers and threads
 * share.
 */
public class Global extends Application {

    private static Global instance;

    public REST API;
    public REST APIcontact;

    public MainActivity mainActivity;
    public ProgressDialog connectProgressDialog;
    public Dialog tipdialog;

    public Integer empId;
    public Integer accountId;
    public String reqauth;
    public String my_email_id;
    public String my_device_name;
    public String mydeviceAddress = "";
    public String device_address_id;
    public String connect_deviceaddress;
    public String firebase_userName;
    public String firebase_password;
    public String to_email_id = "";
    public String to_email_id_replace;
    public String to_address;
    public String to_address_NAME;
    public String chatname;
    public String serverip;
    public String clientip;
    public String originmessage;
    public String page;
    public String radiostring = "save";
    public String dialog_show = "show";
    public String message_subscription = "dontshow";
    public String sub_resume = "not";
    public String sendmessageserver = "dontsend";
    public String messageclienttoserver = "dontsend";
    public String servermsgreceived = "close";
    public String clientmsgreceived = "close";
    public int contactId;
    public int grpowner;
    public int type;
    public int fcm_id;
    public int global_state;
    public int receiver_toast;
    public int receiver_toast_count;
    public int available_connect;
    public int progressDialogId;
    public boolean faqstatus;

    public static Global getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Pushes and their services may run before any screen: the database and the stored
        // account's ids are there from the start.
        DatabaseManager.init(this);
        try {
            for (EmployeeDetails employee : DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll()) {
                empId = employee.getEmpId();
                accountId = employee.getAccountId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        FirebaseApp.initializeApp(this);
        // The Wi-Fi Direct receiver reads the package name through the SDK's context.
        FacebookSdk.sdkInitialize(this);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Float.class, new BadFloatDeserializer())
                .registerTypeAdapter(float.class, new BadFloatDeserializer())
                .registerTypeAdapter(Long.class, new BadLongDeserializer())
                .registerTypeAdapter(long.class, new BadLongDeserializer())
                .create();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(getURL())
                .setConverter(new GsonConverter(gson))
                .build();
        API = restAdapter.create(REST.class);
        APIcontact = restAdapter.create(REST.class);
    }

    public String getURL() {
        return Utils.appURL;
    }

    public void showToast(String message) {
        Utils.showToast(message);
    }

    /**
     * Shows the server's errorDesc when the failed response carries one, else the error's message.
     */
    public void error(RetrofitError error) {
        String message = error.getMessage();
        if (error.getResponse() != null) {
            String body = Utils.getResponse(error.getResponse());
            try {
                message = new JSONObject(body).getString("errorDesc");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showToast(message);
    }

    public void success(Response response) {
        try {
            showToast(new JSONObject(Utils.getResponse(response)).getString("successDesc"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hex MD5 of the text, 32 lower-case digits.
     */
    public String getMd5Token(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
