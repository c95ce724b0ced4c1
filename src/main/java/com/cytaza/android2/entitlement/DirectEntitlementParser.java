/*
 * Builds the XML credentials body for a sign-in call and reads the XML reply into a
 * DirectEntitlementResponse. DirectEntitlementService calls createCredentialsPayload before
 * posting and calls parseSignInResponse on the body of a successful reply. Parsing uses
 * createParser, skipTag and readXmlTextNoFail from BaseXmlParser. The parser holds no state
 * between calls, so the single shared instance can serve every request.
 */
package com.cytaza.android2.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.cytaza.android2.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class DirectEntitlementParser extends BaseXmlParser {

    @Inject
    DirectEntitlementParser() {
    }

    /**
     * Creates the XML payload to send to the service containing the given credentials.
     */
    public String createCredentialsPayload(String username, String password) {
        Escaper escapser = XmlEscapers.xmlContentEscaper();
        // Both values are escaped as element content so characters such as < or & cannot break the
        // markup, and a null becomes an empty element; for example, a null username and the
        // password a&b give <emailAddress></emailAddress> and <password>a&amp;b</password>.
        username = escapser.escape(username != null ? username : "");
        password = escapser.escape(password != null ? password : "");
        return String.format("<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", username, password);
    }

    public DirectEntitlementResponse parseSignInResponse(InputStream responseStream) throws IOException {

        // This object is returned even when the stream is null, so the caller then sees the
        // defaults: httpResponseCode -1 and a null token and errorCode.
        DirectEntitlementResponse response = new DirectEntitlementResponse();

        if (responseStream != null) {
            XmlPullParser parser;
            try {
                parser = createParser(responseStream);

                // <result> or <authToken>
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Only start tags are examined, and text and other events are passed over; the
                    // loop ends at the first END_TAG event that next() returns.
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String name = parser.getName();

                    if (name.equals("result")) {
                        // httpResponseCode must be present and numeric, because a
                        // NumberFormatException from parseInt is not an IOException and is not
                        // caught here.
                        response.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
                        response.errorCode = parser.getAttributeValue(null, "errorCode");
                    } else if (name.equals("authToken")) {
                        response.token = readXmlTextNoFail(parser);
                    } else {
                        // Any element other than result or authToken is handed to skipTag instead
                        // of being read.
                        skipTag(parser);
                    }
                }
            } catch (XmlPullParserException e) {
                // Malformed XML reaches callers as an IOException, the only checked exception this
                // method declares.
                throw new IOException(e);
            } finally {
                if (responseStream != null) {
                    try {
                        // The stream is closed on every path, including errors, so the caller
                        // never closes the body itself; a failure on close is dropped so it cannot
                        // hide the parse result or the earlier exception.
                        responseStream.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        return response;
    }
}
