/*
 * Binds each screen to SinchService through the application context from creation to destruction,
 * keeps the LocalBinder in sinchServiceBinder and tells subclasses through onSinchConnected and
 * onSinchDisconnected.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welnelin.cubamessengerapp.SinchService;

import app.media.AppLogger;

public abstract class ServiceBoundActivity extends BaseActivity implements ServiceConnection {

    private static final String TAG = "CMAPP_" + ServiceBoundActivity.class.getSimpleName();

    protected abstract void onSinchConnected();
    protected abstract void onSinchDisconnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound on the application context, so the unbind in onDestroy must use the same context.
        getApplicationContext().bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // A recreated screen binds again in onCreate and rejoins its call (CallingActivity), so on
        // a configuration change this binding goes only after that and the call stays up.
        if (isChangingConfigurations()) {
            new Handler(Looper.getMainLooper()).post(() -> getApplicationContext().unbindService(this));
        } else {
            getApplicationContext().unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Only connections whose component is SinchService set the binder and notify the subclass.
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            sinchServiceBinder = (SinchService.LocalBinder) iBinder;

            onSinchConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The binder is cleared before the subclass hook runs.
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            AppLogger.log(TAG, "onServiceDisconnected");

            sinchServiceBinder = null;

            onSinchDisconnected();
        }
    }
}
