package com.cynovia.sitibv.dpp.russianews.collectionview.paywall;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger injector for the com.cynovia.sitibv.dpp.russianews.collectionview.paywall.PaywallDialogFragment class.
 * 
 */
public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment> implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {
	private Binding<ViewFactory> _viewFactory;
	private Binding<AuthenticationModel> _authenticationModel;
	private Binding<EntitlementService> _entitlementService;
	private Binding<DatabaseUtils> _databaseUtils;

	/**
	 * Creates a binding from Dagger to the members of PaywallDialogFragment.
	 */
	public PaywallDialogFragment$$InjectAdapter() {
		// The first key is for providing instances and the second for members injection. false
		// means not a singleton, so get() builds a new fragment on every call.
		super("com.cynovia.sitibv.dpp.russianews.collectionview.paywall.PaywallDialogFragment", "members/com.cynovia.sitibv.dpp.russianews.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
	}

	/**
	 * Used internally by Dagger to resolve references to other injectable types.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Each key is the fully qualified name of the injected field's type. Moving or renaming
		// one of these types needs the matching key changed here.
		_viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
		_authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
		_databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
	}

	/**
	 * Used internally by Dagger to collect the bindings this type depends on.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All four are members-injection dependencies and none are constructor dependencies,
		// because the fragment is built with its no-argument constructor.
		injectMembersBindings.add(_viewFactory);
		injectMembersBindings.add(_authenticationModel);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_databaseUtils);
	}

	/**
	 * Returns a fully-injected instance of PaywallDialogFragment.
	 */
	@Override
	public PaywallDialogFragment get() {
		PaywallDialogFragment result = new PaywallDialogFragment();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance with the corresponding dependencies.
	 */
	@Override
	public void injectMembers(PaywallDialogFragment object) {
		// The fragment's fields are package-private so this adapter, in the same package, can
		// assign them directly. attach must have run first, or these bindings are null.
		object._viewFactory = _viewFactory.get();
		object._authenticationModel = _authenticationModel.get();
		object._entitlementService = _entitlementService.get();
		object._databaseUtils = _databaseUtils.get();
	}

}
