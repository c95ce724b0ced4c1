/*
 * Wraps ManifestJsonParser so that a non-null manifest stream is closed after parsing, whether it
 * succeeds or fails. Any failure is logged and rethrown as a single checked
 * ArticleReaderException.
 */
package com.cytaza.android2.articlemodel.parser;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.vo.ManifestJsonDescriptor;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ManifestJsonReader
{
    @Inject
    public ManifestJsonReader()
    {
    }

    public ManifestJsonDescriptor readManifestJson(InputStream inManifestJson) throws ArticleReaderException
    {
        ManifestJsonDescriptor manifestJson = null;

        try {
            manifestJson = _manifestJsonParser.parse(inManifestJson);
        }
        catch(Exception e) {
            DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article manifest json");
            throw new ArticleReaderException(e);
        }
        finally {
            // Runs on both success and failure. A failure from close is ignored, so it cannot
            // replace the parsed result or the exception already being thrown.
            if(inManifestJson != null) {
                try {
                    inManifestJson.close();
                }
                catch(Exception e) {
                }
            }
        }

        return manifestJson;
    }

    @Inject
    ManifestJsonParser _manifestJsonParser;
}
