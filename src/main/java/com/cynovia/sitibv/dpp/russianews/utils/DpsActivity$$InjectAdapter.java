package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DpsActivity>} implementation which satisfies Dagger's required reflective
 * access to perform annotation-based injection.
 *
 */
public final class DpsActivity$$InjectAdapter extends Binding<DpsActivity> implements MembersInjector<DpsActivity> {
  /**
   * Null until attach() runs, and injectMembers() needs it set.
   */
  private Binding<PurchasingService> _purchasingService;

  public DpsActivity$$InjectAdapter() {
    // The null provide key and false singleton flag mean this adapter never constructs a
    // DpsActivity. It only fills fields of an existing one under the "members/" key.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.utils.DpsActivity", false, DpsActivity.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked at injector-configuration time to associate a class member
   * to a binding on which startup and shutdown behavior will be invoked.
   */
  @Override 
  public  void attach(Linker linker) {
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService", DpsActivity.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked at injector-configuration time to gather the complete
   * set of object graph dependencies for validation and cycle detection.
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members binding because the service is set into a field, not passed to a
    // constructor.
    injectMembersBindings.add(_purchasingService);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked to perform annotation-based injection on any object
   * requiring injection of an {@link javax.inject.Inject @Inject}-annotated member.
   */
  @Override 
  public void injectMembers(DpsActivity object) {
    // attach() must have run first, or this binding is still null.
    object._purchasingService = _purchasingService.get();
  }
}
