/*
 * Provides an on-screen keypad for typing a phone number to recharge. The field starts as the
 * default country code plus "-", the system keyboard is suppressed, and digits come from keypad
 * buttons through dialNumber and removeNumber. Both keep the prefix and enable the recharge button
 * only when the first digit after the prefix is 5 or 6 and the field holds 12 characters.
 * doRecharge opens the web view with separators stripped, and a RESULT_OK from it closes this
 * screen through finishWithOk.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.media.AppLogger;
import app.media.ChatMessageBinder;

public class RechargeDialActivity extends BaseActivity {

    // Debug vars.
    private static final String logTag = "CMAPP_" + RechargeDialActivity.class.getSimpleName();

    // UI View objects.
    EditText   phoneField;
    ImageButton rechargeButton;

    /////////////////////////////////////////////////
    // Initialize UI views
    /////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate and set the layout for the activity
        setContentView(R.layout.activity_recharge_dial);

        ChatMessageBinder.sizeKeypadButtons(this);

        onSessionReset();
    }

    /**
     * Resets the dial field and disables the recharge button
     */
    @Override
    void onSessionReset() {
        super.onSessionReset();
        phoneField = findViewById(R.id.textPhoneNumber);
        // The index checks in dialNumber and removeNumber assume this prefix is four characters
        // long.
        phoneField.setText(AppConfig.DEFAULT_COUNTRY_CODE+"-");
        phoneField.requestFocus();
        // Input comes only from the keypad buttons, so the soft keyboard is kept hidden on focus.
        phoneField.setShowSoftInputOnFocus(false);

        rechargeButton = findViewById(R.id.imageCall);
        rechargeButton.setClickable(false);
    }

    /////////////////////////////////////////////////
    // Dial event handler
    /////////////////////////////////////////////////
    public void dialNumber(View view) {
        ImageButton dialButton = (ImageButton)view;
        String prefix = ""; int imageId = 0;
        // A cursor at 0 is treated as no cursor and moved to the end of the text, so digits never
        // go inside the prefix.
        int selectionStart = phoneField.getSelectionStart();
        if ( selectionStart == 0 ) {
            phoneField.requestFocus();
            selectionStart = phoneField.getText().length();
        }
        selectionStart = Math.max( selectionStart, 0 );
        // Edits happen only after the four-character prefix.
        if ( selectionStart >= 4 ) {
            String fieldText = phoneField.getText().toString();
            if ( fieldText.length() >= 8 ) {
                // The first character after the prefix is taken once the field has at least 8
                // characters.
                prefix = fieldText.substring(4, 5);
            }
            // The length is checked before insertion, so inserting at a caret lets the field grow
            // to at most 12 characters.
            if ( fieldText.length() < 12 ) {
                // Get selection limits
                int selectionEnd = Math.max(phoneField.getSelectionEnd(), selectionStart);
                selectionStart = Math.min(selectionStart, selectionEnd);
                selectionEnd = Math.max(selectionStart, selectionEnd);

                // Replace selection
                phoneField.getText().replace(selectionStart, selectionEnd, dialButton.getTag().toString(), 0, 1);

                // fieldText is the text before insertion, so a length of at least 11 means the
                // field now holds at least 12. For example, "+53-5123456" plus one digit makes 12
                // and enables the button.
                if ((prefix.equals("5") || prefix.equals("6")) && fieldText.length() >= 11) {
                    imageId = R.mipmap.recharge_do;
                } else {
                    imageId = R.mipmap.recharge_do_disabled;
                }
                rechargeButton.setImageResource(imageId);
                rechargeButton.setClickable(imageId == R.mipmap.recharge_do);
            }
        }
    }

    public void removeNumber(View view) {
        int selectionStart = phoneField.getSelectionStart();
        selectionStart = Math.max( selectionStart, 0 );
        // A position greater than 4 keeps the delete from reaching into the prefix.
        if ( selectionStart > 4 ) {
            phoneField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

            String prefix = ""; int imageId = 0;
            String fieldText = phoneField.getText().toString();
            if ( fieldText.length() >= 8 ) {
                prefix = fieldText.substring(4, 5);
            }
            // Checks the text after deletion, so the button stays enabled only while 12 characters
            // remain, matching dialNumber.
            if ((prefix.equals("5") || prefix.equals("6")) && fieldText.length() >= 12) {
                imageId = R.mipmap.recharge_do;
            } else {
                imageId = R.mipmap.recharge_do_disabled;
            }
            rechargeButton.setImageResource(imageId);
            rechargeButton.setClickable(imageId == R.mipmap.recharge_do);
        }
    }

    public void doRecharge(View view) {
        // Go to webview to recharge contact
        Intent gotoWebViewIntent = new Intent(this, WebViewActivity.class);
        gotoWebViewIntent.putExtra("type", WebViewActivity.WebViewType.RECHARGE_PHONE);
        gotoWebViewIntent.putExtra("user",user);
        // Spaces, dashes and parentheses are removed, so the web view gets the code and digits
        // only.
        gotoWebViewIntent.putExtra("phone", phoneField.getText().toString().replaceAll("[\\s\\-()]", ""));
        gotoWebViewIntent.putExtra("nauta", false);
        // 1001 is matched in onActivityResult to recognise this web view's result.
        startActivityForResult(gotoWebViewIntent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log(logTag, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        if ( requestCode == 1001 && resultCode == RESULT_OK) {
            finishWithOk();
        }
    }
}
