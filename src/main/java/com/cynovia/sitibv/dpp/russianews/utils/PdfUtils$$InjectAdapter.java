/*
 * Dagger binding that makes a new PdfUtils with its no-argument constructor on each get call.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PdfUtils$$InjectAdapter extends Binding<PdfUtils> implements Provider<PdfUtils> {
  public PdfUtils$$InjectAdapter() {
    // False because PdfUtils carries no @Singleton.
    super("com.cynovia.sitibv.dpp.russianews.utils.PdfUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.PdfUtils", false, PdfUtils.class);
  }

  @Override
  public PdfUtils get() {
    PdfUtils result = new PdfUtils();
    return result;
  }

}
