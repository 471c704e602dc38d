package com.bridario.directwifi.API.POJO;

/**
 * One entry of the Login body. Gson sends the field names as they are; unset fields are left out.
 */
public class LoginDetails {
    private String emailId;
    private String password;
    private String verificationCode;
    private String firstName;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
