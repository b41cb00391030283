/*
 * Supplies the dependency-injection binding that builds and fills in the single MemoryManager
 * instance. attach must run first: it looks up the SignalFactory, DeviceUtils and ThreadUtils
 * bindings by their class-name keys, and until then get and injectMembers would dereference null
 * fields. getDependencies reports SignalFactory as a constructor dependency and the other two as
 * field dependencies. get calls the constructor with a SignalFactory and then sets both fields
 * through injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public  final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements MembersInjector<MemoryManager>, Provider<MemoryManager> {
   private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<ThreadUtils> threadUtilsBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  public MemoryManager$$InjectAdapter() {
    // The provide key is the bare class name and the members key adds the "members/" prefix; the
    // true flag marks the binding as a singleton.
    super("com.cynovia.sitibv.dpp.russianews.content.MemoryManager", "members/com.cynovia.sitibv.dpp.russianews.content.MemoryManager", true, com.cynovia.sitibv.dpp.russianews.content.MemoryManager.class);
  }
  @Override
  public void attach(Linker linker) {
     // Each lookup names MemoryManager as the class that needs the dependency and uses this
     // adapter's class loader.
     signalFactoryBinding = (Binding<SignalFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", MemoryManager.class, getClass().getClassLoader());
    deviceUtilsBinding = (Binding<DeviceUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", MemoryManager.class, getClass().getClassLoader());
    threadUtilsBinding = (Binding<ThreadUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", MemoryManager.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // SignalFactory goes into getBindings because the constructor takes it, while the two
      // utilities are assigned to fields afterwards.
      getBindings.add(signalFactoryBinding);
    injectMembersBindings.add(deviceUtilsBinding);
    injectMembersBindings.add(threadUtilsBinding);
  }
  @Override
  public MemoryManager get() {
      // The MemoryManager constructor already fills both fields from the application graph before
      // it returns, and injectMembers then assigns them again from this adapter's bindings.
      MemoryManager result = new MemoryManager(signalFactoryBinding.get());
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(MemoryManager object) {
    object._deviceUtils = deviceUtilsBinding.get();
    object._threadUtils = threadUtilsBinding.get();
  }
}
