/*
 * Base for overlays that carry bindings; subclasses pass their id up and callers add entries to
 * the shared list.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

import java.util.ArrayList;
import java.util.List;

public abstract class BindableOverlay extends Overlay {

    public final List<IOverlayBinding> bindings = new ArrayList<IOverlayBinding>();

    public BindableOverlay(String id) {
        super(id);
    }
}
