/*
 * Checks two rules of the shared TemplateManager: how handing it a layer list replaces its items,
 * and when a template's size counts as fixed.
 */
package com.km.camera3d.crazaart.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    @Test
    public void handingBackTheLayerListKeepsItsLayers() {
        TemplateManager manager = TemplateManager.getInstance();
        manager.reset();
        manager.addItem("background");
        manager.addItem("photo");
        // Handing back the very list that getItems returned must keep both entries, while a
        // different list replaces the contents.
        manager.setImageList(manager.getItems());
        assertEquals(Arrays.asList("background", "photo"), manager.getItems());
        manager.setImageList(new ArrayList<Object>(Arrays.asList("photo")));
        assertEquals(Arrays.asList("photo"), manager.getItems());
    }

    @Test
    public void sizeIsFixedForATemplateWithoutAllThreeLayouts() {
        TemplateManager manager = TemplateManager.getInstance();
        manager.reset();
        // With no template the size is not fixed; one style makes it fixed, a custom layout lifts
        // that, and three styles also leave it unfixed.
        assertFalse(manager.isTemplateSizeFixed());
        Template template = new Template();
        template.addStyle(new TemplateStyle());
        manager.setTemplate(template);
        assertTrue(manager.isTemplateSizeFixed());
        manager.setCustomLayout(true);
        assertFalse(manager.isTemplateSizeFixed());
        manager.setCustomLayout(false);
        template.addStyle(new TemplateStyle());
        template.addStyle(new TemplateStyle());
        assertFalse(manager.isTemplateSizeFixed());
    }
}
