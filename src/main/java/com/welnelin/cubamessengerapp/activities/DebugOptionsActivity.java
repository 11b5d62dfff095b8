/*
 * Lets the user pick a network index on a spinner and stores it in a static field shared by every
 * instance of the activity. setupToolbar shows the stored choice, and the save button copies the
 * spinner's position back before closing the screen.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;

import app.media.AppLogger;

public class DebugOptionsActivity extends CMActivity {
    private static final String logTag = "CMAPP_"+DebugOptionsActivity.class.getSimpleName();

    @BindView(R.id.spinnerDONetwork) Spinner spinnerDONetwork;

    /**
     * Spinner position kept across openings of the screen for as long as the process lives; it
     * starts at 0, the first item.
     */
    public static int selectedNetwork = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_options);

        ButterKnife.bind(this);

        finish();
        setupToolbar();
    }

    @Override
    void initialize() {
        super.initialize();
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();

        spinnerDONetwork.setSelection(selectedNetwork);
    }

    @OnClick(R.id.buttonSave)
    public void saveDebugOptions(View v) {
        selectedNetwork = spinnerDONetwork.getSelectedItemPosition();
        // Cerrar la ventana
        finish();
    }
}
