package com.km.camera3d;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.camera3d.lwp.LWPSettingActivity;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.inapppurchase.InAppPurchaseOptionsActivityNew;
import com.km.inapppurchase.PurchaseHelper;

import java.util.List;

/**
 * The home screen. SplashScreen opens it with the notification extras; a tap on the offer
 * notification opens the paywall in offer mode, and the chosen SKU goes to the billing flow.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /** The user's level, sent with each purchase report: the launch count. */
    public static int userLevel;
    private BillingClient billingClient;
    private int billingResponseCode;
    private boolean hasPurchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userLevel = AlarmPrefs.getLaunchCount(this);
        setupBilling();
        findViewById(R.id.btn_create_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreateNewFeaturesScreen.class));
            }
        });
        findViewById(R.id.btn_my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreationGallery.class));
            }
        });
        findViewById(R.id.btn_live_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LWPSettingActivity.class));
            }
        });
        if (getIntent().getBooleanExtra("isFromOfferNotification", false)) {
            Intent intent = new Intent(this, InAppPurchaseOptionsActivityNew.class);
            intent.putExtra("offermode", true);
            startActivityForResult(intent, 0x68);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x68 && resultCode == RESULT_OK && data != null) {
            String purchase = data.getStringExtra("purcaseType");
            if (purchase == null) purchase = "threedcamera.onetime01"; //default option
            PurchaseHelper.launchPurchaseFlow(billingClient, this, purchase, this);
        }
    }

    private void setupBilling() {
        PurchaseHelper.developerPayload = MainActivity.class.getSimpleName();
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        billingResponseCode = billingResult.getResponseCode();
        if (billingResponseCode == BillingResponseCode.OK) {
            hasPurchases = purchases != null && purchases.size() > 0;
            PurchaseHelper.processPurchases(billingClient, purchases, this);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (!MainActivity.class.getSimpleName().equals(PurchaseHelper.developerPayload)) {
            return;
        }
        boolean success = result.getResponseCode() == BillingResponseCode.OK || hasPurchases;
        new PurchaseHelper.ReportTask(this, billingResponseCode, result.getResponseCode(), success).execute();
        if (success) {
            PurchaseHelper.setPurchased(this, true);
        }
    }
}
