/*
 * Keeps one lazily created XmlPullParserFactory and hands out pull parsers, preferring the
 * platform parser from Xml.newPullParser and using the factory's parser when that throws
 * AssertionError.
 */
package com.cytaza.android2.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory {
    private static PullParserFactory _instance = null;
    private XmlPullParserFactory _factory = null;

    private PullParserFactory() {
        try {
            _factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            // A factory that cannot be created surfaces as an unchecked exception from the first
            // getInstance call.
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static PullParserFactory getInstance() {
        if (_instance == null)
            _instance = new PullParserFactory();
        return _instance;
    }

    public XmlPullParser buildParser() {
        XmlPullParser parser = null;
        try {
            try {
                parser = Xml.newPullParser();
            } catch (AssertionError e) {
                // fall back to the factory parser below
            }

            if (parser == null) {
                parser = _factory.newPullParser();
            }

            return parser;

        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }
}
