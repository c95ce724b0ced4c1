/*
 * Reads a manifest JSON document token by token with Jackson and builds a ManifestJsonDescriptor
 * from it. The top-level version and targetViewer strings become Version values. Each object in
 * the resources array under _links becomes a Resource keyed by its href. Resources whose type is
 * the symbolic-link media type are also added to sharedResources. Unrecognised top-level fields
 * are logged as warnings and skipped, and unrecognised resource fields are skipped. The
 * JsonFactory comes from field injection, so parse works only on an injected instance.
 */
package com.cytaza.android2.articlemodel.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.vo.ManifestJsonDescriptor;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.utils.Version;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ManifestJsonParser
{
    @Inject
    public ManifestJsonParser()
    {
    }

    public ManifestJsonDescriptor parse(InputStream in) throws IOException
    {
        ManifestJsonDescriptor manifestJson = new ManifestJsonDescriptor();

        JsonParser jp = _jsonFactory.createParser(in);
        // Any other first token fails at once, including an array at the root or an empty stream,
        // for which nextToken returns null.
        if(jp.nextToken() != JsonToken.START_OBJECT) {
            throw new IOException("Manifest root is not a JSON object.");
        }

        // Each pass starts on a FIELD_NAME token. The nextToken below moves to its value, so each
        // branch can read that value or skip it.
        while(jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
    
            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

            if("version".equals(name)) {
                manifestJson.formatVersion = Version.fromString(jp.getText());
            }
            else if("targetViewer".equals(name)) {
                manifestJson.targetViewerVersion = Version.fromString(jp.getText());
            }
            else if("dateModified".equals(name)) {
                // currently unused
            }
            else if("_links".equals(name)) {
                while(jp.nextToken() != JsonToken.END_OBJECT) {
                    name = jp.getCurrentName();
                    if("resources".equals(name)) {
                        // read resource list
                        jp.nextToken(); // move beyond array start
                        // Each pass handles one element. This nextToken lands on the element's
                        // START_OBJECT, and the field loop below runs until its END_OBJECT.
                        while(jp.nextToken() != JsonToken.END_ARRAY) {
                            String href = null;
                            String type = null;

                            // These defaults remain for any missing field, so a resource without a
                            // length is recorded with length 0 and its missing strings stay null.
                            int length = 0;
                            String md5 = null;

                            while(jp.nextToken() != JsonToken.END_OBJECT) {
                                String fieldname = jp.getCurrentName();
                                jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
    
                                if("href".equals(fieldname)) {
                                    href = jp.getText();
                                }
                                else if("type".equals(fieldname)) {
                                    type = jp.getText();
                                }
                                else if("length".equals(fieldname)) {
                                    // getIntValue needs a numeric token; a quoted value such as
                                    // "1024" makes Jackson throw, and the whole parse fails.
                                    length = jp.getIntValue();
                                }
                                else if("md5".equals(fieldname)) {
                                    md5 = jp.getText();
                                }
                                else {
                                    // unrecognized field, skip it
                                    jp.skipChildren();
                                }
                            }
                            
                            Resource resource = new Resource(href, type, length, md5);
    
                            // Under the Map put contract, a later resource with the same href
                            // replaces the earlier entry.
                            manifestJson.resources.put(href, resource);

                            // A resource with this type is recorded in both resources and
                            // sharedResources.
                            if("application/vnd.adobe.symboliclink+json".equals(resource.type)) {
                                manifestJson.sharedResources.add(resource);
                            }
                        }
                    }
                    else {
                        jp.skipChildren();
                    }
                }
            }
            else {
                DpsLog.w(DpsLogCategory.PARSING, "Unrecognized entitlement response field '%s'.", name);
                // skipChildren passes over a whole object or array value. For a scalar it does
                // nothing, and the next pass reads the following field name.
                jp.skipChildren(); // skip unrecognized container
            }
        }

        return manifestJson;
    }
    
    /**
     * The injection adapter sets this after construction, so calling parse on an instance created
     * with new alone throws a NullPointerException.
     */
    @Inject
    JsonFactory _jsonFactory;
}
