package com.cynovia.sitibv.dpp.russianews.utils;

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

/**
 * Provides base methods for XML parsers.
 */
public class BaseXmlParser
{
    /**
     * Date parser for the format yyyy-MM-dd'T'HH:mm:ssZ; accepts a trailing "Z" or a colon in the zone offset.
     */
    private static final DateFormat _dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US) {
        @Override
        public Date parse(final String source, final ParsePosition pos) {
            if (source.endsWith("Z")) {
                return super.parse(source.substring(0, source.length() - 1) + "GMT", pos);
            } else {
                return super.parse(source.replaceFirst(":(?=[0-9]{2}$)",""), pos);
            }
        }
    };
    
    /**
     * Creates a non-namespace-aware pull parser for the given stream.
     * @param in XML stream.
     * @return Parser.
     * @throws XmlPullParserException
     */
    protected static XmlPullParser createParser(InputStream in) throws XmlPullParserException
    {
        XmlPullParser parser = PullParserFactory.getInstance().buildParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);

        return parser;
    }

    /**
     * Reads the text content of the current element.
     * @param parser Parser positioned on a start tag.
     * @return Text, or null if the next event is not text.
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected static String readXmlText(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String result = null;
        
        int type = parser.next();
        if (type == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    /**
     * Reads the text content of the current element.
     * @param parser Parser positioned on a start tag.
     * @return Text, or an empty string if there is none.
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String result = readXmlText(parser);
        return result == null ? "" : result;
    }
    
    /**
     * Skips the current element including all nested elements.
     * @param parser Parser positioned on a start tag.
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException
    {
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
            }
        }
    }

    /**
     * Parse date string provided.
     * @param dateString Date string.
     * @return Date, or null for a null or empty string.
     * @throws ParseException 
     */
    public static Date parseDateString(String dateString) throws ParseException
    {
        Date result = null;
        
        if (dateString != null && !dateString.isEmpty())
        {
            // sync is required since DateFormat is not thread-safe
            synchronized (_dateParser)
            {
                result = _dateParser.parse(dateString);
            }
        }
        
        // return
        return result;
    }
}
