/*
 * Screen for topping up the user's balance with a fixed amount. Each of the three add buttons
 * passes an index into amounts to showPaymentDialog, which offers card or PayPal payment. Card
 * opens WebViewActivity for a result, while PayPal opens the payment page in an external viewer. A
 * successful activity result starts the balance check, and handleBalance and setupToolbar keep the
 * displayed balance current.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import app.media.AppLogger;

import java.util.Locale;

public class BalanceAddActivity extends CMActivity {

    private static final String TAG = "CMAPP_"+BalanceAddActivity.class.getSimpleName();

    @BindView(R.id.textBalance)
    TextView textBalance;
    /**
     * Top-up amounts indexed by the button handlers: index 0 is 10, 1 is 20 and 2 is 30. The same
     * index picks the web view extra and the PayPal query amount.
     */
    int[] amounts = new int[]{10,20,30};
    /**
     * Holds the latest dialog so the card and PayPal handlers can dismiss it; each
     * showPaymentDialog call replaces it.
     */
    public Dialog paymentDialog;

    public BalanceAddActivity(){
        super();
    }

    @OnClick({R.id.textAdd10})
    public void add10(){
        showPaymentDialog(0);
    }

    @OnClick({R.id.textAdd20})
    public void add20(){
        showPaymentDialog(1);
    }

    @OnClick({R.id.textAdd30})
    public void add30(){
        showPaymentDialog(2);
    }

    public void showPaymentDialog(final int i)
    {

        paymentDialog = new Dialog(this);
        paymentDialog.setContentView(R.layout.dialog_select_pay);
        paymentDialog.setCancelable(true);
        paymentDialog.setTitle(R.string.Confirmation);

        // Copies the dialog window's current attributes so that, when p is written back at the end
        // of this method, only the width changes to full screen width.
        final WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        final Window w = paymentDialog.getWindow();
        if(w!=null)
            p.copyFrom(w.getAttributes());
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        paymentDialog.show();
        Button btnCard = (Button) paymentDialog.findViewById(R.id.buttonPayCard);
        Button btnPayPal = (Button) paymentDialog.findViewById(R.id.buttonPayPal);
        Button btnGP = (Button) paymentDialog.findViewById(R.id.buttonPayGP);
        btnCard.setOnClickListener(view -> payWithCard(i));
        btnPayPal.setOnClickListener(view -> confirmPayPal(i));
        // The Google Play option is hidden, so this dialog offers only card and PayPal.
        btnGP.setVisibility(View.GONE);

        if(w!=null)
            w.setAttributes(p);

    }

    public void openRechargeWebView(int i){

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type",WebViewActivity.WebViewType.RECHARGE_MESSAGES);
        intent.putExtra("user",userData);
        intent.putExtra("amount", String.valueOf(amounts[i]));
        startActivityForResult(intent, 1000);
    }


    @Override
    public void handleBalance (Intent intent){
        super.handleBalance(intent);
        setupToolbar();
    }

    public void openPayPalPage(int i)
    {
       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-payments.example/paypal_pay.php?item_name=CREDITOS ChatApp: "+userData.email+"&amount="+amounts[i]+"&quantity="+"1"));
        startActivity(intent);
    }

    public void confirmPayPal(int i)
    {
        paymentDialog.dismiss();
        openPayPalPage(i);
    }

    @Override
    void initialize()
    {
        super.initialize();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, such as the one from the recharge web view started with request code
        // 1000, starts the balance check.
        if(resultCode == Activity.RESULT_OK ){
            startCheckServiceAfterCheck();
        }
    }



    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG,"onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_add);
        ButterKnife.bind(this);
        setupToolbar();

    }

    public void onResume(){
        AppLogger.log(TAG,"onResume");
        super.onResume();
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();
        // The Spanish locale uses a comma as the decimal separator, so a balance of 12.5 shows as
        // "$ 12,50".
        textBalance.setText(String.format(new Locale("es", "ES"), "$ %.2f", userData.balance));
    }



    public void payWithCard(int i) {
            paymentDialog.dismiss();
            openRechargeWebView(i);

    }

}
