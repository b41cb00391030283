/*
 * Dagger binding that supplies ArticleManifestXmlReader. The constructor registers its provider
 * key, members-injection key and class with the singleton flag set, and get calls the no-argument
 * constructor because the class has no injected members.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code ArticleManifestXmlReader}
 */
public final class ArticleManifestXmlReader$$InjectAdapter extends Binding<ArticleManifestXmlReader>
    implements Provider<ArticleManifestXmlReader> {
  public ArticleManifestXmlReader$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleManifestXmlReader", "members/com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ArticleManifestXmlReader", true, ArticleManifestXmlReader.class);
  }

  /**
   * Returns an injected instance of {@code ArticleManifestXmlReader}.
   */
  @Override
  public ArticleManifestXmlReader get() {
    ArticleManifestXmlReader result = new ArticleManifestXmlReader();
    return result;
  }

}
