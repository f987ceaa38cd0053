/*
 * Integer ids of array resources; showError reads background_options by index.
 */
package com.km.aicut;

public final class ArrayRes {
  public static final int background_options = 2130903041;

  public static final int background_options_values = 2130903042;
}
