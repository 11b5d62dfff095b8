/*
 * Shows the user's balance in three places: a money figure in the toolbar, an optional call
 * balance in minutes, and a WebView page. The page URL is built from encoded account credentials.
 * setupToolbar runs after binding in onCreate and again from handleBalance. It redraws the figures
 * every time but loads the page only while needsBalanceLoad is set. onResume only re-arms that
 * flag, so the page reloads on the next setupToolbar call.
 */
package com.welnelin.cubamessengerapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.config.AppConstants;
import com.welnelin.cubamessengerapp.utils.StringEncoder;

import java.util.Locale;

import app.media.AppLogger;

public class BalanceActivity extends CMActivity {
    private static final String TAG = "CMAPP_" + BalanceActivity.class.getSimpleName();

    @BindView(R.id.layoutBalanceSeparator)
    View layoutBalanceSeparator;
    @BindView(R.id.textBalanceCall)
    TextView textBalanceCall;
    @BindView(R.id.layoutBalanceCall)
    LinearLayout layoutBalanceCall;
    @BindView(R.id.textBalance)
    TextView textBalance;
    @BindView(R.id.webProgressBar)
    ProgressBar webProgressBar;
    @BindView(R.id.webBalance)
    WebView webBalance;

    /**
     * This starts true so that the first setupToolbar call, made from onCreate, loads the page.
     */
    private boolean needsBalanceLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        // Binding has to happen before setupToolbar, which reads the bound views.
        ButterKnife.bind(BalanceActivity.this);

        setupToolbar();
    }

    @Override
    public void onResume() {
        AppLogger.log(TAG, "onResume");

        super.onResume();

        // reload balance
        needsBalanceLoad = true;
    }

    @Override
    void initialize() {
        super.initialize();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    void setupToolbar() {
        super.setupToolbar();

        // The Spanish locale uses a comma decimal separator, so a balance of 12.5 shows as "$
        // 12,50".
        textBalance.setText(String.format(new Locale("es", "ES"), "$ %.2f", Float.valueOf(userData.balance)));

        // The separator and the call row appear only when there is a positive call balance.
        // Otherwise both are removed from the layout.
        if (userData.balanceCall > 0) {
            layoutBalanceSeparator.setVisibility(View.VISIBLE);
            layoutBalanceCall.setVisibility(View.VISIBLE);
            if (textBalanceCall != null) {
                // call balance is kept in seconds, shown in minutes
                int callMinutes = Math.max(0, (userData.balanceCall / 60));
                textBalanceCall.setText(String.format(getResources().getString(R.string.OnlyDigit), callMinutes));
            }
        } else {
            layoutBalanceSeparator.setVisibility(View.GONE);
            layoutBalanceCall.setVisibility(View.GONE);
        }

        if (needsBalanceLoad) {
            // The encoded account id and the doubly encoded email-plus-token fill the two
            // placeholders of URL_BALANCE in that order.
            String userEncode = StringEncoder.encode(String.valueOf(userData.accountId));
            String pswd = StringEncoder.encode(userData.email + StringEncoder.encode(userData.authToken));
            String urlBalance = String.format(AppConstants.URL_BALANCE, userEncode, pswd);
            webBalance.loadUrl(urlBalance);

            WebSettings webSettings = webBalance.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Set progress for the progressbar
            webBalance.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    webProgressBar.setProgress(progress);
                    // The bar hides at 100 percent and reappears for any lower value, so it shows
                    // again if the page navigates.
                    if (progress == 100) {
                        webProgressBar.setVisibility(View.GONE);
                    } else {
                        webProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Clearing the flag means later redraws from handleBalance update only the text. The
            // page waits until onResume re-arms the flag.
            needsBalanceLoad = false;
        }
    }

    @Override
    public void handleBalance(Intent intent) {
        super.handleBalance(intent);
        // The figures are redrawn after the base class handles the intent.
        setupToolbar();
    }
}
