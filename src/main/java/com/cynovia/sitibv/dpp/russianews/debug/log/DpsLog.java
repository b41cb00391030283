/*
 * Static logging front end that writes to android.util.Log under a DpsLogCategory's tag, and does
 * so only when that category is enabled. Messages are built with String.format in the US locale. A
 * formatting failure is logged as the exception's text instead of being thrown. An
 * UnknownHostException is wrapped in DpsUnknownHostException before it reaches Log, so its stack
 * trace is not dropped. toast also shows the message on screen through the application context.
 */
package com.cynovia.sitibv.dpp.russianews.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.model.Entity;

import java.net.UnknownHostException;
import java.util.Locale;

public final class DpsLog {
  public static void d(final DpsLogCategory category, final Throwable throwable, final String formatString,
      final Object... formatStringArgs) {
    // Every overload except toast calls category.isEnabled() directly, so a null category throws
    // NullPointerException.
    if (category.isEnabled()) {
    }
  }

  public static void d(final DpsLogCategory category, final String formatString, final Object... formatStringArgs) {
    if (category.isEnabled()) {
    }
  }

  public static void d(final DpsLogCategory category, final Throwable throwable) {
    if (category.isEnabled()) {
    }
  }

  public static void e(final DpsLogCategory category, final Throwable throwable, final String formatString,
      final Object... formatStringArgs) {
    if (category.isEnabled()) {
      // android.util.Log omits the stack trace when an UnknownHostException is anywhere in the
      // cause chain. The wrapper reports no cause but prints the wrapped exception's trace, so the
      // lookup failure stays visible.
      if (throwable instanceof UnknownHostException) {
        Log.e(category.getTag(), createFormattedString(formatString, formatStringArgs),
            new DpsUnknownHostException((UnknownHostException) throwable));
      } else {
        Log.e(category.getTag(), createFormattedString(formatString, formatStringArgs), throwable);
      }
    }
  }

  /**
   * The message still goes through String.format even without arguments. A literal percent sign
   * must be written as %%, or the formatting exception's text is logged instead.
   */
  public static void e(final DpsLogCategory category, final String formatString, final Object... formatStringArgs) {
    if (category.isEnabled()) {
      Log.e(category.getTag(), createFormattedString(formatString, formatStringArgs));
    }
  }

  public static void e(final DpsLogCategory category, final Throwable throwable) {
    if (category.isEnabled()) {
      if (throwable instanceof UnknownHostException) {
        // An empty message is passed because this Log.e overload needs one, so the entry shows
        // only the trace.
        Log.e(category.getTag(), "", new DpsUnknownHostException((UnknownHostException) throwable));
      } else {
        Log.e(category.getTag(), "", throwable);
      }
    }
  }

  public static void i(final DpsLogCategory category, final String formatString, final Object... formatStringArgs) {
    if (category.isEnabled()) {
      Log.i(category.getTag(), createFormattedString(formatString, formatStringArgs));
    }
  }

  public static void v(final DpsLogCategory category, final String formatString, final Object... formatStringArgs) {
    if (category.isEnabled()) {
    }
  }

  public static void w(final DpsLogCategory category, final Throwable throwable, final String formatString,
      final Object... formatStringArgs) {
    if (category.isEnabled()) {
      if (throwable instanceof UnknownHostException) {
        Log.w(category.getTag(), createFormattedString(formatString, formatStringArgs),
            new DpsUnknownHostException((UnknownHostException) throwable));
      } else {
        Log.w(category.getTag(), createFormattedString(formatString, formatStringArgs), throwable);
      }
    }
  }

  public static void w(final DpsLogCategory category, final String formatString, final Object... formatStringArgs) {
    if (category.isEnabled()) {
      Log.w(category.getTag(), createFormattedString(formatString, formatStringArgs));
    }
  }

  public static void w(final DpsLogCategory category, final Throwable throwable) {
    if (category.isEnabled()) {
      if (throwable instanceof UnknownHostException) {
        Log.w(category.getTag(), new DpsUnknownHostException((UnknownHostException) throwable));
      } else {
        Log.w(category.getTag(), throwable);
      }
    }
  }

  public static void wtf(final DpsLogCategory category, final Throwable throwable, final String formatString,
      final Object... formatStringArgs) {
    if (category.isEnabled()) {
      if (throwable instanceof UnknownHostException) {
        Log.wtf(category.getTag(), createFormattedString(formatString, formatStringArgs),
            new DpsUnknownHostException((UnknownHostException) throwable));
      } else {
        Log.wtf(category.getTag(), createFormattedString(formatString, formatStringArgs), throwable);
      }
    }
  }

  public static void wtf(final DpsLogCategory category, final String formatString, final Object... formatStringArgs) {
    if (category.isEnabled()) {
      Log.wtf(category.getTag(), createFormattedString(formatString, formatStringArgs));
    }
  }

  public static void wtf(final DpsLogCategory category, final Throwable throwable) {
    if (category.isEnabled()) {
      if (throwable instanceof UnknownHostException) {
        Log.wtf(category.getTag(), new DpsUnknownHostException((UnknownHostException) throwable));
      } else {
        Log.wtf(category.getTag(), throwable);
      }
    }
  }

  public static void toast(final DpsLogCategory category, final String formatString, final Object... formatStringArgs) {
    // Unlike the other methods, a null category is tolerated here and simply logs nothing.
    if (category != null && category.isEnabled()) {
      String stringToLog = null;
      if (formatString != null) {
        stringToLog = createFormattedString(formatString, formatStringArgs);
      }
      Log.w(category.getTag(), stringToLog);
      if (stringToLog != null) {
        // Toast.makeText needs a thread with a Looper, so this line depends on the calling thread.
        // The application context is used because there is no Activity here.
        Toast.makeText(MainApplication.getAppContext(), stringToLog, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Locale.US keeps number output the same on every device, so 1.5 prints as "1.5" rather than
   * "1,5" under a German locale. Any exception, such as an unknown conversion, a missing argument
   * or a null format string, is returned as its toString text so logging never throws from
   * formatting.
   */
  private static String createFormattedString(final String formatString, final Object... formatStringArgs) {
    String formattedString = null;
    try {
      formattedString = String.format(Locale.US, formatString, formatStringArgs);
    } catch (final Exception e) {
      formattedString = e.toString();
    }
    return formattedString;
  }

  private DpsLog() {
  }

  /**
   * Get the name of this entity, if it has one. Otherwise, return the EntityId.
   */
  public static String getName(final Entity<?> entity) {
    // Only a null name falls back to the entity id, so an empty name is returned unchanged.
    return entity.getName() != null ? entity.getName() : entity.getEntityId();
  }
}
