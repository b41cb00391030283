/*
 * Wraps a Runnable so that each run is timed by its own DpsTimeTracker, which logs runs lasting 17
 * ms or more on the main thread while performance logging is on.
 */
package com.cynovia.sitibv.dpp.russianews.utils.performance;

public class DpsRunnable implements Runnable
{
  private final int EXECUTION_THRESHOLD = 17;

   private final Runnable              _runnable;
  private final DpsTimeTracker        _timeTracker;

  public DpsRunnable(Runnable r)
  {
    _runnable = r;
     _timeTracker = new DpsTimeTracker("DpsRunnable: " + _runnable.getClass().getName(), true, EXECUTION_THRESHOLD);
  }

  @Override
  public void run()
  {
    _timeTracker.start();
    _runnable.run();
    _timeTracker.end();
  }
}
