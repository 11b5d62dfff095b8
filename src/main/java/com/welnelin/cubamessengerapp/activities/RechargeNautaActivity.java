/*
 * Collects a Nauta account email and opens a web view in recharge mode for it. onCreate inflates
 * the binding and shows the soft keyboard. It then calls onSessionReset, which keeps the button
 * disabled while the email field is empty. doRechargeNauta wraps the part of the text before '@'
 * in a Contact and starts WebViewActivity with request code 1001. If that screen returns
 * RESULT_OK, this activity finishes with OK as well.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.databinding.RechargeNautaBinding;
import app.model.Contact;
import app.media.AppLogger;

import java.util.Objects;

public class RechargeNautaActivity extends BaseActivity {

    private static final String TAG = "CMAPP_" + RechargeNautaActivity.class.getSimpleName();
    private RechargeNautaBinding binding;

    @Override
    void onSessionReset() {
        super.onSessionReset();
        // The field starts empty, so the button starts disabled; from then on the watcher below is
        // what enables it.
        binding.button.setEnabled(false);
        binding.button.setClickable(false);

        binding.email.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button, including text that is only spaces or has
                // no '@'.
                if (s.toString().isEmpty()) {
                    binding.button.setEnabled(false);
                    binding.button.setClickable(false);
                } else {
                    binding.button.setEnabled(true);
                    binding.button.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }


    public void doRechargeNauta(View view) {
        // Only the account name before the '@' is sent
        String email = binding.email.getText().toString().replaceAll("@.*", "");
        Contact contact = new Contact();
        contact.email = email;
        Intent in = new Intent(RechargeNautaActivity.this, WebViewActivity.class);
        in.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CONTACT_NAUTA);
        in.putExtra(WebViewActivity.contactExtra, contact);
        // The same code, 1001, is what onActivityResult checks to pass the result on.
        startActivityForResult(in, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

        switch (requestCode) {
            case 1001: {
                switch (resultCode) {
                    // Any other result code, such as a cancel, leaves this screen open so the user
                    // can try again.
                    case RESULT_OK:
                        finishWithOk();
                        break;
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = RechargeNautaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // requireNonNull throws here if the input method service is unavailable, instead of
        // failing later on a null call.
        Objects.requireNonNull(imm).showSoftInput(binding.email, 0);
        // Must run after setContentView, because onSessionReset reads binding.
        onSessionReset();
    }

}
