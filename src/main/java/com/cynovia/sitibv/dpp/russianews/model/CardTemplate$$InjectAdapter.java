/*
 * Supplies CardTemplate instances to the Dagger object graph and fills in their injected members.
 * The attach method looks up a binding for the entity parser and the members binding for Entity.
 * The getDependencies method reports both as members-injection dependencies. The get method builds
 * an object with the no-argument constructor and then runs injectMembers on it. The attach method
 * must run first, because both binding fields stay null until then and get or injectMembers would
 * fail.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector} implementation for {@link com.cynovia.sitibv.dpp.russianews.model.CardTemplate}.
 *
 */
public final class CardTemplate$$InjectAdapter extends Binding<CardTemplate> implements MembersInjector<CardTemplate>, Provider<CardTemplate> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<Entity> supertype;

  public CardTemplate$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.model.CardTemplate", "members/com.cynovia.sitibv.dpp.russianews.model.CardTemplate", false, com.cynovia.sitibv.dpp.russianews.model.CardTemplate.class);
  }
  @Override
  public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser", com.cynovia.sitibv.dpp.russianews.model.CardTemplate.class, getClass().getClassLoader());
    // Fields that CardTemplate inherits from Entity are filled through this members binding rather
    // than here.
    supertype = (Binding<Entity>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.model.Entity", com.cynovia.sitibv.dpp.russianews.model.CardTemplate.class, getClass().getClassLoader(), false, true);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }
  @Override
  public com.cynovia.sitibv.dpp.russianews.model.CardTemplate get() {
    com.cynovia.sitibv.dpp.russianews.model.CardTemplate result = new com.cynovia.sitibv.dpp.russianews.model.CardTemplate();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(com.cynovia.sitibv.dpp.russianews.model.CardTemplate object) {
    object._entityParser = _entityParser.get();
    // The superclass members are injected after this class's own field.
    supertype.injectMembers(object);
  }
}
