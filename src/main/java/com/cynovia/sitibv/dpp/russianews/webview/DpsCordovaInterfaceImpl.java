/*
 * Cordova interface that launches plugin activities through the collection activity and handles no
 * plugin messages. Plugin work uses a cached thread pool unless an executor is supplied.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.content.Intent;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

public class DpsCordovaInterfaceImpl extends CordovaInterfaceImpl
{
  private final CollectionActivity _collectionActivity;
  
  public DpsCordovaInterfaceImpl(CollectionActivity activity)
  {
    this(activity, Executors.newCachedThreadPool());
  }
  
  public DpsCordovaInterfaceImpl(CollectionActivity activity, ExecutorService threadPool)
  {
    super(activity, threadPool);
    _collectionActivity = activity;
  }
  
  @Override
  public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) 
  {
    // The plugin is registered as the result callback before the launch. If the launch throws, the
    // callback is cleared so no later result reaches this plugin, and the exception is rethrown.
    setActivityResultCallback(command);
    try {
      _collectionActivity.startActivityForResult(this, intent, requestCode, null);
    } catch (RuntimeException e) {
        activityResultCallback = null;
        throw e;
    }        
  }

  @Override
  public Object onMessage(String id, Object data)
  {
    // Returns null for every message id.
    return null;
  }
}
