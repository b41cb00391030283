/*
 * Lets Dagger build a FullscreenVideoActivity and fill its injected fields. attach resolves
 * bindings for DeviceUtils, MediaPlaybackManager, ViewFactory and the DpsActivity members, and
 * getDependencies reports them to the graph. injectMembers then copies their values into the
 * activity. attach must run before get or injectMembers, because the binding fields stay null
 * until then.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity> implements MembersInjector<FullscreenVideoActivity>, Provider<FullscreenVideoActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<ViewFactory> _viewFactory;
  private Binding<DpsActivity> supertype;

  public FullscreenVideoActivity$$InjectAdapter() {
    // Registers under both the provision key and the members key. The false flag marks the binding
    // as not a singleton, so each get builds a new activity.
    super("com.cynovia.sitibv.dpp.russianews.content.overlays.FullscreenVideoActivity", "members/com.cynovia.sitibv.dpp.russianews.content.overlays.FullscreenVideoActivity", false, FullscreenVideoActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", FullscreenVideoActivity.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager", FullscreenVideoActivity.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", FullscreenVideoActivity.class, getClass().getClassLoader());
    // The members/ key requests DpsActivity's field injection rather than a DpsActivity instance,
    // so superclass fields get filled as well.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.utils.DpsActivity", FullscreenVideoActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members-injection set and none into getBindings, because
    // constructing the activity takes no injected arguments.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FullscreenVideoActivity get() {
    // Uses the no-argument constructor and then injects fields. The activity's constructor also
    // injects itself through the application graph.
    FullscreenVideoActivity result = new FullscreenVideoActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FullscreenVideoActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._mediaManager = _mediaManager.get();
    object._viewFactory = _viewFactory.get();
    // Superclass fields are filled after this class's own three fields.
    supertype.injectMembers(object);
  }

}
