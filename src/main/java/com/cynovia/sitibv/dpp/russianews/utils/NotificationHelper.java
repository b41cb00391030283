/*
 * Singleton that, when constructed, looks up the system NotificationManager through the
 * application context and keeps it in a private field.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper
{
  @Inject
  public NotificationHelper()
  {
    _notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private NotificationManager _notificationManager;
}
