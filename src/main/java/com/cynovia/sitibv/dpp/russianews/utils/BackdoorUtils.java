/*
 * Reads key=value settings from a text file at the root of external storage into an in-memory map,
 * at most once per instance. loadBackdoorFile guards the one-time load with both method
 * synchronization and an atomic flag. It uses the two private helpers to split each line at its
 * first equals sign.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.os.Environment;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides utility class for backdoor file reading.
 */
@Singleton
public class BackdoorUtils
{
    /**
     * Path to backdoor file.
     */
    private static final String BACKDOOR_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separatorChar + "jupiterBackdoor.txt";

    /**
     * Settings loaded from backdoor. Should be loaded once.
     */
    private Map<String, String> _settings;

    /**
     * Is backdoor loaded flag.
     */
    private AtomicBoolean _isLoaded;

    /**
     * Public constructor.
     */
    @Inject
    public BackdoorUtils()
    {
        _settings = new HashMap<String, String>();
        _isLoaded = new AtomicBoolean(false);
    }

    /**
     * Load backdoor settings file.
     */
    public synchronized void loadBackdoorFile()
    {
        // The flag is set before reading, so a missing file or a read error still counts as loaded
        // and later calls do not retry.
        if (_isLoaded.compareAndSet(false, true))
        {
            try
            {
                File backdoorFile = new File(BACKDOOR_FILE_PATH);
                // Without the file the settings map stays empty.
                if (backdoorFile.exists())
                {
                    FileReader filereader = new FileReader(backdoorFile);
                    BufferedReader br = new BufferedReader(filereader);
                    try
                    {
                        for (String line = br.readLine(); line != null; line = br.readLine())
                        {
                            // Example: the line " Server = a=b " gives key "Server", stored as
                            // "server", and value "a=b". A line with no equals sign gives null for
                            // both and is skipped, and "k=" stores an empty value.
                            String key = getKeyFromLineEntry(line);
                            String value = getValueFromLineEntry(line);
                            if (key != null && value != null)
                            {
                                // A repeated key overwrites the earlier value, so the last line
                                // wins.
                                _settings.put(key.toLowerCase(), value);
                                DpsLog.d(DpsLogCategory.BACKDOOR, key + " : " + value);
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        // A read error ends the loop; entries stored before it are kept.
                        e.printStackTrace();
                    }
                    finally
                    {
                        // An error from close falls through to the outer IOException handler.
                        br.close();
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get key from backdoor entry line.
     * @param input Backdoor entry line.
     * @return Key.
     */
    private String getKeyFromLineEntry(String input)
    {
        int delimeterIndex = input.indexOf("=");
        return (delimeterIndex > -1) ? input.substring(0, delimeterIndex).trim() : null;
    }

    /**
     * Get value from backdoor entry line.
     * @param input Backdoor entry line.
     * @return Value.
     */
    private String getValueFromLineEntry(String input)
    {
        int delimeterIndex = input.indexOf("=");
        return (delimeterIndex > -1 && delimeterIndex < input.length()) ? input.substring(delimeterIndex + 1).trim() : null;
    }
}
