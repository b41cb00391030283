/*
 * Describes a card template: size, background, per-side borders, margins and padding, an optional
 * image and a metadata group of up to three text fields. Each side map is keyed by
 * CardTemplate.Layout, and the constructors fill it for LEFT, RIGHT, TOP and BOTTOM, so a side
 * lookup on a fresh object finds a value. The nested classes are Serializable with hand-written
 * writeObject and readObject pairs. Each pair starts with a long and then moves fields in a fixed
 * order that the read must repeat exactly, since one read out of step shifts every later value.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class CardTemplateDescriptor extends EntityDescriptor {
    public Integer width = null;
    public Integer height = null;
    public Integer backgroundColor = 0xFFFFFF;
    public HashMap<CardTemplate.Layout, Border> borders = new HashMap<CardTemplate.Layout, Border>();
    public HashMap<CardTemplate.Layout, String> margins = new HashMap<CardTemplate.Layout, String>();
    public HashMap<CardTemplate.Layout, String> padding = new HashMap<CardTemplate.Layout, String>();
    public CardTemplate.CardBlueprint blueprint;
    public TemplateImage image = null;
    /**
     * Created eagerly, unlike image, so a fresh descriptor always has a group, though its three
     * text fields start null.
     */
    public MetadataGroup metadataGroup = new MetadataGroup();

    /**
     * Seeds all four sides of every map; without this, get on an unset side would return null.
     */
    public CardTemplateDescriptor() {
        super();

        borders.put(CardTemplate.Layout.LEFT, new Border());
        borders.put(CardTemplate.Layout.RIGHT, new Border());
        borders.put(CardTemplate.Layout.TOP, new Border());
        borders.put(CardTemplate.Layout.BOTTOM, new Border());

        // All nil-sized layout data is set to zero.
        margins.put(CardTemplate.Layout.LEFT, "0dip");
        margins.put(CardTemplate.Layout.RIGHT, "0dip");
        margins.put(CardTemplate.Layout.TOP, "0dip");
        margins.put(CardTemplate.Layout.BOTTOM, "0dip");

        padding.put(CardTemplate.Layout.LEFT, "0dip");
        padding.put(CardTemplate.Layout.RIGHT, "0dip");
        padding.put(CardTemplate.Layout.TOP, "0dip");
        padding.put(CardTemplate.Layout.BOTTOM, "0dip");
    }

    /**
     * One side's border, defaulting to a 0dip stroke and a color of -1, which as an int has all 32
     * bits set.
     */
    static public class Border implements Serializable {
        private static final long serialVersionUID = 1L;
        public String stroke = "0dip";
        public int color = -1;

        /**
         * Writes the serialVersionUID as a leading long, then stroke and color; readObject must
         * consume them in this same order and with the same types.
         */
        private void writeObject(ObjectOutputStream stream) throws IOException {
            stream.writeLong(serialVersionUID);
            stream.writeObject(stroke);
            stream.writeInt(color);
        }

        private void readObject(ObjectInputStream stream) throws IOException,
                ClassNotFoundException {
            // The leading long is read only to move past it; its value is never compared with
            // serialVersionUID.
            @SuppressWarnings("unused")
            long versionID = stream.readLong();

            stroke = (String) stream.readObject();
            color = stream.readInt();
        }
    }

    /**
     * A styled text slot with per-side margins and padding, alignment, font settings, two colors,
     * leading, letter spacing and the text itself.
     */
    static public class TextField implements Serializable {
        private static final long serialVersionUID = 1L;
        public HashMap<CardTemplate.Layout, String> margins = new HashMap<CardTemplate.Layout, String>();
        public HashMap<CardTemplate.Layout, String> padding = new HashMap<CardTemplate.Layout, String>();

        public CardTemplate.TextAlignment align = CardTemplate.TextAlignment.LEFT;
        public String fontFace = null;
        public String fontSize = "12dip";
        /**
         * Written and read with writeInt and readInt, which carry all 32 bits, so this value,
         * negative as an int, round-trips unchanged.
         */
        public int fontColor = 0xFF000000;
        public int backgroundColor = 0xFFFFFF;
        public String leading = "auto";
        public String letterSpacing = "auto";
        public String text = "";

        public TextField() {
            // All nil-sized layout data is set to zero.
            margins.put(CardTemplate.Layout.LEFT, "0dip");
            margins.put(CardTemplate.Layout.RIGHT, "0dip");
            margins.put(CardTemplate.Layout.TOP, "0dip");
            margins.put(CardTemplate.Layout.BOTTOM, "0dip");

            padding.put(CardTemplate.Layout.LEFT, "0dip");
            padding.put(CardTemplate.Layout.RIGHT, "0dip");
            padding.put(CardTemplate.Layout.TOP, "0dip");
            padding.put(CardTemplate.Layout.BOTTOM, "0dip");
        }

        /**
         * The colors go as raw ints between object writes, so readObject must switch from
         * readObject to readInt at exactly the same points.
         */
        private void writeObject(ObjectOutputStream stream) throws IOException {
            stream.writeLong(serialVersionUID);
            stream.writeObject(margins);
            stream.writeObject(padding);

            stream.writeObject(align);
            stream.writeObject(fontFace);
            stream.writeObject(fontSize);
            stream.writeInt(fontColor);
            stream.writeInt(backgroundColor);
            stream.writeObject(leading);
            stream.writeObject(letterSpacing);
            stream.writeObject(text);
        }

        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream stream) throws IOException,
                ClassNotFoundException {
            // Deserialization does not run this class's constructor or field initializers, so any
            // field not assigned here ends up null or zero rather than its declared default; a new
            // field needs both a write and a matching read.
            @SuppressWarnings("unused")
            long versionID = stream.readLong();

            // The map casts cannot check key and value types at run time, hence the suppressed
            // warning; the maps come back with whatever sides they held when written.
            margins = (HashMap<CardTemplate.Layout, String>) stream.readObject();
            padding = (HashMap<CardTemplate.Layout, String>) stream.readObject();

            align = (CardTemplate.TextAlignment) stream.readObject();
            fontFace = (String) stream.readObject();
            fontSize = (String) stream.readObject();
            fontColor = stream.readInt();
            backgroundColor = stream.readInt();
            leading = (String) stream.readObject();
            letterSpacing = (String) stream.readObject();
            text = (String) stream.readObject();
        }
    }

    /**
     * Image slot with per-side margins, an aspect ratio that stays 0.0 until set, background and
     * overlay colors, and a source that starts null.
     */
    static public class TemplateImage implements Serializable {
        private static final long serialVersionUID = 1L;
        public HashMap<CardTemplate.Layout, String> margins = new HashMap<CardTemplate.Layout, String>();
        public double aspectRatio = 0.0d;
        public int backgroundColor = 0xFFFFFF;
        public int overlayColor = 0xFFFFFF;
        public String source = null;

        public TemplateImage() {
            // All nil-sized layout data is set to zero.
            margins.put(CardTemplate.Layout.LEFT, "0dip");
            margins.put(CardTemplate.Layout.RIGHT, "0dip");
            margins.put(CardTemplate.Layout.TOP, "0dip");
            margins.put(CardTemplate.Layout.BOTTOM, "0dip");
        }

        /**
         * Same ordering rule. aspectRatio goes as a raw double between margins and backgroundColor.
         */
        private void writeObject(ObjectOutputStream stream) throws IOException {
            stream.writeLong(serialVersionUID);
            stream.writeObject(margins);
            stream.writeDouble(aspectRatio);
            stream.writeInt(backgroundColor);
            stream.writeInt(overlayColor);
            stream.writeObject(source);
        }

        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream stream) throws IOException,
                ClassNotFoundException {
            @SuppressWarnings("unused")
            long versionID = stream.readLong();

            // As in TextField, this assignment is the only thing that gives margins a value after
            // deserialization, because the seeding constructor is not run.
            margins = (HashMap<CardTemplate.Layout, String>) stream.readObject();
            aspectRatio = stream.readDouble();
            backgroundColor = stream.readInt();
            overlayColor = stream.readInt();
            source = (String) stream.readObject();
        }
    }

    /**
     * Group of up to three TextField slots sharing margins, padding, a group alignment defaulting
     * to TOP, and a background color.
     */
    static public class MetadataGroup implements Serializable {
        private static final long serialVersionUID = 1L;
        public HashMap<CardTemplate.Layout, String> margins = new HashMap<CardTemplate.Layout, String>();
        public HashMap<CardTemplate.Layout, String> padding = new HashMap<CardTemplate.Layout, String>();
        public TextField field1 = null;
        public TextField field2 = null;
        public TextField field3 = null;
        public CardTemplate.GroupAlignment align = CardTemplate.GroupAlignment.TOP;
        public int backgroundColor = 0xFFFFFF;

        public MetadataGroup() {
            // All nil-sized layout data is set to zero.
            margins.put(CardTemplate.Layout.LEFT, "0dip");
            margins.put(CardTemplate.Layout.RIGHT, "0dip");
            margins.put(CardTemplate.Layout.TOP, "0dip");
            margins.put(CardTemplate.Layout.BOTTOM, "0dip");

            padding.put(CardTemplate.Layout.LEFT, "0dip");
            padding.put(CardTemplate.Layout.RIGHT, "0dip");
            padding.put(CardTemplate.Layout.TOP, "0dip");
            padding.put(CardTemplate.Layout.BOTTOM, "0dip");
        }

        private void writeObject(ObjectOutputStream stream) throws IOException {
            stream.writeLong(serialVersionUID);
            stream.writeObject(margins);
            stream.writeObject(padding);
            // Each non-null TextField goes through its own writeObject, nested inside this stream;
            // an empty slot is written as a null reference.
            stream.writeObject(field1);
            stream.writeObject(field2);
            stream.writeObject(field3);
            stream.writeObject(align);
            stream.writeInt(backgroundColor);
        }

        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream stream) throws IOException,
                ClassNotFoundException {
            @SuppressWarnings("unused")
            long versionID = stream.readLong();

            margins = (HashMap<CardTemplate.Layout, String>) stream.readObject();
            padding = (HashMap<CardTemplate.Layout, String>) stream.readObject();
            // A slot written as null reads back as null and the cast accepts it, so empty slots
            // survive the round trip.
            field1 = (TextField) stream.readObject();
            field2 = (TextField) stream.readObject();
            field3 = (TextField) stream.readObject();
            align = (CardTemplate.GroupAlignment) stream.readObject();
            backgroundColor = stream.readInt();
        }
    }

}
