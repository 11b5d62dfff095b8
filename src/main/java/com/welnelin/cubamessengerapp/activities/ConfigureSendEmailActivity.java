/*
 * Lets the user choose whether emails go out through the app's own service or through their Gmail
 * account, storing "1" or "0" under PREF_SEND_EMAIL_GMAIL. Choosing Gmail may take two round trips
 * through other activities: a Google sign-in under request code 1001, then a grant of the Gmail
 * send scope under 1002. onActivityResult routes each result back, and the choice is saved only
 * once an account holds the scope. Choosing the app's service, or opening the screen with the
 * preference off, revokes access and signs out any Gmail account. All these steps share
 * signInClient, built in onCreate.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import app.media.AppLogger;
import app.media.DialogUtils;

public class ConfigureSendEmailActivity extends CMActivity {
    private static final String TAG = "CMAPP_" + ConfigureSendEmailActivity.class.getSimpleName();

    @BindView(R.id.radioGroupSendOption) RadioGroup radioGroupSendOption;
    @BindView(R.id.radioSendEmailCM) RadioButton radioSendEmailCM;
    @BindView(R.id.radioSendEmailGmail) RadioButton radioSendEmailGmail;
    @BindView(R.id.textSendGmailDetails) TextView textSendGmailDetails;

    GoogleSignInClient signInClient;
    /**
     * The send-only Gmail scope; the sign-in options and every permission check use this same
     * object.
     */
    Scope gmailScope = new Scope("https://www.googleapis.com/auth/gmail.send");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_send_email);
        ButterKnife.bind(this);

        if (userData == null) finish();

        // Requesting the email lets showGmailAccount and the account checks find an address on the
        // signed-in account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
                .requestScopes(gmailScope)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(this, gso);
        setupToolbar();
    }

    @OnClick(R.id.buttonSave)
    public void configureSend(View view) {
        int options = radioGroupSendOption.getCheckedRadioButtonId();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (options == R.id.radioSendEmailGmail) {
            // Si la cuenta es diferente de null asegurarse que tenga permisos, sino realizar la autorizacion
            if (account != null && account.getEmail() != null) {
                // A signed-in account without the send scope gets a permission prompt, whose
                // result comes back as request code 1002. Nothing is saved until then.
                if (!GoogleSignIn.hasPermissions(account, gmailScope)) {
                    GoogleSignIn.requestPermissions(this, 1002, account, gmailScope);
                } else {
                    preferences.putString(AppConstants.PREF_SEND_EMAIL_GMAIL, "1");
                    finishOk();
                }
            } else {
                // With no usable account the sign-in flow starts, and it continues in
                // handleSignInTask.
                Intent signInIntent = signInClient.getSignInIntent();
                startActivityForResult(signInIntent, 1001);
            }
        } else {
            // Revocar permisos a gmail y desconectar la cuenta en caso de estar conectada
            if (account != null) {
                // Both calls start work and return without waiting, so the preference is saved and
                // the screen finishes right away.
                revokeGmailAccess();
                signOutGmail();
            }
            preferences.putString(AppConstants.PREF_SEND_EMAIL_GMAIL, "0");
            finishOk();
        }
    }

    @Override
    void initialize() {
        super.initialize();
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();

        radioGroupSendOption.clearCheck();
        radioGroupSendOption.setOnCheckedChangeListener( (group, checkedId) -> onSendOptionChanged(group, checkedId) );

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (preferences.getBoolean(AppConstants.PREF_SEND_EMAIL_GMAIL)) {
            radioSendEmailGmail.setChecked(true);

            // Si la ultima cuenta es diferente de null mostrarla, sino realizar la autenticacion silenciosa
            if (account != null && account.getEmail() != null) {
                showGmailAccount(account);
            } else {
                // Only a result that is already available counts. If the silent sign-in has not
                // finished, isSuccessful is false and the label stays unchanged.
                Task<GoogleSignInAccount> task = signInClient.silentSignIn();
                if (task.isSuccessful()) {
                    showGmailAccount(task.getResult());
                }
            }
        } else {
            radioSendEmailCM.setChecked(true);
            // Gmail is off in the preference, so any account still signed in is disconnected each
            // time the screen is set up.
            if (account != null) {
                revokeGmailAccess();
                signOutGmail();
            }
        }
    }

    private void onSendOptionChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radioSendEmailCM) {
            textSendGmailDetails.setVisibility(View.GONE);
        } else {
            textSendGmailDetails.setVisibility(View.VISIBLE);
        }
    }

    public void showGmailAccount(GoogleSignInAccount account) {
        String email = account.getEmail();
        // The label is rewritten only for a non-empty address, by filling the format string with
        // the account's email; otherwise the layout text stays.
        if (email != null && !email.isEmpty())
            radioSendEmailGmail.setText(String.format(getResources().getString(R.string.SendEmailGmailWithEmail), email));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1001 carries the sign-in result and 1002 the permission grant; other request codes
            // are ignored.
            case 1001: handleSignInTask(GoogleSignIn.getSignedInAccountFromIntent(data)); break;
            case 1002: handleSignInResult(resultCode); break;
        }
    }

    private void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when the sign-in failed or was cancelled, which leads to the
            // error alert below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (!GoogleSignIn.hasPermissions(account, gmailScope)) {
                GoogleSignIn.requestPermissions(this, 1002, account, gmailScope);
            } else {
                preferences.putString(AppConstants.PREF_SEND_EMAIL_GMAIL, "1");
                finishOk();
            }
        } catch (ApiException e) {
            AppLogger.logException(TAG, e);
            DialogUtils.showAlertResources(this, R.string.Error, R.string.SendEmailGmailError);
        }
    }

    private void handleSignInResult(int resultCode) {
        // Only RESULT_OK counts as granted. A cancelled or failed prompt shows the error and
        // leaves the preference unchanged.
        if (resultCode == RESULT_OK) {
            preferences.putString(AppConstants.PREF_SEND_EMAIL_GMAIL, "1");
            finishOk();
        } else {
            DialogUtils.showAlertResources(this, R.string.Error, R.string.SendEmailGmailError);
        }
    }

    private void signOutGmail() {
        signInClient.signOut();
    }

    private void revokeGmailAccess() {
        signInClient.revokeAccess();
    }
}
