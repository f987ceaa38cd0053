/*
 * Runs the home screen: three buttons open creation, the gallery and the live wallpaper settings,
 * a two-column grid shows the templates, and billing is set up for the paywall. Templates are
 * gathered on a pool thread and put into the grid on the main thread; a tap puts the template in
 * the shared TemplateManager before ImageSelectionScreen opens. A launch from the offer
 * notification opens InAppPurchaseOptionsActivityNew for a result, and the SKU it returns starts
 * the purchase flow. Purchase updates go through PurchaseHelper, and the acknowledgement is
 * reported and, on success, recorded as purchased.
 */
package com.km.camera3d;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.camera3d.lwp.LWPSettingActivity;
import com.km.camera3d.crazaart.adapter.TemplateAdapter;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateLoader;
import com.km.camera3d.crazaart.listener.TemplateClickListener;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.inapppurchase.InAppPurchaseOptionsActivityNew;
import com.km.inapppurchase.PurchaseHelper;

import java.util.List;

/**
 * The home screen. SplashScreen opens it with the notification extras; a tap on the offer
 * notification opens the paywall in offer mode, and the chosen SKU goes to the billing flow.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, TemplateClickListener {
    /** The template feed; the bundled catalogue is read under the same name. */
    static final String TEMPLATES_URL = "https://cdn.example/3DCamera/3d_camera_templates3.json";
    /** The user's level, sent with each purchase report: the launch count. */
    public static int userLevel;
    /**
     * Built in setupBilling with this activity as the purchases listener.
     */
    private BillingClient billingClient;
    /**
     * The response code of the last purchase update, sent with the acknowledgement report.
     */
    private int billingResponseCode;
    /**
     * Whether the last OK purchase update carried any purchase; if it did, acknowledging counts as
     * a success.
     */
    private boolean hasPurchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userLevel = AlarmPrefs.getLaunchCount(this);
        setupBilling();
        // Each button only starts its screen; nothing is passed along.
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
        // Request code 0x68 ties the paywall's result back to onActivityResult.
        if (getIntent().getBooleanExtra("isFromOfferNotification", false)) {
            Intent intent = new Intent(this, InAppPurchaseOptionsActivityNew.class);
            intent.putExtra("offermode", true);
            startActivityForResult(intent, 0x68);
        }
        loadTemplates();
    }

    /** The template grid: the bundled templates, then the feed's; a notification's template opens at once. */
    private void loadTemplates() {
        final RecyclerView grid = findViewById(R.id.recycler_view_templates);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        new AsyncTask<Void, Void, List<Template>>() {
            @Override
            protected List<Template> doInBackground(Void... voids) {
                // Runs on the pool thread; the list from loadRemixTemplates is extended in place,
                // so it has to accept addAll.
                List<Template> templates = TemplateLoader.loadRemixTemplates(MainActivity.this, TEMPLATES_URL);
                templates.addAll(TemplateLoader.fetchTemplates(MainActivity.this, TEMPLATES_URL));
                return templates;
            }

            @Override
            protected void onPostExecute(List<Template> templates) {
                grid.setAdapter(new TemplateAdapter(templates, MainActivity.this, MainActivity.this, false));
                // Every template whose id equals the templateId extra is opened; without the
                // isFromNotification extra none is, and the -1 default matches only a template
                // with that id.
                for (Template template : templates) {
                    if (getIntent().getBooleanExtra("isFromNotification", false)
                            && template.getTemplateId() == getIntent().getIntExtra("templateId", -1)) {
                        // openTemplate checks the loaded template and downloads it first if it is
                        // not ready.
                        openTemplate(TemplateLoader.loadLocalTemplate(MainActivity.this, template));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** As a tap on the grid: a ready template goes on at once, another is downloaded first. */
    private void openTemplate(Template template) {
        if (template.isReady()) {
            onTemplateClick(template);
            return;
        }
        // Same reset-then-set order as onTemplateClick; TemplateDownloaderScreen is opened with no
        // extras.
        TemplateManager.getInstance().reset();
        TemplateManager.getInstance().setTemplate(template);
        startActivity(new Intent(this, TemplateDownloaderScreen.class));
    }

    @Override
    public void onTemplateClick(Template template) {
        TemplateManager.getInstance().reset();
        TemplateManager.getInstance().setTemplate(template);
        // The last entry in the template's styles is chosen, so the template needs at least one
        // style.
        TemplateManager.getInstance().setTemplateStyle(template.getStyles().get(template.getStyles().size() - 1));
        Intent intent = new Intent(this, ImageSelectionScreen.class);
        intent.putExtra("type", template.getType());
        intent.putExtra("before_id", template.getThumbnailBefore());
        // The thumbnail ids go along with the template's type for the next screen.
        intent.putExtra("after_id", template.getThumbnailAfter());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A purchase starts only for the paywall's own request code, with an OK result and data.
        if (requestCode == 0x68 && resultCode == RESULT_OK && data != null) {
            String purchase = data.getStringExtra("purcaseType");
            if (purchase == null) purchase = "threedcamera.onetime01"; //default option
            PurchaseHelper.launchPurchaseFlow(billingClient, this, purchase, this);
        }
    }

    private void setupBilling() {
        // Set on the shared static so that onAcknowledgePurchaseResponse can tell this screen's
        // flow from another's.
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
            // A null or empty list leaves this false.
            hasPurchases = purchases != null && purchases.size() > 0;
            PurchaseHelper.processPurchases(billingClient, purchases, this);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // Returns unless the shared payload still names this class, as setupBilling set it.
        if (!MainActivity.class.getSimpleName().equals(PurchaseHelper.developerPayload)) {
            return;
        }
        // A failed acknowledgement still counts as a success when the last OK update carried
        // purchases.
        boolean success = result.getResponseCode() == BillingResponseCode.OK || hasPurchases;
        // The report is sent either way; only a success marks the app as purchased.
        new PurchaseHelper.ReportTask(this, billingResponseCode, result.getResponseCode(), success).execute();
        if (success) {
            PurchaseHelper.setPurchased(this, true);
        }
    }
}
