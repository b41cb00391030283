/*
 * Reads a manifest JSON document from a stream with a streaming Jackson parser and builds a
 * ManifestJsonDescriptor. parse walks the root object token by token. version and targetViewer
 * become Version values and dateModified is dropped. Inside _links, each entry of the resources
 * array becomes a Resource stored by href, and symbolic-link entries also go to sharedResources.
 * Other values are skipped or logged. The JsonFactory is set by injection after construction, so
 * parse works only once it has been set.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ManifestJsonDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.utils.Version;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses manifest JSON files
 *
 */
@Singleton
public class ManifestJsonParser
{
    // Member Variable Declarations
    @Inject
    JsonFactory _jsonFactory;

    // Constructor(s)
    @Inject
    public ManifestJsonParser()
    {
    }

    // Public Method(s)
    public ManifestJsonDescriptor parse(InputStream in) throws IOException
    {
        ManifestJsonDescriptor manifestJsonDescriptor = new ManifestJsonDescriptor();

        final JsonParser jp = _jsonFactory.createParser(in);
        JsonToken token;

        // Parse root object
        token = jp.nextToken();
        // The first nextToken above consumes the root START_OBJECT, so each pass starts on a
        // FIELD_NAME. The loop ends at the root's closing brace or at the end of input.
        while ((token = jp.nextToken()) != JsonToken.END_OBJECT && token != null)
        {
            String fieldName = jp.getCurrentName();
            // Moves from the field name to its value, so the getText calls below read the value,
            // not the name.
            token = jp.nextToken();

            if ("version".equals(fieldName))
            {
                manifestJsonDescriptor.formatVersion = Version.fromString(jp.getText());
            }
            else if ("targetViewer".equals(fieldName))
            {
                manifestJsonDescriptor.targetViewerVersion = Version.fromString(jp.getText());
            }
            else if ("dateModified".equals(fieldName))
            {
                // ignored
            }
            else if ("_links".equals(fieldName))
            {
                // Each pass starts on a field name inside _links, and the loop ends at the closing
                // brace of _links.
                while ((token = jp.nextToken()) != JsonToken.END_OBJECT)
                {
                    // Parse links
                    fieldName = jp.getCurrentName();
                    if ("resources".equals(fieldName))
                    {
                        // Parse resource objects
                        token = jp.nextToken(); // eat '['
                        // Each pass starts on the opening brace of one resource object, and the
                        // loop ends at the array's closing bracket.
                        while ((token = jp.nextToken()) != JsonToken.END_ARRAY)
                        {
                            // Properties a resource omits keep these defaults: null strings and a
                            // length of zero.
                            String href = null;
                            String type = null;
                            int length = 0;
                            String md5 = null;

                            while ((token = jp.nextToken()) != JsonToken.END_OBJECT)
                            {
                                // Parse resource properties
                                fieldName = jp.getCurrentName();
                                // Steps onto the property's value so the branch below reads it
                                // directly.
                                token = jp.nextToken();

                                if ("href".equals(fieldName))
                                {
                                    href = jp.getText();
                                }
                                else if ("type".equals(fieldName))
                                {
                                    type = jp.getText();
                                }
                                else if ("length".equals(fieldName))
                                {
                                    // getIntValue needs a numeric token, so a length written as a
                                    // string or too large for an int throws and aborts the whole
                                    // parse.
                                    length = jp.getIntValue();
                                }
                                else if ("md5".equals(fieldName))
                                {
                                    md5 = jp.getText();
                                }
                                else
                                {
                                    // skip unrecognized property
                                    jp.skipChildren();
                                }
                            }

                            Resource resource = new Resource(href, type, length, md5);
                            // Uses href as the key, so a later resource with the same href
                            // replaces the earlier one in the map.
                            manifestJsonDescriptor.resources.put(href, resource);

                            // Record shared symbolic links
                            if ("application/vnd.adobe.symboliclink+json".equals(resource.type))
                            {
                                manifestJsonDescriptor.sharedResources.add(resource);
                            }
                        }
                    }
                    else
                    {
                        // skip unrecognized property
                        jp.skipChildren();
                    }
                }
            }
            else
            {
                // skip unrecognized properties
                DpsLog.w(DpsLogCategory.PARSING, "Unrecognized entitlement response field '%s'.", fieldName);
                // As in the resource loop, the parser is on the value, so an object or array is
                // skipped whole.
                jp.skipChildren();
            }
        }

        // Returns what was gathered so far even when input ends before the root closes, since the
        // outer loop also stops on a null token.
        return manifestJsonDescriptor;
    }
}
