/*
 * Lets the user edit their display name and an SMS flag, sends both with the auth token to the
 * server, and copies them into the shared user object only when the server accepts. The layout is
 * bound to user, so onResume and incoming events refresh the fields from it. saveName, called with
 * a View, starts the request, and its reply comes back through nameSaveCallback.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;
import android.view.View;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.databinding.AbstractActivityChangeNameBinding;
import network.ApiRequestTask;
import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;

import java.util.HashMap;

public class ChangeNameActivity extends BaseActivity {

    private AbstractActivityChangeNameBinding binding;

    /**
     * Runs when the name update request finishes. The local user is changed only after the server
     * accepts, so a failed save leaves the user name and flag as they were.
     */
    JsonCallback nameSaveCallback = (res) -> {

        // The progress dialog opened in saveName is closed first, on both success and failure.
        appHelper.dismissSafely();

        if(res.success) {

            user.sendSms = binding.checkBox.isChecked();
            // Both values are read again from the widgets when the reply arrives, not taken from
            // the request that was sent.
            user.userName = binding.nameInput.getText().toString().trim();

            finishWithOk();
        }
        else res.showError(ChangeNameActivity.this, R.string.UnknowError);
    };

    @Override
    public void onMessageEvent(ApiResponse event) {
        // Any event rebinds the view to user, so the fields show the latest shared user values.
        binding.setViewModel(user);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = AbstractActivityChangeNameBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.setViewModel(user);
    }

    public void saveName(View v) {

        if(ApiClient.isNetworkAvailable(getApplicationContext())) {

            DeviceUtils.hideKeyboard(ChangeNameActivity.this);
            appHelper.showWithMessage(getResources().getString(R.string.Saving));

            String userName = binding.nameInput.getText().toString().trim();

            HashMap<String,String> params = new HashMap<>();
            params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
            // The checkbox goes out as "1" or "0". On success the same checkbox state is stored in
            // user.sendSms.
            params.put(AppConfig.KEY_SEND_SMS, binding.checkBox.isChecked() ? "1" : "0");
            params.put(AppConfig.KEY_NAME, userName);

            // An empty trimmed name, such as one of only spaces, still goes out as an empty
            // KEY_NAME plus a KEY_EMPTY_NAME flag of "1".
            if (userName.isEmpty())
                params.put(AppConfig.KEY_EMPTY_NAME, "1");

            // The request runs asynchronously, and nameSaveCallback handles the reply.
            ApiRequestTask nameUpdateRequest = new ApiRequestTask(AppConfig.USER_UPDATE_NAME_PATH, params, nameSaveCallback);
            nameUpdateRequest.runAsync();
        }
        else DialogUtils.showAlert(ChangeNameActivity.this,
                getResources().getString(R.string.Error),
                getResources().getString(R.string.NotConected));
    }
}
