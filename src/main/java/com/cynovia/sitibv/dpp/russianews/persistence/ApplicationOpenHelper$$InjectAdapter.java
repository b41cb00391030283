/*
 * Tells the dependency graph how to build and fill in an ApplicationOpenHelper. attach resolves
 * the needed bindings, and get calls the constructor with the bound Context and then injects the
 * fields. injectMembers sets the UpgradeHelper field and then passes the object to the superclass
 * members binding. attach must run before get or injectMembers, since both read the bindings it
 * stores.
 */
package com.cynovia.sitibv.dpp.russianews.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} for {@link ApplicationOpenHelper}.
 * The graph contains a unique instance for the graph, so all references will
 * be satisfied with the same instance of the adapter.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<Context> contextBinding;
  private Binding<UpgradeHelper> upgradeHelperBinding;
  private Binding<OrmLiteSqliteOpenHelper> superBinding;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The true flag makes this a singleton binding. That matches the helper's constructor, which
    // throws IllegalStateException if a second instance is created.
    super("com.cynovia.sitibv.dpp.russianews.persistence.ApplicationOpenHelper", "members/com.cynovia.sitibv.dpp.russianews.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>)linker.requestBinding("android.content.Context", ApplicationOpenHelper.class, getClass().getClassLoader());
    upgradeHelperBinding = (Binding<UpgradeHelper>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.UpgradeHelper", ApplicationOpenHelper.class, getClass().getClassLoader());
    // The false and true flags request the superclass members binding without requiring it to have
    // injectable members.
    superBinding = (Binding<OrmLiteSqliteOpenHelper>)linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context feeds the constructor, so it is a get dependency. The other two bindings are only
    // needed for member injection.
    getBindings.add(contextBinding);
    injectMembersBindings.add(upgradeHelperBinding);
    injectMembersBindings.add(superBinding);
  }

  @Override
  public ApplicationOpenHelper get() {
    // _upgradeHelper is still null while the constructor runs. injectMembers sets it on the next
    // line, before onUpgrade can call it.
    ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = upgradeHelperBinding.get();
    superBinding.injectMembers(object);
  }
}
