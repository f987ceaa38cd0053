/*
 * Settings screen for the live wallpaper, offering an interval of 1000, 3000, 5000 or 7000 ms
 * through four radio buttons backed by WallpaperPrefs. onCreate reads the stored value to check
 * the matching button and shows ads unless the purchase flag is set. onRadioButtonClicked keeps
 * only the clicked button checked and saves the new value at once. onDone opens the system
 * live-wallpaper screen for GLWallpaperService and then closes this activity, so the interval is
 * already stored by the time the wallpaper is applied.
 */
package com.km.camera3d.lwp;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.km.camera3d.R;
import com.km.camera3d.lwp.service.GLWallpaperService;
import com.km.inapppurchase.PurchaseHelper;

import app.ads.manager.AdManager;
import app.ads.manager.BannerAds;

public class LWPSettingActivity extends AppCompatActivity {

    /**
     * Set only in onRadioButtonClicked; onCreate never fills it from the stored preference.
     */
    private int interval;
    private RadioButton radioThreeSeconds;
    private RadioButton radioFiveSeconds;
    private RadioButton radioOneSecond;
    private RadioButton radioSevenSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");

        // Button ids map to values by suffix: radioButton1 to 1000, radioButton3 to 3000,
        // radioButton5 to 5000 and radioButton7 to 7000.
        this.radioFiveSeconds = findViewById(R.id.radioButton5);
        this.radioThreeSeconds = findViewById(R.id.radioButton3);
        this.radioOneSecond = findViewById(R.id.radioButton1);
        this.radioSevenSeconds = findViewById(R.id.radioButton7);

        // A stored value outside the four choices leaves the buttons as the layout declares them.
        // The default is 3000, so a fresh install shows the three-second button checked.
        if (WallpaperPrefs.getInterval(this) == 1000) {
            this.radioFiveSeconds.setChecked(false);
            this.radioThreeSeconds.setChecked(false);
            this.radioOneSecond.setChecked(true);
            this.radioSevenSeconds.setChecked(false);
        } else if (WallpaperPrefs.getInterval(this) == 3000) {
            this.radioFiveSeconds.setChecked(false);
            this.radioThreeSeconds.setChecked(true);
            this.radioOneSecond.setChecked(false);
            this.radioSevenSeconds.setChecked(false);
        } else if (WallpaperPrefs.getInterval(this) == 5000) {
            this.radioFiveSeconds.setChecked(true);
            this.radioThreeSeconds.setChecked(false);
            this.radioOneSecond.setChecked(false);
            this.radioSevenSeconds.setChecked(false);
        } else if (WallpaperPrefs.getInterval(this) == 7000) {
            this.radioFiveSeconds.setChecked(false);
            this.radioThreeSeconds.setChecked(false);
            this.radioOneSecond.setChecked(false);
            this.radioSevenSeconds.setChecked(true);
        }

        // Runs on every onCreate, so a recreated activity can show another interstitial whenever
        // one is ready.
        if(AdManager.isInterstitialReady(getApplication())) AdManager.showInterstitial();

        FrameLayout adContainerView = findViewById(R.id.adViewBottom);
        // The banner container stays empty for users who have purchased.
        if(!PurchaseHelper.isPurchased(LWPSettingActivity.this)){
            BannerAds.showBanner(adContainerView, LWPSettingActivity.this);
        }
    }

    public void onDone(final View view) {
        try {
            Intent intent = null;
            // Above API 16 the change screen opens with GLWallpaperService preselected. Older
            // versions get the generic chooser, where the user must pick the wallpaper themselves.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, GLWallpaperService.class));
                intent.putExtra("notifyId",2000);
            } else {
                intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                intent.putExtra("notifyId",2000);
            }
            startActivity(intent);
            finish();
        }catch(Exception e) {
            finish();
        }

    }

    /**
     * Gives a layout button the same effect as the system back action.
     */
    public void onHomeAsUp(View view) {
        onBackPressed();
    }

    /**
     * Sets all four buttons by hand so only the clicked one stays checked, whatever grouping the
     * layout uses.
     */
    public void onRadioButtonClicked(View view) {
        boolean isChecked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.radioButton1:
                if (isChecked) {
                    this.interval = 1000;
                    this.radioFiveSeconds.setChecked(false);
                    this.radioThreeSeconds.setChecked(false);
                    this.radioOneSecond.setChecked(true);
                    this.radioSevenSeconds.setChecked(false);
                    break;
                }
                break;
            case R.id.radioButton3:
                if (isChecked) {
                    this.interval = 3000;
                    this.radioFiveSeconds.setChecked(false);
                    this.radioThreeSeconds.setChecked(true);
                    this.radioOneSecond.setChecked(false);
                    this.radioSevenSeconds.setChecked(false);
                    break;
                }
                break;
            case R.id.radioButton5:
                if (isChecked) {
                    this.interval = 5000;
                    this.radioFiveSeconds.setChecked(true);
                    this.radioThreeSeconds.setChecked(false);
                    this.radioOneSecond.setChecked(false);
                    this.radioSevenSeconds.setChecked(false);
                    break;
                }
                break;
            case R.id.radioButton7:
                if (isChecked) {
                    this.interval = 7000;
                    this.radioFiveSeconds.setChecked(false);
                    this.radioThreeSeconds.setChecked(false);
                    this.radioOneSecond.setChecked(false);
                    this.radioSevenSeconds.setChecked(true);
                    break;
                }
                break;
        }
        // Uses commit, so the value is already on disk before onDone or the back action leaves the
        // screen.
        WallpaperPrefs.setInterval(this, interval);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow acts like back, but the call still falls through to super and returns its
        // result.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
