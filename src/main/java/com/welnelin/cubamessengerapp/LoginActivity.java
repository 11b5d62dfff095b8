/*
 * Login screen that decides on start whether to show itself at all. If the form stays open, it
 * sends the entered email and password to the API and opens MainActivity on success. onCreate
 * first records in SessionManager whether the device is in Cuba. In Cuba it forwards to
 * MainActivity unconditionally; elsewhere it forwards only when a login is already stored.
 * LoginOnClick validates the form and posts the login command through AsyncHttpPost, whose
 * onPostExecute hands the raw response to checkLogin. checkLogin saves the session and the phone
 * data in TableConfig, then forwards with the same five extras that onCreate uses.
 */
package com.welnelin.cubamessengerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.welnelin.cubamessengerapp.activities.MainActivity;
import com.welnelin.cubamessengerapp.activities.RegisterActivity;
import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.AsyncHttpPost;
import com.welnelin.cubamessengerapp.helpers.Cuba;
import com.welnelin.cubamessengerapp.helpers.DialogHelper;
import com.welnelin.cubamessengerapp.helpers.LogHelper;
import com.welnelin.cubamessengerapp.helpers.NetworkHelper;
import com.welnelin.cubamessengerapp.helpers.SessionManager;
import com.welnelin.cubamessengerapp.helpers.StringHelper;
import com.welnelin.cubamessengerapp.helpers.db.TableConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    // LogCat
    private static final String TAG = AppConfig.APP_TAG
            + LoginActivity.class.getSimpleName();

    /**
     * Shared by showDialog and hideDialog, and made non-cancelable in onCreate so the user cannot
     * dismiss it while a login request is pending.
     */
    private ProgressDialog pDialog;

    private EditText inputEmail, inputPassword;

    /**
     * Created first in onCreate; every later step, checkLogin included, reads and writes the login
     * state through it.
     */
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Session manager
        session = new SessionManager(getApplicationContext());

        // Error received and logout
        if(getIntent().hasExtra("logout"))
        {
            // A caller that starts this screen with a "logout" extra gets the stored login cleared
            // before the checks below, so the isLoggedIn test outside Cuba then finds no stored
            // login.
            session.Logout();
        }

        // Is in Cuba
        if(Cuba.isInCuba(getApplicationContext()))
            session.setIsInCuba();
        else
            session.setIsOutCuba();

        // Outside Cuba the user must be logged in to skip the login screen
        if(!session.isInCuba())
        {
            // Outside Cuba the form is skipped only with a stored login; otherwise execution falls
            // through to build it.
            if (session.isLoggedIn())
            {
                // User is already logged in. Take him to main activity
                Intent intent = new Intent(this, MainActivity.class);

                // MainActivity takes the user from these five extras; checkLogin and the Cuba
                // branch below fill the same keys.
                intent.putExtra("userId",session.getUserID());
                intent.putExtra("userEmail",session.getUserEmail());
                intent.putExtra("userPassword",session.getUserPassword());
                intent.putExtra("userBalance",session.getBalance());
                intent.putExtra("isInCuba",session.isInCuba());
                startActivity(intent);

                // finish() only asks for the activity to close; onCreate keeps running and still
                // sets up the layout and views below.
                finish();
            }
        }
        else
        {
            // User is in Cuba. Take him to main activity
            Intent intent = new Intent(this, MainActivity.class);

            // This forward does not check isLoggedIn, so it happens on every start inside Cuba.
            intent.putExtra("userId",session.getUserID());
            intent.putExtra("userEmail",session.getUserEmail());
            intent.putExtra("userPassword",session.getUserPassword());
            intent.putExtra("userBalance",session.getBalance());
            intent.putExtra("isInCuba",session.isInCuba());
            startActivity(intent);

            finish();
        }

        setContentView(R.layout.activity_login_mail);

        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        inputEmail = findViewById(R.id.editEmail);
        inputPassword = findViewById(R.id.editPassword);
        // Resetting the typeface keeps the masked password field in the default font.
        inputPassword.setTypeface(Typeface.DEFAULT);
        inputPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Checks connectivity first, then that both fields hold more than whitespace; each failure
     * shows its own alert and sends nothing.
     */
    public void LoginOnClick(View view)
    {
        // Check connection
        if(NetworkHelper.isNetworkConnected(this))
        {
            // Captured as final locals so the anonymous callback passes exactly the submitted
            // values to checkLogin, even if the fields are edited meanwhile.
            final String email = inputEmail.getText().toString();
            // Example: a password of "  " trims to length 0 and is rejected, while " a " passes
            // the check and is sent untrimmed.
            final String password = inputPassword.getText().toString();

            // Check for empty data in the form
            if (email.trim().length() > 0 && password.trim().length() > 0)
            {
                pDialog.setMessage(getResources().getString(R.string.LoginStarting));
                // Shown before the request so the non-cancelable dialog blocks further taps;
                // checkLogin hides it in its success, failure and JSON-error branches.
                showDialog();

                // Prepare the HashMap to send
                HashMap<String, String> hashmap = new HashMap<String,String>();

                // The command key selects the API action, and the email and password travel as
                // parameters of the same POST to API_URL.
                hashmap.put(AppConfig.API_COMMAND, AppConfig.API_LOGIN);
                hashmap.put(AppConfig.API_PARAM_USEREMAIL, email);
                hashmap.put(AppConfig.API_PARAM_USERPASSWORD, password);

                // Asynchttpresponse
                new AsyncHttpPost(hashmap)
                {
                    @Override
                    public void onPostExecute(String result)
                    {
                        // Check result
                        if (AppConfig.APP_DEBUG)
                            LogHelper.Log(TAG, "Login response: " + result);

                        // Passes the captured email and password rather than the field contents,
                        // so the session stores what was actually sent.
                        checkLogin(result,email,password);
                    }
                }.execute(AppConfig.API_URL);
            }
            else
            {
                DialogHelper.ShowAlert(LoginActivity.this,getResources().getString(R.string.Error), getResources().getString(R.string.LoginBlankUser));
            }
        }
        else
        {
            DialogHelper.ShowAlert(LoginActivity.this,getResources().getString(R.string.Error), getResources().getString(R.string.NotConected));
        }
    }

    /**
     * Expects a JSON object with a boolean under API_RESPONSE; text that is not JSON, or a missing
     * key, raises JSONException and ends in the generic error alert.
     */
    private void checkLogin(String in_result, String in_email, String in_password)
    {
        try
        {
            JSONObject jObj = new JSONObject(in_result);
            boolean response = jObj.getBoolean(AppConfig.API_RESPONSE);

            // Check for user name error node
            if (response)
            {
                int serverId = jObj.getInt(AppConfig.API_PARAM_USERSERVERID);
                // Balance arrives as a string and is parsed, so "12.50" becomes 12.5f.
                float balance = Float.parseFloat(jObj.getString(AppConfig.API_PARAM_BALANCE));

                // Save user data
                session.setLogin(serverId,in_email,in_password,balance);

                // Save phone Data
                String verifyCode = "";
                // Example: country code "53" and number "51234567" give "+5351234567"; this full
                // number is stored even when the phone is not verified.
                String verifyPhone = "+" + jObj.getString(AppConfig.API_PARAM_COUNTRYCODE) + jObj.getString(AppConfig.API_PARAM_PHONE);
                boolean validation = jObj.getBoolean(AppConfig.API_VERIFIED);

                // Only a verified phone gets a code derived from it; otherwise the empty string
                // set above is stored.
                if(validation)
                {
                    // Get verification code
                    verifyCode = StringHelper.getVerificationCode(verifyPhone);
                }

                // The config table is opened with the server user id from the response, so both
                // keys below are written with that id.
                TableConfig tableConfig = new TableConfig(LoginActivity.this,serverId);

                tableConfig.setKeyValue(AppConfig.CONFIG_PHONEDATA_NUMBER, verifyPhone);
                tableConfig.setKeyValue(AppConfig.CONFIG_PHONEDATA_VERIFYCODE, verifyCode);

                // Take him to main activity
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("userId",serverId);
                intent.putExtra("userEmail",in_email);
                intent.putExtra("userPassword",in_password);
                intent.putExtra("userBalance",balance);
                // A login through this form runs outside Cuba, because onCreate forwards every
                // in-Cuba start straight to MainActivity.
                intent.putExtra("isInCuba",false);

                startActivity(intent);

                finish();

                // Dismissed after finish() so the dialog is not left showing over the closing
                // activity.
                hideDialog();
            }
            else
            {
                hideDialog();

                // Error in login.  Get the error message
                String errorMessage = jObj.getString(AppConfig.API_ERRORTEXT);

                // An empty error text falls back to the generic bad-user message.
                if(errorMessage != null && !errorMessage.isEmpty())
                {
                    DialogHelper.ShowAlert(LoginActivity.this,getResources().getString(R.string.Error), errorMessage);
                }
                else
                {
                    DialogHelper.ShowAlert(LoginActivity.this,getResources().getString(R.string.Error), getResources().getString(R.string.LoginBadUser));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (AppConfig.APP_DEBUG)
                LogHelper.Log(TAG,e);

            // JSON error
            hideDialog();
            // Any JSON problem, including a missing error text in the failure branch, ends here
            // with the generic message.
            DialogHelper.ShowAlert(LoginActivity.this,getResources().getString(R.string.Error), getResources().getString(R.string.UnknowError));
        }
    }

    public void RegisterOnClick(View view) {
        Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
        // This screen is not finished, so going back from registration returns to the login form.
        startActivity(i);
    }

    private void showDialog() {
        // The isShowing guards make repeated show or hide calls do nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
