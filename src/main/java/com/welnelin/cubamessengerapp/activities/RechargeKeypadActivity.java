/*
 * Lets the user type a number behind a fixed country-code prefix from resources, using the soft
 * keyboard. A text watcher restores the prefix whenever an edit breaks it. openRechargePhone sends
 * the number without the prefix to the web view for a phone recharge.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welnelin.cubamessengerapp.R;

import app.databinding.RechargeKeypadBinding;

import java.util.Objects;

public class RechargeKeypadActivity extends BaseActivity {
    private RechargeKeypadBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = RechargeKeypadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ((InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE))).showSoftInput(binding.phone, 0);
        // Keep the Cuba code prefix at the start of the field
        binding.phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String codePrefix = getString(R.string.CubaCodePrefix);
                // Any edit that breaks the prefix, such as deleting into it, resets the whole
                // field to just the prefix and drops the typed digits. The cursor moves to the
                // end. The setText call re-enters this watcher once and stops there, because the
                // text then starts with the prefix.
                if (!s.toString().startsWith(codePrefix)) {
                    binding.phone.setText(codePrefix);
                    Selection.setSelection(binding.phone.getText(), binding.phone.getText().length());
                }
            }
        });
    }

    public void openRechargePhone(View view) {
        Intent gotoWebViewIntent = new Intent(this, WebViewActivity.class);
        gotoWebViewIntent.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_PHONE);
        // replace removes every occurrence of the prefix string, leaving the digits typed after
        // it.
        gotoWebViewIntent.putExtra(WebViewActivity.phoneExtra, binding.phone.getText().toString().replace(getString(R.string.CubaCodePrefix), ""));
        startActivity(gotoWebViewIntent);
    }
}
