/*
 * Drives the main activity's settings screen. It inflates and binds the settings layout, fills the
 * rows from the activity's shared userData in refreshList, and turns row taps into
 * startActivityForResult calls with numeric request codes. onActivityResult matches those codes to
 * update the activity's userData, save the login through activity.settings, restart the session,
 * or restyle the phone and email rows. userData.inCuba decides which rows are shown and which
 * screens open for phone and email changes. The payments row first sends a request through
 * ApiRequestTask and opens the payments screen only from that request's callback.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.utils.RequestParams;

import java.util.HashMap;
import java.util.Locale;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.CommonUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import config.AppConfig;
import network.ApiRequestTask;

public class MainActivitySettingsFragment extends MainActivityFragment {

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and stay null before it
     * runs, so refreshList and onActivityResult depend on the view having been created.
     */
    @BindView(R.id.textAccount) TextView textAccount;
    @BindView(R.id.textPhoneNumber) TextView textPhoneNumber;
    @BindView(R.id.textVerifyPhone) TextView textVerifyPhone;
    @BindView(R.id.textEmail) TextView textEmail;
    @BindView(R.id.buttonEmail) Button buttonEmail;
    @BindView(R.id.buttonEmailVerify) Button buttonEmailVerify;

    @BindView(R.id.llChatBalance) LinearLayout llChatBalance;
    @BindView(R.id.textChatBalance) TextView textChatBalance;
    @BindView(R.id.llCallBalance) LinearLayout llCallBalance;
    @BindView(R.id.textCallBalance) TextView textCallBalance;
    @BindView(R.id.textNetworkConfig) TextView textNetworkConfig;
    @BindView(R.id.textChangePassword) TextView textChangePassword;
    @BindView(R.id.textAutoConfig) TextView textAutoConfig;
    @BindView(R.id.textMailInWifi) TextView textMailInWifi;
    @BindView(R.id.textSendConfig) TextView textSendConfig;
    @BindView(R.id.textSendEmailConfig) TextView textSendEmailConfig;
    @BindView(R.id.textChangeInternet) TextView textChangeInternet;
    @BindView(R.id.textPayConfig) TextView textPayConfig;
    @BindView(R.id.textBalance) TextView textBalance;
    @BindView(R.id.textSuppport) TextView textSuppport;

    @BindView(R.id.textDebugOptions) TextView textDebugOptions;

    /**
     * Holds a method reference to handlePayResponse and is handed to each ApiRequestTask that
     * showPayConfig starts, so the pay response always comes back through that method.
     */
    JsonCallback payListener = this::handlePayResponse;

    public MainActivitySettingsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // logTag is assigned before calling super.onAttach, so anything in the parent's attach
        // code that reads it already sees this class's tag.
        logTag = "CMAPP_" + MainActivitySettingsFragment.class.getSimpleName();
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself. (content_settings_list is the current settings screen's layout.)
        rootView = inflater.inflate(R.layout.content_main_settings, container, false);

        // bind must follow the inflate: it fills the @BindView fields from rootView and wires the
        // @OnClick methods to their views.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case matches a request code sent from this class: 1501 phone change, 1502 phone
        // verification, 1508 email verification, 1509 email change outside Cuba, 1006 Nauta setup,
        // 1503 password change, 1504 auto check, and 1505 payments. Codes 1000 and 1007 have no
        // case, so those results fall through unhandled.
        switch (requestCode) {

            case 1501: {
                // After a phone change, an unsupported number saves the login and calls
                // showVerifyPhone at once. That method checks isSupported again and opens
                // VerifyPhoneActivity with 1502, whose result then lands in the next case.
                if (resultCode == Activity.RESULT_OK) {

                    // The phone screen stores the new number in the session, so it is read back
                    // from there rather than from the result intent.
                    activity.userData.setLocalNumber(activity.settings.getUserPhone());
                    textPhoneNumber.setText(activity.userData.getFormattedNumber());

                    if (activity.userData.isSupported(activity.preferences)) {
                        textVerifyPhone.setVisibility(View.GONE);
                    } else {
                        textVerifyPhone.setVisibility(View.VISIBLE);
                        activity.settings.saveLogin(activity.userData);
                        showVerifyPhone();
                    }
                }
                break;
            }

            case 1502: {
                if (resultCode == Activity.RESULT_OK) {

                    // Unlike 1501, this case does not refresh the phone text. Only the visibility
                    // of the verify row follows isSupported.
                    activity.userData.setLocalNumber(activity.settings.getUserPhone());

                    if (activity.userData.isSupported(activity.preferences)) {
                        textVerifyPhone.setVisibility(View.GONE);
                    } else {
                        textVerifyPhone.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }

            case 1508: {
                if (resultCode == Activity.RESULT_OK) {

                    // Anchors textEmail LEFT_OF whichever email button is visible so the text does
                    // not run under it. addRule on the existing params replaces the earlier
                    // LEFT_OF target, so repeated calls do not pile up anchors.
                    if (activity.userData.verifyEmail(activity.preferences)) {
                        buttonEmail.setVisibility(View.VISIBLE);
                        buttonEmailVerify.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textEmail.getLayoutParams();
                        lp.addRule(RelativeLayout.LEFT_OF, R.id.buttonEmail);
                        textEmail.setLayoutParams(lp);
                    } else {
                        buttonEmail.setVisibility(View.GONE);
                        buttonEmailVerify.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textEmail.getLayoutParams();
                        lp.addRule(RelativeLayout.LEFT_OF, R.id.buttonEmailVerify);
                        textEmail.setLayoutParams(lp);
                    }
                }

                break;
            }

            case 1509: {
                if (resultCode == Activity.RESULT_OK) {

                    // The new email is read back from the session, and REFRESH_USER_DATA is
                    // flagged on the activity. If the email is still unverified, showVerifyEmail
                    // opens VerifyEmailActivity with 1508, handled in the case above.
                    activity.userData.email = (activity.settings.getUserEmail());
                    activity.setFlag(AppConstants.REFRESH_USER_DATA, true);

                    if (!activity.userData.verifyEmail(activity.preferences)) {
                        showVerifyEmail();
                    }

                }
                break;
            }

            case 1006: {
                if (resultCode == Activity.RESULT_OK) {

                    // Reads the Nauta credentials back from preferences, where the password is
                    // kept in DES-encrypted form and decrypted here. A missing or unsupported
                    // phone number leads to saving the login and running phone verification;
                    // otherwise startSession runs straight away.
                    activity.userData.email = (activity.preferences.getString(AppConfig.PREF_NAUTA_USER));
                    activity.userData.authToken = (CommonUtils.decryptDes(activity.preferences.getString(com.welnelin.cubamessengerapp.app.AppConfig.CONFIG_NAUTA_PASSWORD)));

                    if (activity.userData.getLocalNumber().isEmpty() || !activity.userData.isSupported(activity.preferences)) {
                        activity.settings.saveLogin(activity.userData);
                        showVerifyPhone();
                    } else {
                        activity.startSession();
                    }
                    textEmail.setText(activity.userData.email);
                }
                break;
            }

            case 1503: {
                if (resultCode == Activity.RESULT_OK) {

                    // Takes the new password from the "userPassword" extra. This relies on the
                    // password screen returning a data intent with RESULT_OK, because a null
                    // intent would throw here.
                    activity.userData.authToken = (data.getStringExtra("userPassword"));
                    activity.settings.saveLogin(activity.userData);
                    activity.startSession();
                }
                break;
            }

            case 1504: {

                if (resultCode == Activity.RESULT_OK) {
                    // The check service restarts with the new intervals
                    activity.startCheckServiceAfterCheck();
                }

                break;
            }

            case 1505: {

                if (resultCode == Activity.RESULT_OK) {
                    // Any PayEnabled value other than "1" selects the inactive notice.
                    if(data.getStringExtra("PayEnabled").equals("1")) {
                        DialogUtils.showInfo(activity, getString(R.string.VerifyPayTitle), getString(R.string.VerifyPayActiveNotification));
                    } else {
                        DialogUtils.showInfo(activity, getString(R.string.VerifyPayTitle), getString(R.string.VerifyPayUnActiveNotification));
                    }
                }

                break;
            }
        }
    }

    @Override
    public void refreshList() {

        super.refreshList();

        // textAccount is hidden on every refresh, whether or not the user is in Cuba.
        textAccount.setVisibility(View.GONE);

        String phoneNumber = activity.userData.getLocalNumber();

        // The verify row is hidden when there is no number or the number is already supported.
        // Nothing here sets it VISIBLE, so otherwise it keeps its current visibility.
        if (phoneNumber == null ||
            phoneNumber.isEmpty() ||
            activity.userData.isSupported(activity.preferences)) {
            textVerifyPhone.setVisibility(View.GONE);
        }

        textPhoneNumber.setText(activity.userData.getFormattedNumber());
        textEmail.setText(activity.userData.email);

        if (!activity.userData.inCuba) {

            textSendEmailConfig.setVisibility(View.VISIBLE);
            // The Spanish locale gives a comma as the decimal separator, so a balance of 3.5 shows
            // as "$3,50 usd".
            textChatBalance.setText(String.format(new Locale("es", "ES"), "$%.2f usd", activity.userData.balance));
            if (activity.userData.balanceCall > 0) {

                // balanceCall is treated as seconds and turned into whole minutes by integer
                // division: 125 gives 2 and 59 gives 0. The branch already requires a value above
                // 0, so Math.max never has to clamp here.
                int balance = Math.max(0, activity.userData.balanceCall / 60);
                String baseUnit = getResources().getString(R.string.StrMinutes);

                // The singular unit is used only for exactly 1 minute, so a 0 from under 60
                // seconds still takes the plural.
                if (balance == 1) {
                    baseUnit = getResources().getString(R.string.StrMinute);
                }

                textCallBalance.setText(String.format(getResources().getString(R.string.OnlyDigitString), balance, baseUnit));
            } else {
                llCallBalance.setVisibility(View.GONE);
            }

            textNetworkConfig.setVisibility(View.GONE);
            textAutoConfig.setVisibility(View.GONE);
            textMailInWifi.setVisibility(View.GONE);
            textChangeInternet.setVisibility(View.GONE);

            // The send-config row is shown only when the preference flag is set. Otherwise it
            // keeps whatever visibility it already has.
            if (activity.preferences.getBoolean(AppConstants.SEND_CONFIG_ENABLED)) {
                textSendConfig.setVisibility(View.VISIBLE);
            }

            if (activity.userData.verifyEmail(activity.preferences)) {
                buttonEmail.setVisibility(View.VISIBLE);
                buttonEmailVerify.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textEmail.getLayoutParams();
                lp.addRule(RelativeLayout.LEFT_OF, R.id.buttonEmail);
                textEmail.setLayoutParams(lp);
            } else {
                buttonEmail.setVisibility(View.GONE);
                buttonEmailVerify.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textEmail.getLayoutParams();
                lp.addRule(RelativeLayout.LEFT_OF, R.id.buttonEmailVerify);
                textEmail.setLayoutParams(lp);
            }
        } else {
            // In Cuba, the balance, password, payment, balance-screen and support rows are hidden
            // and the change-internet row is shown. The email row always uses the plain edit
            // button, with no verify step.
            llChatBalance.setVisibility(View.GONE);
            llCallBalance.setVisibility(View.GONE);
            textChangePassword.setVisibility(View.GONE);
            textSendConfig.setVisibility(View.GONE);
            textSendEmailConfig.setVisibility(View.GONE);
            textPayConfig.setVisibility(View.GONE);
            textBalance.setVisibility(View.GONE);
            textSuppport.setVisibility(View.GONE);
            buttonEmailVerify.setVisibility(View.GONE);
            buttonEmail.setVisibility(View.VISIBLE);
            textChangeInternet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Either bound view opens the Cuba or non-Cuba phone change screen. Both return under 1501, so
     * onActivityResult handles them the same way.
     */
    @OnClick({2131296578, 2131296342})
    public void showPhoneData() {
        startActivityForResult(new Intent(activity,(activity.userData.inCuba) ? ChangePhoneInCubaActivity.class :
                ChangePhoneOutCubaActivity.class), 1501);
    }

    @OnClick({2131296576, 2131296312})
    public void openRechargeMessages() {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.RECHARGE_MESSAGES);
        intent.putExtra("user", activity.userData);
        // Request code 1000 has no case in onActivityResult, so whatever the recharge page returns
        // is ignored.
        startActivityForResult(intent, 1000);
    }

    @OnClick({2131296575, 2131296313})
    public void openRechargeCalls() {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.RECHARGE_CALLS);
        intent.putExtra("user", activity.userData);
        startActivityForResult(intent, 1000);
    }

    @OnClick(2131296334)
    public void showVerifyEmail() {

        // Also called from the 1509 case. When the email is already verified, it only restyles the
        // row and shows a toast, without opening a screen.
        if (activity.userData.verifyEmail(activity.preferences)) {
            buttonEmail.setVisibility(View.VISIBLE);
            buttonEmailVerify.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textEmail.getLayoutParams();
            lp.addRule(RelativeLayout.LEFT_OF, R.id.buttonEmail);
            textEmail.setLayoutParams(lp);
            DialogUtils.showToastResource(activity.getApplicationContext(), R.string.VerifyOKEmail);
        } else {
            startActivityForResult(new Intent(activity, VerifyEmailActivity.class), 1508);
        }
    }

    @OnClick(2131296333)
    public void showChangeEmail() {
        // In Cuba the email comes from the Nauta account, so this opens the same screen and code
        // 1006 as showNetworkConfig.
        if (activity.userData.inCuba) {
            startActivityForResult(new Intent(activity, ConfigureNautaActivity.class), 1006);
        } else {
            startActivityForResult(new Intent(activity, ChangeEmailOutCubaActivity.class), 1509);
        }
    }

    @OnClick(R.id.textVerifyPhone)
    public void showVerifyPhone() {
        // Also called from the 1501 and 1006 cases. A supported number only hides the row and
        // shows a toast.
        if (activity.userData.isSupported(activity.preferences)) {
            textVerifyPhone.setVisibility(View.GONE);
            DialogUtils.showToastResource(activity.getApplicationContext(), R.string.VerifyOK);
        } else {
            startActivityForResult(new Intent(activity, VerifyPhoneActivity.class), 1502);
        }
    }

    @OnClick(R.id.textChangePassword)
    public void showChangePassword() {
        // The 1503 result stores the returned password as authToken, saves the login and restarts
        // the session.
        startActivityForResult(new Intent(activity, ChangePasswordActivity.class), 1503);

    }

    @OnClick(R.id.textNetworkConfig)
    public void showNetworkConfig() {
        startActivityForResult(new Intent(activity, ConfigureNautaActivity.class), 1006);
    }

    @OnClick(R.id.textMailInWifi)
    public void showMailInWifiConfig() {
        // 1007 has no case in onActivityResult, so this screen's result is ignored.
        startActivityForResult(new Intent(activity, ConfigureMailInWiFiActivity.class), 1007);
    }

    @OnClick(R.id.textAutoConfig)
    public void showAutoConfig() {
        // A RESULT_OK under 1504 restarts the check service through startCheckServiceAfterCheck.
        startActivityForResult(new Intent(activity, ConfigureAutoCheckActivity.class), 1504);
    }

    @OnClick(R.id.textSendConfig)
    public void showSendConfig() {
        startActivityForResult(new Intent(activity, ConfigureSendActivity.class), 1000);
    }

    @OnClick(R.id.textSendEmailConfig)
    public void showSendEmailConfig() {
        startActivityForResult(new Intent(activity, ConfigureSendEmailActivity.class), 1000);
    }

    @OnClick(R.id.textChangeInternet)
    public void showChangeInternet() {
        startActivityForResult(new Intent(activity, ChangeInternetAccountActivity.class), 1000);
    }

    @OnClick(R.id.textPayConfig)
    public void showPayConfig() {
        // The request is sent only when a network is available. The status dialog opened here is
        // closed in handlePayResponse.
        if (ApiClient.isNetworkAvailable(activity.getApplicationContext())) {
            activity.statusDialog.showWithMessage(getResources().getString(R.string.VerifyPaySending));
            HashMap<String, String> params = new HashMap<>();

            // The server call is identified by the function key and authenticated with the user's
            // email, with authToken sent as the password.
            params.put(AppConfig.FN_KEY, AppConstants.ACTION_PAY_CONFIG);
            params.put(AppConfig.KEY_USER_EMAIL, activity.userData.email);
            params.put(AppConfig.KEY_PASSWORD, activity.userData.authToken);

            new ApiRequestTask(RequestParams.apiUrl, params, payListener).start();
        } else {
            DialogUtils.showAlert(activity, getResources().getString(R.string.Error), getResources().getString(R.string.VerifyPayErrorNetwork));
        }
    }

    private void handlePayResponse(ApiResponse response) {

        // The dialog is dismissed before branching, so success and error both close it.
        activity.statusDialog.dismissSafely();

        if (response.success) {

            boolean PayEnabled = false;
            String Last4Number;

            if (response.has(AppConfig.KEY_CARD_LAST4)) {
                PayEnabled = response.optBoolean(AppConstants.PAY_ENABLED);
                // %4s left-pads to four characters with spaces, which are then turned into zeros:
                // "42" becomes "  42" and then "0042". Spaces inside the value would also become
                // zeros.
                Last4Number = String.format("%4s", response.optString(AppConfig.KEY_CARD_LAST4)).replace(' ', '0');

                // With card data, the last four digits and the enabled flag go to the payments
                // screen as extras. Without card data, the screen opens with no extras. Both paths
                // return under 1505.
                Intent resultIntent = new Intent(activity, ConfigurePaysActivity.class);
                resultIntent.putExtra("Last4Card", Last4Number);
                resultIntent.putExtra("PayEnabled", PayEnabled);
                startActivityForResult(resultIntent, 1505);
            } else {
                startActivityForResult(new Intent(activity, ConfigurePaysActivity.class), 1505);
            }
        } else {
            // A failed response shows its error with the VerifyPayError message, and the payments
            // screen is not opened.
            response.showError(activity, R.string.VerifyPayError);
        }
    }

    @OnClick(R.id.textBalance)
    public void showBalances() {
        // REFRESH_USER_DATA is flagged before the balance screen opens. The 1000 result itself is
        // ignored.
        activity.setFlag(AppConstants.REFRESH_USER_DATA, true);
        startActivityForResult(new Intent(activity, BalanceActivity.class), 1000);
    }

    @OnClick(R.id.textSoundConfig)
    public void showSoundConfig() {
        startActivityForResult(new Intent(activity, ConfigureSoundsActivity.class), 1000);
    }

    @OnClick(R.id.textInformation)
    public void showInformation() {
        startActivityForResult(new Intent(activity, InformationActivity.class), 1000);
    }

    @OnClick(R.id.textHelp)
    public void showHelp() {
        // The help page is a local asset loaded through the generic URL mode of WebViewActivity,
        // with the title passed in.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("type", WebViewActivity.WebViewType.URL);
        intent.putExtra("title", getResources().getString(R.string.Help));
        intent.putExtra("url", "file:///android_asset/help/index.html");
        intent.putExtra("user", activity.userData);
        startActivityForResult(intent, 1000);
    }

    @OnClick(R.id.textSuppport)
    public void showSupport() {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // Support uses its own WebViewActivity mode and receives the user data, like the recharge
        // pages.
        intent.putExtra("type", WebViewActivity.WebViewType.SUPPORT);

        intent.putExtra("user", activity.userData);
        startActivityForResult(intent, 1000);
    }

    @OnClick(R.id.textDebugOptions)
    public void showDebugOptions() {
        startActivityForResult(new Intent(activity, DebugOptionsActivity.class), 1000);
    }
}
