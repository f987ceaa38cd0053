/*
 * Drives EditTextScreen through Robolectric to check how it edits a text layer kept in the shared
 * TemplateManager. Opened without the "mode" extra, it adds a new layer and starts
 * InputTextActivity for its words. Its font size, curve and opacity seek bars then change that
 * layer; done keeps the layer and back removes it. Opened with "mode" true, it edits the selected
 * existing layer, loads the seek bars from that layer's values and keeps the layer on back. setUp
 * resets the singleton and gives it a 300 by 400 frame before each test.
 */
package com.km.camera3d.crazaart.addText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.SeekBar;

import com.km.camera3d.R;
import com.km.camera3d.crazaart.addText.sticker.AddTextItem;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.textartlibnew.views.TextArtView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditTextScreenTest {

    @Before
    public void setUp() {
        TemplateManager.getInstance().reset();
        TemplateManager.getInstance().setFrameRect(new RectF(0, 0, 300, 400));
    }

    private EditTextScreen start(boolean editMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextScreen.class);
        if (editMode) {
            // Only edit mode sets this extra; without it the screen makes a new layer.
            intent.putExtra("mode", true);
        }
        EditTextScreen screen = Robolectric.buildActivity(EditTextScreen.class, intent).setup().visible().get();
        // Runs main-thread work queued up to 100 ms ahead, so work the screen posts while
        // starting, such as the editor launch the first test checks, has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    @Test
    public void typedWordsBecomeATextLayerThatThePanelChangesAndDoneKeeps() {
        EditTextScreen screen = start(false);
        assertEquals(1, TemplateManager.getInstance().getItems().size());
        AddTextItem item = (AddTextItem) TemplateManager.getInstance().getItems().get(0);
        assertEquals(screen.getString(R.string.btn_quick_pix), item.getText());

        // The panel opens the text editor at once, with the layer's words.
        ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(InputTextActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The screen is expected to use request code 1002 and to pass the layer's current words
        // under "content".
        assertEquals(1002, editor.requestCode);
        assertEquals(item.getText(), editor.intent.getStringExtra("content"));
        shadowOf(screen).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("content", "Hello"));
        assertEquals("Hello", item.getText());

        ((SeekBar) screen.findViewById(R.id.seekbar_font_size)).setProgress(70);
        assertEquals(70, item.getPaint().getTextSize(), 0.01);
        ((SeekBar) screen.findViewById(R.id.seekbar_curve)).setProgress(360 + 90);
        // Progress 450 is expected to give a curving angle of 90, so the curve bar is offset by
        // 360.
        assertEquals(90, item.getCurvingAngle());
        ((SeekBar) screen.findViewById(R.id.seekbar_opacity)).setProgress(140);
        assertEquals(140, item.getAlpha());
        // Opacity 140 sets the paint's alpha too; the next check masks with 0xFFFFFF to drop that
        // alpha byte and compare only red, green and blue.
        assertEquals(140, item.getPaint().getAlpha());
        // The text keeps its colour as it fades.
        assertEquals(screen.getResources().getColor(R.color.colorAccent) & 0xFFFFFF, item.getPaint().getColor() & 0xFFFFFF);

        screen.onClickDone(null);
        assertTrue(screen.isFinishing());
        assertSame(item, TemplateManager.getInstance().getItems().get(0));
    }

    @Test
    public void backDropsANewLayerAndEditingStartsFromTheLayersValues() {
        EditTextScreen screen = start(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back on a layer this screen added takes that layer off again.
        assertTrue(TemplateManager.getInstance().getItems().isEmpty());

        TextArtView textArtView = new TextArtView(RuntimeEnvironment.getApplication());
        textArtView.getPaint().setTextSize(40);
        textArtView.getPaint().setColor(Color.BLUE);
        AddTextItem item = new AddTextItem(200, 60, textArtView, textArtView.getResources());
        item.setText("Old");
        item.setAlpha(120);
        item.setShadowRadius(5);
        item.setShadowDx(4);
        item.setShadowDy(3);
        item.setCurvingAngle(30);
        TemplateManager.getInstance().addItem(item);
        TemplateManager.getInstance().setSelectedObject(item);

        screen = start(true);
        // In edit mode the opacity and blur bars start at the layer's alpha 120 and shadow radius
        // 5.
        assertEquals(120, ((SeekBar) screen.findViewById(R.id.seekbar_opacity)).getProgress());
        assertEquals(5, ((SeekBar) screen.findViewById(R.id.seekbar_blur)).getProgress());
        ((SeekBar) screen.findViewById(R.id.seekbar_yoffset)).setProgress(10);
        // Moving the y offset bar to 10 changes only shadow dy; the radius 5 and dx 4 keep their
        // values.
        assertEquals(5, item.getShadowRadius(), 0.01);
        assertEquals(4, item.getShadowDx(), 0.01);
        assertEquals(10, item.getShadowDy(), 0.01);
        screen.onBackPressed();
        assertSame(item, TemplateManager.getInstance().getItems().get(0));
    }
}
