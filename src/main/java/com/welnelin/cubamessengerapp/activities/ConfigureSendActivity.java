/*
 * Lets the user choose between two ways of sending, stored under the PREF_SEND_LOCAL preference.
 * setupToolbar checks the radio button that matches the stored value. A change listener switches
 * which explanation text is visible. The save button writes the choice back and closes the screen.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;

import app.media.AppLogger;

public class ConfigureSendActivity extends CMActivity {
    private static final String TAG = "CMAPP_" + ConfigureSendActivity.class.getSimpleName();

    @BindView(R.id.radioGroupSendOption) RadioGroup radioGroupSendOption;
    @BindView(R.id.radioSendCM) RadioButton radioSendCM;
    @BindView(R.id.radioSendLocal) RadioButton radioSendLocal;
    @BindView(R.id.textSendLocalDetails) TextView textSendLocalDetails;
    @BindView(R.id.textSendCMDetails) TextView textSendCMDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_send);
        ButterKnife.bind(this);

        if (userData == null) finish();
        setupToolbar();
    }

    @OnClick(R.id.buttonSave)
    public void configureSend(View view) {
        // Anything other than the local radio, including no selection, saves "0"; only the local
        // radio saves "1".
        String sendOption = "0";
        if (radioGroupSendOption.getCheckedRadioButtonId() == R.id.radioSendLocal) sendOption = "1";

        preferences.putString(AppConstants.PREF_SEND_LOCAL, sendOption);
        finish();
    }

    @Override
    void initialize() {
        super.initialize();
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();

        // The group is cleared before the listener is set. This makes the setChecked below a real
        // change, so the listener fires and sets the detail texts for the stored choice.
        radioGroupSendOption.clearCheck();
        radioGroupSendOption.setOnCheckedChangeListener( (group, checkedId) -> onSendOptionChanged(group, checkedId) );

        if (!preferences.getBoolean(AppConstants.PREF_SEND_LOCAL)) {
            radioSendCM.setChecked(true);
        } else {
            radioSendLocal.setChecked(true);
        }
    }

    private void onSendOptionChanged(RadioGroup group, int checkedId) {
        // Any id other than the CM radio shows the local details, including -1 when the group has
        // been cleared.
        if (checkedId == R.id.radioSendCM) {
            textSendLocalDetails.setVisibility(View.GONE);
            textSendCMDetails.setVisibility(View.VISIBLE);
        } else {
            textSendLocalDetails.setVisibility(View.VISIBLE);
            textSendCMDetails.setVisibility(View.GONE);
        }
    }
}
