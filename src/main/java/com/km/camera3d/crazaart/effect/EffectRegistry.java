package com.km.camera3d.crazaart.effect;

import com.km.camera3d.effect.FilterCatalog;

/**
 * The effects the editor offers: FilterCatalog's filters with their names, in its order.
 */
public class EffectRegistry {
    public static final Effect[] effects = new Effect[FilterCatalog.filters.length];

    static {
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect(FilterCatalog.filterNames[i], FilterCatalog.filters[i]);
        }
    }
}
