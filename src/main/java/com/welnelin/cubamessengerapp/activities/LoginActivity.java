/*
 * Runs the phone-number login screen. onCreate first decides whether the saved session lets the
 * user skip straight to HomeActivity. Otherwise it shows the form, prefills the number from intent
 * extras or stored data, and starts a background CountryLoader that picks the spinner entry. A
 * TextWatcher reformats digits as they are typed. doLogin posts the number and device data to the
 * send-SMS endpoint, and loginCallback opens LoginVerifyActivity. The fields phoneNumber and
 * countryCode are written by onCreate, read by CountryLoader, cleared by the country listener and
 * overwritten by the text watcher.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnelin.cubamessengerapp.CMFirebaseMessagingService;
import com.welnelin.cubamessengerapp.R;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import config.AppConfig;
import app.contacts.ConfigDao;
import app.databinding.LoginBinding;
import app.model.PhoneParts;
import network.ApiRequestTask;
import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.CommonUtils;
import app.media.ContactNavigator;
import app.media.CountryAdapter;
import app.media.CountryItem;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.LoadingDialog;
import app.media.PhoneUtils;
import app.media.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class LoginActivity extends AppCompatActivity {

    // Debug vars
    private static final String logTag = "CMAPP_" + LoginActivity.class.getSimpleName();

    // UI vars
    private LoadingDialog loadingDialog;

    // Local preferences vars
    private SessionManager userSession;
    private LoginBinding binding;

    // Country selector vars
    protected CountryAdapter countryAdapter;
    /**
     * Maps a calling code to the ArrayList of CountryItem entries that share it, since several
     * countries can share one code. CountryLoader builds a new map off the main thread and swaps
     * the whole map in during onPostExecute.
     */
    protected SparseArray countriesByCode = new SparseArray(); // Code -> ArrayList<Country>
    protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Holds the full "+<code><national>" form when onCreate prefills it. After the user types, the
     * text watcher stores the formatted field text without the code instead. The country listener
     * compares its start with the selected item's dial code.
     */
    protected String phoneNumber = "";

    /**
     * Set to -1 when the code is unknown. CountryLoader uses this value as a fallback when
     * phoneNumber does not parse as a valid number.
     */
    protected int countryCode = -1;

    /**
     * The first onItemSelected comes from the adapter or from setSelection in CountryLoader, not
     * from the user. That first call must not pull focus or show the keyboard.
     */
    private boolean ignoreFirstSelection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = new SessionManager(getApplicationContext());

        // Logout
        if ( getIntent().hasExtra("logout") ) {
            userSession.logout();
        }

        // Check if do autologin
        boolean doLogin = false;
        String paramPhone = "";
        if ( userSession.isLoggedIn() ) {
            // A session with an empty auth token still counts as logged in when the stored phone
            // is non-empty and the stored verify code equals CommonUtils.makeCode(storedPhone).
            // paramPhone is kept even when doLogin ends up false, so it can prefill the form
            // below.
            if ( userSession.getAuthToken().isEmpty() ) {
                // If logged in but not authenticated, check if is authenticated stored in preferences
                ConfigDao cdao = new ConfigDao(getApplicationContext(),userSession.getUserId());
                paramPhone = cdao.getString(AppConfig.PREF_PHONE_DATA_NUMBER);
                String paramCode = cdao.getString(AppConfig.PREF_PHONE_VERIFY_CODE);
                String verifyCode = CommonUtils.makeCode(paramPhone);
                // If found and is confirmed -> OK do login
                doLogin = ( paramPhone != null && !paramPhone.isEmpty() && paramCode != null && !paramCode.isEmpty() && paramCode.equals(verifyCode) );
            } else {
                // If logged in and authenticated OK do login
                doLogin = true;
            }
        }

        // If do login go to home activity
        if ( doLogin ) {
            Intent gotoHomeIntent = new Intent(this, HomeActivity.class);
            startActivity(gotoHomeIntent);
            finish();
            return;
        }

        // If not correctly authenticated show landing page
        binding = LoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loadingDialog = new LoadingDialog(this);

        // These are the extras LoginVerifyActivity.returnToLogin sends: the code without '+' and
        // the national digits. For example, code "53" and number "51234567" give phoneNumber
        // "+5351234567" and countryCode 53. The field then shows the international format with
        // "+53" removed.
        if ( getIntent().hasExtra(AppConfig.KEY_PHONE_NUMBER) ) {
            Bundle extras = getIntent().getExtras();
            if ( extras != null ) {
                String code = extras.getString(AppConfig.KEY_COUNTRY_CODE);
                String number = extras.getString(AppConfig.KEY_PHONE_NUMBER);
                if ( code != null && number != null ) {
                    phoneNumber = '+' + code + number;
                    countryCode = Integer.parseInt(code);
                    binding.phoneNumber.setText(PhoneUtils.formatInternational(phoneNumber).replace('+' + code, "").trim());
                    binding.countryCode.setText(String.format("+%s", code));
                }
            }
        }

        // The "phone" extra replaces the stored phone, and the block below runs after the extras
        // block. When both are present, this value overwrites phoneNumber, countryCode and both
        // fields.
        if ( getIntent().hasExtra("phone") ) {
            paramPhone = getIntent().getStringExtra("phone");
        }

        // If phone number is set
        if ( paramPhone != null && ! paramPhone.isEmpty() ) {
            // Set phone number
            AppLogger.log(logTag,"Login with "+paramPhone);
            PhoneParts phone = new PhoneParts(paramPhone);
            phoneNumber = '+' + phone.countryCode + phone.nationalNumber;
            try {
                // A country-code part that is not numeric falls back to 1.
                countryCode = Integer.parseInt(phone.countryCode);
            } catch ( NumberFormatException e ) {
                countryCode = 1;
            }
            binding.phoneNumber.setText(PhoneUtils.formatInternational(phoneNumber).replace('+' + phone.countryCode, "").trim());
            binding.countryCode.setText(String.format("+%s",phone.countryCode));
        }

        // This must run after the prefill above, because CountryLoader reads phoneNumber and
        // countryCode to choose the initial spinner entry.
        initCountryPicker(getApplicationContext());

        // If not has token refresh from firebase
        if ( userSession.getToken().isEmpty() ) {
            CMFirebaseMessagingService.fetchAndSaveToken(getApplicationContext());
        }
        // If not has ID generate from android id
        if ( userSession.getAndroidId().isEmpty() ) {
            initDeviceId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores ANDROID_ID. If that is empty, it stores "E:" plus a random number from 100000 to
     * 999999, since nextInt(900000) gives 0 to 899999.
     */
    private void initDeviceId() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if ( deviceId.isEmpty() ) {
            Random r = new Random();
            deviceId = "E:" + (r.nextInt(900000) + 100000);
        }
        userSession.setAndroidId(deviceId);
    }

    private String getPhoneDigits() {
        // Turns the country-code label into bare digits, for example "+53" into "53".
        return binding.countryCode.getText().toString().replace("+","").trim();
    }
    private String getPhoneNumber() {
        return PhoneUtils.stripFormatting(binding.phoneNumber.getText().toString());
    }

    private void focusPhoneField() {
        // Give the phone field focus and show soft keyboard
        binding.phoneNumber.requestFocus();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(binding.phoneNumber, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Takes a View so it can serve as a click handler. The request runs asynchronously, and the
     * loading dialog stays up until loginCallback dismisses it. A blank number or no network only
     * shows an alert.
     */
    public void doLogin(View view) {
        if ( ApiClient.isNetworkAvailable(getApplicationContext()) ) {
            // Validate fields
            String stripNumber = getPhoneNumber();
            if (stripNumber.length() <= 0) {
                // Validate number
                DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.LoginBlankUser));
            } else {
                // Show LoadingDialog
                loadingDialog.showWithMessage(getResources().getString(R.string.LoginStarting));

                // Hide keyboard
                DeviceUtils.hideKeyboard(this);

                // Send SMS delivery authentication code
                HashMap<String, String> params = new HashMap<>();
                // Country code and number are sent separately; the device fields let the server
                // tie the SMS request to this install and its push token.
                params.put(AppConfig.KEY_COUNTRY_CODE, getPhoneDigits());
                params.put(AppConfig.KEY_PHONE_NUMBER, stripNumber);
                params.put(AppConfig.KEY_DEVICE_ID, userSession.getAndroidId());
                params.put(AppConfig.KEY_DEVICE_MODEL, DeviceUtils.getDeviceName());
                params.put(AppConfig.KEY_DEVICE_OS, "Android");
                params.put(AppConfig.KEY_DEVICE_OS_VERSION, Build.VERSION.RELEASE);
                params.put(AppConfig.KEY_DEVICE_PUSH_TOKEN, userSession.getToken());
                params.put(AppConfig.KEY_DEVICE_APP_VERSION, "11.13");

                ApiRequestTask loginRequestTask = new ApiRequestTask(AppConfig.LOGIN_SEND_SMS_PATH, params, loginCallback);
                loginRequestTask.start();
            }
        } else {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.NotConected));
        }
    }

    /**
     * Dismisses the dialog before either branch. The extras are read from the fields when the
     * response arrives, not when the request was sent, so edits made while waiting are what
     * LoginVerifyActivity receives.
     */
    JsonCallback loginCallback = (ApiResponse response) -> {
        // Hide loading dialog
        loadingDialog.dismissSafely();

        // Check callback response
        if ( response.success ) {
            // Go to verification activity
            Intent gotoVerifyIntent = new Intent(LoginActivity.this, LoginVerifyActivity.class);
            gotoVerifyIntent.putExtra(AppConfig.KEY_COUNTRY_CODE, getPhoneDigits());
            gotoVerifyIntent.putExtra(AppConfig.KEY_PHONE_NUMBER, getPhoneNumber());
            startActivity(gotoVerifyIntent);
            // finish removes this screen from the back stack. LoginVerifyActivity returns here by
            // starting a new LoginActivity with the number as extras.
            finish();
        } else {
            response.showError(LoginActivity.this, R.string.UnknowError);
        }
    };

    public void sendContactMail(View view) {
        ContactNavigator.sendEmail(this,"Ayuda iniciar sesión Android");
    }

    public void sendLogs(View view) {
        AppLogger.showLogDialog(this);
    }

    public void showPrivacy(View view) {
        Intent gotoWebViewIntent = new Intent(this, WebViewActivity.class);
        gotoWebViewIntent.putExtra("type", WebViewActivity.WebViewType.URL);
        gotoWebViewIntent.putExtra("title",getResources().getString(R.string.PrivacyPolicy));
        gotoWebViewIntent.putExtra("url",AppConfig.PRIVACY_POLICY_URL);
        startActivity(gotoWebViewIntent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Country selector
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    protected AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> av, View itemView, int index, long identifier) {
            // Every selection after the first moves focus to the phone field and shows the
            // keyboard.
            if ( !ignoreFirstSelection ) {
                focusPhoneField();
            } else {
                ignoreFirstSelection = false;
            }
            CountryItem country = (CountryItem) binding.spinnerCountryCode.getItemAtPosition(index);
            // When the current number already starts with the item's dial code, the code label and
            // number are left as they are. This keeps a prefilled number from being cleared by the
            // loader's setSelection.
            if ( phoneNumber != null && phoneNumber.startsWith(country.getDialCode()) ) {
                return;
            }
            // Any other selection writes the item's calling code into the label and forgets the
            // prefilled number and code.
            binding.countryCode.setText(String.format(new Locale("es", "ES"), "+%d", country.getCallingCode()));
            phoneNumber = "";
            countryCode = -1;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    protected void initCountryPicker(final Context context) {
        binding.spinnerCountryCode.setOnItemSelectedListener(countrySelectedListener);
        binding.phoneNumber.addTextChangedListener(phoneTextWatcher);
        // Rejects the whole insertion when it lands after position 0 and contains any non-digit.
        // Returning "" drops the insertion, and returning null keeps the source unchanged.
        // TextView.setText filters with a destination start of 0, so the watcher's formatted text
        // with spaces or dashes still passes.
        InputFilter nonDigitsInputFilter = (source, start, end, dest, dstart, dend) -> {
            for ( int i = start; i < end; i++ ) {
                char c = source.charAt(i);
                if ( dstart > 0 && !Character.isDigit(c) ) {
                    return "";
                }
            }
            return null;
        };

        binding.phoneNumber.setFilters(new InputFilter[] { nonDigitsInputFilter } );

        // The adapter starts empty and is filled by CountryLoader.replaceAll.
        countryAdapter = new CountryAdapter(getApplicationContext(), true);
        binding.spinnerCountryCode.setAdapter(countryAdapter);

        CountryLoader countryLoader = new CountryLoader(context);
        // THREAD_POOL_EXECUTOR runs the loader in parallel rather than queued behind other
        // AsyncTasks.
        countryLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected class CountryLoader extends AsyncTask<Void, Void, ArrayList<CountryItem>> {

        private final Context context;
        /**
         * -1 means no entry to select, and onPostExecute then leaves the spinner at its default.
         */
        private int selectedIndex = -1;
        private SparseArray loadedByCode = new SparseArray();

        CountryLoader(Context context) { this.context = context; }

        @Override
        protected ArrayList<CountryItem> doInBackground(Void... params) {
            // The device region picks the default entry, and "US" is used when none is found.
            String locale = PhoneUtils.getCountryCode(context);
            if ( locale == null ) {
                locale = "US";
            }

            ArrayList<CountryItem> loadedCountries = new ArrayList<>(229);
            BufferedReader br = null;

            try {
                // Each line of countries.dat becomes one CountryItem, decoded as ISO-8859-1. Its
                // line index is also its adapter position, which is why setSelection can use
                // getIndex directly.
                InputStream inputStream = context.getApplicationContext().getAssets().open("countries.dat");
                br = new BufferedReader(new InputStreamReader(inputStream,"8859_1"));

                String line; int index = 0;
                while ((line = br.readLine()) != null) {
                    CountryItem country = new CountryItem(context, line, index);
                    loadedCountries.add(country);

                    ArrayList<CountryItem> list = (ArrayList<CountryItem>) loadedByCode.get(country.getCallingCode());
                    if ( list == null ) {
                        list = new ArrayList<>();
                        loadedByCode.put(country.getCallingCode(), list);
                    }

                    // The device locale's country is picked whichever line it is on for its
                    // calling code.
                    if ( country.getIsoCode().equals(locale) ) {
                        selectedIndex = country.getIndex();
                    }

                    list.add(country);
                    index += 1;
                }

            } catch ( IOException e ) {
                AppLogger.logException(logTag, e);
            } finally {
                if ( br != null ) {
                    try {
                        br.close();
                    } catch ( IOException e ) {
                        AppLogger.logException(logTag, e);
                    }
                }
            }

            // A prefilled number overrides the locale choice. Parsing with an empty region only
            // works for text that starts with '+'. A valid number takes its own country code; an
            // invalid one falls back to countryCode. In both cases the first entry with priority 0
            // for that code is chosen, and if none exists the locale choice stays.
            if ( !phoneNumber.isEmpty() ) {
                try {
                    Phonenumber.PhoneNumber phoneNumber2 = phoneUtil.parse(phoneNumber, "");
                    if ( phoneUtil.isValidNumber(phoneNumber2) ) {
                        int code = phoneNumber2.getCountryCode();
                        ArrayList<CountryItem> list = (ArrayList<CountryItem>) loadedByCode.get(code);
                        if ( list != null ) {
                            int listSize = list.size();
                            for ( int i = 0; i < listSize; i++ ) {
                                CountryItem country = list.get(i);
                                if ( country.getPriority() == 0 ) {
                                    selectedIndex = country.getIndex();
                                    break;
                                }
                            }
                        }
                    } else if ( countryCode != -1 ) {
                        ArrayList<CountryItem> list = (ArrayList<CountryItem>) loadedByCode.get(countryCode);
                        if ( list != null ) {
                            int listSize = list.size();
                            for ( int i = 0; i < listSize; i++ ) {
                                CountryItem country = list.get(i);
                                if ( country.getPriority() == 0 ) {
                                    selectedIndex = country.getIndex();
                                    break;
                                }
                            }
                        }
                    }
                } catch ( Exception e ) {
                    AppLogger.logException(logTag, e);
                }
            }

            return loadedCountries;
        }

        @Override
        protected void onPostExecute(ArrayList<CountryItem> result) {
            // Runs on the main thread, so the shared map and the adapter change only there.
            countriesByCode = loadedByCode;
            countryAdapter.replaceAll(result);
            if ( selectedIndex != -1 ) {
                // This fires countrySelectedListener, whose first call is skipped by
                // ignoreFirstSelection.
                binding.spinnerCountryCode.setSelection(selectedIndex);
            }
        }
    }

    /**
     * The region is fixed to US. The watcher always feeds text that begins with "+<code>", so the
     * formatter takes the country from that prefix.
     */
    private final AsYouTypeFormatter phoneFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("US");
    TextWatcher phoneTextWatcher = new TextWatcher() {

        // The remembering variant records where this digit lands in the output, which
        // getRememberedPosition reports afterwards.
        private String formatDigit(char digit, boolean addSuffix) {
            if ( addSuffix ) {
                return phoneFormatter.inputDigitAndRememberPosition(digit);
            }
            return phoneFormatter.inputDigit(digit);
        }

        // Feeds every non-separator character to the formatter one step late, so it knows whether
        // the cursor was passed before feeding. The digit remembered is the last one at or before
        // the cursor. For example, with "+5351" and the cursor at 5, index 4 sets addSuffix and
        // '1' is fed last with remembering. Returns the output after the final digit, or "" when
        // there are no digits.
        private String formatText(CharSequence s, int cursorPosition) {
            --cursorPosition;
            boolean addSuffix = false;
            String lastValue = "";
            phoneFormatter.clear();
            char lastChar = '\0';
            int length = s.length();
            for (int i = 0; i < length; i++) {
                char c = s.charAt(i);
                if (PhoneNumberUtils.isNonSeparator(c)) {
                    if (lastChar != '\0') {
                        lastValue = formatDigit(lastChar, addSuffix);
                        addSuffix = false;
                    }
                    lastChar = c;
                }
                if (i == cursorPosition) {
                    addSuffix = true;
                }
            }
            if (lastChar != '\0') {
                lastValue = formatDigit(lastChar, addSuffix);
            }
            return lastValue;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the echo of this watcher's own setText, because phoneNumber is set to the new
            // field text just before it.
            if (!s.toString().equals(phoneNumber)) {
                // Detaching first stops setText below from calling this method again recursively.
                binding.phoneNumber.removeTextChangedListener(this);

                String code = binding.countryCode.getText().toString();

                // Prefixing the code label, for example "+53", makes the formatter apply that
                // country's grouping.
                String enteredText = code + s.toString();

                // Shifts the cursor from a field index to an index in the combined
                // code-plus-number string.
                int cursorPosition = Selection.getSelectionEnd(s) + code.length();

                String currentText = formatText(enteredText, cursorPosition);

                cursorPosition = phoneFormatter.getRememberedPosition();

                // The formatter puts a space after the country code. Removing it below moves the
                // cursor one place left.
                if ( currentText.startsWith("+1 ") || currentText.startsWith(code + " ") ) {
                    cursorPosition -= 1;
                }

                currentText = currentText.replace("+1 ", "+1");
                // Removes the code and the surrounding whitespace, leaving only the national part
                // in the field.
                currentText = currentText.replace(code, "").trim();

                // A leading dash left over from the formatter's join to the code is dropped, and
                // the cursor moves back with it.
                if ( currentText.length() > 0 && currentText.charAt(0) == '-' ) {
                    currentText = currentText.substring(1);
                    cursorPosition -= 1;
                }

                phoneNumber = currentText;
                binding.phoneNumber.setText(currentText);
                try {
                    // Translates the cursor back into field coordinates, clamped at 0. A position
                    // past the end of the text falls back to 0.
                    binding.phoneNumber.setSelection(Math.max(0, cursorPosition - code.length()));
                } catch ( IndexOutOfBoundsException e ) {
                    binding.phoneNumber.setSelection(0);
                }

                binding.phoneNumber.addTextChangedListener(this);
            }
        }
    };
}
