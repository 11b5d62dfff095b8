/*
 * Shows the app information screen, filling in the version and build labels, and offers a
 * log-sending action through AppLogger's dialog.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.R;

import app.databinding.ActivityInformationBinding;

import app.media.AppLogger;

public class InformationActivity extends BaseActivity {

    private static final String TAG = "CMAPP_" + InformationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInformationBinding binding = ActivityInformationBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // findViewById works because setContentView already set the binding root; the build label
        // reads "[Build 127]".
        TextView versionValue = findViewById(R.id.textVersionValue);
        versionValue.setText("11.13");
        TextView versionCode = findViewById(R.id.textVersionCode);
        versionCode.setText(String.format("[Build %s]", String.valueOf(127)));
    }

    public void sendLogs(View view) {
        AppLogger.showLogDialog(this);
    }
}
