/*
 * Lets a Dagger 1 object graph create and fill OperationFactory instances. The linker first calls
 * attach, which looks up one binding per injected field. getDependencies then reports those
 * bindings, and get or injectMembers copies each binding's current value into the matching field.
 * attach must run before get or injectMembers; until then every binding field is null, and the
 * first get() call on one throws NullPointerException. The assignments write OperationFactory's
 * package-private fields directly, so a field renamed or added there needs the same change here.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleManifestXmlReader;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleXmlReader;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.FolioXmlReader;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonReader;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * One object serves as binding, provider and members injector, so it answers both a request for a
 * new OperationFactory and a request to inject an existing one.
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements Provider<OperationFactory>, MembersInjector<OperationFactory> {
  private Binding<ObjectGraph> _applicationGraph;
  private Binding<DpsDownloadManager> _downloadManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<StreamFactory> _streamFactory;
  private Binding<ArticleXmlReader> _articleXmlReader;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<ArticleManifestXmlReader> _manifestXmlReader;
  private Binding<ManifestJsonReader> _manifestJsonReader;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<SearchEvents> _searchEvents;
  private Binding<CollectionEvents> _collectionEvents;

  public OperationFactory$$InjectAdapter() {
    // The first string is the key the factory is provided under and the second is its
    // members-injection key. true registers the binding as a singleton, matching @Singleton on
    // OperationFactory, and OperationFactory.class is the type the binding belongs to.
    super("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", "members/com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", true, OperationFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Every key is a fully qualified type name held as a plain string, so a typo is not caught by
    // the compiler and only shows up when the graph is linked. Requesting dagger.ObjectGraph gives
    // the factory the graph itself, which it later uses to inject each operation it creates.
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class, getClass().getClassLoader());
    _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager", OperationFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", OperationFactory.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", OperationFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", OperationFactory.class, getClass().getClassLoader());
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory", OperationFactory.class, getClass().getClassLoader());
    _articleXmlReader = (Binding<ArticleXmlReader>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleXmlReader", OperationFactory.class, getClass().getClassLoader());
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.articlemodel.parser.FolioXmlReader", OperationFactory.class, getClass().getClassLoader());
    _manifestXmlReader = (Binding<ArticleManifestXmlReader>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleManifestXmlReader", OperationFactory.class, getClass().getClassLoader());
    _manifestJsonReader = (Binding<ManifestJsonReader>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonReader", OperationFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", OperationFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", OperationFactory.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", OperationFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils", OperationFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", OperationFactory.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents", OperationFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", OperationFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seventeen bindings go into the members-injection set and none go into getBindings. The
    // constructor takes no arguments, so every dependency arrives through a field.
    injectMembersBindings.add(_applicationGraph);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_articleXmlReader);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_manifestXmlReader);
    injectMembersBindings.add(_manifestJsonReader);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_collectionEvents);
  }

  @Override
  public OperationFactory get() {
    // The fields are filled only after the constructor returns, so OperationFactory's constructor
    // sees all of them as null.
    OperationFactory result = new OperationFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OperationFactory object) {
    // The assignments run in field order. If one binding's get throws, the fields after it stay
    // unset on this object.
    object._applicationGraph = _applicationGraph.get();
    object._downloadManager = _downloadManager.get();
    object._threadUtils = _threadUtils.get();
    object._fileUtils = _fileUtils.get();
    object._deviceUtils = _deviceUtils.get();
    object._streamFactory = _streamFactory.get();
    object._articleXmlReader = _articleXmlReader.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._manifestXmlReader = _manifestXmlReader.get();
    object._manifestJsonReader = _manifestJsonReader.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._databaseUtils = _databaseUtils.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._signalFactory = _signalFactory.get();
    object._searchEvents = _searchEvents.get();
    object._collectionEvents = _collectionEvents.get();
  }
}
