/*
 * Dagger binding for PdfManager. attach requests the BackgroundExecutor binding, and
 * getDependencies reports it as a members-injection dependency. get builds a PdfManager with its
 * no-argument constructor and then sets _backgroundExecutor through injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the {@code PdfManager} class that can create instances of the class
 * and inject the instance members.
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager>
    implements MembersInjector<PdfManager>, Provider<PdfManager> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public PdfManager$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton annotation on
    // PdfManager.
    super("com.cynovia.sitibv.dpp.russianews.pdf.PdfManager",
      "members/com.cynovia.sitibv.dpp.russianews.pdf.PdfManager", true, PdfManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding(
        "com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", PdfManager.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public PdfManager get() {
    PdfManager result = new PdfManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PdfManager object) {
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
