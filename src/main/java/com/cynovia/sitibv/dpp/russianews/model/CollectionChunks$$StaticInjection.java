/*
 * Fills the four static fields of CollectionChunks: attach resolves each type through the Linker,
 * and inject writes the resulting instances straight into the class. inject has to run before the
 * first CollectionChunks is built, because its signal field initializers call
 * _signalFactory.createSignal(), and readObject does the same.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Inject static fields in CollectionChunks.
 */
public final class CollectionChunks$$StaticInjection extends StaticInjection {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<SignalFactory> _signalFactory;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each binding is requested on behalf of CollectionChunks.class and loaded with this adapter's
    // class loader, so CollectionChunks is recorded as the class that needs it.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", CollectionChunks.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", CollectionChunks.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser", CollectionChunks.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", CollectionChunks.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // No instance is involved: the values go onto the class itself and are shared by every
    // CollectionChunks object.
    CollectionChunks._httpUtils = _httpUtils.get();
    CollectionChunks._settingsService = _settingsService.get();
    CollectionChunks._entityParser = _entityParser.get();
    CollectionChunks._signalFactory = _signalFactory.get();
  }
}
