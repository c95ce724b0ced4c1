/*
 * Collects timed user-action records and network log strings in static in-memory collections, then
 * writes them to files in the app's external files directory. writePerformanceMetricToFile turns
 * the nested table of PerformanceLogMessage records into XML through writeXml and writes
 * performance_log.xml, while writeNetworkLog writes networkLog to network_log.txt. Both writers
 * clear their collection after the attempt, whether or not it succeeded. All state is static, so
 * every caller in the process shares one table and one list.
 */
package com.cytaza.android2.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.cytaza.android2.MainApplication;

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

/**
 * Performance Logger class accounts for user interactions with the app.
 * Facilitates post deployment performance tracking
 */
public class PerformanceLogger {


    private static PerformanceLogger instance = null;

    public static boolean isPerformanceLogEnabled = true;
    /**
     * writeXml looks for these markers inside a description to split off a url or entity_id
     * element; they are public and non-final, so reassigning them changes how later descriptions
     * are split.
     */
    public static String URL = "url=";
    public static String ENTITY_ID = "entityID=";

    /**
     * The context is read once, when the class is initialized; if it is null then, every file
     * method throws inside its try block and only logs.
     */
    private static Context context = MainApplication.getAppContext();


    private PerformanceLogger() {
    }




    /**
     * Each outer entry holds an inner table of messages; writeXml emits every inner message but
     * neither level's keys, and Hashtable iteration order is unspecified, so the logs elements are
     * not in insertion order.
     */
    private static Hashtable<String, Hashtable<String, PerformanceLogMessage>> _hashTable = new Hashtable<String, Hashtable<String, PerformanceLogMessage>>();

    private static List<String> networkLog = new ArrayList<String>();


    static class PerformanceLogMessage {



        String _action;
        String _startTime;
        String _endTime;
        String _description;
        String _xCache;
        int _responseCode;

        String getAction() {
            return _action;
        }

        String getStartTime() {
            return _startTime;
        }

        String getEndTime() {
            return _endTime;
        }

        String getDescription() {
            return _description;
        }

        String getXCache() {
            return _xCache;
        }

        int getResponseCode() {
            return _responseCode;
        }

    }


    /**
     * deletePerformanceMetricFile
     * deletes performance_log.xml from the external storage as well as the hashtable
     */
    public static void deletePerformanceMetricFile() {



        try {
            // getExternalFilesDir returns null when external storage is unavailable; that lands in
            // the generic catch below, so the table is left uncleared.
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "performance_log.xml");
            if (file.exists()) {
                file.delete();
            }
            _hashTable.clear();
        } catch (Exception e) {
            Log.e("PerformanceLogger", "Exception:", e);
        }
    }


    /**
     * writes out the hashtable to the external storage in the form of performance_log.xml
     */
    public static void writePerformanceMetricToFile() {


        try {
            // create the file in the app's external files directory
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "performance_log.xml");
            // createNewFile does nothing if the file already exists, but the FileOutputStream
            // below truncates it, so each write replaces the previous contents rather than
            // appending.
            file.createNewFile();


            byte[] data = new String(writeXml(_hashTable)).getBytes();


            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {
            Log.e("PerformanceLogger", "Exception:", e);
        } catch (IOException e) {
            Log.e("PerformanceLogger", "Exception:", e);
        } catch (Exception e) {
            Log.e("PerformanceLogger", "Exception:", e);
        }

        // Runs after the try block, so the table is emptied even when the write failed, and those
        // records are gone.
        _hashTable.clear();


    }


    /**
     * Writes every networkLog entry to network_log.txt in the external files directory, then
     * clears the list; unlike the XML writer, the output is binary rather than text.
     */
    public static void writeNetworkLog() {
        try {
            // create the file in the app's external files directory
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "network_log.txt");
            file.createNewFile();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            for (String element : networkLog) {
                // writeUTF prefixes each string with a two-byte length and encodes it in modified
                // UTF-8, so a reader must use DataInputStream.readUTF in the same order; an entry
                // over 65535 encoded bytes throws before the file is opened for writing.
                out.writeUTF(element);
            }

            byte[] data = baos.toByteArray();


            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {
            Log.e("PerformanceLogger", "Exception:", e);
        } catch (IOException e) {
            Log.e("PerformanceLogger", "Exception:", e);
        } catch (Exception e) {
            Log.e("PerformanceLogger", "Exception:", e);
        }


        networkLog.clear();
    }


    /**
     * Uses XMLSerializer to create the performance metric file
     */
    private static String writeXml(Hashtable<String, Hashtable<String, PerformanceLogMessage>> _hashTable) {
        // Builds the whole document in a StringWriter, with one logs element per inner-table
        // message holding action, description, an optional entity_id or url, optional x_cache and
        // response_code, and both timestamps.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "performance");

            Set<Map.Entry<String, Hashtable<String, PerformanceLogMessage>>> entries = _hashTable.entrySet();

            for (Map.Entry<String, Hashtable<String, PerformanceLogMessage>> entry : entries) {


                Hashtable<String, PerformanceLogMessage> hashTable = entry.getValue();

                Set<Map.Entry<String, PerformanceLogMessage>> subEntries = hashTable.entrySet();

                for (Map.Entry<String, PerformanceLogMessage> subEntry : subEntries) {

                    PerformanceLogMessage plm = subEntry.getValue();
                    // The stored record itself is changed: a message with start "100" and end ""
                    // is written with both timestamps "100" and keeps that end time until the
                    // table is cleared.
                    if (plm.getEndTime().isEmpty())
                        plm._endTime = plm._startTime;

                    serializer.startTag("", "logs");

                    serializer.startTag("", "action");
                    serializer.text(plm.getAction());
                    serializer.endTag("", "action");

                    String description = plm.getDescription();
                    // ENTITY_ID is tested before URL, so a description with both is split on the
                    // entity marker. Example: "Opened article entityID=42" gives description
                    // "Opened article " and entity_id "42". split keeps trailing empty strings, so
                    // a description ending in the marker gives an empty value.
                    if (description.contains(ENTITY_ID)) {
                        serializer.startTag("", "description");
                        serializer.text(description.split(ENTITY_ID, -1)[0]);
                        serializer.endTag("", "description");

                        serializer.startTag("", "entity_id");
                        serializer.text(description.split(ENTITY_ID, -1)[1]);
                        serializer.endTag("", "entity_id");
                    } else if (description.contains(URL)) {
                        serializer.startTag("", "description");
                        serializer.text(description.split(URL, -1)[0]);
                        serializer.endTag("", "description");

                        serializer.startTag("", "url");
                        serializer.text(description.split(URL, -1)[1]);
                        serializer.endTag("", "url");
                    } else {
                        serializer.startTag("", "description");
                        serializer.text(description);
                        serializer.endTag("", "description");
                    }

                    String xCache = plm.getXCache();
                    if (xCache != null && !xCache.isEmpty()) {
                        serializer.startTag("", "x_cache");
                        serializer.text(xCache);
                        serializer.endTag("", "x_cache");
                    }

                    String responseCode = Integer.toString(plm.getResponseCode());
                    // Uses the same x_cache test, so response_code is written only alongside
                    // x_cache: x_cache "HIT" with code 200 writes both, while a null or empty
                    // x_cache writes neither, whatever the code.
                    if (xCache != null && !xCache.isEmpty()) {
                        serializer.startTag("", "response_code");
                        serializer.text(responseCode);
                        serializer.endTag("", "response_code");
                    }

                    serializer.startTag("", "time_stamp_start");
                    serializer.text(plm.getStartTime());
                    serializer.endTag("", "time_stamp_start");

                    serializer.startTag("", "time_stamp_end");
                    serializer.text(plm.getEndTime());
                    serializer.endTag("", "time_stamp_end");


                    serializer.endTag("", "logs");
                }
            }
            serializer.endTag("", "performance");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            Log.e("PerformanceLogger", "Exception:", e);
            // Any exception, including one from a null description or end time, is logged and
            // rethrown unchecked; writePerformanceMetricToFile catches it in its generic handler.
            throw new RuntimeException(e);
        }
    }







}
