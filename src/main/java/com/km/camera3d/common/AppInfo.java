/*
 * Holds one process-wide string in a public static mutable field.
 */
package com.km.camera3d.common;

public class AppInfo {

	public static String value;
}
