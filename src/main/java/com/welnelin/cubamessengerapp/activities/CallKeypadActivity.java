package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welnelin.cubamessengerapp.R;

import app.databinding.CallKeypadBinding;
import app.media.PhoneUtils;
import app.model.Contact;

import java.util.Objects;

/**
 * Keypad for typing a number that always keeps the Cuba prefix, then calling it.
 */
public class CallKeypadActivity extends BaseActivity {

    private CallKeypadBinding binding;
    String phoneNumber;
    Contact pendingCall;

    public void dialCall(View view) {
        // The stripped number is used for lookup and as the phone. The typed, formatted text
        // becomes the display name.
        final String strippedPhone = PhoneUtils.stripFormatting(phoneNumber);

        final Contact existing = dbManager.contacts.findByPhone(strippedPhone);

        // An id above 0 marks a known contact. Otherwise a new, unsaved contact is built for this
        // call only.
        if (existing.id > 0) {
            pendingCall = existing;
        } else {
            pendingCall = new Contact();
            pendingCall.name = phoneNumber;
            pendingCall.phone = strippedPhone;
            pendingCall.selected = true;
        }

        callContact(pendingCall, strippedPhone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CallKeypadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        phoneNumber = "";

        // Show the keyboard for the phone field
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Throws if the input method service is unavailable.
        Objects.requireNonNull(imm).showSoftInput(binding.phone, 0);

        // Keep the country prefix and enable the call button once the number is complete
        TextWatcher mFormWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Do Validation
                String cubaCountryCode = getString(R.string.CubaCodePrefix);

                // Mantener el prefijo del pais al inicio del numero
                if (!s.toString().startsWith(cubaCountryCode)) {
                    // setText fires afterTextChanged again, and that second pass sees the prefix.
                    // The cursor is moved to the end so digits follow it.
                    binding.phone.setText(cubaCountryCode);
                    Selection.setSelection(binding.phone.getText(), binding.phone.getText().length());
                    return;
                }

                // Calling is enabled at 12 or more characters, prefix included.
                if (s.toString().length() >= 12) {
                    binding.imageCall.setImageResource(R.mipmap.call_do);
                    binding.imageCall.setClickable(true);
                } else {
                    binding.imageCall.setImageResource(R.mipmap.call_do_disabled);
                    binding.imageCall.setClickable(false);
                }
                // Read from the field rather than s, because setText may have replaced the text.
                phoneNumber = binding.phone.getText().toString();
            }
        };
        // Attach the form validation watcher
        binding.phone.addTextChangedListener(mFormWatcher);
        // The field starts with the prefix alone, which the watcher never sees: check it once here,
        // so the call button starts out disabled.
        mFormWatcher.afterTextChanged(binding.phone.getText());
    }
}
