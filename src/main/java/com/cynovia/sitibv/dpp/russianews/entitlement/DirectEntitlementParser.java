/*
 * Builds the XML credentials body for a sign-in request and reads the XML sign-in reply into a
 * DirectEntitlementResponse. createCredentialsPayload escapes both values for element content, and
 * parseSignInResponse uses the XmlPullParser helpers inherited from BaseXmlParser: createParser,
 * readXmlTextNoFail and skipTag.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class DirectEntitlementParser extends BaseXmlParser
{
    @Inject
    DirectEntitlementParser()
    {

    }

    public String createCredentialsPayload(String username, String password)
    {
        Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
        // Null inputs become empty elements; the escaper replaces markup characters, so a password
        // such as a<b is written as a&lt;b and cannot break the document structure.
        String escapedUsername = xmlEscaper.escape(username != null ? username : "");
        String escapedPassword = xmlEscaper.escape(password != null ? password : "");

        return String.format(null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", new Object[]{escapedUsername, escapedPassword});
    }

    public DirectEntitlementResponse parseSignInResponse(InputStream in) throws IOException
    {
        DirectEntitlementResponse result = new DirectEntitlementResponse();

        // A null stream returns the defaults: code -1, no token and no error code.
        if (in != null)
        {
            try
            {
                XmlPullParser parser = createParser(in);

                // Reads events until next() reports the first END_TAG; non-start events are passed
                // over and start tags are dispatched by name.
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                    {
                        continue;
                    }
                    String tagName = parser.getName();

                    if (tagName.equals("result"))
                    {
                        // A missing or non-numeric httpResponseCode attribute makes parseInt throw
                        // NumberFormatException, which is not converted to IOException.
                        result.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
                        result.errorCode = parser.getAttributeValue(null, "errorCode");
                    }
                    else if (tagName.equals("authToken"))
                    {
                        result.token = readXmlTextNoFail(parser);
                    }
                    else
                    {
                        skipTag(parser);
                    }
                }

            }
            catch (XmlPullParserException e)
            {
                // Parser errors are wrapped so callers only have to handle IOException.
                throw new IOException(e);
            }
        }

        return result;
    }
}
