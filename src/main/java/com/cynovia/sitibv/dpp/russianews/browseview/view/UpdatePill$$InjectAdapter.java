/*
 * Dagger member injector for UpdatePill. attach requests the BackgroundExecutor binding,
 * getDependencies reports it, and injectMembers assigns the resolved instance to the pill's
 * _executor field. attach must run before injectMembers, or the binding is still null.
 */
package com.cynovia.sitibv.dpp.russianews.browseview.view;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UpdatePill$$InjectAdapter extends Binding<UpdatePill>
        implements MembersInjector<UpdatePill> {
    private Binding<BackgroundExecutor> _executor;

    public UpdatePill$$InjectAdapter() {
        // A member-injection-only binding under the members/ key for UpdatePill; it provides no
        // instance of its own.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.browseview.view.UpdatePill", false, UpdatePill.class);
    }

    @Override
    public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", UpdatePill.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_executor);
    }

    @Override
    public void injectMembers(UpdatePill object) {
        object._executor = _executor.get();
    }
}
