/*
 * Dagger members injector for PdfAssetView: attach resolves a PreferencesService binding and the
 * AssetView members binding, getDependencies reports both as members-injection dependencies, and
 * injectMembers sets the view's own field and then hands the object to the supertype binding for
 * inherited fields. attach must run before injectMembers, since both bindings stay null until
 * then.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@code javax.inject.Inject}-annotated members injector for {@link PdfAssetView}.
 */
public final class PdfAssetView$$InjectAdapter
        extends Binding<PdfAssetView>
        implements MembersInjector<PdfAssetView> {
    private Binding<PreferencesService> _preferencesService;
    private Binding<AssetView> supertype;

    public PdfAssetView$$InjectAdapter() {
        // The null provide key means this adapter cannot construct a PdfAssetView; it only fills
        // fields of an instance built elsewhere.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.content.PdfAssetView", false, PdfAssetView.class);
    }

    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", PdfAssetView.class, getClass().getClassLoader());
        supertype = (Binding<AssetView>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.content.AssetView", PdfAssetView.class, getClass().getClassLoader(), false, true);
    }

    @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(supertype);
    }

    @Override
  public void injectMembers(PdfAssetView object) {
        object._preferencesService = _preferencesService.get();
        // Runs after the subclass field is set, so AssetView's injected fields are filled on the
        // same object.
        supertype.injectMembers(object);
    }

}
