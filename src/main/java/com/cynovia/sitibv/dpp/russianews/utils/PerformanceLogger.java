/*
 * Static, non-instantiable logger holding two in-memory buffers, a two-level table of
 * PerformanceLogMessage records and a list of network strings, each flushed to its own file in the
 * app's external files folder. Each write method replaces its file and then empties its buffer,
 * even after a logged failure; deletePerformanceMetricFile removes the metrics file and empties
 * the table. writeXml renders the table as one XML document. The public methods log exceptions
 * instead of throwing them.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.cynovia.sitibv.dpp.russianews.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

// Writes performance metrics to performance_log.xml and the network log to network_log.txt
public class PerformanceLogger                              
{

    private static PerformanceLogger instance = null;
    public static boolean isPerformanceLogEnabled = true;

    /**
     * Markers writeXml looks for in descriptions; split treats them as regular expressions, which
     * works since neither holds a special character.
     */
    public static String URL = "url=";
    public static String ENTITY_ID= "entityID=";

    /**
     * Outer key to inner key to message; writeXml emits every message, in Hashtable iteration
     * order, which need not match insertion order.
     */
    private static Hashtable<String,Hashtable<String,PerformanceLogMessage>> _hashTable = new Hashtable<String,Hashtable<String,PerformanceLogMessage>>();
    private static List<String> networkLog = new ArrayList<>();

    /**
     * The application's context, taken when the class is first used. The files go to its external
     * files folder.
     */
    private static Context context = MainApplication.getAppContext();

    /**
     * Record of one logged action; times are strings written to the XML as stored, and writeXml
     * assigns _endTime directly.
     */
    static class PerformanceLogMessage
    {
        PerformanceLogMessage(){}

        String getAction()
        {
            return _action;
        }

        String getStartTime()
        {
            return _startTime;
        }

        String getEndTime()
        {
            return _endTime;
        }

        String getDescription()
        {
            return _description;
        }

        String getXCache()
        {
            return _xCache;
        }

        int getResponseCode() { return _responseCode; }

        String _action;
        String _startTime;
        String _endTime;
        String _description;
        String _xCache;
        int _responseCode;
    }

    public static void deletePerformanceMetricFile()
    {
        try
        {
            // getExternalFilesDir may return null when external storage is unavailable; the
            // exception then skips the clear, leaving the table intact.
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "performance_log.xml");
            if (file.exists())
                file.delete();
            _hashTable.clear();
        }
        catch (Exception ex) {
            Log.e("PerformanceLogger", "Exception:", ex);
        }

    }
    public static void writePerformanceMetricToFile()
    {
        try
        {
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "performance_log.xml");
            // createNewFile does nothing for an existing file; the stream below truncates it, so
            // each call replaces the previous contents.
            file.createNewFile();

            // Encoded with the platform default charset, UTF-8 on Android, matching the encoding
            // the XML declares.
            byte[] data = new String(writeXml(_hashTable)).getBytes();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException ex) {
            Log.e("PerformanceLogger", "Exception:", ex);
        } catch (IOException ex) {
            Log.e("PerformanceLogger", "Exception:", ex);
        }
        catch (Exception ex) {
            Log.e("PerformanceLogger", "Exception:", ex);
        }

        // Also runs after a caught failure, so metrics that were not written are dropped.
        _hashTable.clear();
    }

    public static void writeNetworkLog()
    {
        try
        {
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "network_log.txt");
            file.createNewFile();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            for (String element : networkLog) {
                // writeUTF prefixes each entry with a two-byte length and uses modified UTF-8, so
                // the file is length-prefixed records with no separators, not text lines; an entry
                // over 65535 encoded bytes throws, and nothing is written.
                out.writeUTF(element);
            }
            byte[] data = baos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException ex) {
            Log.e("PerformanceLogger", "Exception:", ex);
        } catch (IOException ex) {
            Log.e("PerformanceLogger", "Exception:", ex);
        }
        catch (Exception ex) {
            Log.e("PerformanceLogger", "Exception:", ex);
        }

        // Cleared even when writing failed.
        networkLog.clear();
    }

    private static String writeXml(Hashtable<String,Hashtable<String,PerformanceLogMessage>> _hashTable){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {

            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("","performance");
            Set<Map.Entry<String,Hashtable<String,PerformanceLogMessage>>> entries = _hashTable.entrySet();
            for (Map.Entry<String,Hashtable<String,PerformanceLogMessage>> entry : entries)
            {
                Hashtable<String, PerformanceLogMessage> hashTable = entry.getValue();
                Set<Map.Entry<String, PerformanceLogMessage>> subEntries = hashTable.entrySet();

                for (Map.Entry<String,PerformanceLogMessage> subEntry : subEntries) {
                    PerformanceLogMessage plm = subEntry.getValue();

                    // An action with no recorded end gets its start as end, which also changes the
                    // stored message.
                    if (plm.getEndTime().isEmpty())
                        plm._endTime = plm._startTime;

                    serializer.startTag("", "logs");
                    serializer.startTag("", "action");
                    serializer.text(plm.getAction());
                    serializer.endTag("", "action");
                    String description = plm.getDescription();
                    // The entity marker wins over the URL marker. With limit -1, split keeps empty
                    // parts, so [0] is the text before the first marker and [1] the text up to any
                    // second one: 'Open entityID=42' gives 'Open ' and '42', and a trailing marker
                    // gives an empty entity_id.
                    if (description.contains(ENTITY_ID))       {
                        serializer.startTag("","description");
                        serializer.text(description.split(ENTITY_ID, -1)[0]);
                        serializer.endTag("","description");
                        serializer.startTag("","entity_id");
                        serializer.text(description.split(ENTITY_ID, -1)[1]);
                        serializer.endTag("","entity_id");
                    }
                    else if (description.contains(URL))
                     {
                         serializer.startTag("", "description");
                         serializer.text(description.split(URL, -1)[0]);
                         serializer.endTag("", "description");
                         serializer.startTag("", "url");
                         serializer.text(description.split(URL, -1)[1]);
                         serializer.endTag("", "url");
                    }
                    else {
                        serializer.startTag("", "description");
                        serializer.text(description);
                        serializer.endTag("", "description");
                    }
                    String xCache = plm.getXCache();
                    if (xCache != null && !xCache.isEmpty()) {
                        serializer.startTag("","x_cache");
                        serializer.text(xCache);
                        serializer.endTag("","x_cache");
                    }
                    String responseCode = Integer.toString(plm.getResponseCode());
                    // Uses the same non-empty xCache test as x_cache, so a message without xCache
                    // gets neither element.
                    if (xCache != null && !xCache.isEmpty()) {
                        serializer.startTag("","response_code");
                        serializer.text(responseCode);
                        serializer.endTag("","response_code");
                    }
                    serializer.startTag("","time_stamp_start");
                    serializer.text(plm.getStartTime());
                    serializer.endTag("","time_stamp_start");
                    serializer.startTag("","time_stamp_end");
                    serializer.text(plm.getEndTime());
                    serializer.endTag("","time_stamp_end");
                    serializer.endTag("","logs");
                }
            }

            serializer.endTag("","performance");
            serializer.endDocument();

            return writer.toString();

        } catch (Exception ex) {
            Log.e("PerformanceLogger", "Exception:", ex);
            // Rethrown so the calling write method logs it and skips writing, leaving the file as
            // createNewFile left it.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Private so the class is used only through its static members.
     */
    private PerformanceLogger()
    {
    }

}
