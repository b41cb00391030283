/*
 * Static view helpers. The first group parses dimension strings such as "12dp" or "50%" into
 * pixels, using display metrics, or a caller-given reference size for percentages. The rest
 * invalidate a view in the way the SDK level allows, hit-test a view in screen coordinates, test
 * visibility with an override hook, and clip a child rectangle against a parent viewport.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.VisibilityOverrider;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UiUtils {
	
	/**
	 * Group 1 is an optional minus and digits with an optional fraction, and group 3 is letters or
	 * %, with surrounding spaces allowed: " 1.5 dp " gives "1.5" and "dp". ".5dp" fails because
	 * digits are required before the dot.
	 */
	public static final Pattern DIMENSION_UNIT_PATTERN = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)\\s*([a-zA-Z%]+)\\s*$");
	
	/**
	 * Converts a dimensional string with it's unit to a pixel value. Specifying
	 * a dimension unit of {@code PERC} is illegal since this does not have a
	 * frame of reference to convert "percent" to pixels.
	 */
	public static int dimensionalStringToPx(String dimension, int fallback, DisplayMetrics displayMetrics) {
		
		// bail
		if(dimension == null)	return fallback;
		
		// parse value and units
		Matcher matcher = DIMENSION_UNIT_PATTERN.matcher(dimension);
		if(!matcher.matches()) {
			DpsLog.w(DpsLogCategory.PARSING, "Unparsable dimensional value: "+dimension);
			return fallback;
		}
		
		// get value and unit
		float value = Math.max(0, Float.valueOf(matcher.group(1)));
		DimensionUnit unit = DimensionUnit.parse(matcher.group(3).toLowerCase());
		if(unit == null) {
			DpsLog.w(DpsLogCategory.PARSING, "Unrecognized dimensional unit: "+dimension);
			return fallback;
		}
		
		// This overload has no reference size to pass, so a percentage would always come out as 0
		// pixels; it is rejected instead.
		if(unit.equals(DimensionUnit.PERC)) {
			DpsLog.e(DpsLogCategory.PARSING, "Wrong parsing method used for relative (%) dimensional string");
			return fallback;
		}
		
		// convert to pixels
		return dimensionToPixels(displayMetrics, value, unit, 0);
		
	}
	
	/**
	 * Same parsing as the overload above, but percentages are allowed and resolved against
	 * `relativeValue`: "50%" with 300 gives 150.
	 */
	public static int dimensionalStringToPx(String dimension, int fallback, int relativeValue, DisplayMetrics displayMetrics) {
		
		// bail
		if(dimension == null)	return fallback;
		
		// parse value and units
		Matcher matcher = DIMENSION_UNIT_PATTERN.matcher(dimension);
		if(!matcher.matches()) {
			DpsLog.w(DpsLogCategory.PARSING, "Unparsable dimesnional value: "+dimension);
			return fallback;
		}
		
		// get value and unit
		float value = Math.max(0, Float.valueOf(matcher.group(1)));
		DimensionUnit unit = DimensionUnit.parse(matcher.group(3).toLowerCase());
		if(unit == null) {
			DpsLog.w(DpsLogCategory.PARSING, "Unrecognized diemnsional unit: "+dimension);
			return fallback;
		}
		
		// convert to pixels
		return dimensionToPixels(displayMetrics, value, unit, relativeValue);
		
	}
	
	public static int dimensionToPixels(DisplayMetrics displayMetrics, float value, DimensionUnit unit, int relativeValue) {
		
	    int pixels = 0;
	    
		switch(unit) {
	    case PX:
	        pixels = Math.round(value);
	        break;
	    case PT:
	    	// Points are 1/72 inch: with an xdpi of 320, 9pt gives 320 / 72 × 9 = 40 pixels.
	    	pixels = Math.round(displayMetrics.xdpi / 72f * value);
	    	break;
	    case DIP:
	    case DP:
	    	pixels = dpToPx(displayMetrics, value);
	    	break;
	    case SP:
	    	pixels = spToPx(displayMetrics, value);
	        break;
	    case IN:
	    	pixels = inToPx(displayMetrics, value);
	        break;
	    case MM:
	    	pixels = mmToPx(displayMetrics, value);
	        break;
	    case PERC:
	        // The cast truncates rather than rounds: 33.3% of 10 gives 3.33, which becomes 3.
	        pixels = (int) ((value / 100.0) * relativeValue);
	        break;
	    }
		
	    return pixels;
	    
	}

    public static int dpToPx(DisplayMetrics displayMetrics, float dpValue) {
        // Uses the physical horizontal dpi rather than the logical density: with an xdpi of 320,
        // 10dp gives 20 pixels.
        return Math.round(displayMetrics.xdpi / 160f * dpValue);
    }
	
	public static int inToPx(DisplayMetrics displayMetrics, float inValue) {
		return Math.round(displayMetrics.xdpi * inValue);
	}
	
	public static int mmToPx(DisplayMetrics displayMetrics, float mmValue) {
		// There are 25.4 mm per inch: with an xdpi of 254, 10mm gives 100 pixels.
		return Math.round((float) (displayMetrics.xdpi / 25.4) * mmValue);
	}
	
	public static int spToPx(DisplayMetrics displayMetrics, float spValue) {
		// `scaledDensity` includes the user's font scale, so sp values grow with the system text
		// size.
		return Math.round(displayMetrics.scaledDensity * spValue);
	}
	
	@SuppressLint("NewApi")
	public static void postInvalidateWithCompatibility(View view) {
		
		// `postInvalidateOnAnimation` exists from API 16 and times the redraw to the next
		// animation frame; older devices fall back to a plain post.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.postInvalidateOnAnimation();
		else
			view.postInvalidate();
		
	}
	
	public static boolean childViewHitTest(View child, float x, float y) {
		
		Rect viewRect = new Rect();
		int[] childPosition = new int[2];
		// The rectangle is built in screen coordinates, so x and y must be screen coordinates too;
		// `Rect.contains` includes the left and top edges but excludes the right and bottom ones.
		child.getLocationOnScreen(childPosition);
		int left = childPosition[0];
		int right = left + child.getWidth();
		int top = childPosition[1];
		int bottom = top + child.getHeight();
		viewRect.set(left, top, right, bottom);
		
		return viewRect.contains((int) x, (int) y);
		
	}
	
	public static boolean childViewVisibilityTest(View childView) {
		// A view that is not VISIBLE still counts when it is a `VisibilityOverrider` reporting
		// that it acts as visible.
		return 	childView.getVisibility() == View.VISIBLE
				|| (childView instanceof VisibilityOverrider && ((VisibilityOverrider) childView).actingVisible());
	}
	
	/**
	 * The child viewport rect is an output parameter.
	 * Note that if child viewport is null, you will have an exception. 
	 */
	public static void setChildViewportRectRelativeToParentViewportRect(Rect childRect, Rect parentViewport, Rect childViewport) {
		if (null == childViewport) {
			throw new IllegalArgumentException("Child Viewport should not be null");
		}
		
		if(null == parentViewport) {
			childViewport.set(0, 0, 0, 0);
		}
		else if (childViewport.setIntersect(parentViewport, childRect)) {
			childViewport.offset(-childRect.left, -childRect.top);
		}
		else {
			// Without an overlap `childViewport` would keep its old contents, so it is zeroed
			// explicitly.
			childViewport.set(0, 0, 0, 0);
		}
	}
	
	public static enum DimensionUnit {
		
		PX,
		DIP,
		DP,
		SP,
		PT,	// points (1/72 inch)
		IN,	// inches (2.54 centimeters)
		MM,	// millimeters
		PERC;
		
		@SuppressLint("DefaultLocale")
		public static DimensionUnit parse(String unit) {
			String s = unit.toLowerCase();
			return	s.equals("px")	? PX :
					s.equals("dip")	? DIP :
					s.equals("dp")	? DP :
					s.equals("sp")	? SP :
					s.equals("pt")	? PT :
					s.equals("in")	? IN :
					s.equals("mm")	? MM :
					s.equals("%")	? PERC :
					/* otherwise */	  null ;
		}
		
	}
	
}
