package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation that injects the
 * {@code @javax.inject.Inject} fields of {@link BackgroundAudioService}.
 *
 * Linked by the Dagger framework. <strong>Do not use in the user code directly!</strong>
 */
public final class BackgroundAudioService$$InjectAdapter extends Binding<BackgroundAudioService> implements MembersInjector<BackgroundAudioService>, Provider<BackgroundAudioService> {
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<OverlayFactory> _overlayFactory;

  /**
   * Creates a new instance of this {@code dagger.internal.Binding} subclass.
   */
  public BackgroundAudioService$$InjectAdapter() {
    // Provide key, members key, not a singleton, and the class used in error reports.
    super("com.cynovia.sitibv.dpp.russianews.content.overlays.BackgroundAudioService", "members/com.cynovia.sitibv.dpp.russianews.content.overlays.BackgroundAudioService", false, BackgroundAudioService.class);
  }

  /**
   * Invoked by {@code dagger.ObjectGraph} to resolve dependencies.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names. attach must run before injectMembers, or the bindings
    // are null.
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager", BackgroundAudioService.class, getClass().getClassLoader());
    _overlayFactory = (Binding<OverlayFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.overlays.OverlayFactory", BackgroundAudioService.class, getClass().getClassLoader());
  }

  /**
   * Collects the bindings needed to inject members of the target object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field dependencies. The no-arg constructor needs nothing, so getBindings stays
    // empty.
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_overlayFactory);
  }

  /**
   * Returns a fully injected instance of target object.
   */
  @Override
  public BackgroundAudioService get() {
    // Constructs with no arguments, then fills the fields.
    BackgroundAudioService result = new BackgroundAudioService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(BackgroundAudioService object) {
    // Assigns package-private fields directly, so this adapter must stay in the same package as
    // the service.
    object._mediaPlaybackManager = this._mediaPlaybackManager.get();
    object._overlayFactory = this._overlayFactory.get();
  }
}
