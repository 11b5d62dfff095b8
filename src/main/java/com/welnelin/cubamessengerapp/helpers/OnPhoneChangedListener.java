package com.welnelin.cubamessengerapp.helpers;

/**
 * <p/>
 * OnPhoneChangedListener
 * <p/>
 * Listener for phone number changes
 */

public interface OnPhoneChangedListener {
    void onPhoneChanged ( String s );
}
