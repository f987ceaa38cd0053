package com.km.camera3d.crazaart.listener;

import com.km.camera3d.crazaart.jsonutil.Template;

/**
 * Told by the template grid when a downloaded, ready template is tapped.
 */
public interface TemplateClickListener {
    void onTemplateClick(Template template);
}
