/*
 * setUp starts the template and cut servers before each test. Screens are chained by taking each
 * Intent a screen started from its shadow and building the next activity from it. Between screens,
 * the TemplateManager singleton carries the chosen template and its style, and the assertions read
 * its image slots. The helpers build fully set-up activities and poll the main looper with real
 * sleeps while downloads and uploads run on other threads. waitForGrid polls until the grid has an
 * adapter, waitForNext until a screen finishes, and save captures a screenshot.
 */
package com.km.camera3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.aicut.AICutScreen;
import com.km.aicut.utils.ImageStorageHelper;
import com.km.camera3d.crazaart.collageedit.EditCollageScreen;
import com.km.camera3d.crazaart.data.storage.TemplateStorage;
import com.km.camera3d.crazaart.jsonutil.ImageObjectTemplate;
import com.km.camera3d.crazaart.jsonutil.TemplateLoader;
import com.km.camera3d.crazaart.jsonutil.TemplateStyle;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.utils.AlarmPrefs;
import com.km.camera3d.utils.AppDirectories;
import com.km.inapppurchase.InAppPurchaseOptionsActivityNew;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.CutServer;
import stubs.TemplateServer;

/**
 * The template flow as the app runs it, with the template and cut servers up: the home grid, the
 * download, the photo pick, the AI cut and the collage editor. Screens are saved under
 * target/screens/TemplateFlow_<Screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateFlowTest {

    /**
     * The feed's download address for the Party template; TemplateStorage.getTemplateDir derives
     * the unpack folder from it.
     */
    private static final String PARTY_ZIP = "https://cdn.example/3DCamera/templates/party.zip";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TemplateServer.start();
        CutServer.start();
    }

    @Test
    public void gridShowsTheBundledAndTheFedTemplates() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = waitForGrid(home);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Scrolling and idling binds the holder, since findViewHolderForAdapterPosition only
            // answers for positions that are laid out.
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView)).getText().toString());
        }
        assertEquals("[Beach, Party, Garden]", titles.toString());
        grid.scrollToPosition(0);
        save(home);
    }

    @Test
    public void leftBeforeItsTemplatesArriveHomeStillFillsItsGrid() {
        // Finishing right after onCreate checks that the template load started there still fills
        // the grid when the activity goes on to start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().finish();
        MainActivity home = controller.start().resume().visible().get();
        RecyclerView grid = waitForGrid(home);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Beach", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aTemplateGoesFromTheGridThroughTheDownloadAndTheCutToTheCollageEditor() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 is Party, which is not downloaded yet, so the tap opens
        // TemplateDownloaderScreen.
        waitForGrid(home).findViewHolderForAdapterPosition(1).itemView.performClick();
        TemplateDownloaderScreen downloader = start(TemplateDownloaderScreen.class, shadowOf(home).getNextStartedActivity());
        // The intent is captured before anything else asks the shadow for it, since
        // getNextStartedActivity consumes it.
        Intent toSelection = waitForNext(downloader);
        save(downloader);

        // The zip is unpacked and the template's style loaded: its user-image slot is the template's own.
        ImageObjectTemplate slot = (ImageObjectTemplate) TemplateManager.getInstance().getTemplateStyle().getObjects().get(1);
        assertEquals("file://" + TemplateStorage.getTemplateDir(app, PARTY_ZIP) + "/photo.png", slot.getImagePath());
        assertTrue(downloader.isFinishing());

        ImageSelectionScreen selection = start(ImageSelectionScreen.class, toSelection);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
        selection.findViewById(R.id.layout_gallery).performClick();
        // Plays back the picker's answer: RESULT_OK with the test photo's file Uri.
        shadowOf(selection).receiveResult(shadowOf(selection).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo()));
        Intent toCut = shadowOf(selection).getNextStartedActivity();
        AICutScreen cut = start(AICutScreen.class, toCut);
        waitForNext(cut);
        // The cut screen's result code and intent are delivered to the selection screen as its
        // activity result, which makes it open the editor.
        shadowOf(selection).receiveResult(toCut, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());

        Intent toEditor = shadowOf(selection).getNextStartedActivity();
        assertEquals(EditCollageScreen.class.getName(), toEditor.getComponent().getClassName());
        // The cut writes its result file and returns its path in the "path" extra. The slot is
        // then expected to point at that file.
        String cutPath = shadowOf(cut).getResultIntent().getStringExtra("path");
        assertTrue(new File(cutPath).isFile());
        assertEquals("file://" + cutPath, slot.getImagePath());
        save(start(EditCollageScreen.class, toEditor));

        // Downloaded now, the template goes on at once.
        waitForGrid(home).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ImageSelectionScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheSimilarStripTheDownloadGoesBackToTheEditorWithThePhoto() throws Exception {
        // Sets the first remix template directly. "isSimilarFrame" makes the downloader go back to
        // the editor instead of to selection, with "swappath" placed in slot 1.
        TemplateManager.getInstance().setTemplate(TemplateLoader.loadRemixTemplates(app, "").get(0));
        TemplateDownloaderScreen downloader = start(TemplateDownloaderScreen.class, new Intent(app, TemplateDownloaderScreen.class)
                .putExtra("isSimilarFrame", true).putExtra("swappath", "file:///photo.png"));

        assertEquals(EditCollageScreen.class.getName(), waitForNext(downloader).getComponent().getClassName());
        ImageObjectTemplate slot = (ImageObjectTemplate) TemplateManager.getInstance().getTemplateStyle().getObjects().get(1);
        assertEquals("file:///photo.png", slot.getImagePath());
    }

    @Test
    public void aRecentCutPhotoGoesToTheEditorWithoutAnotherCut() throws Exception {
        // A file named "1" plus TRIMMED_SUFFIX plus ".png" in resultDir counts as a recent cut,
        // and renaming the photo there creates one.
        File recent = new File(AppDirectories.create(app).resultDir, "1" + AppDirectories.TRIMMED_SUFFIX + ".png");
        recent.getParentFile().mkdirs();
        assertTrue(new File(photo().getPath()).renameTo(recent));
        // The style holds a single swap slot, so that slot is the one a recent pick fills.
        ImageObjectTemplate slot = new ImageObjectTemplate();
        slot.setSwapPhoto(true);
        TemplateStyle style = new TemplateStyle();
        style.setObjects(new ArrayList<Object>(Collections.singletonList(slot)));
        TemplateManager.getInstance().setTemplateStyle(style);
        ImageSelectionScreen selection = start(ImageSelectionScreen.class, new Intent(app, ImageSelectionScreen.class)
                .putExtra("type", "SCENE_MAKER")
                .putExtra("before_id", new File("stubs/templates/party/before.png").getAbsolutePath())
                .putExtra("after_id", new File("stubs/templates/party/after.png").getAbsolutePath()));
        save(selection);

        RecyclerView recents = selection.findViewById(R.id.recycler_view_recent);
        recents.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(EditCollageScreen.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        assertEquals("file://" + recent.getAbsolutePath(), slot.getImagePath());
    }

    @Test
    public void aNotifiedTemplateOpensAsATapDoes() {
        // Template id 2 in the notification resolves to the Party template, as the server-URL
        // assertion shows.
        Intent intent = new Intent(app, MainActivity.class).putExtra("isFromNotification", true).putExtra("templateId", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waiting for the grid means the templates are loaded before the notification's template
        // is looked up.
        waitForGrid(home);

        assertEquals(TemplateDownloaderScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PARTY_ZIP, TemplateManager.getInstance().getTemplate().getServerUrl());
    }

    @Test
    public void overTheQuotaATier1UserGetsThePaywall() throws Exception {
        AlarmPrefs.saveTier(app, "tier1");
        // With tier1 and "3" saved, the cut screen is expected to finish at once, without cutting.
        ImageStorageHelper.saveText(app, "3");
        ImageSelectionScreen selection = start(ImageSelectionScreen.class,
                new Intent(app, ImageSelectionScreen.class).putExtra("type", "SCENE_MAKER"));
        selection.onUriSelected(photo());
        Intent toCut = shadowOf(selection).getNextStartedActivity();
        AICutScreen cut = start(AICutScreen.class, toCut);
        assertTrue(cut.isFinishing());
        shadowOf(selection).receiveResult(toCut, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());

        Intent paywall = shadowOf(selection).getNextStartedActivity();
        assertEquals(InAppPurchaseOptionsActivityNew.class.getName(), paywall.getComponent().getClassName());
        // The paywall's choice starts that purchase; the store stand-in ends it unbought.
        shadowOf(selection).receiveResult(paywall, Activity.RESULT_OK, new Intent().putExtra("purcaseType", "threedcamera.onetime02"));
        assertEquals("threedcamera.onetime02", PurchaseHelper.productId);
        assertFalse(PurchaseHelper.isPurchased(app));
        assertFalse(selection.isFinishing());
    }

    @Test
    public void offlineTheDownloaderToastsAndBackAsksBeforeLeaving() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TemplateManager.getInstance().setTemplate(TemplateLoader.loadRemixTemplates(app, "").get(1));
        TemplateDownloaderScreen downloader = start(TemplateDownloaderScreen.class, new Intent(app, TemplateDownloaderScreen.class));

        assertEquals(app.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, downloader.findViewById(R.id.imgStartDownloading).getVisibility());
        // Back does not leave at once; the activity finishes only after the dialog's positive
        // button is clicked and the looper idles.
        downloader.onBackPressed();
        assertFalse(downloader.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(downloader.isFinishing());
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so each screen is fully shown
     * before it is used.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), until an adapter is set. A final idle binds
     * the items. If no adapter ever arrives, the grid is returned anyway and the caller's
     * assertions fail.
     */
    private static RecyclerView waitForGrid(MainActivity home) {
        RecyclerView grid = home.findViewById(R.id.recycler_view_templates);
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Real sleeps let the background threads progress between looper idles; an
                // interruption just ends that sleep early.
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /** Lets the screen work (downloads, uploads) until it finishes; returns the screen it opened. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        // Polls for up to 400 × 50 ms (about 20 s). Returns null if the screen started nothing.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A white picture with a red disc, which the cut keeps. */
    private Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawCircle(150, 100, 50, paint);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void save(Activity activity) throws Exception {
        // About one second of idling and sleeping lets pictures loaded off the main thread be
        // posted and bound before the view is drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Pictures.savePng(activity.getWindow().getDecorView().getRootView(), "TemplateFlow_" + activity.getClass().getSimpleName());
    }
}
