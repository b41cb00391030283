/*
 * Shared base for the SAX parsers in this package. BaseHandler turns SAX callbacks into two
 * simpler hooks, onBeginElement and onEndElement, and hands each end hook the text gathered since
 * the most recent start tag. That text is collected in one reusable CharBuffer, which is created
 * at startDocument and dropped at endDocument, so a handler depends on SAX calling startDocument
 * first. From onBeginElement a subclass can call skipTag to make the handler ignore that element,
 * everything nested in it and its own end tag. The static helpers convert attribute strings to
 * booleans, ints, floats, colors, rectangles, versions and URIs, using defaults for missing
 * values.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;
import com.cynovia.sitibv.dpp.russianews.utils.Version;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A set of common utility methods that can be used in Sax-oriented parsers.
 */
abstract class AbstractXmlSaxParser
{
	/**
	 * Closes without complaint: a null stream is ignored and any exception from close is
	 * swallowed, so it can run in a finally block without hiding the parse result or its error.
	 */
	static void close(final InputStream in)
	{
		if ( in != null )
		{
			try
			{
				in.close();
			}
			catch( Exception ignore )
			{
			}
		}
	}

	// drived parsers must override to add their element begin handlers (that is, as they parse the elements inside their tags--not) their parent's end handlers
	protected abstract static class BaseHandler extends DefaultHandler
	{
		/**
		 * Reused for every element. startDocument creates it and endDocument sets it to null, so
		 * between documents the handler holds no buffer.
		 */
		protected CharBuffer _charData;

		protected BaseHandler()
		{
		}

		@Override
		public void startDocument()
		{
			_charData = new CharBuffer();
		}

		@Override
		public void startElement( final String uri, final String localName, final String qName, final Attributes attributes ) throws SAXException
		{
			// While inside a skipped element, nested start tags only deepen the count so their end
			// tags can be balanced; the hooks never see them.
			if ( _skippedTagDepth > 0 )
			{
				_skippedTagDepth++;
			}
			else
			{
				// Clearing here means an element's value holds only the text seen after the latest
				// start tag, whether that tag was its own or a child's.
				_charData.clear();
				onBeginElement(localName, attributes);
			}
		}

		@Override
		public void characters(final char[] chars, final int start, final int length)
		{
			// Whitespace-only chunks are dropped entirely. A chunk with any other character is
			// appended whole, including its surrounding whitespace: "\n  " adds nothing, while "
			// ab\n" adds all five characters.
			if ( length > 0 && 0 == _skippedTagDepth )
			{
				final int end = start + length;

				for( int i = start; i < end; i++ )
				{
					switch( chars[i] ) // intentional fall-throughs (switch syntax with compact code blocks for readability)
					{
					case '\n': case '\r': case '\t': case ' ':
						continue;

					default:
						_charData.append(chars, start, length);
						return;
					}
				}
			}
		}

		@Override
		public void endElement( final String uri, final String localName, final String qName ) throws SAXException
		{
			// The end tag of the element passed to skipTag arrives here at depth 1 and brings it
			// back to 0. onEndElement is therefore never called for a skipped element, and the
			// subclass state stays where it was.
			if ( _skippedTagDepth > 0 )
			{
				_skippedTagDepth--;
			}
			else
			{
				onEndElement( localName, _charData.toString() );
			}
		}

		@Override
		public void endDocument()
		{
			_charData.clear();
			_charData = null;
		}

		protected static Version safeParseVersion( final String versionString, final Version defaultValue )
		{
			// Only a missing attribute yields the default; a present but malformed string goes to
			// Version.fromString unchanged.
			return null == versionString ? defaultValue : Version.fromString(versionString);
		}

		protected static boolean convertToBoolean( final CharSequence value )
		{
			return convertToBoolean(value, false);
		}

		protected static boolean convertToBoolean( final CharSequence value, final boolean defaultValue )
		{
			// Only the exact, case-sensitive text "true" gives true; "True", "1" or "yes" give
			// false, and only null gives the default.
			return null != value ? "true".contentEquals(value) : defaultValue;
		}

		protected static int convertToInt( final CharSequence value )
		{
			return convertToInt(value, 0);
		}

		/**
		 * Reads an optional leading minus and then decimal digits, stopping at the first other
		 * character: "42px" gives 42, "-7" gives -7 and "abc" gives 0. A null value gives the
		 * default, while an empty value throws NumberFormatException.
		 */
		protected static int convertToInt( final CharSequence value, final int defaultValue )
		{
			int intValue = defaultValue;

			if ( null != value )
			{
				final int length = value.length();

				if ( length <= 0 )
				{
					throw new NumberFormatException("Bad integer");
				}

				int result = 0;
				int number;
				int pos = 0;
				boolean negative = value.charAt(pos) == '-';

				if ( negative )
				{
					pos++;
				}

				for( ; pos < length ; pos++ )
				{
					final char c = value.charAt(pos);

					if ( c >= '0' && c <= '9' )
					{
						number = c - '0';
					}
					else
					{
						break;
					}

					// For "305" the steps are 0*10+3=3, then 3*10+0=30, then 30*10+5=305.
					result = result * 10 + number;
				}

				intValue = negative ? -result : result;
			}

			return intValue;
		}

		protected static Uri resolveAssetUri( final Uri root, final String hrefValue )
		{
			return UriUtils.resolveUri( root, hrefValue );
		}

		protected static Rect parseRectangleAttributes( final Attributes attributes )
		{
			// Missing attributes count as 0. Width and height become the right and bottom edges,
			// so x=10, y=20, width=100, height=50 gives Rect(10, 20, 110, 70).
			final int x = BaseHandler.convertToInt(attributes.getValue("x"));
			final int y = BaseHandler.convertToInt(attributes.getValue("y"));
			final int w = BaseHandler.convertToInt(attributes.getValue("width"));
			final int h = BaseHandler.convertToInt(attributes.getValue("height"));

			return new Rect(x, y, x + w, y + h);
		}

		/**
		 * Reads an RGB hex string with an optional 0x or 0X prefix, stops at the first non-hex
		 * character and keeps the alpha of defaultColor. With an opaque default, "0xFF8000" gives
		 * alpha 255, red 255, green 128, blue 0. A null value returns the default unchanged; a
		 * value with no hex digits gives black with the default's alpha.
		 */
		static int convertColor( final CharSequence value, final int defaultColor )
		{
			int bgrColor = defaultColor;

			if ( null != value )
			{
				// Hex number format (RGB only, no Alpha):  0xFFFFFF
				final int length = value.length();
				int pos = 0;

				if ( length > 2 && value.charAt(pos) == '0' )
				{
					final char c = value.charAt(pos + 1);

					if ( c == 'x' || c == 'X' )
					{
						pos += 2;
					}
				}

				// number = base16
				final int alphaValue = Color.alpha(defaultColor); // preserve default alpha
				int number;
				bgrColor = 0;

				for( ; pos < length; pos++ )
				{
					final char digit = value.charAt(pos);

					if ( digit >= '0' && digit <= '9' )
					{
						number = digit - '0';
					}
					else if ( digit >= 'a' && digit <= 'f' )
					{
						number = digit - 'a' + 10;
					}
					else if ( digit >= 'A' && digit <= 'F' )
					{
						number = digit - 'A' + 10;
					}
					else
					{
						break;
					}

					bgrColor = bgrColor * 16 + number;
				}

				// Only the low 24 bits of the parsed number reach the result, so in an eight-digit
				// value the first two digits are dropped and alpha still comes from the default.
				bgrColor = Color.argb(alphaValue, Color.red(bgrColor), Color.green(bgrColor), Color.blue(bgrColor));
			}

			return bgrColor;
		}

		/**
		 * Treats the value as an opacity fraction and replaces only the alpha of defaultColor.
		 * "0.5" gives 0.5*255=127.5, which truncates to 127; results outside 0..255 are clamped,
		 * and an unparseable value leaves the default as it is.
		 */
		static int applyAlphaToColor( final CharSequence value, final int defaultColor )
		{
			int color = defaultColor;

			if ( null != value )
			{
				try
				{
					final int alphaValue = Math.max( 0, Math.min( 255, (int)( Float.parseFloat(value.toString()) * 255 ) ) );

					color = Color.argb(alphaValue, Color.red(color), Color.green(color), Color.blue(color));
				}
				catch( NumberFormatException ignore )
				{
				}
			}

			return color;
		}

		protected static float convertToFloat( final CharSequence value, final float defaultValue )
		{
			// Unlike convertToInt, an empty or non-numeric value throws NumberFormatException here
			// instead of stopping at a bad character.
			return null != value ? Float.parseFloat(value.toString()) : defaultValue;
		}

		protected static float convertToFloat( final CharSequence value )
		{
			return convertToFloat(value, 0);
		}

		protected abstract void onBeginElement( String localName, Attributes attributes ) throws SAXException;

		protected abstract void onEndElement( String localName, CharSequence value ) throws SAXException;

		/**
		 * The argument is not used; the depth counter alone tracks skipping. Call this only from
		 * onBeginElement, where the current element's own end tag is the one that closes the skip.
		 */
		protected void skipTag( final String ignoredTagName )
		{
			_skippedTagDepth++;
		}

		/**
		 * At zero, elements reach the hooks; a positive value counts the open elements from the
		 * skipped one inward.
		 */
		protected int _skippedTagDepth = 0;
	}

	/**
	 * Growable char array exposed as a CharSequence, so element text can be handed to onEndElement
	 * without first building a String.
	 */
	protected static final class CharBuffer implements CharSequence
	{
		CharBuffer()
		{
		}

		void clear()
		{
			// Keeps the array for reuse and resets only the logical length.
			_size = 0;
		}

		void append( final char[] append, final int offset, final int length )
		{
			if ( length > 0 )
			{
				final int requiredSize = _size + length;

				// The array grows to twice the required size. Appending 5 chars to an empty buffer
				// allocates 10; appending 7 more then needs 12, so a 24-char array is allocated
				// and the first 5 are copied over.
				if ( null == _data || _data.length < requiredSize )
				{
					final char[] oldContent = _data;
					_data = new char[ requiredSize * 2 ];

					if ( null != oldContent && _size > 0 )
					{
						System.arraycopy(oldContent, 0, _data, 0, _size);
					}
				}

				System.arraycopy(append, offset, _data, _size, length);
				_size += length;
			}
		}

		@Override
		public String toString()
		{
			// Each call builds a new String from the current contents.
			return 0 == _size ? "" : new String(_data, 0, _size);
		}

		@Override
		public int length()
		{
			return _size;
		}

		@Override
		public char charAt( final int index )
		{
			if ( index < 0 || index >= _size )
			{
				throw new IndexOutOfBoundsException();
			}

			return _data[index];
		}

		@Override
		public CharSequence subSequence( final int start, final int end )
		{
			if ( start < 0 || end < 0 || start > end || start > _size || end > _size )
			{
				throw new IndexOutOfBoundsException();
			}

			// While _data is still null, the bounds check passes only for 0, 0, which gives an
			// empty string.
			return null != _data ? new String(_data, start, end - start) : "";
		}

		private char[] _data;
		private int _size = 0;
	}
}
