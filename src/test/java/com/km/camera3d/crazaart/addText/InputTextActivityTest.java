/*
 * Tests InputTextActivity, which shows the words it receives under "content" for editing and
 * returns the edited words under the same key. Done with an empty field shows a toast and keeps
 * the screen open. Done with words finishes with RESULT_OK.
 */
package com.km.camera3d.crazaart.addText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.km.camera3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputTextActivityTest {

    @Test
    public void typedWordsComeBackAsTheContentResultAndEmptyTextStays() {
        // EditTextScreen sends the layer's words under "content" and reads them back from there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputTextActivity.class)
                .putExtra("content", "Quick Pix");
        InputTextActivity activity = Robolectric.buildActivity(InputTextActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.edittext_content);
        assertEquals("Quick Pix", input.getText().toString());
        // The cursor starts at 9, the length of "Quick Pix", so typing continues after the
        // existing words.
        assertEquals(9, input.getSelectionStart());

        input.setText("");
        activity.onClickDone(null);
        // Empty input is refused: the activity stays open and the latest toast asks for text.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_write_something), ShadowToast.getTextOfLatestToast());

        input.setText("Happy birthday");
        activity.onClickDone(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Happy birthday", shadowOf(activity).getResultIntent().getStringExtra("content"));
    }
}
