package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding<DownloadAndParseArticlesJsonOperation> implementation which injects members into DownloadAndParseArticlesJsonOperation.
 */
public final class DownloadAndParseArticlesJsonOperation$$InjectAdapter extends Binding<DownloadAndParseArticlesJsonOperation> implements MembersInjector<DownloadAndParseArticlesJsonOperation>, Provider<DownloadAndParseArticlesJsonOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<ArticlesJsonParser> _articlesJsonParser;
  private Binding<BackgroundExecutor> _executor;

  public DownloadAndParseArticlesJsonOperation$$InjectAdapter() {
    // The third argument, false, marks the binding as not a singleton. Each get() builds a new
    // operation, so separate callers never share _articleDescriptors.
    super("com.cynovia.sitibv.dpp.russianews.utils.DownloadAndParseArticlesJsonOperation", "members/com.cynovia.sitibv.dpp.russianews.utils.DownloadAndParseArticlesJsonOperation", false, DownloadAndParseArticlesJsonOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The keys are fully qualified class names that must match registered bindings.
    // BackgroundExecutor is requested from its concurrent subpackage.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _articlesJsonParser = (Binding<ArticlesJsonParser>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ArticlesJsonParser", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
  }

  /**
   * Adds this binding's dependencies to the given sets.
   *
   * @param getBindings a {@code Set} which the linker can add provision dependencies to
   * @param injectMembersBindings a {@code Set} which the linker can add member-injection dependencies to
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three dependencies are fields, so they are listed only as member-injection dependencies.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_articlesJsonParser);
    injectMembersBindings.add(_executor);
  }

  @Override
  public DownloadAndParseArticlesJsonOperation get() {
    // Injection happens after construction, so the constructor must not use the injected fields.
    DownloadAndParseArticlesJsonOperation result = new DownloadAndParseArticlesJsonOperation();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DownloadAndParseArticlesJsonOperation object) {
    object._httpUtils = _httpUtils.get();
    object._articlesJsonParser = _articlesJsonParser.get();
    object._executor = _executor.get();
  }
}
