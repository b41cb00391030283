package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} that creates PinUtils through its {@code @Inject} annotated constructor.
 */
public final class PinUtils$$InjectAdapter extends Binding<PinUtils> implements Provider<PinUtils> {
    private Binding<SettingsService> settingsService;
    private Binding<BitmapFactory> bitmapFactory;

    public PinUtils$$InjectAdapter() {
        // The true argument marks this binding as singleton, matching @Singleton on PinUtils.
        super("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils", "members/com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils", true, PinUtils.class);
    }

    /**
     * Used internally to link bindings/providers together at run time according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        settingsService = (Binding<SettingsService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", PinUtils.class, getClass().getClassLoader());
        bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.image.BitmapFactory", PinUtils.class, getClass().getClassLoader());
    }

    /**
     * Used internally get dependencies of a given type.
     *
     * @param getBindings a set which any injectable dependencies should be added to..
     * @param injectMembersBindings a set which any injectable member dependencies should be added to.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into getBindings because the constructor needs them to build the instance.
        getBindings.add(settingsService);
        getBindings.add(bitmapFactory);
    }

    @Override
    public PinUtils get() {
        // Constructor injection only; PinUtils has no injected fields.
        PinUtils result = new PinUtils(settingsService.get(), bitmapFactory.get());
        return result;
    }
}
