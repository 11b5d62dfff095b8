/*
 * Shows web pages in a WebView for the recharge, support, payment-method and plain-URL screens,
 * chosen by a WebViewType from the launching intent. initViews stores the type, and onSessionReset
 * switches on it. Most branches format an AppConfig URL with the user's auth token, usually plus a
 * timestamp in seconds, and pass it to loadUrl. The handleCallRecharge and handleRechargeCuba
 * overrides clear alert flags in preferences, show an info dialog and close the screen with
 * finishWithOk when the dialog is confirmed.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnelin.cubamessengerapp.R;

import app.databinding.ActivityWebViewBinding;
import app.media.AppLogger;
import app.media.DialogUtils;
import app.model.Contact;
import config.AppConfig;

public class WebViewActivity extends BaseActivity {
    /**
     * URL is the fallback type when the intent has no type extra.
     */
    public enum WebViewType {RECHARGE_CONTACT, RECHARGE_CONTACT_FROM_PHONE,
        RECHARGE_CONTACT_NAUTA, RECHARGE_PHONE, RECHARGE_NAUTA, RECHARGE_CALLS, RECHARGE_MESSAGES, SUPPORT, PAYMENT_METHOD, URL}

    /**
     * Intent extra keys read by initViews and onSessionReset.
     */
    public static String typeExtra = "type";
    public static String contactExtra = "contact";
    public static String phoneExtra = "phone";
    public static String nautaExtra = "nauta";
    WebViewType type;

    private static String TAG = "CMAPP_" + BaseActivity.class.getSimpleName();

    private ActivityWebViewBinding binding;

    /**
     * Starts the load, enables JavaScript, then attaches the clients. The progress bar shows while
     * progress is below 100 and hides at 100.
     */
    private void loadUrl(String url) {
        AppLogger.log(TAG, url);
        binding.webView.loadUrl(url);
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                binding.webProgressBar.setProgress(progress);
                if (progress == 100) {
                    binding.webProgressBar.setVisibility(View.GONE);
                } else {
                    binding.webProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String newTitle = view.getTitle();
                if (newTitle != null && !newTitle.isEmpty()) {
                    // Cuts long titles to 25 characters: a 40-character title shows only its first
                    // 25.
                    binding.toolbarTitle.setText(newTitle.substring(0,Math.min(newTitle.length(), 25)));
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
    }

    private void showPaymentMethod() {
        binding.toolbarTitle.setText(R.string.PaymentMethod);
        loadUrl(String.format(AppConfig.CARDS_URL, user.authToken));
    }

    private void showSendRecharge(String phone) {
        binding.toolbarTitle.setText(R.string.SendRecharge);
        // The timestamp is whole seconds from currentTimeMillis: 1234567 ms becomes "1234".
        loadUrl(String.format(AppConfig.RECHARGE_CELL_URL, phone, user.authToken, String.valueOf(System.currentTimeMillis() / 1000L)));
    }

    private void showSendCallRecharge() {
        binding.toolbarTitle.setText(R.string.SendCallRecharge);
        loadUrl(String.format(AppConfig.CALLS_HISTORY_URL, user.authToken, String.valueOf(System.currentTimeMillis() / 1000L)));
    }

    private void showSendRechargeWithName(String phone, String name) {
        binding.toolbarTitle.setText(R.string.SendRecharge);
        // The encoded name goes into the contact_name query parameter of RECHARGE_CELL_CONTACT_URL.
        loadUrl(String.format(AppConfig.RECHARGE_CELL_CONTACT_URL, phone, user.authToken, String.valueOf(System.currentTimeMillis() / 1000L), Uri.encode(name)));
    }

    private void showSendChatRecharge() {
        binding.toolbarTitle.setText(R.string.SendChatRecharge);
        loadUrl(String.format(AppConfig.MESSAGES_HISTORY_URL, user.authToken, String.valueOf(System.currentTimeMillis() / 1000L)));
    }

    private void showSendNautaRecharge(String phone) {
        binding.toolbarTitle.setText(R.string.SendRecharge);
        loadUrl(String.format(AppConfig.RECHARGE_NAUTA_URL, phone, user.authToken, String.valueOf(System.currentTimeMillis() / 1000L)));
    }

    private void showContactRecharge(Contact contact) {
        binding.toolbarTitle.setText(R.string.SendRecharge);
        // Arguments fill the format in this order: email, token, timestamp, encoded name, encoded
        // phone. Uri.encode escapes reserved characters, so a space becomes %20.
        loadUrl(String.format(AppConfig.RECHARGE_NAUTA_CONTACT_URL, contact.email, user.authToken,String.valueOf(System.currentTimeMillis() / 1000L),
                Uri.encode(contact.name), Uri.encode(contact.phone)));
    }

    private void showSupport() {
        binding.toolbarTitle.setText(R.string.Support);
        loadUrl(String.format(AppConfig.SUPPORT_URL, user.authToken));
    }

    /**
     * Loads the "url" extra with an optional "title" extra as the toolbar text; without a url, the
     * screen simply closes.
     */
    private void handleUrlIntent(Intent intent) {
        if (intent.hasExtra("url")) {
            String _url = intent.getStringExtra("url");
            if (intent.hasExtra("title")) {
                String _title = intent.getStringExtra("title");
                binding.toolbarTitle.setText(_title);
            }
            loadUrl(_url);
        } else {
            finish();
        }
    }

    @Override
    void handleCallRecharge(Intent data) {
        int callBalance = data.getIntExtra("callBalance", 0);
        preferences.setBalanceCall(callBalance);
        user.balanceCall = callBalance;
        preferences.setBalanceCallAlert(0);
        DialogUtils.showInfoDialog(this, String.format(this.getResources().getString(R.string.ReceivedCallBalance), callBalance / 60), (dialog, which) -> finishWithOk());
    }

    @Override
    void handleRechargeCuba(Intent data) {
        String recargaCuba = data.getStringExtra("recarga_cuba");
        preferences.setRechargeCubaAlert(0);
        DialogUtils.showInfoDialog(this, String.format(this.getResources().getString(R.string.ReceivedRechargeCuba), recargaCuba), (dialog, which) -> finishWithOk());
    }

    @Override
    void onSessionReset() {
        super.onSessionReset();

        Intent intent = getIntent();

        switch (type) {
            case SUPPORT:
                showSupport();
                break;
            case RECHARGE_CALLS:
                showSendCallRecharge();
                // A pending alert flag of 1 shows the balance dialog once and is cleared, so a
                // later reset does not show it again.
                if (preferences.getBalanceCallAlert() == 1) {
                    preferences.setBalanceCallAlert(0);
                    DialogUtils.showInfoDialog(this,
                            String.format(this.getResources().getString(R.string.ReceivedCallBalance), preferences.getBalanceCall() / 60),
                            (dialog, which) -> finishWithOk());
                }
                break;
            case RECHARGE_MESSAGES:
                showSendChatRecharge();
                break;
            case PAYMENT_METHOD:
                showPaymentMethod();
                break;
            case RECHARGE_PHONE:
                String _phone = intent.getStringExtra(phoneExtra);
                showSendRecharge(_phone);
                break;
            case RECHARGE_CONTACT_FROM_PHONE:
                Contact _contact = (Contact) intent.getSerializableExtra(contactExtra);
                if (_contact != null)
                    showSendRechargeWithName(_contact.phone, _contact.name);
                break;
            case RECHARGE_NAUTA:
                String phoneNauta = intent.getStringExtra(nautaExtra);
                showSendNautaRecharge(phoneNauta);
                break;
            case RECHARGE_CONTACT:
                Contact contact = (Contact) intent.getSerializableExtra(contactExtra);
                if (contact != null)
                    showSendRecharge(contact.phone);
                break;
            case RECHARGE_CONTACT_NAUTA:
                Contact contactNauta = (Contact) intent.getSerializableExtra(contactExtra);
                if (contactNauta != null)
                    showContactRecharge(contactNauta);
                break;
            case URL:
                handleUrlIntent(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        binding = ActivityWebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Only a fresh start clears both alert flags; a recreated activity keeps them.
        if (savedInstanceState == null) {
            preferences.setBalanceCallAlert(0);
            preferences.setRechargeCubaAlert(0);
        }
        onSessionReset();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent.hasExtra(typeExtra)) {
            type = (WebViewType) intent.getSerializableExtra(typeExtra);
        } else {
            type = WebViewType.URL;
        }
    }
}
