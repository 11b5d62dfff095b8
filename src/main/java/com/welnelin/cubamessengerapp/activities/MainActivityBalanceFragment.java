package com.welnelin.cubamessengerapp.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.utils.StringEncoder;

import app.media.AppLogger;

import java.util.Locale;

/**
 * Shows the account balance and the free call minutes. It loads the balance web page once per load
 * cycle.
 */
public class MainActivityBalanceFragment extends MainActivityFragment {
    /**
     * True until the balance URL has been loaded. loadContacts sets it back, so the next refresh
     * reloads the page.
     */
    private boolean firstLoad = true;

    @BindView(R.id.textBalance) TextView textBalance;
    @BindView(R.id.layoutBalanceSeparator) View layoutBalanceSeparator;
    @BindView(R.id.layoutBalanceCall) LinearLayout layoutBalanceCall;
    @BindView(R.id.textBalanceCall) TextView textBalanceCall;

    @BindView(R.id.webBalance) WebView webBalance;
    @BindView(R.id.webProgressBar) ProgressBar webProgressBar;

    @Override
    public void onAttach(Context context) {
        // Set before super.onAttach so the tag is already in place while the parent attaches.
        logTag = "CMAPP_"+MainActivityBalanceFragment.class.getSimpleName();
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rootView = inflater.inflate(R.layout.content_balance, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void loadContacts() {
        super.loadContacts();

        firstLoad = true;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void refreshList() {
        // The balance is formatted with the Spanish locale, so a balance of 12.5 shows as "$
        // 12,50".
        super.refreshList();

        // Refrescar el balance, pero poner 2 decimales
        textBalance.setText(String.format(new Locale("es", "ES"), "$ %.2f", activity.userData.balance));

        // Ver si hay llamadas libres
        if(activity.userData.balanceCall > 0) {
            layoutBalanceSeparator.setVisibility(View.VISIBLE);
            layoutBalanceCall.setVisibility(View.VISIBLE);
            // Only whole minutes count: 150 seconds shows as 2, and a negative seconds value shows
            // as 0.
            if (textBalanceCall != null) {
                // Llamadas libres en minutos
                int freeCallMinutes = Math.max(0, activity.userData.balanceCall / 60);
                // Mostrar en minutos
                textBalanceCall.setText(String.format(getResources().getString(R.string.OnlyDigit), freeCallMinutes));
            }
        }
        else {
            layoutBalanceSeparator.setVisibility(View.GONE);
            layoutBalanceCall.setVisibility(View.GONE);
        }

        // Runs only on the first refresh after creation or after loadContacts. Later refreshes
        // update the text views but not the page.
        if(firstLoad) {
            // Armar el URL para cargar los datos del saldo
            String smEid = StringEncoder.encode(String.valueOf(activity.userData.accountId));
            // The uid is the login followed by the encoded key, then encoded as a whole.
            String smUid = StringEncoder.encode(activity.userData.email + StringEncoder.encode(
                    activity.userData.authToken));
            String balanceUrl = String.format(AppConstants.BALANCE_URL_FORMAT, smEid, smUid);

            // Cargar el URL (sin registrar los datos de acceso en el log)
            AppLogger.log(logTag, "Loading balance URL");

            // The URL carries encoded account credentials, so only a fixed message is logged.
            webBalance.loadUrl(balanceUrl);

            // Habilitar Javascript en el Web View
            webBalance.getSettings().setJavaScriptEnabled(true);
            // The bar stays visible while progress is below 100 and hides when it reaches 100.
            webBalance.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress)   {
                    // Atualizar la barra de progreso
                    webProgressBar.setProgress(progress);
                    // Verificar si termino de cargar
                    if(progress == 100) {
                        // Ocultar la barra de progreso
                        webProgressBar.setVisibility(View.GONE);
                    }
                    else {
                        // Mostrar la barra de progreso
                        webProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Cleared last, so the page is not reloaded on every balance refresh.
            firstLoad = false;
        }
    }
}
