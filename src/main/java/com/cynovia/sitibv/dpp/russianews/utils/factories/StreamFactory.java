/*
 * Injectable singleton that opens a file for reading and wraps the stream in a buffer, so reads
 * are served in blocks.
 */
package com.cynovia.sitibv.dpp.russianews.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This factory creates input streams.
 *
 */
@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() {
        // Default constructor for injection.
    }

    /**
     * Throws FileNotFoundException if the file cannot be opened. The caller owns the returned
     * stream, and closing it also closes the inner file stream.
     */
    public InputStream createFileInputStream(File configFile) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(configFile));
    }
}
