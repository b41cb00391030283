/*
 * Gives Dagger 1 a singleton provider for DpsDownloadRunnableFactory; the factory has no injected
 * fields, so get simply calls its constructor.
 */
package com.cynovia.sitibv.dpp.russianews.downloadmanager;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class DpsDownloadRunnableFactory$$InjectAdapter extends Binding<DpsDownloadRunnableFactory> implements Provider<DpsDownloadRunnableFactory> {

  public DpsDownloadRunnableFactory$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadRunnableFactory", "members/com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadRunnableFactory", true, DpsDownloadRunnableFactory.class);
  }

  @Override
  public DpsDownloadRunnableFactory get() {
    DpsDownloadRunnableFactory result = new DpsDownloadRunnableFactory();
    return result;
  }

}
