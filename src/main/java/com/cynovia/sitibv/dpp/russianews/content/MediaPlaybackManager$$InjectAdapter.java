/*
 * Dagger binding that can both create and inject a MediaPlaybackManager, and it is marked as a
 * singleton. attach resolves the MediaUtils binding, and get calls the no-argument constructor and
 * then injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager>
    implements Provider<MediaPlaybackManager>, MembersInjector<MediaPlaybackManager> {
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // The third argument, true, marks this as a singleton binding, matching the class's
    // @Singleton.
    super("com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager", "members/com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  @Override public void attach(Linker linker) {
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.MediaUtils", MediaPlaybackManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_mediaUtils);
  }

  @Override public MediaPlaybackManager get() {
    MediaPlaybackManager result = new MediaPlaybackManager();
    // Assigns _mediaUtils whether or not the constructor already injected itself through the
    // application graph.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MediaPlaybackManager object) {
    object._mediaUtils = _mediaUtils.get();
  }
}
