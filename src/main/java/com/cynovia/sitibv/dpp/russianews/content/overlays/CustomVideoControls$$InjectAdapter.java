/*
 * Dagger members-injection adapter that fills the two injected fields of CustomVideoControls.
 * attach looks up the SignalFactory and ViewFactory bindings by key through the linker,
 * getDependencies reports them, and injectMembers copies their current instances into the target's
 * fields. attach must run before injectMembers, because the binding fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CustomVideoControls$$InjectAdapter extends Binding<CustomVideoControls>
        implements MembersInjector<CustomVideoControls> {
    private Binding<SignalFactory> _signalFactory;
    private Binding<ViewFactory> _viewFactory;

    public CustomVideoControls$$InjectAdapter() {
        // There is no provide key, so this binding only injects into instances created elsewhere;
        // false marks it as not a singleton.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.CustomVideoControls", false, CustomVideoControls.class);
    }

    @Override
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", CustomVideoControls.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", CustomVideoControls.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the members set because this adapter never constructs the object itself.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_viewFactory);
    }

    @Override
    public void injectMembers(CustomVideoControls object) {
        object._signalFactory = _signalFactory.get();
        object._viewFactory = _viewFactory.get();
    }
}
