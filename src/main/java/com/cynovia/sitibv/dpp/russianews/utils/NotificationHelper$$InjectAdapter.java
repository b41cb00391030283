/*
 * Dagger binding for NotificationHelper; with no dependencies, get just calls the no-argument
 * constructor.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {
  public NotificationHelper$$InjectAdapter() {
    // The true flag matches @Singleton on NotificationHelper, so one instance is kept.
    super("com.cynovia.sitibv.dpp.russianews.utils.NotificationHelper", "members/com.cynovia.sitibv.dpp.russianews.utils.NotificationHelper", true, NotificationHelper.class);
  }

  @Override
  public NotificationHelper get() {
    NotificationHelper result = new NotificationHelper();
    return result;
  }

}
