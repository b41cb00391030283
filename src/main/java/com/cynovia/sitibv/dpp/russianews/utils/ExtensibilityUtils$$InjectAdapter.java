package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ExtensibilityUtils>} implementation which satisfies Dagger's required reflective
 * access to perform annotation-based injection.
 *
 */
public final class ExtensibilityUtils$$InjectAdapter extends Binding<ExtensibilityUtils> implements MembersInjector<ExtensibilityUtils>, Provider<ExtensibilityUtils> {
  /**
   * Null until attach() runs, and injectMembers() needs it set.
   */
  private Binding<PreferencesService> _preferencesService;

  public ExtensibilityUtils$$InjectAdapter() {
    // Provides under the class-name key as a singleton. The members key covers the field injection
    // done by injectMembers().
    super("com.cynovia.sitibv.dpp.russianews.utils.ExtensibilityUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.ExtensibilityUtils", true, ExtensibilityUtils.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked at injector-configuration time to associate a class member
   * to a binding on which startup and shutdown behavior will be invoked.
   */
  @Override 
  public  void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", ExtensibilityUtils.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked at injector-configuration time to gather the complete
   * set of object graph dependencies for validation and cycle detection.
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members binding because PreferencesService reaches the object through a field,
    // not the constructor.
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked to instantiate and inject an instance into the object
   * graph.
   */
  @Override 
  public ExtensibilityUtils get() {
    
    // Constructs first and injects the field afterwards. The object must not read
    // _preferencesService before injectMembers() returns.
    ExtensibilityUtils result = new ExtensibilityUtils();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked to perform annotation-based injection on any object
   * requiring injection of an {@link javax.inject.Inject @Inject}-annotated member.
   */
  @Override 
  public void injectMembers(ExtensibilityUtils object) {
    // attach() must have run, or the binding is still null.
    object._preferencesService = _preferencesService.get();
  }
}
