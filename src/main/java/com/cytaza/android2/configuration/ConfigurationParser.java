/*
 * Reads a viewer-roles XML response whose root element is result, and turns the children of its
 * endpoints element into a map from element name to text. parseViewerRoles walks the root's
 * children: it skips apis and any unknown element, and hands each endpoints element to
 * parseEndpoints. Parser errors are rethrown as IOException, and the input stream is closed
 * whether parsing succeeds or fails.
 */
package com.cytaza.android2.configuration;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigurationParser extends BaseXmlParser {

    @Inject
    public ConfigurationParser() {
    }

    /**
     * Parses the XML data in the input stream, building a Map from the service end point names to URLs.
     * The api section is skipped.
     */
    public Map<String, String> parseViewerRoles(InputStream response) throws IOException {
        Map<String, String> endpoints = new HashMap<String, String>();
        try {
            XmlPullParser parser = createParser(response);

            parser.nextTag();

            // Throws XmlPullParserException, rethrown below as IOException, if the first element
            // is not result.
            parser.require(XmlPullParser.START_TAG, null, "result");

            // Stops at the root's END_TAG. Nested elements are fully consumed by skipTag or
            // parseEndpoints, so the next END_TAG seen at this level is the root's own.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("apis")) {
                        skipTag(parser);
                    } else if (tag.equals("endpoints")) {
                        // putAll merges, so if several endpoints elements appear, a name in a
                        // later one overrides the same name in an earlier one.
                        endpoints.putAll(parseEndpoints(parser));
                    } else {
                        DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", tag);
                        skipTag(parser);
                    }
                }
            }

        } catch (XmlPullParserException e) {
            throw new IOException (e);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return endpoints;
    }

    private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> endpoints = new HashMap<String, String>();
        parser.require(XmlPullParser.START_TAG, null, "endpoints");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Each child element's name becomes a key and the text read by readXmlTextNoFail
                // becomes its value. For example, <auth>value</auth> gives auth -> value. A
                // repeated name keeps its last value.
                endpoints.put(parser.getName(), readXmlTextNoFail(parser));
            }
        }
        return endpoints;
    }

}
