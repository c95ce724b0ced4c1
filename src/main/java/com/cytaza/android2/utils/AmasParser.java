/*
 * Reads an AMAS permission response with a Jackson streaming parser and builds MasterAccount
 * objects through EntityFactory. parsePermissionResponse() opens the parser and hands it to
 * _parsePermissionResponse(), which walks the masters array and calls _parsePermissions() and
 * _parsePublications() for nested arrays; _parsePublications() in turn uses _parseLinks(). Each
 * helper is entered with the parser on the opening token of its structure and returns with it on
 * the matching closing token, so the caller's next nextToken() lands on the following field. The
 * expected shape is masters, an array of objects with id, title, permissions and publications,
 * where each publication has id, title, name, permissions and _links.
 */
package com.cytaza.android2.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.preflight.MasterAccount;
import com.cytaza.android2.model.preflight.PreflightPublication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility for parsing an AMAS permission response into a list of MasterAccount
 */
@Singleton
public class AmasParser
{
    @Inject
    public AmasParser()
    {

    }

    @Inject
    JsonFactory _jsonFactory;

    @Inject
    EntityFactory _entityFactory;

    public ArrayList<MasterAccount> parsePermissionResponse(InputStream response) throws IOException
    {
        try
        {
            JsonParser jp = _jsonFactory.createParser(response);
            // Moves to the root START_OBJECT; _parsePermissionResponse() then advances to the
            // first field name.
            jp.nextToken();
            ArrayList<MasterAccount> masterAccounts = _parsePermissionResponse(jp);
            jp.close(); // ensure resources get cleaned up timely and
                        // properly
            return masterAccounts;
        }
        catch (JsonParseException e)
        {
            // Logs the parse error, then rethrows it as a plain IOException carrying the parser's
            // message.
            DpsLog.d(DpsLogCategory.PARSING, e);
            throw new IOException("Json parsing error : " + e.getMessage());
        }
    }

    private ArrayList<MasterAccount> _parsePermissionResponse(JsonParser jp) throws IOException
    {
        ArrayList<MasterAccount> masterAccounts = new ArrayList<MasterAccount>();
        // After this call the parser sits on the root's first FIELD_NAME, whose text is the field
        // name. Only that first field is checked, so a response whose first key is not masters
        // yields an empty list.
        JsonToken currentToken = jp.nextToken();

        if ("masters".equals(jp.getText()))
        {
            // Steps onto the START_ARRAY of masters; each nextToken() in the loop below then lands
            // on a master's START_OBJECT, or on END_ARRAY when none remain.
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY)
            {
                String id = null;
                String title = null;
                ArrayList<PreflightPublication> publications = null;
                ArrayList<String> permissions = null;

                while ((currentToken = jp.nextToken()) != JsonToken.END_OBJECT)
                {
                    currentToken = jp.getCurrentToken();
                    if (currentToken == JsonToken.FIELD_NAME)
                    {
                        final String fieldName = jp.getCurrentName();
                        // Advances to the value. Scalars are read with getText(), known arrays go
                        // to the helpers, and skipChildren() jumps past any other object or array,
                        // leaving the parser on its closing token.
                        jp.nextToken();
                        if ("id".equals(fieldName))
                        {
                            id = jp.getText();
                        }
                        else if ("title".equals(fieldName))
                        {
                            title = jp.getText();
                        }
                        else if ("permissions".equals(fieldName))
                        {
                            permissions = _parsePermissions(jp);
                        }
                        else if ("publications".equals(fieldName))
                        {
                            publications = _parsePublications(jp);
                        }
                        else
                        {
                            jp.skipChildren();
                        }
                    }
                    else if (currentToken == JsonToken.START_ARRAY)
                    {
                        jp.skipChildren();
                    }
                    else if (currentToken == JsonToken.START_OBJECT)
                    {
                        jp.skipChildren();
                    }
                }
                // Masters without an id or a title are dropped. permissions and publications stay
                // null when their fields are absent, and EntityFactory receives them as null.
                if (id != null && title != null)
                {
                    masterAccounts.add(_entityFactory.createMasterAccount(id, title, permissions, publications));
                }
            }
        }

        return masterAccounts;
    }

    private ArrayList<PreflightPublication> _parsePublications(JsonParser jp) throws IOException
    {
        ArrayList<PreflightPublication> publications = new ArrayList<PreflightPublication>();
        JsonToken currentToken;
        // Entered on the publications START_ARRAY; each iteration starts on a publication's
        // START_OBJECT, and an empty array returns an empty list.
        while ((currentToken = jp.nextToken()) != JsonToken.END_ARRAY)
        {
            String id = null;
            String title = null;
            String name = null;
            ArrayList<String> permissions = null;
            Map<String, String> links = null;

            while ((currentToken = jp.nextToken()) != JsonToken.END_OBJECT)
            {
                currentToken = jp.getCurrentToken();
                if (currentToken == JsonToken.FIELD_NAME)
                {
                    final String fieldName = jp.getCurrentName();
                    jp.nextToken();
                    if ("id".equals(fieldName))
                    {
                        id = jp.getText();
                    }
                    else if ("title".equals(fieldName))
                    {
                        title = jp.getText();
                    }
                    else if ("name".equals(fieldName))
                    {
                        name = jp.getText();
                    }
                    else if ("permissions".equals(fieldName))
                    {
                        permissions = _parsePermissions(jp);
                    }
                    else if ("_links".equals(fieldName))
                    {
                        links = _parseLinks(jp);
                    }
                    else
                    {
                        jp.skipChildren();
                    }
                }
                else if (currentToken == JsonToken.START_ARRAY)
                {
                    jp.skipChildren();
                }
                else if (currentToken == JsonToken.START_OBJECT)
                {
                    jp.skipChildren();
                }
            }
            if (id != null && title != null)
            {
                // The producer argument is the href stored under the producer key of _links, or
                // null when _links or that entry is missing. As with masters, publications lacking
                // an id or a title are skipped.
                publications.add(_entityFactory.createPreflightPublication(id, title, name,
                                                                           links != null ? links.get("producer") : null,
                                                                           permissions));
            }
        }
        return publications;
    }

    private Map<String, String> _parseLinks(JsonParser jp) throws IOException
    {
        Map<String, String> links = new HashMap<String, String>();
        JsonToken currentToken;

        // Entered on the _links START_OBJECT; each outer pass reads one link name, steps onto its
        // object and collects href, so "producer":{"href":"p","templated":true} maps producer to
        // p.
        while ((currentToken = jp.nextToken()) != JsonToken.END_OBJECT)
        {
            String title = jp.getCurrentName();
            String href = null;
            jp.nextToken();
            while ((currentToken = jp.nextToken()) != JsonToken.END_OBJECT)
            {
                final String fieldName = jp.getCurrentName();
                jp.nextToken();
                if ("href".equals(fieldName))
                {
                    href = jp.getText();
                }
                else
                {
                    jp.skipChildren();
                }
            }
            // Links without an href are left out, and a repeated link name overwrites the earlier
            // entry.
            if (href != null)
            {
                links.put(title, href);
            }
        }
        return links;
    }

    private ArrayList<String> _parsePermissions(JsonParser jp) throws IOException
    {
        ArrayList<String> permissions = new ArrayList<String>();
        JsonToken currentToken;

        // Entered on the permissions START_ARRAY; string elements are collected in order and other
        // scalars such as numbers are passed over, so ["read",5,"write"] gives [read, write].
        while ((currentToken = jp.nextToken()) != JsonToken.END_ARRAY)
        {
            currentToken = jp.getCurrentToken();
            if (currentToken == JsonToken.VALUE_STRING)
            {
                permissions.add(jp.getValueAsString());
            }
        }
        return permissions;
    }
}
