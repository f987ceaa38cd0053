package com.km.camera3d.crazaart.effect;

import com.km.camera3d.effect.FilterCatalog.FilterEffect;

/**
 * One entry of the effect sheet: the name it shows and the catalogue filter it runs.
 */
public class Effect {
    private final String name;
    private final FilterEffect kind;

    public Effect(String name, FilterEffect kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public FilterEffect getKind() {
        return kind;
    }
}
