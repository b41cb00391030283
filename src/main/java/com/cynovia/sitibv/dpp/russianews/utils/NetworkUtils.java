/*
 * Tracks whether the device has an active network and announces changes through a signal. Each
 * resumed activity becomes a monitor and each paused one stops being one; the first monitor
 * registers a connectivity receiver and the last to leave unregisters it. Each broadcast, and the
 * first registration, feeds the active NetworkInfo into updateNetworkInfo, which caches it and
 * dispatches a PropertyChange only when something differs. isOnline reads that cache while
 * monitors exist and asks the system otherwise; the methods touching this state lock the instance.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkUtils
{
  @Inject
  public NetworkUtils(SignalFactory signalFactory, Application app)
  {
    // The receiver is registered on this Application context, so it is not tied to any one
    // activity.
    _context = app;
    // The receiver and monitor set are field initializers, which Java runs before this body, so
    // both exist when these callbacks first fire.
    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
    {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState)
      {
      }

      @Override
      public void onActivityStarted(Activity activity)
      {
      }

      @Override
      public void onActivityStopped(Activity activity)
      {
      }

      @Override
      public void onActivityPaused(Activity activity)
      {
        // If this activity was the only monitor, the receiver is unregistered here.
        stopMonitoringNetworkState(activity);

      }

      @Override
      public void onActivityResumed(Activity activity)
      {
        // The activity object is the monitor key, so its resume and pause add and remove the same
        // entry.
        monitorNetworkState(activity);
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState)
      {
      }

      @Override
      public void onActivityDestroyed(Activity activity)
      {
      }
    });
    _networkChangedSignal = signalFactory.createSignal();
  }

  public synchronized void monitorNetworkState(Object monitor)
  {
    // Only the step from no monitors to one registers the receiver; updateNetworkInfo then seeds
    // the cache so isOnline is right before any broadcast.
    if (_networkMonitors.isEmpty())
    {
      DpsLog.d(DpsLogCategory.NETWORK, "Registering receiver to monitor network state.");
      _context.registerReceiver(_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      updateNetworkInfo();
    }

    // The set ignores a duplicate, so one stop call undoes repeated calls for the same object.
    if (_networkMonitors.add(monitor))
    {
      DpsLog.d(DpsLogCategory.NETWORK, "Object added to monitor network state: %s", monitor);
    }
  }

  public synchronized void stopMonitoringNetworkState(Object monitor)
  {
    // Tested before removal: the receiver goes away only when this monitor is the sole entry.
    // Stopping an unknown monitor, or one of several, leaves it registered.
    if ((_networkMonitors.size() == 1) && _networkMonitors.contains(monitor))
    {
      DpsLog.d(DpsLogCategory.NETWORK, "Unregistering receiver that monitors network state.");
      _context.unregisterReceiver(_connectivityReceiver);
    }

    if (_networkMonitors.remove(monitor))
    {
      DpsLog.d(DpsLogCategory.NETWORK, "Object no longer needs to monitor network state: %s", monitor);
    }
  }

  public void updateNetworkInfo()
  {
    final ConnectivityManager connMgr = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo newInfo = connMgr.getActiveNetworkInfo();
    updateNetworkInfo(newInfo);
  }

  synchronized void updateNetworkInfo(NetworkInfo networkInfo)
  {
    // Fetched on the first update and used only for the metered flag in the log.
    if(_connectivityManager == null)
    {
      _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    boolean updated = false;
    NetworkInfo previousNetworkInfo = _networkInfo;

    // isConnected is not among the compared properties, so the else branch catches a cached info
    // whose connection flag no longer matches _isConnected.
    if (!areNetworkInfosEqual(_networkInfo, networkInfo))
    {
      updated = true;
      _networkInfo = networkInfo;
      // A null info means no active network and counts as offline.
      _isConnected = _networkInfo != null && _networkInfo.isConnected();
    }
    else if ((_networkInfo != null) && (_networkInfo.isConnected() != _isConnected))
    {
      updated = true;
      _isConnected = _networkInfo.isConnected();
    }

    if (updated)
    {
      if (_networkInfo != null)
      {
        DpsLog.d(DpsLogCategory.UTILS, "Network: %s", MoreObjects.toStringHelper(_networkInfo)
                .add("type", _networkInfo.getTypeName())
                .add("subtype", _networkInfo.getSubtypeName())
                .add("extra", _networkInfo.getExtraInfo())
                .add("state", _networkInfo.getState())
                .add("detailedState", _networkInfo.getDetailedState())
                .add("isAvailable", _networkInfo.isAvailable())
                .add("isFailover", _networkInfo.isFailover())
                .add("isRoaming", _networkInfo.isRoaming())
                .add("reason", _networkInfo.getReason())
                .add("isMetered", ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager))
                .toString());
      }
      else
      {
        DpsLog.d(DpsLogCategory.UTILS, "Network: none");
      }

      // Carries the info from before this call and the new one; either may be null.
      PropertyChange<NetworkUtils> change = new PropertyChange<>(this, null, previousNetworkInfo, _networkInfo, this);
      _networkChangedSignal.dispatch(change);
    }
  }

  public synchronized boolean isOnline()
  {
    boolean online = false;

    // With monitors the receiver keeps _isConnected current; without them no broadcasts arrive and
    // the cache may be stale, so the system is queried.
    if (!_networkMonitors.isEmpty())
    {
      online = _isConnected;
    }
    else
    {
      ConnectivityManager connMgr = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
      online = (networkInfo != null) && networkInfo.isConnected();
    }

    return online;
  }

  public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal()
  {
    return _networkChangedSignal;
  }

  /**
   * @param a - first NetworkInfo object
   * @param b - second NetworkInfo object
   * @return true if they are jointly null, or if all the following properties are equal: getType(), getSubtype(),
   * getState(), getDetailedState(), isAvailable(), isFailover(), isRoaming(), getExtraInfo(), getReason().
   */
  boolean areNetworkInfosEqual(NetworkInfo a, NetworkInfo b)
  {
    boolean areEqual = true;

    if (a != b)
    {
      if ((a == null) || (b == null))
      {
        areEqual = false;
      }
      else if
      (
              !Objects.equal(a.getType(), b.getType()) ||
                      !Objects.equal(a.getSubtype(), b.getSubtype()) ||
                      !Objects.equal(a.getState(), b.getState()) ||
                      !Objects.equal(a.getDetailedState(), b.getDetailedState()) ||
                      !Objects.equal(a.isAvailable(), b.isAvailable()) ||
                      !Objects.equal(a.isFailover(), b.isFailover()) ||
                      !Objects.equal(a.isRoaming(), b.isRoaming()) ||
                      !Objects.equal(a.getExtraInfo(), b.getExtraInfo()) ||
                      !Objects.equal(a.getReason(), b.getReason())
              )
      {
        areEqual = false;
      }
    }

    return areEqual;
  }

  /**
   * Called for each connectivity broadcast while registered; reads the active network and passes
   * it to the synchronized update.
   */
  private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      updateNetworkInfo(cm.getActiveNetworkInfo());
    }
  };

  private Context _context;
  private ConnectivityManager _connectivityManager;
  private boolean _isConnected = false;
  private NetworkInfo _networkInfo = null;
  /**
   * Whether it is empty decides whether the receiver is registered.
   */
  private final Set<Object> _networkMonitors = new HashSet<>();
  private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;
}
