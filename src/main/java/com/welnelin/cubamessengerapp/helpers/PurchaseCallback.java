package com.welnelin.cubamessengerapp.helpers;

import app.media.ApiResponse;

/**
 * <p/>
 * PurchaseCallback
 * <p/>
 * Told how the server took a Google Play purchase (GooglePlayProducts.handlePurchase): success
 * when the purchase was credited to the user's balance
 */

public interface PurchaseCallback {

    void onPurchaseResult(ApiResponse result);
}
