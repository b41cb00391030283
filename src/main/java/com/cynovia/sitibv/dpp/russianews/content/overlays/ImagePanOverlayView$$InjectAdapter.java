package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.content.RendererFactory;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ImagePanOverlayView>} implementation which injects
 * the members of the ImagePanOverlayView class.
 * 
 * @see dagger.internal.Binding
 * @see dagger.internal.Linker
 * @generated
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView>
		implements
			MembersInjector<ImagePanOverlayView> {

	private Binding<ViewFactory> _viewFactory;
	private Binding<ArticleViewUtils> _articleViewUtils;
	private Binding<RendererFactory> _rendererFactory;

	/**
	 * Constructs a new {@code Binding<ImagePanOverlayView>} used for members injection only.
	 * 
	 * @generated
	 */
	public ImagePanOverlayView$$InjectAdapter() {
		super(null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.ImagePanOverlayView", false,
				ImagePanOverlayView.class);
	}

	/**
	 * Requests the bindings of the injected members from the linker.
	 * 
	 * @generated
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		this._viewFactory = (Binding<com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory>)linker
				.requestBinding(
						"com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory",
						ImagePanOverlayView.class,
						getClass().getClassLoader());
		this._articleViewUtils = (Binding<com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils>)linker
				.requestBinding(
						"com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils",
						ImagePanOverlayView.class,
						getClass().getClassLoader());
		this._rendererFactory = (Binding<com.cynovia.sitibv.dpp.russianews.content.RendererFactory>)linker
				.requestBinding(
						"com.cynovia.sitibv.dpp.russianews.content.RendererFactory",
						ImagePanOverlayView.class,
						getClass().getClassLoader());
	}

	/**
	 * Adds the bindings of the injected members to the members injection dependencies.
	 * 
	 * @generated
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(this._viewFactory);
		injectMembersBindings.add(this._articleViewUtils);
		injectMembersBindings.add(this._rendererFactory);
	}

	/**
	 * Injects the members of the given ImagePanOverlayView instance.
	 * 
	 * @generated
	 */
	@Override
	public void injectMembers(ImagePanOverlayView object) {
		object._viewFactory = this._viewFactory.get();
		object._articleViewUtils = this._articleViewUtils.get();
		object._rendererFactory = this._rendererFactory.get();
	}

}
