/*
 * Resolves a CardTemplate's string dimensions into pixel geometry on a DistilledCardTemplate for
 * one cell size, gutter and column count. distill works from the outside in: it derives the cell
 * area, takes off the card margins and then the padding, and places the image according to the
 * blueprint. The metadata group goes into whatever area the image leaves, and its text fields go
 * inside the group. Almost every length passes through px, which hands dimensionalStringToPx a
 * fallback of 0 and the enclosing size as the base for percentages. The initialized flag is set
 * and the signal dispatched only after every field has been written.
 */
package com.cynovia.sitibv.dpp.russianews.browseview.utils;

import android.util.DisplayMetrics;

import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor;
import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;

import java.util.Map;

/**
 * Turns a card template into pixel values for one grid. The card covers template width x height
 * cells (a width of -1 spans all columns) and the gutters between them; its margins are taken off
 * that area, so width and height are the card view's own size. Positions of the image and the
 * metadata group are relative to the card view. A percentage is taken of the enclosing area: the
 * cell area for the card's margins, the card for its padding, the inner area for the image and
 * metadata margins, the group for its padding and the group's inner width for the text fields.
 */
public final class CardTemplateDistiller {

    private CardTemplateDistiller() {
    }

    /**
     * Fills distilled in place, marks it initialized and dispatches its distillationComplete
     * signal. The browse view's lateral margin is outside the cells already, so it does not change
     * the card.
     */
    public static void distill(DistilledCardTemplate distilled, CardTemplate template, int cellWidth, int cellHeight,
                               int margin, int gutter, int numColumns, DisplayMetrics displayMetrics) {
        // A template width of -1 spans numColumns, and any other width below 1 is raised to 1. For
        // example, a 2 x 1 template with cellWidth 100, gutter 10 and cellHeight 80 gives
        // areaWidth 2*100 + 10 = 210 and areaHeight 80.
        int columns = template.getWidth() == -1 ? numColumns : Math.max(1, template.getWidth());
        int rows = Math.max(1, template.getHeight());
        int areaWidth = columns * cellWidth + (columns - 1) * gutter;
        int areaHeight = rows * cellHeight + (rows - 1) * gutter;

        distilled.blueprint = template.getBlueprint();
        distilled.backgroundColor = template.getBackgroundColor();

        // The left and right margins take areaWidth as their percentage base, and the top and
        // bottom margins take areaHeight.
        distilled.marginLeft = px(template.getMargin(CardTemplate.Layout.LEFT), areaWidth, displayMetrics);
        distilled.marginRight = px(template.getMargin(CardTemplate.Layout.RIGHT), areaWidth, displayMetrics);
        distilled.marginTop = px(template.getMargin(CardTemplate.Layout.TOP), areaHeight, displayMetrics);
        distilled.marginBottom = px(template.getMargin(CardTemplate.Layout.BOTTOM), areaHeight, displayMetrics);
        // Clamping at 0 keeps margins larger than the area from producing a negative size. With
        // areaWidth 210 and 5 px on each side, width is 200.
        distilled.width = Math.max(0, areaWidth - distilled.marginLeft - distilled.marginRight);
        distilled.height = Math.max(0, areaHeight - distilled.marginTop - distilled.marginBottom);

        // Padding percentages are taken of the card's own width and height after the margins, not
        // of the cell area.
        distilled.paddingLeft = px(template.getPadding(CardTemplate.Layout.LEFT), distilled.width, displayMetrics);
        distilled.paddingRight = px(template.getPadding(CardTemplate.Layout.RIGHT), distilled.width, displayMetrics);
        distilled.paddingTop = px(template.getPadding(CardTemplate.Layout.TOP), distilled.height, displayMetrics);
        distilled.paddingBottom = px(template.getPadding(CardTemplate.Layout.BOTTOM), distilled.height, displayMetrics);
        distilled.internalWidth = Math.max(0, distilled.width - distilled.paddingLeft - distilled.paddingRight);
        distilled.internalHeight = Math.max(0, distilled.height - distilled.paddingTop - distilled.paddingBottom);

        // Borders are resolved but not subtracted from internalWidth or internalHeight, so they do
        // not shrink the inner area here.
        distilled.borderLeft = border(template.getBorder(CardTemplate.Layout.LEFT), displayMetrics);
        distilled.borderRight = border(template.getBorder(CardTemplate.Layout.RIGHT), displayMetrics);
        distilled.borderTop = border(template.getBorder(CardTemplate.Layout.TOP), displayMetrics);
        distilled.borderBottom = border(template.getBorder(CardTemplate.Layout.BOTTOM), displayMetrics);

        // The inner area, inside the padding; the image takes its part and the metadata group the rest.
        int innerLeft = distilled.paddingLeft;
        int innerTop = distilled.paddingTop;
        int innerWidth = distilled.internalWidth;
        int innerHeight = distilled.internalHeight;
        // Holds left, top, right and bottom in card-view coordinates. It starts as the whole inner
        // area, and the image blueprints below move one of its edges.
        int[] metadataArea = { innerLeft, innerTop, innerLeft + innerWidth, innerTop + innerHeight };

        DistilledCardTemplate.DistilledTemplateImage image = new DistilledCardTemplate.DistilledTemplateImage();
        CardTemplateDescriptor.TemplateImage templateImage = template.getImage();
        CardTemplate.CardBlueprint blueprint = distilled.blueprint;
        // Without an image descriptor, or with METADATA_ONLY or a null blueprint, the image keeps
        // the defaults of a fresh object and the metadata group gets the whole inner area.
        if (templateImage != null && blueprint != null && blueprint != CardTemplate.CardBlueprint.METADATA_ONLY) {
            image.backgroundColor = templateImage.backgroundColor;
            image.overlayColor = templateImage.overlayColor;

            Map<CardTemplate.Layout, String> margins = templateImage.margins;
            // Image margins take the inner area as their percentage base, which is the card minus
            // its padding.
            int left = px(get(margins, CardTemplate.Layout.LEFT), innerWidth, displayMetrics);
            int right = px(get(margins, CardTemplate.Layout.RIGHT), innerWidth, displayMetrics);
            int top = px(get(margins, CardTemplate.Layout.TOP), innerHeight, displayMetrics);
            int bottom = px(get(margins, CardTemplate.Layout.BOTTOM), innerHeight, displayMetrics);
            int availableWidth = Math.max(0, innerWidth - left - right);
            int availableHeight = Math.max(0, innerHeight - top - bottom);
            // The ratio is treated as width over height: height = width / ratio for an image on
            // top, and width = height * ratio for an image at the side.
            double aspectRatio = templateImage.aspectRatio;

            image.left = innerLeft + left;
            image.top = innerTop + top;
            switch (blueprint) {
                case IMAGE_ON_TOP:
                    image.width = availableWidth;
                    // For example, availableWidth 180 and ratio 1.5 give a height of 120, capped
                    // at availableHeight. A ratio of 0 or below falls back to half the available
                    // height. The metadata then starts below the image and its bottom margin.
                    image.height = Math.min(availableHeight,
                            aspectRatio > 0 ? (int) Math.round(availableWidth / aspectRatio) : availableHeight / 2);
                    metadataArea[1] = image.top + image.height + bottom;
                    break;
                case IMAGE_ON_LEFT:
                case IMAGE_ON_RIGHT:
                    image.height = availableHeight;
                    image.width = Math.min(availableWidth,
                            aspectRatio > 0 ? (int) Math.round(availableHeight * aspectRatio) : availableWidth / 2);
                    if (blueprint == CardTemplate.CardBlueprint.IMAGE_ON_LEFT) {
                        // The metadata area's left edge moves past the image and the image's right
                        // margin.
                        metadataArea[0] = image.left + image.width + right;
                    } else {
                        // The image is re-anchored to the inner right edge, less its right margin.
                        // For example, innerLeft 10, innerWidth 200, right 5 and width 60 give
                        // image.left 145, and the metadata ends at 145 minus the image's left
                        // margin.
                        image.left = innerLeft + innerWidth - right - image.width;
                        metadataArea[2] = image.left - left;
                    }
                    break;
                // Any blueprint value not matched above also lands here and leaves metadataArea
                // untouched.
                default:
                    // FULL_IMAGE: the image fills the inner area and the metadata lies over it.
                    image.width = availableWidth;
                    image.height = availableHeight;
                    break;
            }
            image.right = image.left + image.width;
            image.bottom = image.top + image.height;
            // Margins that use up the whole inner area give a zero dimension, which marks the
            // image invisible.
            image.isVisible = image.width > 0 && image.height > 0;
        }
        distilled.image = image;

        // Receives metadataArea as the image blueprint narrowed it.
        distilled.metadataGroup = metadataGroup(template.getMetadataGroup(), metadataArea, displayMetrics);

        // Both steps run last, so anything reacting to the flag or the signal reads fully computed
        // values.
        distilled.initialized = true;
        distilled.distillationComplete.dispatch(null);
    }

    private static DistilledCardTemplate.DistilledMetadataGroup metadataGroup(CardTemplateDescriptor.MetadataGroup group,
                                                                              int[] area, DisplayMetrics displayMetrics) {
        DistilledCardTemplate.DistilledMetadataGroup distilled = new DistilledCardTemplate.DistilledMetadataGroup();
        // Standing in a default descriptor lets a missing group resolve like an empty one. Its
        // null text fields then make textField return null.
        if (group == null) {
            group = new CardTemplateDescriptor.MetadataGroup();
        }
        int areaWidth = Math.max(0, area[2] - area[0]);
        int areaHeight = Math.max(0, area[3] - area[1]);

        // Group margins take the area's width and height as their base. Right and bottom are
        // clamped so they never fall before left and top. For example, with an area 100 wide and
        // 60 px margins on both sides, right equals left and width is 0.
        distilled.left = area[0] + px(get(group.margins, CardTemplate.Layout.LEFT), areaWidth, displayMetrics);
        distilled.top = area[1] + px(get(group.margins, CardTemplate.Layout.TOP), areaHeight, displayMetrics);
        distilled.right = Math.max(distilled.left, area[2] - px(get(group.margins, CardTemplate.Layout.RIGHT), areaWidth, displayMetrics));
        distilled.bottom = Math.max(distilled.top, area[3] - px(get(group.margins, CardTemplate.Layout.BOTTOM), areaHeight, displayMetrics));
        distilled.width = distilled.right - distilled.left;
        distilled.height = distilled.bottom - distilled.top;

        distilled.paddingLeft = px(get(group.padding, CardTemplate.Layout.LEFT), distilled.width, displayMetrics);
        distilled.paddingRight = px(get(group.padding, CardTemplate.Layout.RIGHT), distilled.width, displayMetrics);
        distilled.paddingTop = px(get(group.padding, CardTemplate.Layout.TOP), distilled.height, displayMetrics);
        distilled.paddingBottom = px(get(group.padding, CardTemplate.Layout.BOTTOM), distilled.height, displayMetrics);
        distilled.backgroundColor = group.backgroundColor;
        // A missing alignment becomes TOP.
        distilled.align = group.align == null ? CardTemplate.GroupAlignment.TOP : group.align;

        // All three fields share the group's width inside its padding as their percentage base.
        int innerWidth = Math.max(0, distilled.width - distilled.paddingLeft - distilled.paddingRight);
        distilled.field1 = textField(group.field1, innerWidth, displayMetrics);
        distilled.field2 = textField(group.field2, innerWidth, displayMetrics);
        distilled.field3 = textField(group.field3, innerWidth, displayMetrics);
        return distilled;
    }

    /**
     * The font size is in scaled pixels, as TextView.setTextSize takes it. The leading becomes the
     * pixels added to each line, and the letter spacing is in ems: a plain number is taken as ems,
     * a dimension is divided by the font size.
     */
    private static DistilledCardTemplate.DistilledTextField textField(CardTemplateDescriptor.TextField field, int width,
                                                                      DisplayMetrics displayMetrics) {
        if (field == null) {
            return null;
        }
        DistilledCardTemplate.DistilledTextField distilled = new DistilledCardTemplate.DistilledTextField();

        // All four margins and all four paddings of a field pass width as the base, including the
        // vertical ones.
        distilled.marginLeft = px(get(field.margins, CardTemplate.Layout.LEFT), width, displayMetrics);
        distilled.marginRight = px(get(field.margins, CardTemplate.Layout.RIGHT), width, displayMetrics);
        distilled.marginTop = px(get(field.margins, CardTemplate.Layout.TOP), width, displayMetrics);
        distilled.marginBottom = px(get(field.margins, CardTemplate.Layout.BOTTOM), width, displayMetrics);
        distilled.width = Math.max(0, width - distilled.marginLeft - distilled.marginRight);
        distilled.paddingLeft = px(get(field.padding, CardTemplate.Layout.LEFT), distilled.width, displayMetrics);
        distilled.paddingRight = px(get(field.padding, CardTemplate.Layout.RIGHT), distilled.width, displayMetrics);
        distilled.paddingTop = px(get(field.padding, CardTemplate.Layout.TOP), distilled.width, displayMetrics);
        distilled.paddingBottom = px(get(field.padding, CardTemplate.Layout.BOTTOM), distilled.width, displayMetrics);

        distilled.backgroundColor = field.backgroundColor;
        distilled.fontColor = field.fontColor;
        distilled.fontFace = field.fontFace;
        distilled.align = field.align == null ? CardTemplate.TextAlignment.LEFT : field.align;

        // A missing or unreadable size falls back to 12sp in pixels. fontSize converts pixels back
        // to scaled pixels, and a scaledDensity of 0 is treated as 1. For example, 32 px at
        // scaledDensity 2 gives 16.
        int defaultFontPx = UiUtils.spToPx(displayMetrics, 12);
        int fontPx = UiUtils.dimensionalStringToPx(field.fontSize, defaultFontPx, displayMetrics);
        float scaledDensity = displayMetrics.scaledDensity > 0 ? displayMetrics.scaledDensity : 1f;
        distilled.fontSize = Math.round(fontPx / scaledDensity);

        if (isSet(field.leading)) {
            // The leading resolves with fontPx as both fallback and percentage base, and the font
            // size is then subtracted. For example, fontPx 20 and a leading resolving to 26 px add
            // 6 px per line. An unset leading leaves addedLineHeight at its default.
            distilled.addedLineHeight = UiUtils.dimensionalStringToPx(field.leading, fontPx, fontPx, displayMetrics) - fontPx;
        }
        // The fontPx > 0 guard keeps the dimension fallback from dividing by zero. For example, a
        // value resolving to 2 px with fontPx 20 gives 0.1 em.
        if (isSet(field.letterSpacing) && fontPx > 0) {
            try {
                distilled.letterSpacing = Float.parseFloat(field.letterSpacing.trim());
            } catch (NumberFormatException e) {
                distilled.letterSpacing = UiUtils.dimensionalStringToPx(field.letterSpacing, 0, fontPx, displayMetrics) / (float) fontPx;
            }
        }
        return distilled;
    }

    private static DistilledCardTemplate.DistilledBorder border(CardTemplateDescriptor.Border border, DisplayMetrics displayMetrics) {
        DistilledCardTemplate.DistilledBorder distilled = new DistilledCardTemplate.DistilledBorder();
        if (border != null) {
            distilled.color = border.color;
            // Stroke uses the overload without a percentage base and falls back to 0.
            distilled.stroke = UiUtils.dimensionalStringToPx(border.stroke, 0, displayMetrics);
        }
        return distilled;
    }

    /**
     * "auto" and missing values leave the platform default.
     */
    private static boolean isSet(String value) {
        // The check trims the value and ignores case, so " Auto " also counts as unset.
        return value != null && !"auto".equalsIgnoreCase(value.trim());
    }

    private static String get(Map<CardTemplate.Layout, String> values, CardTemplate.Layout side) {
        // A null map and a missing side both yield null, which px then resolves with its fallback
        // of 0.
        return values == null ? null : values.get(side);
    }

    private static int px(String dimension, int relativeValue, DisplayMetrics displayMetrics) {
        // relativeValue is the base for percentage dimensions, and 0 is the fallback.
        return UiUtils.dimensionalStringToPx(dimension, 0, relativeValue, displayMetrics);
    }
}
