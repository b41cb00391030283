/*
 * Holds a major.minor.revision version that can be parsed from a dotted string, printed back and
 * compared part by part. It is hashed consistently with equals and serialized through its own
 * stream format. fromString, compareTo and the serialization hooks all read or write the three int
 * fields directly.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Simple class for Major.Minor.Revision version strings, useful for comparing
 * version against each other.
 */
public class Version implements Serializable, Comparable<Version> {
    private static final long serialVersionUID = 1L;

    /**
     * Splits on literal dots; the backslash stops the dot acting as a regex wildcard.
     */
    private static final Pattern _versionParsePattern = Pattern.compile("\\.");

    private int _major;
    private int _minor;
    private int _revision;

    public Version() {
        this(0, 0, 0);
    }

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int revision) {
        _major = major;
        _minor = minor;
        _revision = revision;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Version) {
            final Version rhs = (Version) o;
            return rhs == this ||
                    (_major == rhs._major && _minor == rhs._minor && _revision == rhs._revision);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = _major;
        // Folds the three parts with multiplier 37, e.g. 1.2.3 gives (1*37+2)*37+3 = 1446.
        hash = 37 * hash + _minor;
        return 37 * hash + _revision;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%d.%d.%d", _major, _minor, _revision);
    }

    public static Version fromString(final String version) {
        final Version result = new Version();
        // Missing parts stay 0, and parsing stops at the first non-numeric part but keeps those
        // already read: "2.x.5" yields 2.0.0 and "1.2" yields 1.2.0. Parts beyond the third are
        // ignored.
        final String[] numbers = _versionParsePattern.split(version);
        try {
            if (numbers.length > 0) {
                result._major = Integer.parseInt(numbers[0]);
                if (numbers.length > 1) {
                    result._minor = Integer.parseInt(numbers[1]);
                    if (numbers.length > 2) {
                        result._revision = Integer.parseInt(numbers[2]);
                    }
                }
            }
        } catch (final NumberFormatException e) {
            // do nothing
        }
        return result;
    }

    @Override
    public int compareTo(final Version rhs) {
        // Orders by major, then minor, then revision, returning the difference of the first
        // unequal pair, e.g. 1.4.0 versus 1.2.9 returns 2.
        return _major != rhs._major
                ? _major - rhs._major
                : _minor != rhs._minor ? _minor - rhs._minor : _revision - rhs._revision;
    }


    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeLong(serialVersionUID); //write the version of the file setup
        // writing is as follows:
        // major: int
        // minor: Int
        // revision: int

        out.writeInt(_major);
        out.writeInt(_minor);
        out.writeInt(_revision);
    }

    private void readObject(final ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        // stored format version, not checked
        in.readLong();

        // Reads must follow writeObject's order exactly: one long, then major, minor and revision.
        _major = in.readInt();
        _minor = in.readInt();
        _revision = in.readInt();
    }
}
