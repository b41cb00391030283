/*
 * Supplies Article instances to a Dagger object graph and fills the injected fields of Articles
 * that already exist. attach resolves one binding per injected field by its key string, plus the
 * members binding of ContentElement; getDependencies reports all four so the graph can check them
 * before use. get builds an Article with the no-argument constructor and passes it to
 * injectMembers, which sets the three fields and then lets the supertype binding inject inherited
 * members. attach must run before get or injectMembers, because until then every binding field is
 * null.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Article$$InjectAdapter extends Binding<Article> implements MembersInjector<Article>, Provider<Article> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<SignalFactory> _signalFactory;
  private Binding<FileUtils> _fileUtils;
  private Binding<ContentElement> supertype;

  public Article$$InjectAdapter() {
    // The first key is used to provide new instances and the "members/" key to inject existing
    // ones; false marks the binding as not a singleton, so each get call returns a new Article.
    super("com.cynovia.sitibv.dpp.russianews.model.Article", "members/com.cynovia.sitibv.dpp.russianews.model.Article", false, Article.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser", Article.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", Article.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", Article.class, getClass().getClassLoader());
    // The "members/" key asks only for ContentElement's field injection, not for a way to
    // construct one.
    supertype = (Binding<ContentElement>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.model.ContentElement", Article.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into the get set, because get itself
    // only calls the constructor and then injectMembers.
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public Article get() {
    Article result = new Article();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Article object) {
    object._entityParser = _entityParser.get();
    object._signalFactory = _signalFactory.get();
    object._fileUtils = _fileUtils.get();
    // Runs after the fields declared on Article are set, so the inherited fields are filled in
    // second.
    supertype.injectMembers(object);
  }

}
