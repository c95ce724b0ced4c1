package com.cytaza.android2.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.cytaza.android2.R;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible for reading the application settings embedded in the app.
 */
@Singleton
class LocalSettingsReader {

    private Context _context;

    @Inject
    public LocalSettingsReader(Context context) {
        _context = context;
    }

    /**
     * Returns a new map on each call. Missing-resource and parse errors are logged rather than
     * thrown. In that case the caller gets whatever was collected before the failure, possibly
     * nothing.
     */
    public Map<String, Object> getSettings() {
        Map<String, Object> settings = new HashMap<String, Object>();
        try {
            // parseAppSettingsXml closes the stream itself.
            AppSettingsXmlParser.parseAppSettingsXml(_context.getResources().openRawResource(R.raw.application_settings), settings);
        } catch (Resources.NotFoundException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
        } catch (XmlPullParserException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
        }

        return settings;
    }

    /**
     * Parses the XML settings from an inputstream as a map
     */
    private static class AppSettingsXmlParser extends BaseXmlParser {

        /**
         * At the top level, the root "Settings" element is stepped into and the "Android" subtree
         * is read into the map. Any other element is skipped whole. The loop ends at the first
         * END_TAG at this level, which closes the root.
         */
        public static void parseAppSettingsXml(InputStream fileStream, Map<String, Object> settings) throws XmlPullParserException, IOException {
            XmlPullParser parser = createParser(fileStream);
            parser.nextTag();
            try {
                while (parser.getEventType() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if ("Settings".equals(tagName)) {
                            // root tag, its children are handled in the following iterations
                        } else if ("Android".equals(tagName)) {
                            processAndroidTag(parser, settings);
                        } else {
                            skipTag(parser);
                        }
                    }
                    parser.next();
                }
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        private static void processAndroidTag(XmlPullParser parser, Map<String, Object> settings) throws XmlPullParserException, IOException {
            // This step moves past the Android start tag so processSubTag starts on its children.
            // The empty prefix makes keys relative to Android.
            parser.next();

            processSubTag(parser, settings, "");
        }

        private static void processSubTag(XmlPullParser parser, Map<String, Object> settings, String tagPath) throws XmlPullParserException, IOException {
            // Keys are slash-joined paths. For example, <Backdoor><Foo>x</Foo></Backdoor> stores
            // "Backdoor/Foo" -> "x". The loop returns at the END_TAG closing the current parent. A
            // repeated sibling name keeps the last text.
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();

                    // this is a special case for SupportedRenditions, made to handle the initial parsing
                    if (tagPath.startsWith("SupportedRenditions") && tagName.equals("Rendition")) {
                        processRenditionTag(parser, settings);
                    } else if (tagPath.startsWith("Backdoor/PublicationIdChoices") && tagName.equals("PublicationIdChoice")) {
                        // The list is kept under this fixed key, however deep the matching element
                        // sits under that prefix.
                        processPairChoiceTag(parser, settings, "Backdoor/PublicationIdChoices");
                    } else if (tagPath.startsWith("Backdoor/AuthEndpointsChoice") && tagName.equals("AuthEndpointsChoice")) {
                        processPairChoiceTag(parser, settings, "Backdoor/AuthEndpointsChoice");
                    }

                    String readText = readXmlTextNoFail(parser).trim();

                    // this is a special case to encode the Marketplace key as a setting. All settings are saved with the full path of the key to them, stored in the settings map.
                    // This path is of the form TopLevelTag/SubTag/SubSubTag/. It is built as the xml is being parsed. If multiple android marketplaces are defined, only the last one will be
                    // saved as the marketplace.
                    if (tagPath.startsWith("Marketplace") && (tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName.equals("Samsung"))) {
                        // For Marketplace the setting value is the element name, not its text.
                        settings.put("Marketplace", tagName);
                    }

                    // Whitespace-only or empty text counts as empty. Such an element is descended
                    // into with its own name appended to the path.
                    if (!Strings.isNullOrEmpty(readText)) {
                        // if not null or Empty, we save it
                        // otherwise we go down in the tree to see if there is something to save (e.g. A list of renditions, etc)
                        settings.put(tagPath + tagName, readText);
                        // no need to parse further because we already read the text
                    } else {
                        // we go down in the tree to parse
                        processSubTag(parser, settings, tagPath + tagName + "/");
                    }
                }
                parser.next();
            }

        }

        /**
         * The element is skipped silently unless both attributes are present and parse as ints.
         * Ints.tryParse gives null for non-numeric or out-of-range text.
         */
        private static void processRenditionTag(XmlPullParser parser, Map<String, Object> settings) {
            String shortEdgeString = parser.getAttributeValue(null, "ShortEdge");
            String longEdgeString = parser.getAttributeValue(null, "LongEdge");

            if (shortEdgeString == null || longEdgeString == null) {
                return;
            }

            Integer shortEdge = Ints.tryParse(shortEdgeString);
            Integer longEdge = Ints.tryParse(longEdgeString);

            if (shortEdge == null || longEdge == null) {
                return;
            }

            // All renditions share one list under "SupportedRenditions". The cast relies on
            // nothing else storing a non-collection under that key.
            Collection<Dimension> renditions = (Collection<Dimension>)settings.get("SupportedRenditions");
            if (renditions == null) {
                renditions = new ArrayList<Dimension>();
                settings.put("SupportedRenditions", renditions);
            }
            try {
                // The argument order is long edge first. ShortEdge="768" LongEdge="1024" yields
                // Dimension(1024, 768). Values the constructor rejects are logged and skipped.
                renditions.add(new Dimension(longEdge, shortEdge));
            } catch (IllegalArgumentException e) {
                DpsLog.e(DpsLogCategory.SETTINGS, e);
            }

        }

        /**
         * Both Name and Value attributes are required. Pairs are appended in document order,
         * duplicates included, to the list stored under tagPath.
         */
        private static void processPairChoiceTag(XmlPullParser parser, Map<String, Object> settings, String tagPath) {
            String name = parser.getAttributeValue(null, "Name");
            String value = parser.getAttributeValue(null, "Value");

            if (name == null || value == null) {
                return;
            }

            Collection<Pair<String, String>> items = (Collection<Pair<String, String>>)settings.get(tagPath);
            if (items == null) {
                items = new ArrayList<Pair<String, String>>();
                settings.put(tagPath, items);
            }
            try {
                items.add(new Pair<String, String>(name, value));
            } catch (IllegalArgumentException e) {
                DpsLog.e(DpsLogCategory.SETTINGS, e);
            }

        }

    }

}
