package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ExternalIntentHandler>} implementation which satisfies Dagger's required reflective
 * access to perform annotation-based injection.
 *
 */
public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {
  /**
   * Null until attach() runs. The handler's own constructor also injects this field from the
   * application graph.
   */
  private Binding<AnalyticsTracker> _tracker;

  public ExternalIntentHandler$$InjectAdapter() {
    // Provides under the class-name key as a singleton, matching @Singleton on
    // ExternalIntentHandler.
    super("com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler", "members/com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler", true, ExternalIntentHandler.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked at injector-configuration time to associate a class member
   * to a binding on which startup and shutdown behavior will be invoked.
   */
  @Override 
  public  void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", ExternalIntentHandler.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked at injector-configuration time to gather the complete
   * set of object graph dependencies for validation and cycle detection.
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members binding because AnalyticsTracker reaches the handler through a field.
    injectMembersBindings.add(_tracker);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked to instantiate and inject an instance into the object
   * graph.
   */
  @Override 
  public ExternalIntentHandler get() {
    
    // The constructor already injects _tracker through MainApplication's graph. injectMembers()
    // then overwrites it with this binding's value.
    ExternalIntentHandler result = new ExternalIntentHandler();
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
  public void injectMembers(ExternalIntentHandler object) {
    // attach() must have run, or the binding is still null.
    object._tracker = _tracker.get();
  }
}
