/*
 * Lets the user enter a new phone number as a country code plus a national number, formats it
 * while it is typed, and asks the server to send an SMS to it before moving on to
 * ChangePhoneVerifyActivity. onCreate can prefill the fields from intent extras. setupPhoneInput
 * then attaches the watcher, the input filter and the country spinner and starts CountryLoadTask,
 * which reads a country asset file and picks the spinner item to select. lastPhone and
 * lastCountryCode are shared by the prefill, the spinner listener, the loader and the text
 * watcher: the watcher records each formatted number there, and the spinner listener clears both
 * when the chosen country's dial code doesn't prefix lastPhone.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.welnelin.cubamessengerapp.R;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import config.AppConfig;
import app.databinding.AbstractActivityChangePhoneBinding;
import app.model.PhoneParts;
import network.ApiRequestTask;
import app.media.ApiClient;
import app.media.AppLogger;
import app.media.CountryAdapter;
import app.media.CountryItem;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.PhoneUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ChangePhoneActivity extends BaseActivity {

    private static final String TAG = "CMAPP_" + ChangePhoneActivity.class.getSimpleName();

    private AbstractActivityChangePhoneBinding binding;
    protected CountryAdapter countryAdapter;
    /**
     * Maps each calling code to the countries that share it; the whole map is replaced by the
     * loader's map once loading ends.
     */
    protected SparseArray<ArrayList<CountryItem>> countriesByCode = new SparseArray<>();
    protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Last number prefilled or formatted: the "+<code><number>" form from onCreate before any
     * typing, then the national part written by the watcher. An empty string means no number is
     * known.
     */
    protected String lastPhone = "";
    /**
     * Calling code from the prefill, or -1 when there is none; the loader falls back to it when
     * lastPhone doesn't parse as a valid number.
     */
    protected int lastCountryCode = -1;

    JsonCallback changeCallback = (res) -> {

        appHelper.dismissSafely();

        if(res.success) {

            // The verify screen gets the code and digits re-read from the fields, in the same form
            // that was sent.
            Intent next = new Intent(ChangePhoneActivity.this, ChangePhoneVerifyActivity.class);
            next.putExtra(AppConfig.KEY_COUNTRY_CODE, getPhoneCode());
            next.putExtra(AppConfig.KEY_PHONE_NUMBER, getFullPhone());
            startActivity(next);
            finish();
        }
        else res.showError(ChangePhoneActivity.this, R.string.UnknowError);
    };

    private String getPhoneCode() {

        // Drops the '+' shown in the field, so "+53" becomes "53".
        return binding.countryCode.getText().toString().replace("+","").trim();
    }

    private String getFullPhone() {

        // Only the national number field is used, with its formatting removed; the country code is
        // sent separately.
        return PhoneUtils.stripFormatting(binding.phoneNumber.getText().toString());
    }

    public void doChangePhone(View v) {

        if(ApiClient.isNetworkAvailable(getApplicationContext())) {

            String fullPhone = getFullPhone();
            // An empty number is refused here, so no progress dialog and no request are started.
            if (fullPhone.length() > 0) {

                DeviceUtils.hideKeyboard(ChangePhoneActivity.this);
                appHelper.showWithMessage(getResources().getString(R.string.Updating));

                HashMap<String,String> params = new HashMap<>();
                params.put(AppConfig.KEY_COUNTRY_CODE, getPhoneCode());
                params.put(AppConfig.KEY_PHONE_NUMBER, fullPhone);
                // Device data
                params.put(AppConfig.KEY_DEVICE_OS, "Android");
                params.put(AppConfig.KEY_DEVICE_APP_VERSION, "11.13");

                // The SMS request goes to the login path; the phone update itself is sent later by
                // ChangePhoneVerifyActivity with the SMS code.
                ApiRequestTask changeRequest = new ApiRequestTask(AppConfig.LOGIN_SEND_SMS_PATH, params, changeCallback);
                changeRequest.runAsync();
            }
            else {
                DialogUtils.showAlert(ChangePhoneActivity.this,
                        getResources().getString(R.string.Error),
                        getResources().getString(R.string.BlankNewPhone));
            }
        }
        else DialogUtils.showAlert(ChangePhoneActivity.this,
                getResources().getString(R.string.Error),
                getResources().getString(R.string.NotConected));
    }

    /**
     * Track changes to the country spinner.
     */
    protected AdapterView.OnItemSelectedListener countrySelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            final CountryItem item = (CountryItem) binding.countryCodeSpinner.getItemAtPosition(position);
            // Ensure the international prefix is always reset when it's not already present.
            if (lastPhone == null || !lastPhone.startsWith(item.getDialCode())) {
                // Formats the calling code as "+" followed by its decimal digits under a Spanish
                // locale, so 53 gives "+53".
                binding.countryCode.setText(String.format(new Locale("es", "ES"), "+%d", item.getCallingCode()));
                // Reset known phone number.
                lastPhone = "";
                // With both cleared, a later CountryLoadTask keeps only the device-country
                // default.
                lastCountryCode = -1;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Intentionally empty.
        }
    };

    /**
     * Parallel task for loading country candidates into the country selection spinner.
     */
    protected class CountryLoadTask extends AsyncTask<Void, Void, ArrayList<CountryItem>> {

        private final Context context;
        /**
         * Spinner position to select after loading, or -1 to leave the selection unchanged.
         */
        private int selectedIndex = -1;
        /**
         * Built on the background thread and handed over to countriesByCode only in onPostExecute.
         */
        private SparseArray<ArrayList<CountryItem>> loadedByCode = new SparseArray<>();

        CountryLoadTask(Context context) {

            this.context = context;
        }

        /**
         * Loads CountryItems from a file inside the app assets directory.
         *
         * @return A list of CountryItem objects.
         */
        @Override
        protected ArrayList<CountryItem> doInBackground(Void... params) {

            String countryIso = PhoneUtils.getCountryCode(context);
            // A device with no detectable country defaults to US for the initial selection.
            if (countryIso == null) countryIso = "US";

            String file;
            int initialCapacity;

            // Users in Cuba load a different asset file and default to CU. The capacities only
            // presize the list.
            if(user.inCuba) {
                countryIso = "CU";
                file = "countries_cuba.dat";
                initialCapacity = 1;
            }
            else {
                file = "countries_without_cuba.dat";
                initialCapacity = 228;
            }

            ArrayList<CountryItem> countries = new ArrayList<>(initialCapacity);
            BufferedReader in = null;

            // The asset is read line by line as ISO-8859-1 text. Each line becomes one CountryItem
            // built with its zero-based line number, and getIndex() is later passed to
            // setSelection as a position in this same list order.
            try {

                in = new BufferedReader(new InputStreamReader(
                        context.getApplicationContext().getAssets().open(file), "8859_1"));

                String line;
                int lineNumber = 0;

                while((line = in.readLine()) != null) {

                    CountryItem item = new CountryItem(context, line, lineNumber);
                    countries.add(item);

                    // Groups items by calling code, so several countries with the same code end up
                    // in one shared list.
                    ArrayList<CountryItem> listForCountryCode = loadedByCode.get(item.getCallingCode());
                    if (listForCountryCode == null) {

                        listForCountryCode = new ArrayList<>();
                        loadedByCode.put(item.getCallingCode(), listForCountryCode);
                    }
                    // The device country becomes the default selection whichever line it is on
                    // for its calling code.
                    if (item.getIsoCode().equals(countryIso)) {
                        selectedIndex = item.getIndex();
                    }
                    listForCountryCode.add(item);

                    ++lineNumber;
                }
            }
            catch (IOException e) {
                // A read failure is logged, and the lines read before it are still returned.
                AppLogger.logException(TAG, e);
            }
            finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                }
                catch (IOException e) {
                    AppLogger.logException(TAG, e);
                }
            }

            // A known number overrides the device-country default. A valid parse selects the first
            // priority-0 item of its calling code; otherwise lastCountryCode is used in the same
            // way.
            if(!lastPhone.isEmpty()) {
                try {
                    // With an empty default region, libphonenumber parses only numbers in
                    // "+<code>..." form, like the prefill; other text throws and is logged below.
                    Phonenumber.PhoneNumber number = phoneUtil.parse(lastPhone, "");
                    if(phoneUtil.isValidNumber(number)) {

                        ArrayList<CountryItem> list = loadedByCode.get(number.getCountryCode());
                        // If no item with this code has priority 0, the earlier selection stays.
                        if (list != null) {
                            for (CountryItem item : list) {
                                if(item.getPriority() == 0) {
                                    selectedIndex = item.getIndex();
                                    break;
                                }
                            }
                        }
                    }
                    else if(lastCountryCode != -1) {

                        ArrayList<CountryItem> list = loadedByCode.get(lastCountryCode);
                        if (list != null) {
                            for (CountryItem item : list) {
                                if(item.getPriority() == 0) {
                                    selectedIndex = item.getIndex();
                                    break;
                                }
                            }
                        }
                    }
                }
                catch(Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }

            return countries;
        }

        @Override
        protected void onPostExecute(ArrayList<CountryItem> countries) {
            // The complete map is swapped in on the main thread, once the background read has
            // finished.
            countriesByCode = loadedByCode;

            countryAdapter.replaceAll(countries);
            if(selectedIndex != -1) {
                // Changing the selection can run countrySelectListener, which clears lastPhone
                // when the item's dial code doesn't prefix it.
                binding.countryCodeSpinner.setSelection(selectedIndex);
            }
        }
    }

    protected void setupPhoneInput(Context context) {

        // The listeners are attached before the adapter and the load start, so the loader's
        // selection reaches countrySelectListener.
        binding.countryCodeSpinner.setOnItemSelectedListener(countrySelectListener);
        binding.phoneNumber.addTextChangedListener(phoneTextWatcher);

        // Reject non-digit characters unless inserted at the start
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Returning "" drops the whole inserted text if any of its characters is a non-digit
            // and it lands after position 0; returning null keeps it. For example, a '-' typed at
            // position 4 is dropped, while a '+' typed at position 0 is kept.
            for (int i = start; i < end; i++) {
                if ((dstart > 0) && (!Character.isDigit(source.charAt(i)))) {
                    return "";
                }
            }
            return null;
        };

        binding.phoneNumber.setFilters(new InputFilter[]{filter});

        // Construct country adapter and load the countries list (for user configured
        // country code and phone number).
        countryAdapter = new CountryAdapter(getApplicationContext(), true);
        binding.countryCodeSpinner.setAdapter(countryAdapter);
        // The loader runs on the shared thread pool, and its results are applied in onPostExecute.
        new CountryLoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used internally for reformatting phone numbers.
     */
    private final AsYouTypeFormatter asYouTypeFormatter = PhoneNumberUtil.getInstance()
            .getAsYouTypeFormatter("US");

    /**
     * Reformat phone numbers while the user is editing, but maintain the cursor position.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {

        private String formatDigit(final char digit, boolean rememberPos) {

            // With rememberPos set, the formatter records where this character lands, and
            // getRememberedPosition reads it back later.
            return rememberPos ?
                    asYouTypeFormatter.inputDigitAndRememberPosition(digit) :
                    asYouTypeFormatter.inputDigit(digit);
        }

        private String formatNumber(final CharSequence text, final int cursorPos) {

            // A lastDigit of 0 means no character has been buffered yet.
            char lastDigit = 0;
            boolean rememberPos = false;
            String formattedResult = "";

            // cursorPos counts the characters before the cursor, so the character just before it
            // sits at index cursorPos - 1.
            int realCursorPos = cursorPos - 1;
            asYouTypeFormatter.clear();

            final int max = text.length();
            // Each kept character is fed one step late: the buffered one is input only when the
            // next one is found. rememberPos is set right after the character at the cursor is
            // buffered, so that character is the one fed with its position remembered. Characters
            // that PhoneNumberUtils counts as non-separators, such as digits and '+', are fed; all
            // others are skipped.
            for (int i = 0; i < max; ++i) {

                final char digit = text.charAt(i);
                if (PhoneNumberUtils.isNonSeparator(digit)) {

                    if (lastDigit != 0) {

                        formattedResult = formatDigit(lastDigit, rememberPos);
                        rememberPos = false;
                    }

                    lastDigit = digit;
                }

                if (i == realCursorPos) rememberPos = true;
            }

            // Feeds the last buffered character; input with no kept characters returns "".
            if (lastDigit != 0) {
                formattedResult = formatDigit(lastDigit, rememberPos);
            }

            return formattedResult;
        }

        /**
         * Ensure the editable string is formatted and the cursor sensibly located.
         *
         * @param s The editable string.
         */
        @Override
        public void afterTextChanged(Editable s) {

            // Text equal to lastPhone is this watcher's own earlier output, so it is left alone.
            if (!s.toString().equals(lastPhone)) {

                // The watcher is detached while it rewrites the field, so its own setText doesn't
                // call it again.
                binding.phoneNumber.removeTextChangedListener(this);

                final String cc = binding.countryCode.getText().toString();
                final String userInput = cc + s.toString();

                // Cursor offset in the combined string: with cc "+53" and the cursor after 2 typed
                // characters, this is 3 + 2 = 5.
                final int cursorPos = cc.length() + Selection.getSelectionEnd(s);
                final String result = formatNumber(userInput, cursorPos);
                final int finalCursorPos = asYouTypeFormatter.getRememberedPosition();

                // Remove the country code from the nsn and cursor position.
                int finalPos = finalCursorPos;
                // The space that follows the code in the result is taken off the cursor count.
                if (result.startsWith("+1 ") || result.startsWith(cc + " ")) {
                    finalPos--;
                }
                // Strips the code and keeps the national part; "+1 " is first joined into "+1" so
                // its space isn't left behind. For example, "+53 5 123" gives "5 123".
                String nsn = result.replace("+1 ", "+1").replace(cc, "").trim();

                // A leading '-' left after the code is dropped, and the cursor moves back one
                // place.
                if (nsn.length() > 0 && nsn.charAt(0) == '-') {
                    nsn = nsn.substring(1);
                    finalPos--;
                }

                // Record the new number.
                lastPhone = nsn;
                binding.phoneNumber.setText(nsn);
                // The cursor is moved from combined-string positions to field positions and
                // clamped at 0.
                finalPos = Math.max(0, finalPos - cc.length());
                binding.phoneNumber.setSelection(finalPos);
                binding.phoneNumber.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = AbstractActivityChangePhoneBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Prefill from the country code and phone number extras
        if(getIntent().hasExtra(AppConfig.KEY_PHONE_NUMBER)) {

            Bundle params = getIntent().getExtras();
            if(params != null) {

                // Both extras must be present, and countryCode must be a decimal string, or
                // parseInt throws.
                String countryCode = params.getString(AppConfig.KEY_COUNTRY_CODE);
                String phoneNumber = params.getString(AppConfig.KEY_PHONE_NUMBER);

                if(countryCode != null && phoneNumber != null) {

                    // Stored with a '+' so CountryLoadTask can parse it with no default region.
                    lastPhone = "+" + countryCode + phoneNumber;
                    lastCountryCode = Integer.parseInt(countryCode);

                    // The field is set before setupPhoneInput attaches the watcher, so this text
                    // isn't reformatted right away.
                    binding.phoneNumber.setText(PhoneUtils
                            .formatInternational(lastPhone)
                            .replace("+" + countryCode, "").trim());

                    binding.countryCode.setText(String.format("+%s", countryCode));
                }
            }
        }

        // A "phone" extra is applied after the code and number extras, so it wins when both are
        // given.
        String forcedPhone = getIntent().hasExtra("phone") ? getIntent().getStringExtra("phone") : "";
        if(forcedPhone != null && !forcedPhone.isEmpty()) {

            AppLogger.log(TAG, "Login with " + forcedPhone);

            PhoneParts pp = new PhoneParts(forcedPhone);
            lastPhone = "+" + pp.countryCode + pp.nationalNumber;
            lastCountryCode = Integer.parseInt(pp.countryCode);
            binding.phoneNumber.setText(PhoneUtils.formatInternational(lastPhone).replace("+" + pp.countryCode, "").trim());
            binding.countryCode.setText(String.format("+%s", pp.countryCode));
        }

        // Runs last so the loader sees the prefilled lastPhone and lastCountryCode.
        setupPhoneInput(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
