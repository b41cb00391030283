/*
 * Dagger members-injection adapter for ManifestXmlParseOperation. It registers only a members key,
 * so it fills fields on an operation built elsewhere with its own constructor. attach resolves the
 * PurgeManager binding and Operation's members binding. getDependencies reports both as
 * members-injection dependencies. injectMembers then sets the field and hands the same object to
 * the supertype binding.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of injectable and provided members.
 */
public final class ManifestXmlParseOperation$$InjectAdapter extends Binding<com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation> implements MembersInjector<com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation>{
  /**
   * Resolved in attach; each injectMembers call reads a value from it.
   */
  private Binding<PurgeManager> _purgeManager;

  /**
   * Members-only binding for Operation, so fields declared on the base class get injected as well.
   */
  private Binding<Operation> supertype;

  public ManifestXmlParseOperation$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation", false, com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation.class);
  }

  @Override public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation.class, getClass().getClassLoader());
    // Uses the members/ key instead of the plain type key, because only field injection into the
    // existing object is wanted here.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as members-injection dependencies, so the linker resolves them
    // before injectMembers runs.
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation object) {
    object._purgeManager = _purgeManager.get();
    // The subclass field is set first, then injection continues up the hierarchy on the same
    // instance.
    supertype.injectMembers(object);
  }

}
