/*
 * Dagger members injector for ManifestXmlDownloadOperation, wired the same way as the
 * manifest.json one. attach requests the EntitlementService binding and the
 * AbstractArticleDownloadOperation members binding, and getDependencies hands both to the graph.
 * injectMembers sets _entitlementService before the superclass binding fills inherited fields.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestXmlDownloadOperation$$InjectAdapter extends Binding<ManifestXmlDownloadOperation> implements MembersInjector<ManifestXmlDownloadOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<AbstractArticleDownloadOperation> supertype;

  public ManifestXmlDownloadOperation$$InjectAdapter() {
    // The null provide key makes this a field-injection-only binding for instances built with the
    // constructor.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlDownloadOperation", false, ManifestXmlDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractArticleDownloadOperation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.article.AbstractArticleDownloadOperation", ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestXmlDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    // Delegating last means superclass fields are injected after the subclass's own field.
    supertype.injectMembers(object);
  }

}
