/*
 * Launch screen that decides where the user goes next. Each onResume starts a thread that waits
 * 500 ms, builds a Session, and logs in automatically when that is allowed and a phone number is
 * stored. A logged-in user then goes to MainActivity; otherwise the stored region picks
 * RegisterCubaActivity (1) or LoginActivity (2). With no region and Cuba.isInCuba false, the
 * choose layout appears on the UI thread. selectInCuba and selectOutCuba store region 1 or 2 and
 * open the matching screen, so the next launch skips the choice.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.helpers.Cuba;
import com.welnelin.cubamessengerapp.utils.Session;

import app.contacts.ConfigDao;
import app.media.AppLogger;
import app.media.ContactNavigator;
import config.AppConfig;

public class ChooseActivity extends Activity {

    private static final String LOG_TAG = "CMAPP_" + ChooseActivity.class.getSimpleName();

    /**
     * Assigned on the timer thread in onResume before the choose layout can appear; selectInCuba
     * and selectOutCuba depend on it already being set.
     */
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(500);
                } catch (Exception e) {
                    AppLogger.logException(LOG_TAG, e);
                }

                // start next activity or show options
                session = new Session(getApplicationContext());
                // Logging in here lets the isLoggedIn check below send the user straight to
                // MainActivity.
                if (!session.isLoggedIn() && session.canAutoLogin() && !new ConfigDao(getApplicationContext(), 0L).getString(AppConfig.PREF_PHONE_DATA_NUMBER).isEmpty()) {
                    session.login(); // a phone number is stored from before
                }

                overridePendingTransition(0, 0);
                if (session.isLoggedIn()) {
                    Intent intent = new Intent(ChooseActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The region is only consulted when no login happened, so a stored region
                    // never overrides an active session.
                    int region = session.getRegion();
                    if (region == 1) {
                        Intent intent = new Intent(ChooseActivity.this, RegisterCubaActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (region == 2) {
                        Intent intent = new Intent(ChooseActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (Cuba.isInCuba(getApplicationContext())) {
                            Intent intent = new Intent(ChooseActivity.this, RegisterCubaActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // setContentView has to run on the UI thread, and this code runs on
                            // the timer thread.
                            runOnUiThread(() -> { showChooseLayout(); });
                        }
                    }
                }
            }

            private void showChooseLayout() {
                setContentView(R.layout.activity_choose);
            }
        };
        timer.start();
    }

    /**
     * Storing region 2 makes later launches go straight to LoginActivity without showing the
     * choice again.
     */
    public void selectOutCuba(View view) {
        session.setRegion(2);

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void selectInCuba(View view) {
        session.setRegion(1);

        Intent intent = new Intent(this, RegisterCubaActivity.class);
        startActivity(intent);
        finish();
    }

    public void contactFromChoose(View view) {
        ContactNavigator.sendEmail(this, "Ayuda selección Android");
    }

    public void sendLogs(View view) {
        AppLogger.showLogDialog(this);
    }

}
