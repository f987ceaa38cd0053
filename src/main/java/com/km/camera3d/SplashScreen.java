/*
 * Keeps the splash screen up until one of three events opens MainActivity: immediate navigation, a
 * 5-second timer, or the ad manager's finished callback. The navigated flag makes sure only one of
 * them takes effect. It also schedules the alarms once, starts a first-time profile fetch when no
 * tier is stored, counts launches, and forwards notification extras to MainActivity.
 */
package com.km.camera3d;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.km.aicut.data.profile.UserProfile;
import com.km.aicut.utils.ImageStorageHelper;
import com.km.camera3d.receivers.AlarmScheduler;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.camera3d.utils.FirstTimeUserTask;
import com.km.inapppurchase.PurchaseHelper;

import app.ads.manager.AdManager;

public class SplashScreen extends AppCompatActivity implements AdManager.AdCallback {
    /**
     * Guards openMainScreen, because the timer, the ad callback and the profile task can each try
     * to navigate.
     */
    private boolean navigated = false;

    private void loadInitialData() {
        // The profile fetch runs only when no tier is stored and storage permission is already
        // held; its result just calls openMainScreen.
        if(TextUtils.isEmpty(AlarmPrefs.getTier(this))){
            if(ImageStorageHelper.checkStoragePermission(this)){
                FirstTimeUserTask task = new FirstTimeUserTask(this, new FirstTimeUserTask.ResultCallback() {
                    @Override
                    public void onResult(UserProfile userProfile) {
                        openMainScreen();
                    }
                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FirstTimeUserTask.serverUrl);
            }
        }

    }

    private void incrementLaunchCount() {
        int count = AlarmPrefs.getLaunchCount(this);
        // Called only from openMainScreen, so it counts navigations out of the splash, at most
        // once per activity instance.
        AlarmPrefs.setLaunchCount(this,++count);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        boolean isPurchased = PurchaseHelper.isPurchased(this);
        int launchCount = AlarmPrefs.getLaunchCount(this);
        loadInitialData();
        // The stored flag means the daily alarm and the weekly offer are scheduled once, not on
        // every launch.
        if (!AlarmPrefs.isAlarmScheduled(this)) {
            AlarmPrefs.setAlarmScheduled(this, true);
            AlarmScheduler.scheduleDailyAlarm(this);
            AlarmScheduler.scheduleWeeklyOffer(this);
        }
        // Returning users who are not purchasers wait for either the 5-second timer or
        // onAdFinished. More than five launches sets the ad delay to 30000, otherwise 45000. A
        // first run, or a pending first run, navigates at once and then clears the flag.
        if (launchCount != 0 && !AlarmPrefs.isFirstRunPending(this)) {
            if (isPurchased) {
                AdManager.initialize(this, getApplication(), isPurchased, this);
                openMainScreen();
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!navigated) {
                            openMainScreen();
                        }
                    }
                }, 5000);
                if (launchCount > 5) {
                    AdManager.adDelayMillis = 30000;

                } else {
                    AdManager.adDelayMillis = 45000;
                }
                AdManager.initialize(this, getApplication(), false, this);
            }
        } else {
            AdManager.initialize(this, getApplication(), isPurchased, this);
            openMainScreen();
            AlarmPrefs.setFirstRunPending(this, false);
        }
    }

    public void openMainScreen() {
        if (navigated) {
            return;
        }
        navigated = true;
        incrementLaunchCount();
        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
        if(getIntent()!=null){
            if(getIntent().getExtras()!=null){
                // getBoolean returns false for a missing key. index and templateId are forwarded
                // only with the notification flag, and default to 0 when absent.
                boolean isFromNotification=getIntent().getExtras().getBoolean("isFromNotification");
                if(isFromNotification){
                    intent.putExtra("isFromNotification",isFromNotification);
                    intent.putExtra("index",getIntent().getExtras().getInt("index"));
                    intent.putExtra("templateId",getIntent().getExtras().getInt("templateId"));
                }
                boolean isFromOfferNotification=getIntent().getExtras().getBoolean("isFromOfferNotification");
                if(isFromOfferNotification){
                    intent.putExtra("isFromOfferNotification",isFromOfferNotification);
                }
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onAdFinished() {
        if (!navigated) {
            openMainScreen();
        }
    }
}
