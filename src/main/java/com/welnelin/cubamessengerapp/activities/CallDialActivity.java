package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.databinding.CallDialBinding;
import app.media.ChatMessageBinder;

public class CallDialActivity extends CallActivityBase {

    private static final String TAG = "CMAPP_" + CallDialActivity.class.getSimpleName();

    private CallDialBinding binding;

    @Override
    void onSessionReset() {
        super.setupToolbar(binding.headerBinding.toolbar);

        String countryCode = AppConfig.DEFAULT_COUNTRY_CODE;

        // Removes every occurrence of the country code. A 10-character remainder starting with 53
        // also loses those two digits, so "5351234567" becomes "51234567".
        String localPhone = phone.replace(countryCode, "");

        if (localPhone.startsWith("53") && localPhone.length() == 10) {
            localPhone = localPhone.substring(2);
        }

        // dialNumber and removeNumber treat the first 4 characters as a fixed prefix and read the
        // first local digit at index 4.
        binding.bodyBinding.phoneNumberInput.setText(countryCode + "-" + localPhone);
        binding.bodyBinding.phoneNumberInput.requestFocus();

        // Digits can be entered only through the on-screen keypad.
        binding.bodyBinding.phoneNumberInput.setShowSoftInputOnFocus(false);

        // The minutes left are shown from the start, not only after the next balance update.
        onRefresh();
    }

    /**
     * Muestra en el campo de entrada el numero seleccionado
     * @param view la vista que genera el evento
     */
    public void dialNumber(View view) {
        ImageButton button = (ImageButton) view;

        int selectionStart = binding.bodyBinding.phoneNumberInput.getSelectionStart();

        // Without a cursor position, insert at the end of the text
        if (selectionStart == 0) {
            binding.bodyBinding.phoneNumberInput.requestFocus();
            selectionStart = binding.bodyBinding.phoneNumberInput.getText().length();
        }

        // A cursor at 0 is treated as having no position, so digits can never be inserted before
        // the prefix.
        final int phoneStart = Math.max(selectionStart, 0);

        if (phoneStart >= 4) {
            String thirdNumber = "";
            phone = binding.bodyBinding.phoneNumberInput.getText().toString();

            // The first local digit is read only once the text has 8 characters. Shorter text
            // leaves it empty, which counts as neither 5 nor 6.
            if (phone.length() >= 8) {
                thirdNumber = phone.substring(4, 5);
            }

            // If the first actual digit number is 5 or 6 the maximum length is 12 characters.
            if ((thirdNumber.equals("5") || thirdNumber.equals("6")) && phone.length() >= 12) {
                return;
            } else {
                int phoneEnd = binding.bodyBinding.phoneNumberInput.getSelectionEnd();
                // Keeps the range ordered. Only the first character of the button tag replaces the
                // current selection.
                final int end = Math.max(phoneEnd, phoneStart);
                // Insert the selection to the start pos
                binding.bodyBinding.phoneNumberInput.getText().replace(Math.min(phoneStart, end), Math.max(phoneStart, end),
                        button.getTag().toString(), 0, 1);

                // phone holds the text from before the insert, so 11 here means 12 after it, and 9
                // means 10.
                if ((thirdNumber.equals("5") || thirdNumber.equals("6")) && phone.length() >= 11) {
                    enableCallButton();
                } else if (!(thirdNumber.equals("5") || thirdNumber.equals("6")) && phone.length() >= 9) {
                    enableCallButton();
                } else {
                    disableCallButton();
                }
            }
        }
        // Re-read even when a keypress was rejected, so phone always matches the field.
        phone = binding.bodyBinding.phoneNumberInput.getText().toString();
    }

    @Override
    void onRefresh() {
        // Whole minutes, so 150 s shows 2. A negative balance shows 0.
        int minutes = user.balanceCall / 60;

        if (minutes < 0) {
            minutes = 0;
        }
        binding.bodyBinding.balanceText.setText(
                String.format(getResources().getString(R.string.CallBalanceText), minutes)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CallDialBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        callButton = binding.bodyBinding.callImageButton;
        button = binding.bodyBinding.callRechargeButton;
        button.setOnClickListener(v -> openRechargeCalls());
        // Until dialNumber sees a complete number, or the client starts for a number given, there
        // is nothing to call: the button starts disabled, as its icon shows.
        disableCallButton();

        ChatMessageBinder.sizeKeypadButtons(this);

        onSessionReset();
    }

    /**
     * Elimina un numero de la entrada
     * @param view La vista
     */
    public void removeNumber(View view) {
        final int selection = Math.max(binding.bodyBinding.phoneNumberInput.getSelectionStart(), 0);
        // DEL removes the character before the cursor, so a cursor at 5 or more never touches the
        // first 4 characters.
        if (selection > 4) {
            binding.bodyBinding.phoneNumberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

            String currentTelephone = binding.bodyBinding.phoneNumberInput.getText().toString();

            String thirdNumber = "";

            phone = currentTelephone;

            if (phone.length() >= 8) {
                thirdNumber = phone.substring(4, 5);
            }

            // The number is complete at 12 characters if its first digit is 5 or 6, else at 10.
            boolean longForm = thirdNumber.equals("5") || thirdNumber.equals("6");
            if ((longForm && phone.length() >= 12) || (!longForm && phone.length() >= 10)) {
                enableCallButton();
            } else {
                disableCallButton();
            }
        }
    }
}
