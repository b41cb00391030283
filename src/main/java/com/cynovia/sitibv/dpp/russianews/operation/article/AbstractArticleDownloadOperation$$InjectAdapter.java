package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This code is generated using dagger-compiler.  Please do not edit!
 */
public final class AbstractArticleDownloadOperation$$InjectAdapter extends Binding<AbstractArticleDownloadOperation> implements MembersInjector<AbstractArticleDownloadOperation> {
  private Binding<LoggingService> _loggingService;
  private Binding<FileListDownloadOperation> supertype;

  public AbstractArticleDownloadOperation$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.AbstractArticleDownloadOperation", false, AbstractArticleDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.logging.LoggingService", AbstractArticleDownloadOperation.class, getClass().getClassLoader());
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation", AbstractArticleDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(AbstractArticleDownloadOperation object) {
    object._loggingService = _loggingService.get();
    supertype.injectMembers(object);
  }
}
