/*
 * Lets a signed-in user type a new international phone number, keeps the country spinner and the
 * number field in step, and sends the change to the server. setupToolbar wires it all together.
 * The spinner's selection listener rewrites the field, and a PhoneNumberWatcher passes each edit
 * to phoneListener, which picks a country from countriesByCode. CountryLoader fills that map and
 * the spinner from an asset on a background thread. currentPhone is shared by all three and holds
 * the last number seen. Saving checks the number with libphonenumber, posts it through
 * ApiRequestTask, and changeListener stores the answer and closes the screen.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.utils.DeviceInfo;
import com.welnelin.cubamessengerapp.utils.StringEncoder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.ContactNavigator;
import app.media.DialogUtils;
import app.media.JsonCallback;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import config.AppConfig;
import network.ApiRequestTask;
import app.media.CountryAdapter;
import app.media.CountryItem;
import app.media.PermissionUtils;
import app.media.PhoneNumberWatcher;
import app.media.ResultCallback;

public class ChangePhoneOutCubaActivity extends CMActivity {

    private static final String LOG_TAG = "CMAPP_" + ChangePhoneOutCubaActivity.class.getSimpleName();

    @BindView(R.id.editPhone)
    EditText editPhone;

    @BindView(R.id.spinnerCountryCode)
    Spinner spinnerCountryCode;

    protected CountryAdapter countryAdapter;
    /**
     * Maps each calling code to every country that shares it. The CountryLoader builds it on the
     * background thread and sets it here once loading finishes; until then it is empty and no
     * country can be matched.
     */
    protected SparseArray<ArrayList<CountryItem>> countriesByCode = new SparseArray<>();
    protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Last number passed to phoneListener, or the user's formatted number set in setupToolbar.
     * countrySelectedListener leaves the field alone while it starts with the chosen country's
     * dial code, and CountryLoader preselects a country from it.
     */
    protected String currentPhone = "";

    /**
     * Handles the update request started in savePhoneNumber. The status dialog shown there is
     * dismissed first, whatever the outcome.
     */
    JsonCallback changeListener = new JsonCallback() {
        @Override
        public void onResponse(ApiResponse serverResponse) {
            statusDialog.dismissSafely();
            if (serverResponse.success) {
                // The number as it was sent, not as the field shows it formatted
                userData.countryCode = (String) serverResponse.extras.get(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_COUNTRYCODE);
                userData.setLocalNumber((String) serverResponse.extras.get(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_PHONE));
                // The stored number and the saved settings are both refreshed from userData, so
                // they match what the server accepted.
                preferences.putString(AppConfig.PREF_PHONE_DATA_NUMBER, userData.getInternationalNumber());
                settings.saveCountryAndPhone(userData.countryCode, userData.getLocalNumber());
                // A verified flag of 1 stores the encoded number under PREF_ENCODED_PHONE.
                // savePhoneNumber later compares the typed number against it to send KEY_SMS_CODE
                // without the device check.
                if (serverResponse.optInt(AppConstants.PARAM_VERIFIED) == 1) {
                    preferences.putString(com.welnelin.cubamessengerapp.config.AppConstants.PREF_ENCODED_PHONE, StringEncoder.encode(userData.getInternationalNumber()));
                    DialogUtils.showInfoDialog(ChangePhoneOutCubaActivity.this,
                            getResources().getString(R.string.PhoneNumberChangedVerified),
                            (dialogInterface, i) -> { finishAfterVerified(dialogInterface, i); });
                } else {
                    DialogUtils.showInfoDialog(ChangePhoneOutCubaActivity.this,
                            getResources().getString(R.string.PhoneNumberChanged),
                            (dialogInterface, i) -> { finishAfterChange(dialogInterface, i); });
                }
            } else {
                serverResponse.showError(ChangePhoneOutCubaActivity.this, R.string.UnknowError);
            }
        }

        // Both dialog outcomes end the screen the same way through finishOk; the dialog arguments
        // are ignored.
        private void finishAfterVerified(DialogInterface dialogInterface, int i) {
            finishOk();
        }
        private void finishAfterChange(DialogInterface dialogInterface, int i) {
            finishOk();
        }
    };

    /**
     * Strips spaces, hyphens and parentheses before parsing, so "+1 (416) 555-0100" becomes
     * "+14165550100". A valid number is saved at once. A parseable but invalid one raises a
     * dialog: its positive button only closes it so the user can edit, and its negative button
     * saves anyway. An empty field or a parse failure shows an error instead.
     */
    @OnClick(R.id.buttonSave)
    public void savePhone(View view) {
        String rawPhone = editPhone.getText().toString();
        String phone = rawPhone.replaceAll("[\\s\\-()]", "");

        if (!phone.isEmpty()) {
            try {
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, "");
                boolean isValid = phoneUtil.isValidNumber(phoneNumber);
                if (isValid) {
                    savePhoneNumber(phone, phoneNumber);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.Error)
                            .setMessage(String.format(getResources().getString(R.string.PossibleBadPhoneNumber), rawPhone))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.PossibleBadPhoneNumberFix, null)
                            .setNegativeButton(R.string.PossibleBadPhoneNumberCorrect,
                                    (dialog, which) -> { confirmSavePhone(phone, phoneNumber, dialog, which); })
                            .show();
                }
            } catch (Exception e) {
                // Any exception from parsing or validation ends here, including
                // NumberParseException for text the library cannot read as a number.
                AppLogger.logException(LOG_TAG, e);
                DialogUtils.showAlert(this, this.getResources().getString(R.string.Error),
                        this.getResources().getString(R.string.BadPhoneNumber));
            }

        } else {
            DialogUtils.showAlert(this, this.getResources().getString(R.string.Error),
                    this.getResources().getString(R.string.PhoneDataNumberError));
        }
    }

    /**
     * Target of the dialog's save-anyway button; it skips validation and goes straight to
     * savePhoneNumber.
     */
    private void confirmSavePhone(String phone, Phonenumber.PhoneNumber phoneNumber, DialogInterface dialog, int which) {
        savePhoneNumber(phone, phoneNumber);
    }

    /**
     * Sends the update only when the number differs from the current one. The request carries the
     * parsed calling code and national number, plus KEY_SMS_CODE when the number is already
     * verified or matches the device's own.
     */
    private void savePhoneNumber(String phone, Phonenumber.PhoneNumber phoneNumber) {
        // An unchanged number sends nothing and just closes the screen.
        if (!phone.equals(userData.getInternationalNumber())) {
            HashMap<String, String> params = ContactNavigator.buildContactParams(com.welnelin.cubamessengerapp.app.AppConfig.API_UPDATEPHONE, userData);
            // The parts come from the parsed number, not the typed text: "+14165550100" yields
            // calling code "1" and national number "4165550100".
            String callingCode = Integer.toString(phoneNumber.getCountryCode());
            String nationalNumber = Long.toString(phoneNumber.getNationalNumber());
            params.put(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_COUNTRYCODE, callingCode);
            params.put(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_PHONE, nationalNumber);

            String verifiedPhone = preferences.getString(com.welnelin.cubamessengerapp.config.AppConstants.PREF_ENCODED_PHONE);
            // A match with the stored verified encoding sends that stored value. Otherwise the
            // encoding is sent only if the device reports this same number.
            if (!StringEncoder.encode(phone).equals(verifiedPhone)) {
                // Without READ_PHONE_STATE, or when the device reports no number or a different
                // one, KEY_SMS_CODE is left out.
                if (PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_STATE")) {
                    String androidId = DeviceInfo.getPhoneNumber(getApplicationContext());
                    if (!androidId.isEmpty() && androidId.equals(phone)) {
                        params.put(AppConfig.KEY_SMS_CODE, StringEncoder.encode(phone));
                    }
                }
            } else {
                params.put(AppConfig.KEY_SMS_CODE, verifiedPhone);
            }

            if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                // The status dialog stays up until changeListener dismisses it.
                statusDialog.showWithMessage(getResources().getString(R.string.Saving));
                new ApiRequestTask(RequestParams.apiUrl, params, changeListener).start();
            } else {
                DialogUtils.showAlertResources(ChangePhoneOutCubaActivity.this,
                        R.string.NoInternetError, R.string.NoInternetDescription);
            }
        } else {
            finish();
        }
    }

    // Area codes under calling code 1 that select the country with code order 1
    protected static final TreeSet<String> specialAreaCodes = new TreeSet<>();
    static {
        // Each entry is compared with the first three digits of the national number in
        // phoneListener, and only for calling code 1.
        specialAreaCodes.add("204");
        specialAreaCodes.add("236");
        specialAreaCodes.add("249");
        specialAreaCodes.add("250");
        specialAreaCodes.add("289");
        specialAreaCodes.add("306");
        specialAreaCodes.add("343");
        specialAreaCodes.add("365");
        specialAreaCodes.add("387");
        specialAreaCodes.add("403");
        specialAreaCodes.add("416");
        specialAreaCodes.add("418");
        specialAreaCodes.add("431");
        specialAreaCodes.add("437");
        specialAreaCodes.add("438");
        specialAreaCodes.add("450");
        specialAreaCodes.add("506");
        specialAreaCodes.add("514");
        specialAreaCodes.add("519");
        specialAreaCodes.add("548");
        specialAreaCodes.add("579");
        specialAreaCodes.add("581");
        specialAreaCodes.add("587");
        specialAreaCodes.add("604");
        specialAreaCodes.add("613");
        specialAreaCodes.add("639");
        specialAreaCodes.add("647");
        specialAreaCodes.add("672");
        specialAreaCodes.add("705");
        specialAreaCodes.add("709");
        specialAreaCodes.add("742");
        specialAreaCodes.add("778");
        specialAreaCodes.add("780");
        specialAreaCodes.add("782");
        specialAreaCodes.add("807");
        specialAreaCodes.add("819");
        specialAreaCodes.add("825");
        specialAreaCodes.add("867");
        specialAreaCodes.add("873");
        specialAreaCodes.add("902");
        specialAreaCodes.add("905");
    }


    /**
     * When the current number does not start with the chosen country's dial code, the field is
     * reset to that country's calling code alone. Picking a country with calling code 44 leaves
     * "44" in the field, and currentPhone is emptied. Selections that phoneListener or
     * CountryLoader make for a number that already matches leave the text untouched.
     */
    protected AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            CountryItem country = (CountryItem) spinnerCountryCode.getItemAtPosition(i);
            if (currentPhone == null || !currentPhone.startsWith(country.getDialCode())) {
                editPhone.getText().clear();
                editPhone.getText().insert(editPhone.getText().length() > 0 ? 1 : 0, String.valueOf(country.getCallingCode()));
                editPhone.setSelection(editPhone.length());
                currentPhone = "";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };


    /**
     * Picks the country for each number the watcher reports. Calling code 1 is split by area code.
     * For "+14165550100", the national number 4165550100 gives "416", which is in
     * specialAreaCodes, so the first priority-1 country wins. For "+12125550100", "212" is not in
     * the set, so the first priority-0 country is used. Other calling codes take the first
     * priority-0 country, if there is one.
     */
    protected ResultCallback phoneListener = new ResultCallback() {

        @Override
        public void onResult(String phone) {
            try {
                currentPhone = phone;
                // Parsed with no default region, so only a number in international form with a
                // leading plus can match a country.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(currentPhone, null);
                ArrayList<CountryItem> countryList = countriesByCode.get(phoneNumber.getCountryCode());
                CountryItem country = null;
                if (countryList != null) {
                    if (phoneNumber.getCountryCode() == 1) {
                        String nationalNumber = String.valueOf(phoneNumber.getNationalNumber());
                        if (nationalNumber.length() >= 3) {
                            nationalNumber = nationalNumber.substring(0, 3);
                            if (specialAreaCodes.contains(nationalNumber)) {
                                for (CountryItem countryItem : countryList) {
                                    if ((countryItem.getPriority() == 1)) {
                                        country = countryItem;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Also the fallback when the area code is special but no priority-1 country
                    // exists for calling code 1.
                    if (country == null) {
                        for (CountryItem countryItem : countryList) {
                            if ((countryItem.getPriority() == 0)) {
                                country = countryItem;
                                break;
                            }
                        }
                    }
                }

                if (country != null) {
                    int position = country.getIndex();
                    // Posting defers the selection until this text-change callback has returned,
                    // so countrySelectedListener does not edit the field while the watcher is
                    // still handling it.
                    spinnerCountryCode.post(() -> { selectCountry(position); });
                }

            } catch (NumberParseException npe) {
                // Partial or unreadable input leaves the spinner as it is.
                return;
            }
        }

        private void selectCountry(int position) {
            spinnerCountryCode.setSelection(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);
        // The layout is shared with ChangePhoneActivity: this screen uses its own number field and
        // button
        findViewById(R.id.phoneNumberLayout).setVisibility(View.GONE);
        findViewById(R.id.buttonLogin).setVisibility(View.GONE);
        editPhone.setVisibility(View.VISIBLE);
        findViewById(R.id.buttonSave).setVisibility(View.VISIBLE);

        // Without user data there is no number to change, so setupToolbar, which reads userData,
        // is skipped.
        if (userData == null) {
            finish();
            return;
        }
        setupToolbar();
    }

    @Override
    void initialize() {
        super.initialize();
    }

    /**
     * currentPhone is set before loadCountries so the loader has a number to preselect from. The
     * listeners are attached before the final setText so the initial number also passes through
     * phoneListener. Because the loader runs in the background, the map is usually still empty at
     * that point, and the first spinner choice comes from the loader's preselectIndex.
     */
    @Override
    void setupToolbar() {
        super.setupToolbar();
        currentPhone = userData.getFormattedNumber();
        spinnerCountryCode.setOnItemSelectedListener(countrySelectedListener);
        editPhone.addTextChangedListener(new PhoneNumberWatcher(phoneListener));
        InputFilter inputFilter = (CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) -> { return filterDigits(charSequence, i, i1, spanned, i2, i3); };
        editPhone.setFilters(new InputFilter[] { inputFilter });

        countryAdapter = new CountryAdapter(getApplicationContext(), true);
        spinnerCountryCode.setAdapter(countryAdapter);

        loadCountries(getApplicationContext());
        editPhone.setText(userData.getFormattedNumber());
    }

    // Only digits are accepted after the first position
    private static CharSequence filterDigits(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
        for (int j = i; j < i1; j++) {
            char character = charSequence.charAt(j);
            if (i2 > 0 && !Character.isDigit(character)) return "";
        }
        return null;
    }

    /**
     * Starts a new CountryLoader on each call; its results reach the UI thread through
     * onPostExecute.
     */
    protected void loadCountries(Context context) {
        CountryLoader task = new CountryLoader(context);
        task.execute();
    }

    /**
     * Reads the country list off the UI thread and works out which spinner row to preselect.
     * onPostExecute then publishes both on the UI thread.
     */
    public class CountryLoader extends AsyncTask<Void, Void, ArrayList<CountryItem>> {

        private Context context;
        /**
         * -1 means no preselection. It becomes 0 when there is no current number, or else the
         * index of the first priority-0 country for the number's calling code.
         */
        private int preselectIndex = -1;
        /**
         * Filled only by doInBackground and handed over whole in showCountries, so countriesByCode
         * never holds a half-built map.
         */
        private SparseArray<ArrayList<CountryItem>> loadedByCode = new SparseArray<>();

        private CountryLoader(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<CountryItem> doInBackground(Void[] objects) {
            ArrayList<CountryItem> countryList = new ArrayList<>(229);
            BufferedReader reader = null;
            try {
                // Each line of the ISO-8859-1 asset becomes one CountryItem, and its zero-based line
                // index is passed to it. On an IOException the countries read so far are still
                // returned.
                reader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "8859_1"));
                String line;
                int index = 0;
                while ((line = reader.readLine()) != null) {
                    CountryItem country = new CountryItem(this.context, line, index);
                    countryList.add(country);

                    // Countries that share a calling code stay in file order, which is the order
                    // phoneListener and the preselection search scan.
                    ArrayList<CountryItem> listByCode = loadedByCode.get(country.getCallingCode());
                    if (listByCode == null) {
                        listByCode = new ArrayList<>();
                        loadedByCode.put(country.getCallingCode(), listByCode);
                    }
                    listByCode.add(country);
                    ++index;
                }
            } catch (IOException e) {
                AppLogger.logException(LOG_TAG, e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        AppLogger.logException(LOG_TAG, e);
                    }
                }
            }

            // Only the calling code matters here, unlike phoneListener: a "+1" number always
            // preselects the priority-0 country, whatever its area code.
            if (currentPhone.isEmpty()) {
                preselectIndex = 0;
            } else {
                try {
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(currentPhone, "");
                    ArrayList<CountryItem> countries = loadedByCode.get(phoneNumber.getCountryCode());
                    if (countries != null) {
                        for (CountryItem country : countries) {
                            if (country.getPriority() == 0) {
                                preselectIndex = country.getIndex();
                                break;
                            }
                        }
                    }
                } catch (Exception pe) {
                    AppLogger.logException(LOG_TAG, pe);
                }
            }

            return countryList;
        }

        @Override
        protected void onPostExecute(ArrayList<CountryItem> countryList) {
            showCountries(countryList);
        }

        protected void showCountries(ArrayList<CountryItem> countryList) {
            // The map is swapped in before the adapter is filled, so any phoneListener call caused
            // by the selection below already finds countries.
            countriesByCode = loadedByCode;
            countryAdapter.replaceAll(countryList);
            if (preselectIndex != -1) {
                spinnerCountryCode.setSelection(preselectIndex);
            }
        }
    }
}
