/*
 * Dagger adapter that builds a DpsGcmListenerService and fills its push service field. The linker
 * calls attach first to resolve the PushService binding and the supertype's member binding. get
 * then constructs the service, and injectMembers sets the field and lets the supertype binding
 * inject GcmListenerService members.
 */
package com.cynovia.sitibv.dpp.russianews.push;

import com.google.android.gms.gcm.GcmListenerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This is an injectable adapter for DpsGcmListenerService
 */
public final class DpsGcmListenerService$$InjectAdapter extends Binding<DpsGcmListenerService> implements MembersInjector<DpsGcmListenerService>, Provider<DpsGcmListenerService> {
  private Binding<PushService> _pushService;
  private Binding<GcmListenerService> supertype;

  public DpsGcmListenerService$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get call builds a new service.
    super("com.cynovia.sitibv.dpp.russianews.push.DpsGcmListenerService", "members/com.cynovia.sitibv.dpp.russianews.push.DpsGcmListenerService", false, DpsGcmListenerService.class);
  }

  @Override
  public void attach(Linker linker) {
    _pushService = (Binding<PushService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.push.PushService", DpsGcmListenerService.class, getClass().getClassLoader());
    // A members-only key, with flags that let linking succeed even if the supertype declares
    // nothing to inject.
    supertype = (Binding<GcmListenerService>) linker.requestBinding("members/com.google.android.gms.gcm.GcmListenerService", DpsGcmListenerService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_pushService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DpsGcmListenerService get() {
    DpsGcmListenerService result = new DpsGcmListenerService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DpsGcmListenerService object) {
    object._pushService = _pushService.get();
    supertype.injectMembers(object);
  }

}
