package com.bridario.directwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridario.directwifi.API.POJO.Login;
import com.bridario.directwifi.API.POJO.LoginDetails;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.async.EmployeeDataAsync;
import com.bridario.directwifi.response.EmployeeResponse;

import java.sql.SQLException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-in with e-mail and password, or sign-up, which also asks for the first name.
 */
public class LoginActivity extends AppBaseActivity {
    private EditText name;
    private EditText email;
    private EditText password;
    private Button signIn;
    private TextView switchMode;
    private boolean signUpMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseManager.init(this);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle("Sign in");
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        signIn = findViewById(R.id.sign_in);
        switchMode = findViewById(R.id.switch_mode);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    if (signUpMode) {
                        signUp();
                    } else {
                        signIn();
                    }
                }
            }
        });
        switchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSignUpMode(!signUpMode);
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
        setSignUpMode(false);
    }

    private void setSignUpMode(boolean signUp) {
        signUpMode = signUp;
        name.setVisibility(signUp ? View.VISIBLE : View.GONE);
        signIn.setText(signUp ? "Sign up" : "Sign in");
        switchMode.setText(signUp ? "I have an account: sign in" : "New here? Create an account");
        getSupportActionBar().setTitle(signUp ? "Sign up" : "Sign in");
    }

    private boolean isValid() {
        if (signUpMode && name.getText().toString().trim().isEmpty()) {
            name.setError("Please enter Name!");
            return false;
        }
        if (("" + email.getText().toString().trim()).equalsIgnoreCase("")) {
            email.setError("Please enter Email ID!");
            return false;
        } else if (!("" + email.getText().toString().trim()).matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
            email.setError("Please enter Valid Email ID!");
            return false;
        }
        if (password.getText().toString().isEmpty()) {
            password.setError("Please enter Password!");
            return false;
        }
        return true;
    }

    private LoginDetails loginDetails() {
        LoginDetails loginDetails = new LoginDetails();
        loginDetails.setEmailId(email.getText().toString().trim());
        loginDetails.setPassword(Global.getInstance().getMd5Token(password.getText().toString()));
        return loginDetails;
    }

    private void signUp() {
        LoginDetails loginDetails = loginDetails();
        loginDetails.setFirstName(name.getText().toString().trim());
        showSpecialProgress();
        Global.getInstance().API.signUp(new Login(loginDetails), new Callback<Response>() {
            @Override
            public void success(Response o, Response response) {
                dismissSpecialProgress();
                Global.getInstance().success(o);
                signIn();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissSpecialProgress();
                Global.getInstance().error(error);
            }
        });
    }

    private void signIn() {
        showSpecialProgress();
        Global.getInstance().API.getEmployeeDetails(new Login(loginDetails()), new Callback<EmployeeResponse>() {
            @Override
            public void success(EmployeeResponse employeeResponse, Response response) {
                new EmployeeDataAsync(employeeResponse.getEmployeeDetails(), LoginActivity.this, null).execute();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissSpecialProgress();
                Global.getInstance().error(error);
            }
        });
    }

    /**
     * Once signed in, MainActivity is in front and this screen is done.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (!DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll().isEmpty()) {
                finish();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
