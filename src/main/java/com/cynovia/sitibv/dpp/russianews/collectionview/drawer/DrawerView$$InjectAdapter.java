/*
 * Fills the five injected service fields of DrawerView for the dependency-injection graph. attach
 * must run first: it asks the Linker for one binding per field type, keyed by the type's fully
 * qualified name. getDependencies then reports those bindings as members-injection dependencies.
 * injectMembers copies each binding's current value straight into the matching field of a given
 * view.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.drawer;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a member injection of class com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerView
 */
public final class DrawerView$$InjectAdapter extends Binding<DrawerView> implements MembersInjector<DrawerView> {
  /**
   * One binding per injected DrawerView field; each stays null until attach runs.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SignalFactory> _signalFactory;
  private Binding<AuthenticationModel> _authModel;

  public DrawerView$$InjectAdapter() {
    // The provider key is null and only a members key is given, so this binding can inject an
    // existing DrawerView but never construct one; false marks it as not a singleton, and
    // DrawerView.class is recorded as the class that requires it.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerView", false, DrawerView.class);
  }

  /**
   * Requests the bindings for the injected fields from the linker.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // DrawerView.class is named as the requester, and this adapter's class loader is used to find
    // each bound type.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", DrawerView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", DrawerView.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", DrawerView.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", DrawerView.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", DrawerView.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding for the instance's dependencies.
   */  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set and none into getBindings, since nothing here is
    // built through a constructor.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_authModel);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */  
  @Override
  public void injectMembers(DrawerView object) {
    // Writes the fields directly, so they must stay non-private and in this package; each get()
    // returns whatever the linked binding provides.
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._signalFactory = _signalFactory.get();
    object._authModel = _authModel.get();
  }

}
