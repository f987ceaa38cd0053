package com.km.camera3d.model;

import com.km.camera3d.crazaart.jsonutil.Template;

/**
 * The template a reminder notification offers, with its message.
 */
public class RemixData {
	public Template template;
	public String message;
}
