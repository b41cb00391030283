package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Width and height pair. 0x0 means unspecified, and only a size with both sides positive is
 * usable.
 */
public class Dimension implements Serializable {
    private static final long serialVersionUID = 1L;

    public int width;
    public int height;

    /**
     * Sets the width and height to the default (unspecified) value.
     */
    public Dimension() {
        this(0, 0);
    }

    /**
     * Sets the width and height with the given values.
     *
     * @param width  An integer giving the desired width.
     * @param height An integer giving the desired height.
     */
    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Checks whether the dimension is the default value for "unspecified".
     *
     * @return {@literal true} if the dimension is the default value for "unspecified", {@literal false}, otherwise.
     */
    public boolean isNull() {
        return width == 0 && height == 0;
    }

    /**
     * Checks whether or not this dimension is valid.
     *
     * @return {@literal true} if this Dimension can be used to create a Bitmap. {@literal false}, otherwise.
     */
    public boolean isValid() {
        // A size with one zero or negative side, e.g. 100x0, is neither null nor valid.
        return width > 0 && height > 0;
    }

    /**
     * Checks whether or not this dimension is equal to another dimension.
     *
     * @return {@literal true} if this Dimension is equal to another Dimension. {@literal false}, otherwise.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Dimension) {
            Dimension rhs = (Dimension) o;
            result = (rhs == this) || ((width == rhs.width) && (height == rhs.height));
        }
        return result;
    }

    /**
     * Returns a hash code value for the dimensions
     *
     * @return The hash code combining width and height.
     */
    @Override
    public int hashCode() {
        // E.g. 100x50 gives 37 * 100 + 50 = 3750; equal dimensions always get equal hashes.
        int result = width;
        result = 37 * result + height;
        return result;
    }

    /**
     * Returns a string representation of the dimension.
     *
     * @return The dimension in the format: {@code WIDTHxHEIGHT}
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // E.g. width 1024 and height 768 give "1024x768"; the digits follow the default locale.
        return String.format("%dx%d", width, height);
    }

    /**
     * The order written here must match the order read back in readObject.
     */
    private void writeObject(ObjectOutputStream o) throws IOException {
        o.writeLong(serialVersionUID);
        o.writeInt(width);
        o.writeInt(height);
    }

    private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
        // The stored version is read and discarded, so it never affects the result.
        o.readLong(); // version
        width = o.readInt();
        height = o.readInt();
    }

    /**
     * A null Dimension is a Dimension with a width of 0 and a height of 0.
     */
    public final static Dimension NULL = new Dimension();
}
