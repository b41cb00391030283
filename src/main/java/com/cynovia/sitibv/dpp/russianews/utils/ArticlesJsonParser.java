/*
 * Turns a JSON array of article objects into ArticleDescriptor values with Jackson's streaming
 * parser. parse checks for the opening bracket and calls parseArticle once per element.
 * parseArticle copies the top-level id and rootPath and the known fields of the nested metadata
 * object, and hands keywords to _parseStringArray. parseArticle turns any IOException into a null
 * return, which parse then rethrows as a generic IOException, so one bad article fails the whole
 * stream. The injected JsonFactory must be set before parse is called.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides parser for a stream contains JSON list of {@link ArticleDescriptor}s.
 */
@Singleton
public class ArticlesJsonParser
{
    /**
     * Set by the Dagger adapter after construction; parse dereferences it without a check.
     */
    @Inject
    JsonFactory _jsonFactory;

    /**
     * Public constuctor.
     */
    @Inject
    public ArticlesJsonParser()
    {}

    /**
     * Parse the provided JSON stream.
     * @param in JSON stream.
     * @return List of article descriptors, or null if the stream doesn't start with an array.
     * @throws IOException
     */
    public ArrayList<ArticleDescriptor> parse(InputStream in) throws IOException
    {
        // return object
        ArrayList<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();

        // create json parser
        JsonParser jp = _jsonFactory.createParser(in);
        // The finally block closes the parser on every path, including the null return and a
        // failed article.
        try
        {
        // expected start of array
        if (JsonToken.START_ARRAY != jp.nextToken())
        {
            // Empty input or a root object gives null rather than an empty list, while [] gives an
            // empty list.
            articleDescriptors = null;
        }
        else
        {
            // Each pass lands on an element's first token, which parseArticle expects to be an
            // opening brace.
            while (jp.nextToken() != JsonToken.END_ARRAY)
            {
                // start of one article
                ArticleDescriptor articleDescriptor = parseArticle(jp);
                if (articleDescriptor == null)
                {
                    // The original cause was already logged by parseArticle; only this generic
                    // message reaches the caller.
                    throw new IOException("Failed to parse article");
                }
                articleDescriptors.add(articleDescriptor);
            }
        }
        }
        finally
        {
            jp.close();
        }

        return articleDescriptors;
    }

    /**
     * Parse single JSON item. Parser should be on the object START token when given.
     *
     * @param jp Json parser to be used.
     * @return Article descriptor object.
     */
    private ArticleDescriptor parseArticle(JsonParser jp)
    {
        // Fields absent from the JSON keep the defaults of a new ArticleDescriptor.
        ArticleDescriptor articleDescriptor = new ArticleDescriptor();

        try
        {
            // Parse Article
            while (JsonToken.END_OBJECT != jp.nextToken())
            {
                // The current token is a field name here; the name is read before advancing to the
                // value.
                String fieldname = jp.getCurrentName();
                // From here each branch sees the value's first token; the "type" branch relies on
                // this advance alone to pass over a scalar value.
                jp.nextToken(); // field value to be processed in each if statement

                if ("id".equals(fieldname))
                {
                    articleDescriptor.entityId = jp.getText();
                }
                else if ("type".equals(fieldname))
                {
                    // skip
                }
                else if ("rootPath".equals(fieldname))
                {
                    // The path is wrapped as given, relative or absolute, without touching the
                    // file system.
                    articleDescriptor.root = new File(jp.getText());
                }
                else if ("metadata".equals(fieldname))
                {
                    // Parse metadata
                    while (jp.nextToken() != JsonToken.END_OBJECT)
                    {
                        fieldname = jp.getCurrentName();
                        // Metadata fields follow the same pattern: read the name, then advance to
                        // the value.
                        jp.nextToken(); // field value to be processed in each
                                        // if statement
                        String text = jp.getText();

                        // Both a JSON null and the string "null" in any letter case are ignored,
                        // leaving the field at its default; an array value passes because its
                        // opening token has text.
                        if (text != null && !"null".equalsIgnoreCase(text))
                        {
                            if ("entityName".equals(fieldname))
                            {
                                articleDescriptor.name = text;
                            }
                            else if ("title".equals(fieldname))
                            {
                                articleDescriptor.title = text;
                            }
                            else if ("socialShareUrl".equals(fieldname))
                            {
                                articleDescriptor.socialShareUrl = text;
                            }
                            else if ("modified".equals(fieldname))
                            {
                                // Date(String) uses the legacy Date.parse rules and throws
                                // IllegalArgumentException on text it cannot read; that is not an
                                // IOException, so it propagates out of parse.
                                articleDescriptor.modified = new Date(text);
                            }
                            else if ("accessState".equals(fieldname))
                            {
                                articleDescriptor.accessState = text;
                            }
                            else if ("abstract".equals(fieldname))
                            {
                                articleDescriptor.longAbstract = text;
                            }
                            else if ("hideFromBrowsePage".equals(fieldname))
                            {
                                // Only "true" in any letter case gives true; "1" or "yes" gives
                                // false.
                                articleDescriptor.hideFromBrowsePage = Boolean.valueOf(text);
                            }
                            else if ("availabilityDate".equals(fieldname))
                            {
                                articleDescriptor.availabilityDate = new Date(text);
                            }
                            else if ("isAd".equals(fieldname))
                            {
                                articleDescriptor.isAd = Boolean.valueOf(text);
                            }
                            else if ("adType".equals(fieldname))
                            {
                                articleDescriptor.adType = text;
                            }
                            else if ("shortTitle".equals(fieldname))
                            {
                                articleDescriptor.shortTitle = text;
                            }
                            else if ("adCategory".equals(fieldname))
                            {
                                articleDescriptor.adCategory = text;
                            }
                            else if ("category".equals(fieldname))
                            {
                                articleDescriptor.category = text;
                            }
                            else if ("version".equals(fieldname))
                            {
                                articleDescriptor.version = text;
                            }
                            else if ("shortAbstract".equals(fieldname))
                            {
                                articleDescriptor.shortAbstract = text;
                            }
                            else if ("authorUrl".equals(fieldname))
                            {
                                articleDescriptor.authorUrl = text;
                            }
                            else if ("department".equals(fieldname))
                            {
                                articleDescriptor.department = text;
                            }
                            else if ("advertiser".equals(fieldname))
                            {
                                articleDescriptor.advertiser = text;
                            }
                            else if ("articleText".equals(fieldname))
                            {
                                articleDescriptor.articleText = text;
                            }
                            else if ("importance".equals(fieldname))
                            {
                                articleDescriptor.importance = text;
                            }
                            else if ("published".equals(fieldname))
                            {
                                articleDescriptor.published = new Date(text);
                            }
                            else if ("author".equals(fieldname))
                            {
                                articleDescriptor.author = text;
                            }
                            else if ("created".equals(fieldname))
                            {
                                articleDescriptor.created = new Date(text);
                            }
                            else if ("keywords".equals(fieldname))
                            {
                                // The parser is on the array's opening bracket here, as
                                // _parseStringArray requires.
                                articleDescriptor.keywords = _parseStringArray(jp);
                            }
                            else
                            {
                                // Unknown metadata fields are logged and skipped whole, so nested
                                // values do not misalign the walk.
                                DpsLog.w(DpsLogCategory.PARSING, "Unrecognized field '%s'!", fieldname);
                                jp.skipChildren();
                            }
                        }
                    }
                }
                else
                {
                    // Unknown top-level fields are skipped without logging.
                    jp.skipChildren();
                }
            }
        }
        catch (IOException ex)
        {
            DpsLog.e(DpsLogCategory.PARSING, ex, "ArticleJsonParser.parseArticle failed");
            // Null signals failure to parse, which turns it into an exception.
            return null;
        }

        return articleDescriptor;
    }

    
    /**
     * Parses an array of strings.
     */
    private static ArrayList<String> _parseStringArray(JsonParser jp) throws IOException
    {
        // Each element's text is taken as is, so ["a",null,3] gives [a, null, 3], with the JSON
        // null stored as the text "null".
        ArrayList<String> stringsArray = new ArrayList<String>();
        
        while (jp.nextToken() != JsonToken.END_ARRAY) 
        {
            stringsArray.add(jp.getText());
        }
        
        return stringsArray;
    }
}
