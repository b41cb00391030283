/*
 * Holds the resolved layout values of one card as public fields: its size, color, padding,
 * margins, four borders, an image and a metadata group with up to three text fields, each part in
 * its own nested class. The constructor creates a distillationComplete signal from one factory
 * that every instance shares and that static injection sets.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import javax.inject.Inject;

public class DistilledCardTemplate
{
    public CardTemplate.CardBlueprint blueprint;
    public int width, height, internalWidth, internalHeight;
    public int backgroundColor, paddingTop, paddingRight, paddingBottom, paddingLeft, marginRight, marginTop, marginBottom, marginLeft;
    public DistilledBorder borderLeft, borderRight, borderTop, borderBottom;
    public DistilledTemplateImage image;
    public DistilledMetadataGroup metadataGroup;

    public SignalFactory.SignalImpl<Void> distillationComplete;

    /**
     * It stays null until the static injection has run.
     */
    @Inject static SignalFactory _signalFactory;

    public boolean initialized = false;

    public DistilledCardTemplate()
    {
        // If the factory has not yet been injected, this throws NullPointerException and no
        // instance is built.
        distillationComplete = _signalFactory.createSignal();
    }

    public static class DistilledTemplateImage
    {
        public int width, height, top, right, bottom, left, backgroundColor, overlayColor;
        public boolean isVisible;
    }

    public static class DistilledMetadataGroup
    {
        /**
         * The = 0 initializer applies to backgroundColor only, though every int field here starts
         * at 0 anyway.
         */
        public int width, height, top, right, bottom, left, paddingTop, paddingRight, paddingBottom, paddingLeft, backgroundColor = 0;
        public DistilledTextField field1, field2, field3;
        public CardTemplate.GroupAlignment align;
    }

    public static class DistilledTextField
    {
        public int width, addedLineHeight, backgroundColor, paddingTop, paddingRight, paddingBottom, paddingLeft, marginTop, marginRight, marginBottom, marginLeft;
        public int fontSize, fontColor;
        public String fontFace;
        public float letterSpacing;
        public CardTemplate.TextAlignment align;
    }

    public static class DistilledBorder
    {
        public int color, stroke;
    }
}
