/*
 * Dagger static injector: attach asks the linker for the BitmapPool binding, and inject later
 * stores that binding's instance in MuPdfLibrary's static _bitmapPool field. attach must run
 * before inject, because inject reads the binding that attach sets.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import com.cynovia.sitibv.dpp.russianews.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} for MuPdfLibrary that handles injecting its static members.
 */
public final class MuPdfLibrary$$StaticInjection extends StaticInjection {
  private Binding<BitmapPool> _bitmapPool;

  @Override
  public void attach(Linker linker) {
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding(
        "com.cynovia.sitibv.dpp.russianews.image.BitmapPool", MuPdfLibrary.class,
        getClass().getClassLoader());
  }

  @Override
  public void inject() {
    MuPdfLibrary._bitmapPool = _bitmapPool.get();
  }
}
