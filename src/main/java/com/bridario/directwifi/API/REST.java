/*
 * Declares the Retrofit 1 endpoints the app calls. Each method sends its body or query values,
 * returns nothing, and later reports the outcome through the supplied Callback. Request bodies are
 * the POJO wrappers, and each one carries a single record in a list. Calls typed with
 * retrofit.client.Response hand the raw response to the caller, who must judge success there; the
 * other calls receive a parsed response object.
 */
package com.bridario.directwifi.API;

import com.bridario.directwifi.API.POJO.ConnectionRequest;
import com.bridario.directwifi.API.POJO.Contact;
import com.bridario.directwifi.API.POJO.Login;
import com.bridario.directwifi.API.POJO.Profile;
import com.bridario.directwifi.API.POJO.WiFiConnection;
import com.bridario.directwifi.API.POJO.WiFiConnections;
import com.bridario.directwifi.response.ConnectionRequestResponse;
import com.bridario.directwifi.response.EmployeeResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface REST {
    /**
     * Sends login credentials, and the parsed EmployeeResponse arrives in the callback.
     */
    @POST("/ALEALA/0/Employee/EmployeeLogin")
    public void getEmployeeDetails(@Body Login loginData, Callback<EmployeeResponse> cb);

    /**
     * Shares the WifiConnections path with the next method but adds /Connect and takes the
     * WiFiConnections wrapper.
     */
    @PUT("/ALEALA/0/WifiConnection/WifiConnections/Connect")
    public void updateWifiConnectDetails(@Body WiFiConnections wifiDetails, Callback<retrofit.client.Response> callback);

    @PUT("/ALEALA/0/WifiConnection/WifiConnections")
    public void updateWifiConnectionsDetails(@Body WiFiConnection wifiDetails, Callback<retrofit.client.Response> callback);

    @POST("/ALEALA/0/WifiConnection/WifiConnections/NewRequest")
    public void getConnectionRequestDetails(@Body ConnectionRequest data, Callback<ConnectionRequestResponse> cb);

    @POST("/ALEALA/0/Employee/SignUp")
    public void signUp(@Body Login loginData, Callback<retrofit.client.Response> callback);

    @POST("/ALEALA/0/Employee/ForgotPassword")
    public void forgotPassword(@Body Login loginData, Callback<retrofit.client.Response> callback);

    @POST("/ALEALA/0/Employee/VerifyCode")
    public void verifyCode(@Body Login loginData, Callback<retrofit.client.Response> callback);

    @POST("/ALEALA/0/Employee/UpdatePassword")
    public void updatePassword(@Body Login loginData, Callback<retrofit.client.Response> callback);

    /**
     * accountId is appended as a query parameter after the path, and the profile goes in the body.
     */
    @PUT("/ALEALA/0/Employee/EmployeeDetails/")
    public void updateEmployeeDetails(@Body Profile employeeDetails, @Query("accountId") Integer accountId, Callback<retrofit.client.Response> callback);

    /**
     * Fetches by employee id, and the reply is parsed into Contact, whose list holds the
     * ContactDetails.
     */
    @GET("/ALEALA/0/WifiConnection/WifiConnection/MRC")
    public void getContactDetails(@Query("empId") Integer empId,
                                  Callback<Contact> cb);
}
