/*
 * Screen for buying a message pack through Google Play billing. initialize picks the pack index
 * from the launching intent, setupToolbar shows that pack's message count and prices, and onCreate
 * connects a BillingClient that looks up the pack's SkuDetails asynchronously. The buy button
 * launches the billing flow only once those details have arrived. The result comes back in
 * onPurchasesUpdated, which hands each purchase to GooglePlayProducts.handlePurchase and reports
 * through purchaseCallback, while failures are shown as alerts tagged 0xe1, 0xe2 or 0xe3 to tell
 * them apart.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.welnelin.cubamessengerapp.R;
import app.media.AppLogger;
import app.media.DialogUtils;
import com.welnelin.cubamessengerapp.helpers.PurchaseCallback;
import com.welnelin.cubamessengerapp.helpers.GooglePlayProducts;

import java.util.ArrayList;
import java.util.List;

public class BalanceAddGooglePlayActivity extends CMActivity implements PurchasesUpdatedListener{

    /**
     * When true, the test product id "android.test.purchased" is queried instead of the real one
     * and handlePurchase is told it is a test. Timeout or disconnect results then also acknowledge
     * and consume any returned purchases.
     */
    public static boolean testMode = false;
    private static final String TAG = "CMAPP_"+ BalanceAddGooglePlayActivity.class.getSimpleName();

    @BindView(R.id.textAddGPMessages)
    TextView textAddGPMessages;

    @BindView(R.id.priceCMCredit)
    TextView priceCMCredit;

    @BindView(R.id.priceTaxs)
    TextView priceTaxs;

    @BindView(R.id.priceTotalToPay)
    TextView priceTotalToPay;

    @BindView(R.id.buttonAddGP)
    Button buttonAddGP;

    private BillingClient billingClient;
    /**
     * Null until the async details query returns a match for the requested product; buttonAddGP
     * refuses to start a purchase while it is null.
     */
    private SkuDetails skuDetails;

    /**
     * Index into each GooglePlayProducts array read in this class; it selects the product id, the
     * message count and the prices.
     */
    int selectedIndex = 0 ;

    public BalanceAddGooglePlayActivity(){
        super();
    }

    @OnClick({R.id.buttonAddGP})
    public void buttonAddGP(){
        if(skuDetails!=null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);
            BillingFlowParams flowParams = builder.build();
            billingClient.launchBillingFlow(this, flowParams);
        }
        else DialogUtils.showAlertResources(this, R.string.Error, R.string.NotReadyGooglePlayPay);

    }

    @Override
    public void handleBalance (Intent intent){
        super.handleBalance(intent);
        setupToolbar();
    }

    @Override
    void initialize()
    {
        super.initialize();
        Intent intent = getIntent();
        if(intent.hasExtra("value")) {
            selectedIndex = intent.getIntExtra("value", 0);
            // An index past the end is clamped to the last pack: with four packs, a value of 9
            // becomes 3.
            if (selectedIndex > GooglePlayProducts.messages.length-1)
                selectedIndex = GooglePlayProducts.messages.length-1;
        } else selectedIndex = 0;

    }


    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG,"onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_add_gp);
        ButterKnife.bind(this);
        setupToolbar();
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // Pending purchases must be enabled before build(). The listener routes purchase results
        // to onPurchasesUpdated.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener(){
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is OK in the billing library. On any other code no details are
                // queried and skuDetails stays null, so the button shows the not-ready alert.
                if(billingResult.getResponseCode() == 0){
                    AppLogger.log(TAG,"BillingClient.startConnection OK");

                    String s;

                    if(testMode) s = "android.test.purchased";
                    else s = GooglePlayProducts.skus[selectedIndex];

                    // Final copy so the query callback can compare each result against the
                    // requested id.
                    final String sFinal = s;

                    List<String> skuList = new ArrayList<>();
                    skuList.add(s);
                    SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                    paramsBuilder.setSkusList(skuList);
                    paramsBuilder.setType("inapp");
                    billingClient.querySkuDetailsAsync(paramsBuilder.build(),
                            (result, skuDetailsList) -> {
                                if(result.getResponseCode() == 0) {
                                    if(skuDetailsList!=null){
                                        for(SkuDetails sku : skuDetailsList){
                                            // Only the entry whose id matches the requested one is
                                            // kept, so details for another product never become
                                            // the purchase target.
                                            if(sFinal.equals(sku.getSku())){
                                                skuDetails  = sku;
                                                AppLogger.log(TAG,"skuDetail is set for "+ sFinal);
                                            }

                                        }
                                    }
                                }
                            });
                }
            }
        });
    }
    
    protected void onDestroy() {

        super.onDestroy();
        // Closes the billing connection opened in onCreate.
        billingClient.endConnection();

    }

    public void onResume(){
        AppLogger.log(TAG,"onResume");
        super.onResume();
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();
        // Fills in the message count and the three prices for the pack at selectedIndex, each
        // through a format resource.
        String s = String.format(getResources().getString(R.string.AddGPMessages),String.valueOf(GooglePlayProducts.messages[selectedIndex]));
        textAddGPMessages.setText(s);
        s = String.format(getResources().getString(R.string.AddGPButton),GooglePlayProducts.totalPrices[selectedIndex]);
        buttonAddGP.setText(s);
        s = String.format(getResources().getString(R.string.PriceUSD),GooglePlayProducts.creditPrices[selectedIndex]);
        priceCMCredit.setText(s);
        s = String.format(getResources().getString(R.string.PriceUSD),GooglePlayProducts.taxes[selectedIndex]);
        priceTaxs.setText(s);
        s = String.format(getResources().getString(R.string.PriceUSD),GooglePlayProducts.totalPrices[selectedIndex]);
        priceTotalToPay.setText(s);

    }

    /**
     * Passed to GooglePlayProducts.handlePurchase to receive its outcome. It hides the status
     * dialog, then starts the balance check on success or shows the error tagged 0xe3.1 otherwise.
     */
    PurchaseCallback purchaseCallback = result -> {
        statusDialog.hide();
        if(result.success)
            startCheckServiceAfterCheck();
        else
            DialogUtils.showAlert(this, getString(R.string.Error),String.format(getResources().getString(R.string.ErrorGooglePlayPay),"0xe3."+"1"));

    };

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        AppLogger.log(TAG,"onPurchasesUpdated billingResult.getResponseCode() : "+String.valueOf(billingResult.getResponseCode()));

        // Code 0 with purchases: each one goes to handlePurchase together with the client, the
        // user and purchaseCallback.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                GooglePlayProducts.handlePurchase(this, billingClient,purchase,userData,purchaseCallback,testMode);
            }
        } else if (billingResult.getResponseCode() == 1) {
            // Code 1 is the user cancelling the flow; it is reported as error 0xe1.1.
            DialogUtils.showAlert(this, getString(R.string.Error),String.format(getResources().getString(R.string.ErrorGooglePlayPay),"0xe1."+"1"));
        } else if (billingResult.getResponseCode() == -3 || billingResult.getResponseCode() == -1) {
            // service timeout or disconnected
            DialogUtils.showAlertResources(this, R.string.Error, R.string.NotReadyGooglePlayPay);
            // In test mode the returned purchases are also acknowledged if needed and then
            // consumed, so the test product can be bought again.
            if(testMode) {
                if (list != null) {
                    for (Purchase purchase : list) {
                        if (!purchase.isAcknowledged()) {
                            GooglePlayProducts.acknowledge(billingClient, purchase);
                        }
                        GooglePlayProducts.consume(billingClient, purchase);
                    }
                }
            }

        } else if (billingResult.getResponseCode() == 7) {
            // item already owned: release it and retry the purchase
            if (list != null) {
                for (Purchase purchase : list) {
                    if (!purchase.isAcknowledged()) {
                        GooglePlayProducts.acknowledge(billingClient, purchase);
                    }
                    GooglePlayProducts.consume(billingClient, purchase);
                }
            }
            // Relaunches the billing flow with the same skuDetails right after the acknowledge and
            // consume requests are issued.
            buttonAddGP();
        } else {
            // Any other code is shown in the tag; for example, code 4 gives 0xe2.4.
            DialogUtils.showAlert(this, getString(R.string.Error),String.format(getResources().getString(R.string.ErrorGooglePlayPay),"0xe2."+ billingResult.getResponseCode()));
        }
    }
}
