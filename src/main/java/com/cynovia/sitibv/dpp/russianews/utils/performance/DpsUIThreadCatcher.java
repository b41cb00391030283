/*
 * Warns when it is called on the main thread while performance logging is on. It names the stack
 * frame at index 3 as the calling method, then logs the frames that follow it one per line.
 */
package com.cynovia.sitibv.dpp.russianews.utils.performance;

import android.os.Looper;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

public class DpsUIThreadCatcher
{
  private static int STACK_DEPTH = 4;
  private static int STACK_BEGIN_INDEX = 3;

  public static void catchMeIfYouCan()
  {
    if (DpsLogCategory.PERFORMANCE.isEnabled() && (Looper.myLooper() == Looper.getMainLooper()))
    {
      int _stackIndex = STACK_BEGIN_INDEX;
      int _stackEndIndex = STACK_BEGIN_INDEX + STACK_DEPTH;
      StackTraceElement[] stes = Thread.currentThread().getStackTrace();
      // The post-increment leaves the loop starting at index 4 with an end index of 3 + 4 = 7, so
      // frames 4, 5 and 6 are logged after the caller, four frames in all.
      StackTraceElement e = stes[_stackIndex++];
      String methodName = e.getMethodName();
      String className = e.getClassName();
      DpsLog.w(DpsLogCategory.PERFORMANCE, "DpsUIThreadCatcher.catchMeIfYouCan: %s.%s is called on UI thread", className, methodName);
      for(; _stackIndex < _stackEndIndex; ++_stackIndex)
      {
        e = stes[_stackIndex];
        DpsLog.w(DpsLogCategory.PERFORMANCE, e.toString());
      }
    }
  }
}
