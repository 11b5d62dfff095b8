/*
 * Edits a contact whose phone is typed in international form. A country spinner, filled from an
 * asset file, is kept in step with the typed number. The country list loads off the UI thread in
 * CountryLoadTask and is published into countriesByCode; until that happens, selectCountryByNumber
 * finds nothing and leaves the spinner alone. textChangeListener picks a country from the typed
 * text, and countrySelectedListener rewrites the text for a chosen country; both read or write
 * lastNumber, which keeps each from undoing the other. doSave checks the number with
 * libphonenumber and calls saveNumber, whose request result arrives in responseListener, which
 * stores the contact locally.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.welnelin.cubamessengerapp.R;
import app.media.AppLogger;
import app.media.CountryAdapter;
import app.media.CountryItem;
import app.media.CommonUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.PhoneNumberWatcher;
import app.media.PhoneUtils;
import app.media.ResultCallback;
import app.media.StoragePaths;
import config.AppConfig;
import network.ApiRequestTask;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class ContactFormInCubaActivity extends ContactEditActivity {

	private static final String TAG = "CMAPP_" + ContactFormInCubaActivity.class.getSimpleName();

	/**
	 * Maps a calling code to the list of CountryItem entries that share it. It stays empty until
	 * CountryLoadTask.applyCountries replaces it with the loaded map.
	 */
	protected SparseArray countriesByCode = new SparseArray();
	protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	/**
	 * Holds the last phone text seen from the field or taken from the contact. It starts empty,
	 * and an empty value makes the country load preselect position 0.
	 */
	protected String lastNumber = "";
	protected CountryAdapter countryAdapter;
	/**
	 * Three-digit prefixes of national numbers under calling code 1. A match makes
	 * selectCountryByNumber pick the priority-1 entry instead of the priority-0 one. The set is
	 * filled once, in the static block.
	 */
	protected static final TreeSet areaCodes = new TreeSet();
	/**
	 * Handles the add or update reply. The progress dialog is dismissed first so it closes on
	 * every outcome. On success, the server id is taken when present and the contact is stored
	 * locally.
	 */
	JsonCallback responseListener = response -> {
        appHelper.dismissSafely();
        if (response.success) {
            if (response.has(AppConfig.CONTACT_ID_KEY))
                contact.serverId = response.optInt(AppConfig.CONTACT_ID_KEY);

            persistContact();
        } else {
            // error 2 carries a server id: adopt it unless the contact is already stored locally
            if (response.errorCode == 2) {
                if (response.has(AppConfig.CONTACT_ID_KEY)) {
                    contact.serverId = response.optInt(AppConfig.CONTACT_ID_KEY);
                    // A non-zero local id for this server id or this phone means the contact is
                    // already stored. The id is reset to 0 and control falls through to the error
                    // dialog. An error 2 reply without an id also ends in that dialog.
                    if (dbManager.contacts.getContactIdByServerId(contact.serverId) != 0L ||
                            dbManager.contacts.getIdByPhone(contact.phone) != 0L) {
                        contact.serverId = 0;
                    } else {
                        persistContact();
                        // Returning here skips the error dialog below once the contact has been
                        // stored.
                        return;
                    }
                }
            }
            response.showError(this, R.string.UnknowError);
        }
    };
	protected AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position, long id) {
			CountryItem country = (CountryItem)binding.spinnerCountryCode.getItemAtPosition(position);
			// The field is rewritten only when the current number does not already begin with the
			// chosen dial code. A spinner change made by selectCountryByNumber while the user
			// types therefore keeps the typed digits.
			if (lastNumber == null || !lastNumber.startsWith(country.getDialCode())) {
			    // The contact's stored phone is restored if it matches the country; otherwise the
			    // field gets just the bare calling code.
			    if (contact.phone.startsWith(country.getDialCode())) {
			        binding.editInCubaContactPhone.setText(contact.phone);
			        lastNumber = contact.phone;
			    } else {
			        binding.editInCubaContactPhone.getText().clear();
			        // After clear() the length is 0, so the insert position is 0. lastNumber
			        // becomes empty, so a later country change rewrites the field again.
			        binding.editInCubaContactPhone.getText().insert(binding.editInCubaContactPhone.getText().length()
			                > 0 ? 1 : 0, String.valueOf(country.getCallingCode()));
			        lastNumber = "";
			    }
			    // Moves the cursor to the end so typing continues after the inserted code.
			    binding.editInCubaContactPhone.setSelection(binding.editInCubaContactPhone.length());
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	};
	/**
	 * Runs on each text change through PhoneNumberWatcher. Parsing with a null region only
	 * succeeds for text with a leading + and a calling code. Partial input that fails to parse is
	 * ignored, and lastNumber is still updated.
	 */
	protected ResultCallback textChangeListener = text -> {
        try {
            lastNumber = text;
            Phonenumber.PhoneNumber number = phoneUtil.parse(text, null);
            selectCountryByNumber(number.getCountryCode(), number.getNationalNumber());
        } catch (NumberParseException ignored) {

        }
    };

	/**
	 * For a stored contact (id above 0), binds the model and shows its phone in international
	 * format. If parsing fails, the raw phone text is shown instead. The outside-Cuba phone views
	 * and the country hint are then hidden, and setUpForm starts the country load.
	 */
	@Override
	void onSessionReset() {
		super.onSessionReset();
		if (this.contact.id > 0) {
		    // Set before setUpForm so CountryLoadTask can preselect the contact's country from it.
		    this.lastNumber = this.contact.phone;
			this.binding.setViewModel(this.contact);
			try {
			    Phonenumber.PhoneNumber number = this.phoneUtil.parse(this.contact.phone, null);
			    this.binding.editInCubaContactPhone.setText(this.phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
			} catch (Exception e) {
			    this.binding.editInCubaContactPhone.setText(this.contact.phone);
			}
		}
		this.binding.countryHint.setVisibility(View.GONE);
		this.binding.layoutOutCubaPhones.setVisibility(View.GONE);
		this.setUpForm(this.getApplicationContext());
	}

	/**
	 * Shows the given phone in international format, or as raw text if it cannot be parsed.
	 * lastNumber is set before the country is selected. When the number parses,
	 * selectCountryByNumber posts the spinner change, and countrySelectedListener then compares
	 * the dial code against this value.
	 */
	@Override
	void setPhoneNumber(String phone) {
	    try {
            Phonenumber.PhoneNumber contactNumber = this.phoneUtil.parse(phone, null);
            this.binding.editInCubaContactPhone.setText(this.phoneUtil.format(contactNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        } catch (Exception ignore) {
            this.binding.editInCubaContactPhone.setText(phone);
	    }
        try {
            this.lastNumber = phone;
            Phonenumber.PhoneNumber number = this.phoneUtil.parse(phone, null);
            this.selectCountryByNumber(number.getCountryCode(), number.getNationalNumber());
        } catch (NumberParseException ex) {
        }
    }

	/**
	 * The phone is taken from the field, trimmed and normalized. It is accepted when any of three
	 * checks passes: CommonUtils gives a non-empty phoneCode, or the number has the default
	 * country code and a local part that PhoneUtils.isLocalNumber accepts, or libphonenumber calls
	 * the number valid. Otherwise the user is warned.
	 */
	@Override
	void doSave() {
	    this.contact.phone = this.binding.editInCubaContactPhone.getText().toString().trim();
	    this.contact.phone = PhoneUtils.normalizePhone(this.contact.phone);

		try {
	        // Strips spaces, dashes, plus signs and parentheses before the checked parse. For
	        // example, "+1 (204) 555-0100" becomes "12045550100".
	        String phone = this.contact.phone.replaceAll("[\\s\\-+()]", "");
			this.contact.phoneCode = CommonUtils.parseCheckedPhone(phone);
	        // With an empty default region, text without a leading + cannot be parsed. It throws
	        // and is handled in the catch below.
	        Phonenumber.PhoneNumber number = this.phoneUtil.parse(this.contact.phone, "");
	        if (!this.contact.phoneCode.isEmpty() || (this.contact.phone.startsWith(AppConfig.DEFAULT_COUNTRY_CODE)
	                && PhoneUtils.isLocalNumber(this.contact.phone.replace(AppConfig.DEFAULT_COUNTRY_CODE, ""))) || this.phoneUtil.isValidNumber(number)) {
				this.saveNumber(number);
	    	} else {
                // A number under the default country code gets a plain error. Other numbers get a
                // dialog whose negative button saves the parsed number anyway, and whose positive
                // button only closes the dialog so the user can edit.
                if (this.contact.phone.startsWith(AppConfig.DEFAULT_COUNTRY_CODE))
                    DialogUtils.showAlert(ContactFormInCubaActivity.this, this.getResources().getString(R.string.Error), this.getResources().getString(R.string.BadPhoneNumberCuba));
                else {
                    new AlertDialog.Builder(ContactFormInCubaActivity.this)
                            .setTitle(R.string.Error)
                            .setMessage(String.format(this.getResources().getString(R.string.PossibleBadPhoneNumber), this.contact.phone)).setIcon(R.drawable.ic_dialog_alert_cm)
                            .setPositiveButton(R.string.PossibleBadPhoneNumberFix, null)
                            .setNegativeButton(R.string.PossibleBadPhoneNumberCorrect, (dialog, which) -> saveNumber(number)).show();
                }
	        }
	    } catch (Exception ex) {
            // Reached when normalizing, checking or parsing throws. No parsed number exists here,
            // so the override button calls persistContact directly. That stores the contact
            // locally without a server request.
            AppLogger.logException(TAG, ex);
            if (this.contact.phone.startsWith(AppConfig.DEFAULT_COUNTRY_CODE)) {
                DialogUtils.showAlert(this, this.getResources().getString(R.string.Error), this.getResources().getString(R.string.BadPhoneNumberCuba));
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.Error)
                        .setMessage(String.format(this.getResources().getString(R.string.PossibleBadPhoneNumber),
                                this.contact.phone)).setIcon(R.drawable.ic_dialog_alert_cm)
                        .setPositiveButton(R.string.PossibleBadPhoneNumberFix, null)
                        .setNegativeButton(R.string.PossibleBadPhoneNumberCorrect, (dialog, which) -> persistContact()).show();
            }
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.onSessionReset();
	}

	@Override
	void initViews() {
		super.initViews();
	}

	/**
	 * Attaches the spinner and text listeners, an input filter and an empty adapter, then starts
	 * the background country load that will fill the adapter.
	 */
	protected void setUpForm(Context context) {
		this.binding.spinnerCountryCode.setOnItemSelectedListener(this.countrySelectedListener);
		this.binding.editInCubaContactPhone.addTextChangedListener(new PhoneNumberWatcher(this.textChangeListener));
		// An insertion that lands past position 0 is dropped whole if it contains any non-digit,
		// so a + can only be typed first. setText replaces from position 0, so formatted text with
		// spaces still passes. Returning null keeps the input as typed.
		this.binding.editInCubaContactPhone.setFilters(new InputFilter[]{ (source, start, end, dest, dstart, dend) -> {
            for (int i = start;i < end;i = i + 1) {
                char ch = source.charAt(i);
                if (dstart > 0 && !Character.isDigit(ch))
                    return "";
            }
            return null;}});
		this.countryAdapter = new CountryAdapter(this.getApplicationContext(), false);
		this.binding.spinnerCountryCode.setAdapter(this.countryAdapter);
		// The thread-pool executor runs this load in parallel instead of waiting on AsyncTask's
		// default serial queue.
		new CountryLoadTask(context)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A contact without a server id goes to the add path, and its color comes from the count of
	 * stored contacts. For example, 7 contacts and 5 colors give index 2. A contact with a server
	 * id goes to the update path and keeps its color. Country and national parts come from the
	 * parsed number: +1 204 555 0100 sends 1 and 2045550100.
	 */
	void saveNumber(Phonenumber.PhoneNumber number) {
		this.appHelper.showWithMessage(this.getResources().getString(R.string.Saving));
		String actionPath = AppConfig.CONTACT_ADD_PATH;
		String[] color = AppConfig.CHAT_COLORS;
		if (this.contact.serverId == 0) {
			long colorIndex = this.contactStore.getAllContacts().size();
			this.contact.color = color[(int) colorIndex % color.length];
		} else {
			actionPath = AppConfig.CONTACT_UPDATE_PATH;
		}
		HashMap<String, String> params = new HashMap();
		params.put(AppConfig.KEY_AUTH_TOKEN, this.user.authToken);
        params.put(AppConfig.KEY_ID, Long.toString(this.contact.serverId));
        params.put(AppConfig.KEY_NAME, this.contact.name);
        params.put(AppConfig.KEY_COUNTRY_CODE, String.valueOf(number.getCountryCode()));
        params.put(AppConfig.KEY_PHONE_NUMBER, String.valueOf(number.getNationalNumber()));
		params.put(AppConfig.KEY_COLOR, this.contact.color);
		// A new contact with a pending image sends the thumbnail path built with 0 as the id
		// argument.
		if (this.contact.id == 0 && this.pendingImageCopy) {
			String path = StoragePaths.contactMediaThumbPath(this.getApplicationContext(), this.user.accountId, 0L);
			params.put(AppConfig.PHOTO_TYPE, path);
		}
		new ApiRequestTask(actionPath, params, this.responseListener).runAsync();
	}

	/**
	 * Chooses among the countries that share a calling code. For code 1, a national number whose
	 * first three digits are in areaCodes selects the priority-1 entry; otherwise the priority-0
	 * entry is used. For example, 4165550100 gives prefix 416, which is in the set. If the code is
	 * unknown or the list has not loaded, the spinner is left unchanged.
	 */
	protected void selectCountryByNumber(int countryCode, long nationalNumber) {
        ArrayList<CountryItem> countries = (ArrayList) countriesByCode.get(countryCode);
        CountryItem country = null;
        if (countries != null) {
            if (countryCode == 1) {
                String longString = String.valueOf(nationalNumber);
                if (longString.length() >= 3) {
                    String prefix = longString.substring(0, 3);
                    if (areaCodes.contains(prefix)) {
                        for (CountryItem candidate : countries) {
                            if (candidate.getPriority() == 1) {
                                country = candidate;
                                break;
                            }
                        }
                    }
                }
            }
            if (country == null) {
                for (CountryItem candidate : countries) {
                    if (candidate.getPriority() == 0) {
                        country = candidate;
                        break;
                    }
                }
            }
        }
        if (country != null) {
            int index = country.getIndex();

            // Posted to the spinner so the selection runs on the UI thread. It can be called from
            // text-change callbacks.
            binding.spinnerCountryCode.post(() -> {
                binding.spinnerCountryCode.setSelection(index);
            });
        }
    }

	/**
	 * Reads the country asset in the background and builds its own calling-code map. On the UI
	 * thread, applyCountries publishes that map and fills the adapter. The position to preselect
	 * is worked out from lastNumber while the list loads.
	 */
	public class CountryLoadTask extends AsyncTask<Void, Integer, ArrayList<CountryItem>> {

	    private Context context;
	    /**
	     * -1 means no position to preselect, which happens when lastNumber fails to parse or its
	     * code has no priority-0 entry.
	     */
	    private int selectedPosition = -1;
	    /**
	     * Filled off the UI thread and assigned to countriesByCode only in applyCountries. Readers
	     * of the shared map therefore don't see it while it is being built.
	     */
	    private SparseArray loadedByCode = new SparseArray();
	    private CountryLoadTask(Context context) {
	        this.context = context;
        }

        protected ArrayList<CountryItem> loadCountries(Void... params) {
            BufferedReader reader = null;
            ArrayList<CountryItem> countries = new ArrayList<>(229);

            try {
                // Each line of countries.dat, read as ISO-8859-1, becomes one CountryItem. Its
                // index is the line position, which matches its position in the adapter list.
                reader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "8859_1"));
                String line;
                int index = 0;
                while ((line = reader.readLine()) != null) {
                    CountryItem country = new CountryItem(context, line, index);
                    countries.add(country);
                    ArrayList<CountryItem> list = (ArrayList)loadedByCode.get(country.getCallingCode());
                    if (list == null) {
                        list = new ArrayList<>();
                        loadedByCode.put(country.getCallingCode(), list);
                    }
                    list.add(country);
                    index++;
                }
            } catch (IOException ex) {
               AppLogger.logException(TAG, ex);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        AppLogger.logException(TAG, ex);
                    }
                }
            }
            // An empty lastNumber selects the first country. Otherwise the priority-0 country of
            // the parsed calling code is chosen, and a parse failure is logged and leaves -1.
            if (lastNumber.isEmpty()) {
                selectedPosition = 0;
            } else {
                try {
                    int code = phoneUtil.parse(lastNumber, "").getCountryCode();
                    ArrayList<CountryItem> list = (ArrayList)loadedByCode.get(code);
                    if (list != null) {
                        for (CountryItem candidate : list) {
                            if (candidate.getPriority() == 0) {
                                selectedPosition = candidate.getIndex();
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException(TAG, ex);
                }
            }
            return countries;
        }

        protected void applyCountries(ArrayList<CountryItem> countries) {
            // Runs on the UI thread, so countriesByCode is swapped in before the spinner selection
            // below can trigger listeners that read it.
            countriesByCode = loadedByCode;
            countryAdapter.replaceAll(countries);
            if (selectedPosition != -1)
                binding.spinnerCountryCode.setSelection(selectedPosition);
        }

        @Override
        protected ArrayList<CountryItem> doInBackground(Void... params) {
            return loadCountries(params);
        }

        @Override
        protected void onPostExecute(ArrayList<CountryItem> result) {
            applyCountries(result);
        }
    }

	static {
		// Filled once when the class loads; selectCountryByNumber only reads this set.
		areaCodes.add("204");
		areaCodes.add("236");
		areaCodes.add("249");
		areaCodes.add("250");
		areaCodes.add("289");
		areaCodes.add("306");
		areaCodes.add("343");
		areaCodes.add("365");
		areaCodes.add("387");
		areaCodes.add("403");
		areaCodes.add("416");
		areaCodes.add("418");
		areaCodes.add("431");
		areaCodes.add("437");
		areaCodes.add("438");
		areaCodes.add("450");
		areaCodes.add("506");
		areaCodes.add("514");
		areaCodes.add("519");
		areaCodes.add("548");
		areaCodes.add("579");
		areaCodes.add("581");
		areaCodes.add("587");
		areaCodes.add("604");
		areaCodes.add("613");
		areaCodes.add("639");
		areaCodes.add("647");
		areaCodes.add("672");
		areaCodes.add("705");
		areaCodes.add("709");
		areaCodes.add("742");
		areaCodes.add("778");
		areaCodes.add("780");
		areaCodes.add("782");
		areaCodes.add("807");
		areaCodes.add("819");
		areaCodes.add("825");
		areaCodes.add("867");
		areaCodes.add("873");
		areaCodes.add("902");
		areaCodes.add("905");
	}
}
