package com.welnelin.cubamessengerapp.helpers;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.welnelin.cubamessengerapp.utils.RequestParams;

import java.util.HashMap;

import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.ContactNavigator;
import app.model.CardProfile;
import config.AppConfig;
import network.ApiRequestTask;

/**
 * <p/>
 * GooglePlayProducts
 * <p/>
 * The message credits sold through Google Play. The arrays run in parallel: entry i of each is
 * the same product (its id in the store, the messages it gives, the credit, the store's taxes and
 * the total paid, in USD).
 */

public class GooglePlayProducts {

    private static final String TAG = "CMAPP_" + GooglePlayProducts.class.getSimpleName();

    public static String[] skus = {"creditos_10", "creditos_20", "creditos_30"};
    public static int[] messages = {100, 200, 300};
    public static String[] creditPrices = {"10.00", "20.00", "30.00"};
    public static String[] taxes = {"3.00", "6.00", "9.00"};
    public static String[] totalPrices = {"13.00", "26.00", "39.00"};

    /**
     * Hands a purchase to the server (fn pago_IAP_GP with the user's credentials, the purchase as
     * Google Play signed it and its signature), which checks it and credits the user's balance.
     * A credited purchase is consumed, so the product can be bought again; in test mode the test
     * product is consumed whatever the server answers.
     */
    public static void handlePurchase(Activity activity, BillingClient billingClient, Purchase purchase,
                                      CardProfile user, PurchaseCallback callback, boolean testMode) {
        HashMap<String, String> params = ContactNavigator.buildContactParams(AppConfig.IAP_GP_PAYMENT_KEY, user);
        params.put("compra", purchase.getOriginalJson());
        params.put("firma", purchase.getSignature());
        // The task itself takes the reply (it holds its callback weakly, and nothing else would
        // hold one made here)
        new ApiRequestTask(RequestParams.apiUrl, params, null) {
            @Override
            protected void deliverResult(String reply) {
                ApiResponse result = new ApiResponse(reply);
                AppLogger.log(TAG, "Purchase credited: " + result.success);
                if (result.success || testMode) {
                    consume(billingClient, purchase);
                }
                if (!activity.isFinishing()) {
                    callback.onPurchaseResult(result);
                }
            }
        }.start();
    }

    public static void acknowledge(BillingClient billingClient, Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, billingResult ->
                AppLogger.log(TAG, "acknowledge: " + billingResult.getResponseCode()));
    }

    public static void consume(BillingClient billingClient, Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, (billingResult, token) ->
                AppLogger.log(TAG, "consume: " + billingResult.getResponseCode()));
    }
}
