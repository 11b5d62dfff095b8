/*
 * Edits the mail settings for Wi-Fi: user, password, SMTP server, port and security, and IMAP
 * server and port. setupToolbar, called from onCreate after binding, loads a MailSettings from
 * preferences and fills the form. The save button reads the form into a new MailSettings, saves it
 * to preferences and calls finishOk.
 */
package com.welnelin.cubamessengerapp.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.models.MailSettings;

import app.media.AppLogger;

public class ConfigureMailInWiFiActivity extends CMActivity {

    private final static String TAG = "CMAPP_" + ConfigureMailInWiFiActivity.class.getSimpleName();

    @BindView(R.id.editMailInWifiUser)
    EditText editMailInWifiUser;
    @BindView(R.id.editMailInWifiPass)
    EditText editMailInWifiPass;
    @BindView(R.id.editMailInWifiSMTPServer)
    EditText editMailInWifiSMTPServer;
    @BindView(R.id.editMailInWifiSMPTPort)
    EditText editMailInWifiSMPTPort;
    @BindView(R.id.spinnerMailInWifiSMTPSecurity)
    Spinner spinnerMailInWifiSMTPSecurity;
    @BindView(R.id.editMailInWifiIMAPServer)
    EditText editMailInWifiIMAPServer;
    @BindView(R.id.editMailInWifiIMAPPort)
    EditText editMailInWifiIMAPPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_mail_in_wifi);

        ButterKnife.bind(this);

        // Must follow ButterKnife.bind, since setupToolbar writes into the bound fields.
        setupToolbar();
    }

    @Override
    void initialize() {
        super.initialize();
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();

        MailSettings mailSettings = new MailSettings();
        mailSettings.load(preferences);

        editMailInWifiUser.setText(mailSettings.user);
        // Password input types switch the font to monospace; resetting it to DEFAULT keeps the
        // look of the other fields, and the transformation method keeps the characters masked.
        editMailInWifiPass.setText(mailSettings.password);
        editMailInWifiPass.setTypeface(Typeface.DEFAULT);
        editMailInWifiPass.setTransformationMethod(new PasswordTransformationMethod());
        editMailInWifiSMTPServer.setText(mailSettings.smtpServer);
        // A port of zero or less counts as unset, so the field is left empty and does not show
        // "0".
        if (mailSettings.smtpPort > 0)
            editMailInWifiSMPTPort.setText(String.valueOf(mailSettings.smtpPort));
        // smtpSecurity is stored as a spinner position, so its value must match the order of the
        // spinner's entries.
        spinnerMailInWifiSMTPSecurity.setSelection(mailSettings.smtpSecurity);
        editMailInWifiIMAPServer.setText(mailSettings.imapServer);
        if (mailSettings.imapPort > 0)
            editMailInWifiIMAPPort.setText(String.valueOf(mailSettings.imapPort));
    }

    @OnClick(R.id.buttonSave)
    public void savePhone(View view) {
        // A new object is built, so any MailSettings field not set below keeps the value a new
        // instance starts with.
        MailSettings mailSettings = new MailSettings();
        mailSettings.user = editMailInWifiUser.getText().toString();
        mailSettings.password = editMailInWifiPass.getText().toString();
        mailSettings.smtpServer = editMailInWifiSMTPServer.getText().toString();
        // Parsing an empty field, non-digit text or a number outside the int range throws
        // NumberFormatException; the error is only logged, smtpPort keeps its initial value and
        // saving continues.
        try {
            mailSettings.smtpPort = Integer.parseInt(editMailInWifiSMPTPort.getText().toString());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        mailSettings.smtpSecurity = spinnerMailInWifiSMTPSecurity.getSelectedItemPosition();
        mailSettings.imapServer = editMailInWifiIMAPServer.getText().toString();
        try {
            mailSettings.imapPort = Integer.parseInt(editMailInWifiIMAPPort.getText().toString());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        // Runs even when a port failed to parse, so invalid input never stops the save.
        mailSettings.save(preferences);

        finishOk();
    }
}
