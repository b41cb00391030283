/*
 * Dagger binding that creates SocialShareService with its no-argument constructor and then sets
 * its two injected fields. attach must run before get or injectMembers, because it resolves the
 * DeviceUtils and ArticleEvents bindings that both of those methods read. getDependencies reports
 * the two bindings as members-injection dependencies, so the graph links them before this one is
 * used.
 */
package com.cynovia.sitibv.dpp.russianews.socialshare;

import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SocialShareService$$InjectAdapter extends Binding<SocialShareService> implements MembersInjector<SocialShareService>, Provider<SocialShareService> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ArticleEvents> _articleEvents;

  public SocialShareService$$InjectAdapter() {
    // The first key provides instances and the "members/" key names member injection; the true
    // flag marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.cynovia.sitibv.dpp.russianews.socialshare.SocialShareService", "members/com.cynovia.sitibv.dpp.russianews.socialshare.SocialShareService", true, SocialShareService.class);
  }

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", SocialShareService.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents", SocialShareService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_articleEvents);
  }

  @Override
  public SocialShareService get() {
    SocialShareService result = new SocialShareService();
    // get hands the new object to injectMembers before returning it; without that step both
    // injected fields would still be null when callers receive the service.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SocialShareService object) {
    object._deviceUtils = _deviceUtils.get();
    object._articleEvents = _articleEvents.get();
  }
}
