/*
 * Resolves Typeface objects for text views and named font families, caching each successfully
 * loaded font file in a static table shared by every caller. The static path maps a view's
 * customFont attribute to one of three bundled font files. The instance path reads a JSON manifest
 * into a lowercase family-to-file map on its first non-null request, then looks families up there.
 * Unknown families fall back to sans-serif; unknown style names and failed loads yield null.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FontUtils
{
	private static String FONT_MANIFEST_PATH = "fonts/font-manifest.json";
	private static String FONT_FOLDER = "fonts/";
	private static String FILE_NAME_KEY = "fileName";
	private static String FONTS_KEY = "fonts";
	private static Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;

	/**
	 * Reads customFont from the view's XML attributes and applies the matching typeface, recycling
	 * the TypedArray afterwards as Android requires.
	 */
	public static void applyCustomFont(TextView tv, Context context, AttributeSet attrs)
	{
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		String font = typedArray.getString(R.styleable.CustomFontTextView_customFont);
		Typeface typeface = selectTypeface(context, font);
		tv.setTypeface(typeface);
		typedArray.recycle();
	}

	private static Typeface selectTypeface(Context context, String fontName)
	{
		// Matches against string resources rather than literals; a value matching none of the
		// three yields null.
		if (fontName.contentEquals(context.getString(R.string.font_name_light)))
		{
			return getTypefaceFromCache(FONT_FOLDER + "AdobeClean-Light.otf", context);
		}
		else if (fontName.contentEquals(context.getString(R.string.font_name_regular)))
		{
			return getTypefaceFromCache(FONT_FOLDER + "AdobeClean-Regular.otf", context);
		}
		else if (fontName.contentEquals(context.getString(R.string.font_name_bold)))
		{
			return getTypefaceFromCache(FONT_FOLDER + "AdobeClean-Bold.otf", context);
		}
		else
		{
			// no matching font found return null
			// returning null will leave the views unchanged
			return null;
		}
	}

	/**
	 * Shared by all instances and static helpers; Hashtable synchronizes each get and put.
	 */
	private static Hashtable<String, Typeface> _fontCache = new Hashtable<String, Typeface>();

	public static Typeface getTypefaceFromCache(String name, Context context)
	{
		Typeface tf = _fontCache.get(name);
		if (tf == null)
		{
			try
			{
				tf = Typeface.createFromAsset(context.getAssets(), name);
			}
			catch (Exception e)
			{
				// A load failure, such as a missing asset, caches nothing, so a later call tries
				// again.
				return null;
			}
			_fontCache.put(name, tf);
		}
		return tf;
	}

	/**
	 * Set after the first build even if reading the manifest failed, so it is never reread and
	 * every family then gets the default.
	 */
	private boolean _initialized = false;
	private Map<String, String> _fontMapping;

	@Inject
	public FontUtils()
	{
		_initialized = false;
		_fontMapping = new HashMap<String, String>();
	}

	public Typeface getFontFace(String fontFamily)
	{
		Typeface tf;
		// A null family returns sans-serif without touching the manifest.
		if (fontFamily == null)
		{
			tf = DEFAULT_TYPEFACE;
		}
		else
		{
			// defer initialization of font map
			if (!_initialized)
			{
				buildFontMap();
				_initialized = true;
			}

			// Both sides are lowercased, so a manifest family "Serif" matches a request for
			// "SERIF".
			String fileToLoad = _fontMapping.get(fontFamily.toLowerCase());
			if (fileToLoad == null)
			{
				tf = DEFAULT_TYPEFACE;
			}
			else
			{
				tf = getTypefaceFromCache(fileToLoad, MainApplication.getAppContext());
			}
		}
		return tf;
	}

	private void buildFontMap()
	{
		try
		{
			AssetManager assets = MainApplication.getAppContext().getAssets();
			InputStream manifest = assets.open(FONT_MANIFEST_PATH);
			ObjectMapper mapper = new ObjectMapper();
			JsonNode manifestTree = mapper.readTree(manifest).get(FONTS_KEY);
			final Iterator<Map.Entry<String, JsonNode>> iterator = manifestTree.fields();
			while (iterator.hasNext())
			{
				final Map.Entry<String, JsonNode> fontEntry = iterator.next();
				String font = fontEntry.getKey();
				final JsonNode fontProperties = fontEntry.getValue();
				// Each fileName is relative to the fonts folder, so a.otf is stored as
				// fonts/a.otf.
				String fileName = FONT_FOLDER + fontProperties.path(FILE_NAME_KEY).textValue();
				_fontMapping.put(font.toLowerCase(), fileName);
			}
		}
		catch (IOException e)
		{
			DpsLog.i(DpsLogCategory.SETTINGS, "Something went wrong when reading the fontManifest file: %s", e.getStackTrace());
		}
	}
}
