/*
 * Dagger binding that builds and fully injects the singleton AuthenticationModel. attach resolves
 * seven dependency bindings, and getDependencies splits them into the two the constructor takes
 * and the five set afterwards on fields. get constructs the model with the signal factory and
 * authentication provider, then calls injectMembers to fill the remaining fields. The model
 * therefore has every dependency set by the time get returns.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code Singleton}-annotated &#64;{@code Inject}-marked classes.
 */
public final class AuthenticationModel$$InjectAdapter extends Binding<AuthenticationModel> implements MembersInjector<AuthenticationModel>, Provider<AuthenticationModel> {
  private Binding<OperationFactory> _operationFactoryBinding;
  private Binding<BackgroundExecutor> _executorBinding;
  private Binding<PinManager> _pinManagerBinding;
  private Binding<DatabaseUtils> _databaseUtilsBinding;
  private Binding<SettingsService> _settingsServiceBinding;
  private Binding<AuthenticationProvider> _authenticationProviderBinding;
  private Binding<SignalFactory> _signalFactoryBinding;

  public AuthenticationModel$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", "members/com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", true, AuthenticationModel.class);
  }

  @Override public void attach(Linker linker) {
    _signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", AuthenticationModel.class, getClass().getClassLoader());
    _authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider", AuthenticationModel.class, getClass().getClassLoader());
    _operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", AuthenticationModel.class, getClass().getClassLoader());
    _executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", AuthenticationModel.class, getClass().getClassLoader());
    _pinManagerBinding = (Binding<PinManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", AuthenticationModel.class, getClass().getClassLoader());
    _databaseUtilsBinding = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", AuthenticationModel.class, getClass().getClassLoader());
    _settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", AuthenticationModel.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go in the get set and field dependencies in the members-injection set,
    // matching how get and injectMembers use them below.
    getBindings.add(_signalFactoryBinding);
    getBindings.add(_authenticationProviderBinding);
    injectMembersBindings.add(_operationFactoryBinding);
    injectMembersBindings.add(_executorBinding);
    injectMembersBindings.add(_pinManagerBinding);
    injectMembersBindings.add(_databaseUtilsBinding);
    injectMembersBindings.add(_settingsServiceBinding);
  }


  @Override public AuthenticationModel get() {
    // Argument order must match the constructor: signal factory first, then provider. The handler
    // the constructor registers reads fields that only the injectMembers call below sets, so that
    // call must follow construction before any provider change is dispatched.
    AuthenticationModel result = new AuthenticationModel(_signalFactoryBinding.get(), _authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(AuthenticationModel object) {
    // Sets only the five field dependencies, never the constructor ones, so it also works on an
    // already constructed model.
    object._operationFactory = _operationFactoryBinding.get();
    object._executor = _executorBinding.get();
    object._pinManager = _pinManagerBinding.get();
    object._databaseUtils = _databaseUtilsBinding.get();
    object._settingsService = _settingsServiceBinding.get();
  }
}
