/*
 * Dagger binding for TestSettingsFragment. The Linker first resolves the PreferencesService
 * binding through attach, and get then builds a fresh fragment and fills its field through
 * injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder;

import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates a TestSettingsFragment and injects its members.
 */
public final class TestSettingsFragment$$InjectAdapter extends Binding<TestSettingsFragment>
    implements
        MembersInjector<TestSettingsFragment>,
        Provider<TestSettingsFragment> {

  private Binding<PreferencesService> _preferencesService;

  public TestSettingsFragment$$InjectAdapter() {
      // The false singleton flag means each get call builds a new fragment. The second key lets
      // the graph inject members into a fragment that was created elsewhere.
      super("com.cynovia.sitibv.dpp.russianews.placeholder.TestSettingsFragment", "members/com.cynovia.sitibv.dpp.russianews.placeholder.TestSettingsFragment", false, TestSettingsFragment.class);
    }

  @Override
  public void attach(Linker linker) {
    // The key string must match the binding key under which the graph provides PreferencesService,
    // or linking fails.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", TestSettingsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The service is reported as a members-injection dependency, not a constructor dependency,
    // because it is set on a field.
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public TestSettingsFragment get() {
    TestSettingsFragment result = new TestSettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TestSettingsFragment object) {
    // This writes straight into the package-private field, which is why the adapter lives in the
    // fragment's package.
    object._preferencesService = _preferencesService.get();
  }

}
