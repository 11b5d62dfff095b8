/*
 * Lets the user switch automatic checks on or off and pick their intervals, in two independent
 * groups: a general group with a normal and a night interval, and a Wi-Fi group with one interval.
 * onCreate inflates the layout, binds the views and then calls setupToolbar, which loads
 * AutoCheckSettings and copies it into the checkboxes, panels and spinners. The save button writes
 * each group back to preferences as strings and then calls finishOk. Clicking either checkbox
 * shows or hides its group's panel. A text view opens the phone dialer with a preset code.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.models.AutoCheckSettings;

import java.util.Arrays;

import app.media.AppLogger;
import config.AppConfig;

public class ConfigureAutoCheckActivity extends CMActivity {

    /**
     * Log tag used by every AppLogger call in this class.
     */
    private final static String TAG = "CMAPP_" + ConfigureAutoCheckActivity.class.getSimpleName();

    /**
     * Filled in by ButterKnife.bind from the layout, so every bound field is null before bind and
     * again after unbind.
     */
    @BindView(R.id.checkBoxAutoConfigActive)
    CheckBox checkBoxAutoConfigActive;
    @BindView(R.id.linearLayoutACActive)
    LinearLayout linearLayoutACActive;
    @BindView(R.id.spinnerAutoCheckInterval)
    Spinner spinnerAutoCheckInterval;
    @BindView(R.id.spinnerAutoCheckIntervalNigth)
    Spinner spinnerAutoCheckIntervalNigth;
    @BindView(R.id.checkBoxAutoConfigActiveWiFi)
    CheckBox checkBoxAutoConfigActiveWiFi;
    @BindView(R.id.linearLayoutACActiveWiFi)
    LinearLayout linearLayoutACActiveWiFi;
    @BindView(R.id.spinnerAutoCheckIntervalWifi)
    Spinner spinnerAutoCheckIntervalWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_auto_check);

        // Must come after setContentView, because binding looks views up in the inflated layout,
        // and before setupToolbar, which reads the bound fields.
        ButterKnife.bind(this);

        setupToolbar();
    }

    @Override
    void initialize() {
        super.initialize();
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();

        // A fresh AutoCheckSettings is read from preferences each time this runs, so the screen
        // always starts from the stored values.
        AutoCheckSettings autoCheckSettings = new AutoCheckSettings();
        autoCheckSettings.load(preferences);

        // Only the true case is applied; when the flag is false, the checkbox and panel keep the
        // state the layout gives them.
        if (autoCheckSettings.active) {
            checkBoxAutoConfigActive.setChecked(true);
            linearLayoutACActive.setVisibility(View.VISIBLE);
        }

        if (autoCheckSettings.wifiActive) {
            checkBoxAutoConfigActiveWiFi.setChecked(true);
            linearLayoutACActiveWiFi.setVisibility(View.VISIBLE);
        }

        // Each spinner position is the index of the stored value in its constants array, so the
        // spinner entries must be listed in the same order as that array; if the stored interval
        // equals AUTO_CHECK_INTERVALS[2], item 2 is selected.
        spinnerAutoCheckInterval.setSelection(Arrays.asList(AppConstants.AUTO_CHECK_INTERVALS).indexOf(autoCheckSettings.interval));
        spinnerAutoCheckIntervalWifi.setSelection(Arrays.asList(AppConstants.AUTO_CHECK_WIFI_INTERVALS).indexOf(autoCheckSettings.wifiInterval));
        spinnerAutoCheckIntervalNigth.setSelection(Arrays.asList(AppConstants.AUTO_CHECK_NIGHT_INTERVALS).indexOf(autoCheckSettings.nightInterval));
    }

    @OnClick(R.id.buttonSave)
    public void savePhone(View view) {

        // This reverses the mapping in setupToolbar: spinner position 2 stores
        // String.valueOf(AUTO_CHECK_INTERVALS[2]), and the flag is stored as the string "1".
        if (checkBoxAutoConfigActive.isChecked()) {
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_ACTIVE, "1");
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_APP_CLOSE, String.valueOf(AppConstants.AUTO_CHECK_INTERVALS[spinnerAutoCheckInterval.getSelectedItemPosition()]));
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_NIGHT, String.valueOf(AppConstants.AUTO_CHECK_NIGHT_INTERVALS[spinnerAutoCheckIntervalNigth.getSelectedItemPosition()]));
        } else {
            // When the group is off, the flag and both intervals are stored as "0", so an interval
            // chosen earlier is not kept.
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_ACTIVE, "0");
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_APP_CLOSE, "0");
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_NIGHT, "0");
        }

        // The Wi-Fi group is saved under its own keys by the same scheme and does not depend on
        // the general checkbox.
        if (checkBoxAutoConfigActiveWiFi.isChecked()) {
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_ACTIVE_WIFI, "1");
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_APP_CLOSE_WIFI, String.valueOf(AppConstants.AUTO_CHECK_WIFI_INTERVALS[spinnerAutoCheckIntervalWifi.getSelectedItemPosition()]));
        } else {
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_ACTIVE_WIFI, "0");
            preferences.putString(AppConfig.PREF_AUTO_CONFIG_APP_CLOSE_WIFI, "0");
        }

        // Called only after both groups have been written.
        finishOk();
    }

    /**
     * CompoundButton toggles its checked state before the click listener runs, so isChecked
     * already returns the new state here.
     */
    @OnClick(R.id.checkBoxAutoConfigActive)
    public void checkBoxACActiveOnClick(View view) {
        if (checkBoxAutoConfigActive.isChecked()) {
            linearLayoutACActive.setVisibility(View.VISIBLE);
        } else
            linearLayoutACActive.setVisibility(View.GONE);
    }

    @OnClick(R.id.checkBoxAutoConfigActiveWiFi)
    public void checkBoxACActiveOnClickWiFi(View view) {
        if (checkBoxAutoConfigActiveWiFi.isChecked()) {
            linearLayoutACActiveWiFi.setVisibility(View.VISIBLE);
        }
        else {
            linearLayoutACActiveWiFi.setVisibility(View.GONE);
        }
    }

    /**
     * ACTION_DIAL only fills in the dialer; the user must still press call. The '#' is URI-encoded
     * because an unencoded '#' would start a URI fragment and be cut off the number.
     */
    @OnClick(R.id.textActiveBolsaNauta)
    public void activeBolsaNauta(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + "*133" + Uri.encode("#")));
        startActivity(intent);
    }
}
