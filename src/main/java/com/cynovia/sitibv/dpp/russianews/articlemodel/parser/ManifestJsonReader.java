/*
 * Wraps ManifestJsonParser so callers get either a ManifestJsonDescriptor or an
 * ArticleReaderException. Any parse failure is logged and wrapped. The stream is closed afterwards
 * whenever it is not null, on success or failure, so callers must not reuse it.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ManifestJsonDescriptor;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ManifestJsonReader
{
    // Member Variable Declarations
    @Inject
    ManifestJsonParser _manifestJsonParser;

    // Constructor(s)
    @Inject
    public ManifestJsonReader()
    {
    }

    // Public Method(s)
    public ManifestJsonDescriptor readManifestJson(InputStream inManifestJson) throws ArticleReaderException
    {
        try
        {
            return _manifestJsonParser.parse(inManifestJson);
        }
        catch (Exception e)
        {
            DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article manifest json");
            throw new ArticleReaderException(e);
        }
        finally
        {
            if (inManifestJson != null)
            {
                try
                {
                    // Any error from close is ignored, so it cannot replace the returned
                    // descriptor or the exception already being thrown.
                    inManifestJson.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
