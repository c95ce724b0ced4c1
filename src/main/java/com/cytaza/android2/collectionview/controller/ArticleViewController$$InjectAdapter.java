/*
 * Fills the injected fields of an ArticleViewController instance that was built elsewhere, using
 * member injection only. attach asks the Linker for one binding per injected field type, plus the
 * members binding of AbstractEntityViewController. getDependencies reports those same bindings to
 * the graph. injectMembers reads a value from each binding, assigns it to the matching
 * package-visible field, then lets the superclass binding fill the inherited fields. attach must
 * run before injectMembers, because every binding field is null until then and the first get()
 * would throw a NullPointerException.
 */
package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.content.MemoryManager;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.placeholder.peekaboo.PeekabooManager;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Finds and injects @Injects members in a class.
 *
 * Auto generated code, do not modify.
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
  /**
   * Each binding field stays null until attach runs and is then reused for every later injection.
   */
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<PreferencesService> _preferencesService;
  private Binding<PurgeManager> _purgeManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<OperationFactory> _operationFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  /**
   * This binding injects the fields declared by AbstractEntityViewController, so the whole class
   * hierarchy gets filled.
   */
  private Binding<AbstractEntityViewController> supertype;

  public ArticleViewController$$InjectAdapter() {
    // Only a members key is passed and no provide key, so this binding injects existing instances
    // and is never asked to construct one; the false flag marks it as not a singleton.
    super(null, "members/com.cytaza.android2.collectionview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names; ArticleViewController is passed as the requirer so that
    // a missing binding is reported against it.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.cytaza.android2.collectionview.controller.ViewControllerFactory", ArticleViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.cytaza.android2.content.MemoryManager", ArticleViewController.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", ArticleViewController.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cytaza.android2.operation.purge.PurgeManager", ArticleViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.cytaza.android2.placeholder.peekaboo.PeekabooManager", ArticleViewController.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cytaza.android2.operation.OperationFactory", ArticleViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cytaza.android2.utils.NetworkUtils", ArticleViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", ArticleViewController.class, getClass().getClassLoader());
    // The members/ prefix requests the superclass field injector rather than a provider; the false
    // flag lets AbstractEntityViewController have no injected fields of its own.
    supertype = (Binding<AbstractEntityViewController>) linker.requestBinding("members/com.cytaza.android2.collectionview.controller.AbstractEntityViewController", ArticleViewController.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Collects the bindings needed to inject the members of this class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into injectMembersBindings and none into getBindings, because this
    // class is only injected into, never constructed through the graph.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any @Inject annotated fields in the given instance with the
   * corresponding bindings.
   */
  @Override
  public void injectMembers(ArticleViewController object) {
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._preferencesService = _preferencesService.get();
    object._purgeManager = _purgeManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._operationFactory = _operationFactory.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    // Inherited fields are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
