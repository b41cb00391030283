/*
 * Supplies DpsDownloadManager instances to the Dagger 1 object graph and fills their two injected
 * fields. attach resolves both field bindings by key, getDependencies reports them as
 * member-injection dependencies, and get builds a manager with the no-argument constructor and
 * then injects its fields.
 */
package com.cynovia.sitibv.dpp.russianews.downloadmanager;

import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsDownloadManager$$InjectAdapter extends Binding<DpsDownloadManager> implements MembersInjector<DpsDownloadManager>, Provider<DpsDownloadManager> {
  private Binding<DpsDownloadRunnableFactory> _downloadRunnableFactory;
  private Binding<LoggingService> _loggingService;

  public DpsDownloadManager$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, a singleton flag set to true,
    // and the class that needs the binding.
    super("com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager", "members/com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager", true, DpsDownloadManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each binding is looked up by the type's fully qualified name, and the result is cast because
    // the linker returns an untyped binding.
    _downloadRunnableFactory = (Binding<DpsDownloadRunnableFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadRunnableFactory", DpsDownloadManager.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.logging.LoggingService", DpsDownloadManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies go in the members set and the get set stays empty, because the manager's
    // constructor takes no arguments.
    injectMembersBindings.add(_downloadRunnableFactory);
    injectMembersBindings.add(_loggingService);
  }

  @Override
  public DpsDownloadManager get() {
    DpsDownloadManager result = new DpsDownloadManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DpsDownloadManager object) {
    // This relies on attach having run first; otherwise both fields are still null here.
    object._downloadRunnableFactory = _downloadRunnableFactory.get();
    object._loggingService = _loggingService.get();
  }
}
