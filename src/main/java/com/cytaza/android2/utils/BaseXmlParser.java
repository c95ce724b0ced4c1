/*
 * Static helpers for subclasses that read XML with a pull parser. They create a parser without
 * namespace processing, read an element's text, skip a whole element, and parse timestamps through
 * one shared date format.
 */
package com.cytaza.android2.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseXmlParser
{
	/**
	 * SimpleDateFormat is not thread-safe, so parseDateString() wraps every parse through this
	 * shared instance in a synchronized block.
	 */
	private static final DateFormat _dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US) {
		// The lookahead in the else branch removes only a colon followed by exactly two digits at
		// the end, so an offset such as +02:00 becomes +0200 while the colons in the time stay.
		@Override
		public Date parse(String src, ParsePosition pos)
		{
			// A trailing "Z" is parsed as GMT; a zone offset written with a colon, for example "+00:00",
			// has the colon removed since SimpleDateFormat's 'Z' does not accept it
			if (src.endsWith("Z"))
			{
				return super.parse(src.substring(0, src.length() - 1) + "GMT", pos);
			}
			else
			{
				// only matches : ending with 2 numbers
				return super.parse(src.replaceFirst(":(?=[0-9]{2}$)",""), pos);
			}
		}
	};

	protected static XmlPullParser createParser(InputStream in) throws XmlPullParserException
	{
		XmlPullParser parser = PullParserFactory.getInstance()
												.buildParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser detect the encoding from the stream.
		parser.setInput(in, null);
		return parser;
	}

	protected static String readXmlText(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		String result = null;

		// Called on a START_TAG. If text follows, it is returned and the parser moves on to the
		// next tag; for an empty element, null is returned with the parser left on its END_TAG.
		if (parser.next() == XmlPullParser.TEXT)
		{
			result = parser.getText();
			parser.nextTag();
		}

		return result;
	}

	protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		String result = readXmlText(parser);
		if(null == result)
		{
			result = "";
		}
		return result;
	}

	protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Called on a START_TAG; depth counts open elements, so for <a><b/></a> started at a it
		// goes 2, 1, 0 and stops on a's END_TAG.
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				default:
					// Other events don't change the depth
			}
		}
	}

	public static Date parseDateString(String dateString) throws ParseException
	{
		// Null or empty input gives null rather than a ParseException.
		if(dateString == null || dateString.isEmpty())
		{
			return null;
		}
		else
		{
			synchronized (_dateParser)
			{
				return _dateParser.parse(dateString);
			}
		}
	}
}
