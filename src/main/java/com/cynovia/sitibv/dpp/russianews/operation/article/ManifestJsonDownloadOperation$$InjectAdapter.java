/*
 * Dagger members injector for ManifestJsonDownloadOperation. attach resolves the
 * EntitlementService binding and the superclass's members binding through the Linker, and
 * getDependencies reports both to the graph. injectMembers sets _entitlementService, then lets the
 * superclass binding fill inherited fields, so attach must run before injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation> implements MembersInjector<ManifestJsonDownloadOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<AbstractArticleDownloadOperation> supertype;

  public ManifestJsonDownloadOperation$$InjectAdapter() {
    // A null provide key means this binding only injects fields into an instance created elsewhere
    // and cannot construct one itself.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ManifestJsonDownloadOperation", false, ManifestJsonDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    // The trailing false lets linking succeed even if the superclass has no injectable members of
    // its own.
    supertype = (Binding<AbstractArticleDownloadOperation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.article.AbstractArticleDownloadOperation", ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }

}
