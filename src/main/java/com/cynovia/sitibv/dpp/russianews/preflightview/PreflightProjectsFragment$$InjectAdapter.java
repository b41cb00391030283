/*
 * Binding that can both create a PreflightProjectsFragment and inject its two fields. attach
 * resolves the ThreadUtils and PreflightModel bindings, and getDependencies reports them as field
 * dependencies. get builds a fragment and then injects it, so callers receive a populated
 * instance.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of dependencies for class {@code com.cynovia.sitibv.dpp.russianews.preflightview/PreflightProjectsFragment}.
 */
public final class PreflightProjectsFragment$$InjectAdapter extends Binding<PreflightProjectsFragment> implements MembersInjector<PreflightProjectsFragment>, Provider<PreflightProjectsFragment> {

    private Binding<ThreadUtils> _threadUtils;
    private Binding<PreflightModel> _preflightModel;

    public PreflightProjectsFragment$$InjectAdapter()
    {
        // Unlike the adapter's binding, this one has a provide key, so the graph can also supply
        // new fragments through get. It is not a singleton.
        super("com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProjectsFragment", "members/com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProjectsFragment", false, PreflightProjectsFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker)
    {
        // Must run before get or injectMembers, which read these bindings.
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", PreflightProjectsFragment.class, getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.preflightview.PreflightModel", PreflightProjectsFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_preflightModel);
    }

    @Override
    public PreflightProjectsFragment get()
    {
        // Construction comes first and field injection second, so the constructor alone does not
        // depend on this binding.
        PreflightProjectsFragment result = new PreflightProjectsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreflightProjectsFragment object)
    {
        object._threadUtils = _threadUtils.get();
        object._preflightModel = _preflightModel.get();
    }

}
