/*
 * Lets the user turn payment with a stored card on or off. initialize reads the card's last four
 * digits and the current on/off state from the launching intent. setupToolbar shows the card and
 * styles the toggle button for that state. A tap on the toggle asks for confirmation, then sends
 * the opposite state to the server, and changeListener handles the reply. On success it returns
 * the new state to the caller and closes the screen. A second button confirms, then opens a web
 * view for a new card. payEnabled is the shared state all of these read, and nothing after
 * initialize changes it.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;

import java.util.HashMap;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.DialogUtils;
import app.media.JsonCallback;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import config.AppConfig;
import network.ApiRequestTask;

public class ConfigurePaysActivity extends CMActivity {
    private static final String TAG = "CMAPP_" + ConfigurePaysActivity.class.getSimpleName();

    @BindView(R.id.textPayCard) TextView textPayCard;
    @BindView(R.id.buttonConfigurePays) Button buttonConfigurePays;

    /**
     * Stays empty when the intent has no card digits, which makes setupToolbar leave the card text
     * and button as the layout defines them.
     */
    String last4Card = "";
    boolean payEnabled = false;

    /**
     * Runs when the modify-pay request completes, and dismisses the status dialog in either case.
     * On success the result holds the inverted state as a string, e.g. payEnabled false gives "1",
     * the same value that was sent.
     */
    JsonCallback changeListener = new JsonCallback() {
        @Override
        public void onResponse(ApiResponse serverResponse) {
            statusDialog.dismissSafely();
            if (serverResponse.success) {
                Intent intent = new Intent();
                intent.putExtra("PayEnabled", payEnabled ? "0" : "1");
                setResult(RESULT_OK, intent);
                finish();
            } else {
                serverResponse.showError(ConfigurePaysActivity.this, R.string.ModifyPayError);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_pays);
        ButterKnife.bind(this);

        if (userData == null) finish();
        setupToolbar();
    }

    @OnClick(R.id.buttonConfigurePays)
    public void buttonConfigurePays(View view) {
        // The network check comes before any dialog, so an offline user gets only an error alert
        // and no confirmation.
        if (ApiClient.isNetworkAvailable(getApplicationContext())) {
            String text = getResources().getString(R.string.VerifyPayConfirmation);
            String textYes = getResources().getString(R.string.VerifyPayConfirmationYes);

            // Both strings are format templates filled with the action word for the opposite of
            // the current state: the activate word when payment is off, the deactivate word when
            // it is on.
            if (!payEnabled) {
                text = String.format(text, getResources().getString(R.string.VerifyPayActivateYes));
                textYes = String.format(textYes, getResources().getString(R.string.VerifyPayActivateYes));
            } else {
                text = String.format(text, getResources().getString(R.string.VerifyPayUnActivateYes));
                textYes = String.format(textYes, getResources().getString(R.string.VerifyPayUnActivateYes));
            }

            new AlertDialog.Builder(this)
                    .setTitle(R.string.Confirmation)
                    .setMessage(text)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(textYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Runs only after the user confirms. The request carries the account
                            // id, the auth token and the toggled flag ("1" when payment is
                            // currently off, "0" when on), and it reports back through
                            // changeListener.
                            statusDialog.showWithMessage(getResources().getString(R.string.VerifyPaySendingChange));
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put(AppConfig.FN_KEY, AppConstants.ACTION_MODIFY_PAY);
                            parameters.put(AppConfig.KEY_USER_ID, String.valueOf(userData.accountId));
                            parameters.put(AppConfig.KEY_AUTH_TOKEN, userData.authToken);
                            parameters.put(AppConstants.PARAM_PAY_ENABLED, payEnabled ? "0" : "1");
                            ApiRequestTask request = new ApiRequestTask(RequestParams.apiUrl, parameters, changeListener);
                            request.start();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null).show();
        } else {
            DialogUtils.showAlert(this,
                    getResources().getString(R.string.Error),
                    getResources().getString(R.string.ModifyPayErrorNetwork));
        }
    }

    @OnClick(R.id.buttonNewRecharge)
    public void buttonNewRecharge(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Confirmation)
                .setMessage(R.string.VerifyPayNewCard)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.VerifyPayNewCardButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Passes the current user to the web view in recharge mode; this screen
                        // stays open underneath.
                        Intent intent = new Intent(ConfigurePaysActivity.this, WebViewActivity.class);
                        intent.putExtra("type", WebViewActivity.WebViewType.RECHARGE_MESSAGES);
                        intent.putExtra("user", userData);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    @Override
    void initialize() {
        super.initialize();

        Intent intent = getIntent();

        // Each extra is read only if present, so missing extras keep the defaults: no card digits
        // and payment off.
        if (intent.hasExtra("Last4Card")) { last4Card = intent.getStringExtra("Last4Card"); }
        if (intent.hasExtra("PayEnabled")) { payEnabled = intent.getBooleanExtra("PayEnabled", false); }
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();
        // Without card digits nothing below runs, so the card text and the button keep their
        // layout state.
        if (!last4Card.isEmpty()) {
            textPayCard.setText(String.format(getResources().getString(R.string.VerifyPayCard), last4Card));
            textPayCard.setVisibility(View.VISIBLE);
            buttonConfigurePays.setEnabled(true);

            // The label and color show what a tap will do: red deactivate when payment is on,
            // green activate when it is off.
            if (payEnabled) {
                buttonConfigurePays.setText(R.string.VerifyPayUnActivate);
                buttonConfigurePays.setBackgroundResource(R.drawable.button_red);
            } else {
                buttonConfigurePays.setText(R.string.VerifyPayActivate);
                buttonConfigurePays.setBackgroundResource(R.drawable.button_green);
            }

            // Setting a background resource can change the view's padding, so a horizontal padding
            // of 60 pixels is applied again after it.
            buttonConfigurePays.setPadding(60,0,60,0);
        }
    }
}
