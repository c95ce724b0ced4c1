/*
 * Shared groundwork for the article SAX parsers: a growable character buffer, a handler base that
 * filters SAX events down to the elements a subclass cares about, and lenient text-to-value
 * converters. BaseHandler collects non-whitespace text into one CharBuffer per document, clears it
 * at each interesting start tag and hands its contents to onEndElement. A subclass calls skipTag
 * from onBeginElement to ignore an element and its whole subtree; while skipping, start, end and
 * character events are absorbed by a depth counter and never reach the subclass. startDocument
 * must run before the other callbacks, since it creates the buffer.
 */
package com.cytaza.android2.articlemodel.parser;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.cytaza.android2.utils.UriUtils;
import com.cytaza.android2.utils.Version;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

abstract class AbstractXmlSaxParser {

	/**
	 * Reusable text accumulator; clear resets the length but keeps the array, so later elements
	 * reuse its capacity.
	 */
	protected final static class CharBuffer implements CharSequence {

		private int _size = 0;
		private char[] _data;

		void clear() {

			_size = 0;
		}

		void append(char[] ch, int start, int length) {

			if (length > 0) {

				int requiredSize = _size + length;
				if (_data == null || _data.length < requiredSize) {

					// Grow buffer.
					char[] oldData = _data;
					// Capacity is twice the required size: appending 5 chars to an empty buffer
					// allocates 10, so a following append of up to 5 chars needs no copy.
					_data = new char[requiredSize * 2];
					if (oldData != null && _size > 0) {

						System.arraycopy(oldData, 0, _data, 0, _size);
					}
				}
				System.arraycopy(ch, start, _data, _size, length);
				_size += length;
			}
		}

		@Override
		public String toString() {

			// An empty buffer may have no array yet, so size zero returns a literal instead of
			// touching _data.
			return (_size == 0 ? "" : new String(_data, 0, _size));
		}

		@Override
		public int length() {

			return _size;
		}

		@Override
		public char charAt(int index) {

			if (index < 0 || index >= _size) {

				throw new IndexOutOfBoundsException();
			}
			return _data[index];
		}

		@Override
		public CharSequence subSequence(int start, int end) {

			if (start < 0 || end < 0 || start > end || start > _size || end > _size) {

				throw new IndexOutOfBoundsException();
			}
			return (_data == null ? "" : new String(_data, start, end - start));
		}
	};

	protected abstract static class BaseHandler extends DefaultHandler {

		protected CharBuffer _charData;
		/**
		 * Number of open elements being ignored; zero means events reach the subclass.
		 */
		protected int _skippedTagDepth = 0;

		@Override
		public void startDocument() {

			_charData = new CharBuffer();
		}

		@Override
		public void startElement(String namespaceUri, String localName,	String qName, Attributes atts) throws SAXException {

			// Each start tag inside a skipped subtree deepens the count, so its matching end tag
			// can unwind it.
			if (_skippedTagDepth > 0) {

				// Just skipping.
				_skippedTagDepth++;
			}
			else {

				// Remember interesting character data.
				_charData.clear();
				// Runs after the clear, so the text later passed to onEndElement is only what
				// arrived after the most recent interesting start tag.
				onBeginElement(localName, atts);
			}
		}

		@Override
		public void characters(char[] value, int start, int length) {

			if (length > 0 && _skippedTagDepth == 0) {

				// Remember interesting character data unless it's only whitespace.
				boolean onlyWs = true;
				// A chunk made only of space, LF, CR and tab is dropped; a single other character
				// keeps the whole chunk, its whitespace included. SAX may deliver one text node in
				// several chunks, and each is tested on its own.
				for (int i = start, e = start + length; i < e; i++) {

					switch (value[i]) {
					case 0x20 : // space
					case 0x0a :	// newline
					case 0x0d : // CR
					case 0x09 :	// tabulator
						break;
					default :

						// At least one char is not whitespace. Copy the content.
						onlyWs = false;
						break;
					}
					if (!onlyWs) break;
				}
				if (!onlyWs) {

					_charData.append(value, start, length);
				}
			}
		}

		@Override
		public void endElement(String namespaceUri, String localName, String qName)	throws SAXException {

			// A positive depth means this end tag closes a skipped element, including the one
			// passed to skipTag, so onEndElement is not called for it.
			if (_skippedTagDepth > 0) {

				_skippedTagDepth--;
			}
			else {

				onEndElement(localName, _charData.toString());
			}
		}

		// Fires at the end of an *interesting* element.
		protected abstract void onEndElement(String localName, CharSequence charData) throws SAXException;

		// Fires at the beginning of an *interesting* element.
		protected abstract void onBeginElement(String localName, Attributes atts) throws SAXException;

		@Override
		public void endDocument() {

			// Releases the buffer; the next startDocument makes a new one.
			_charData.clear();
			_charData = null;
		}

		/**
		 * Meant to be called from onBeginElement: raising the depth from 0 to 1 makes the current
		 * element's own end tag bring it back to 0.
		 */
		protected void skipTag(String localName) {

			_skippedTagDepth++;
		}

		protected static Version safeParseVersion(String str, Version defaultVersion) {
		
			// Only a missing attribute falls back to the default; a present value goes straight to
			// Version.fromString.
			return (str != null ? Version.fromString(str) : defaultVersion);
		}

		protected static boolean convertToBoolean(CharSequence seq) {
			
			return convertToBoolean(seq, false);
		}
		
		protected static boolean convertToBoolean(CharSequence seq, boolean defaultValue) {
			
			// Case-sensitive exact match: only "true" yields true, so "True" or "1" yield false,
			// while null yields the default.
			return (seq != null ? "true".contentEquals(seq) : defaultValue);
		}
		
		protected static int convertToInt(CharSequence seq) {

			return convertToInt(seq, 0);
		}
		
		protected static int convertToInt(CharSequence seq, int defaultValue) {

			if (seq != null) {

				int ret = 0, length = seq.length();
				// Null gives the default, but an empty string throws NumberFormatException.
				if (length <= 0) throw new NumberFormatException("Bad integer");
				boolean isMinus = (seq.charAt(0) == '-');
				for (int i = (isMinus ? 1 : 0); i < length; i++) {

					char c = seq.charAt(i);
					// Digits are read up to the first other character, so "12px" gives 12, "-7"
					// gives -7, and "-" or "abc" give 0.
					if (c < '0' || c > '9') break;
					ret *= 10;
					ret += (c - '0');
				}
				defaultValue = (isMinus ? -ret : ret);
			}
			return defaultValue;
		}

		protected static Uri resolveAssetUri(Uri rootUri, String sourcePath) {
			
			return UriUtils.resolveUri(rootUri, sourcePath);
		}

		protected static Rect parseRectangleAttributes(Attributes atts) {

			// Absent attributes read as 0; x=10, y=5, width=20, height=30 gives the rectangle
			// (10,5)-(30,35).
			int x = convertToInt(atts.getValue("x"));
			int y = convertToInt(atts.getValue("y"));
			int width = convertToInt(atts.getValue("width"));
			int height = convertToInt(atts.getValue("height"));
			return new Rect(x, y, x + width, y + height);
		}
		
		static int convertColor(CharSequence sequence, int defaultColor) {
		
			if (sequence != null) {
			
				int color = 0, length = sequence.length(), i = 0;
				// An optional 0x or 0X prefix is skipped only when more characters follow it.
				if (length > 2 && sequence.charAt(0) == '0' && (sequence.charAt(1) == 'x' || sequence.charAt(1) == 'X')) i += 2;
				// Alpha always comes from defaultColor; hex digits are then read up to the first
				// non-hex character.
				int alpha = Color.alpha(defaultColor);
				char c;
				for (; i < length; i++) {
					
					c = sequence.charAt(i);
					if (c >= '0' && c <= '9') {
						
						color *= 16;
						color += (c - '0');
					}
					else if (c >= 'a' && c <= 'f') {
						
						color *= 16;
						color += (10 + c - 'a');
					}
					else if (c >= 'A' && c <= 'F') {
						
						color *= 16;
						color += (10 + c - 'A');
					}
					else break;
				}
				// Only the low 24 bits are kept: "0xFF8800" gives red 255, green 136 and blue 0
				// with the default's alpha, and alpha digits in an eight-digit value are dropped.
				return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
			}
			else return defaultColor;
		}
		
		static int applyAlphaToColor(CharSequence sequence, int color) {
			
			if (sequence != null) {
				
				try {
					
					// The text is an opacity fraction: "0.5" gives 127.5, truncated to 127, and
					// results outside 0..255, such as 1.2 giving 306, are clamped.
					int alpha = (int)(Float.parseFloat(sequence.toString()) * 255);
					alpha = Math.min(Math.max(alpha, 0), 255);
					return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
				}
				catch (NumberFormatException e) {
					
					// Unparseable text leaves the color unchanged.
					return color;
				}
			}
			else return color;
		}
		
		protected static float convertToFloat(CharSequence seq, float defaultValue) {
			
			// Unlike the int and boolean converters, malformed text throws NumberFormatException
			// from Float.parseFloat.
			return (seq != null ? Float.parseFloat(seq.toString()) : defaultValue);
		}
		
		protected static float convertToFloat(CharSequence seq) {
			
			return convertToFloat(seq, 0.f);
		}
	}

	/**
	 * Closes a stream and discards any exception from close; null is ignored.
	 */
	static void close(InputStream inArticleXml) {

		if (inArticleXml != null) {

			try {
				inArticleXml.close();	
			}
			catch (Exception e) {}
		}
	}
}
