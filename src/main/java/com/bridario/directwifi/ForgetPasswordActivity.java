/*
 * Runs a three-step password reset on one screen: the user submits an email address, then the
 * emailed verification code, then a new password. Each step is sent through Global's API as a
 * Login wrapping a LoginDetails. Which step the single reset button performs depends only on which
 * input field is currently visible, and each step's success callback hides the old field and shows
 * the next. The email and code typed earlier stay in their hidden fields and are resent with every
 * later request, so the steps must run in this order. A failed request leaves the visible field
 * unchanged, so the user retries the same step.
 */
package com.bridario.directwifi;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.bridario.directwifi.API.POJO.Login;
import com.bridario.directwifi.API.POJO.LoginDetails;
import com.bridario.directwifi.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetPasswordActivity extends AppBaseActivity {
    /**
     * The visibility of email, vfCode and npassword is the screen's only step state: email visible
     * means step one, otherwise vfCode visible means step two, otherwise step three.
     */
    private EditText email;
    Toolbar mToolbar;
    private EditText vfCode;
    private EditText npassword;
    private Button reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setTitle("Forgot Password");
        email = findViewById(R.id.email);
        vfCode = findViewById(R.id.vfCode);
        npassword = findViewById(R.id.npassword);
        // Showing only email puts the button in step one; the other fields are INVISIBLE rather
        // than GONE, so they keep their layout space until a later step sets them GONE.
        email.setVisibility(View.VISIBLE);
        vfCode.setVisibility(View.INVISIBLE);
        npassword.setVisibility(View.INVISIBLE);
        reset = findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branch order matters: email is tested first, so the later steps run only after
                // step one's success has set email to GONE.
                if (email.getVisibility() == View.VISIBLE) {
                    if (("" + email.getText().toString().trim()).equalsIgnoreCase("")) {
                        email.setError("Please enter Email ID!");
                    } else if (!("" + email.getText().toString().trim()).matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                        email.setError("Please enter Valid Email ID!");
                    } else {
                        try {
                            LoginDetails loginDetails = new LoginDetails();
                            loginDetails.setEmailId(email.getText().toString());
                            Login login = new Login(loginDetails);
                            // The request is asynchronous: the call returns at once, and one of
                            // the two callbacks later dismisses the progress shown below.
                            Global.getInstance().API.forgotPassword(login, new Callback<Response>() {
                                @Override
                                public void success(Response o, Response response) {
                                    try {
                                        // Utils.getResponse runs before the view changes, so if it
                                        // throws, the catch skips them and the screen stays on
                                        // step one; the progress is still dismissed after the
                                        // catch.
                                        Utils.getResponse(o);
                                        Global.getInstance().showToast("Please check your e-mail and enter the verification code");
                                        // Email is set to GONE but keeps its text, which steps two
                                        // and three read back.
                                        email.setVisibility(View.GONE);
                                        vfCode.setVisibility(View.VISIBLE);
                                        vfCode.setHint("Verification Code");
                                        npassword.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dismissSpecialProgress();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Global.getInstance().error(error);
                                    dismissSpecialProgress();
                                }
                            });
                            // Progress is shown only after the call is queued; if building or
                            // queuing the request throws, the outer catch skips this line, so no
                            // indicator is left waiting for a callback that never comes.
                            showSpecialProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (vfCode.getVisibility() == View.VISIBLE) {
                    if (("" + vfCode.getText().toString().trim()).equalsIgnoreCase("")) {
                        vfCode.setError("Please enter Verification Code!");
                    } else {
                        try {
                            LoginDetails loginDetails = new LoginDetails();
                            // The code is sent together with the step-one email, read from its
                            // now-hidden field.
                            loginDetails.setEmailId(email.getText().toString());
                            loginDetails.setVerificationCode(vfCode.getText().toString());
                            Login login = new Login(loginDetails);

                            Global.getInstance().API.verifyCode(login, new Callback<Response>() {
                                @Override
                                public void success(Response o, Response response) {
                                    try {
                                        Utils.getResponse(o);
                                        // On success only the password field remains; both earlier
                                        // fields go GONE but keep their text for step three.
                                        email.setVisibility(View.GONE);
                                        vfCode.setVisibility(View.GONE);
                                        npassword.setVisibility(View.VISIBLE);
                                        npassword.setHint("New Password");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dismissSpecialProgress();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Global.getInstance().error(error);
                                    dismissSpecialProgress();
                                }
                            });
                            showSpecialProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Reached only when neither email nor vfCode is visible, that is, after step
                    // two succeeded.
                    if (("" + npassword.getText().toString().trim()).equalsIgnoreCase("")) {
                        npassword.setError("Please enter Password!");
                    } else {
                        try {
                            LoginDetails loginDetails = new LoginDetails();
                            loginDetails.setEmailId(email.getText().toString());
                            loginDetails.setVerificationCode(vfCode.getText().toString());
                            // The password slot holds getMd5Token's result for the typed text, not
                            // the text itself, and the email and code are repeated from the hidden
                            // fields.
                            loginDetails.setPassword(Global.getInstance().getMd5Token(npassword.getText().toString()));
                            Login login = new Login(loginDetails);

                            Global.getInstance().API.updatePassword(login, new Callback<Response>() {
                                @Override
                                public void success(Response o, Response response) {
                                    try {
                                        Utils.getResponse(o);
                                        Global.getInstance().showToast("Please login using your new password");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dismissSpecialProgress();
                                    // finish runs even if Utils.getResponse threw, so any success
                                    // callback closes the screen, though the toast appears only
                                    // when no exception occurred.
                                    finish();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the activity stays open with the password field
                                    // visible, so the user can submit again.
                                    Global.getInstance().error(error);
                                    dismissSpecialProgress();
                                }
                            });
                            showSpecialProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
