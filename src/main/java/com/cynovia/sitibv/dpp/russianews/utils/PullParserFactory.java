/*
 * Lazily created process-wide singleton that hands out XmlPullParser instances. buildParser first
 * tries Android's Xml.newPullParser. If that throws an AssertionError, it falls back to the
 * XmlPullParserFactory created once in the private constructor. A checked XmlPullParserException
 * from either path is rethrown as a RuntimeException.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory
{
    private static PullParserFactory _instance = null;
    private XmlPullParserFactory _factory = null;

    private PullParserFactory()
    {
    	try {
			this._factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PullParserFactory getInstance()
    {
        if (_instance == null)
        {
            _instance = new PullParserFactory();
        }
        return _instance;
    }

    public XmlPullParser buildParser()
    {
    	try
    	{
    		XmlPullParser parser = null;
    		
    		try
    		{
    			parser = Xml.newPullParser();
    		}
    		catch (AssertionError ex)
    		{
    			// Fall back to the factory parser below
    			parser = null;
    		}
    		
    		if (parser == null)
    		{
    			parser = this._factory.newPullParser();
    		}
    		
    		return parser;
    	}
    	catch (XmlPullParserException ex)
    	{
    		throw new RuntimeException(ex);
    	}
    }
}
