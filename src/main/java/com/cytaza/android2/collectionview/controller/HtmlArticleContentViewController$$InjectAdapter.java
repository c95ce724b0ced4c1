/*
 * Wires member injection for HtmlArticleContentViewController into a Dagger object graph. attach
 * asks the Linker for bindings to ContentFactory, ArticleViewUtils and the superclass's members
 * binding. getDependencies reports those three for graph checks such as cycle detection.
 * injectMembers then copies values from those bindings into the controller's two fields and hands
 * the object to the superclass binding. attach must run before injectMembers, because the binding
 * fields stay null until it does.
 */
package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.content.ContentFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlArticleContentViewController$$InjectAdapter extends Binding<HtmlArticleContentViewController> implements MembersInjector<HtmlArticleContentViewController> {
  private Binding<ContentFactory> _contentFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<AbstractArticleContentViewController> supertype;

  public HtmlArticleContentViewController$$InjectAdapter() {
    // The null provide key with a "members/" key registers this binding only for injecting fields
    // into existing objects, not for creating instances, and false marks it as not a singleton.
    super(null, "members/com.cytaza.android2.collectionview.controller.HtmlArticleContentViewController", false, HtmlArticleContentViewController.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _contentFactory = (Binding<ContentFactory>) linker.requestBinding("com.cytaza.android2.content.ContentFactory", HtmlArticleContentViewController.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cytaza.android2.collectionview.controller.ArticleViewUtils", HtmlArticleContentViewController.class, getClass().getClassLoader());
    // The superclass is requested by its "members/" key so that its own injected fields are
    // filled. The trailing false and true say that it need not have injectable members and may be
    // linked as a library binding.
    supertype = (Binding<AbstractArticleContentViewController>) linker.requestBinding("members/com.cytaza.android2.collectionview.controller.AbstractArticleContentViewController", HtmlArticleContentViewController.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlArticleContentViewController object) {
    object._contentFactory = _contentFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    // Fields declared in AbstractArticleContentViewController are filled by its own binding, after
    // this class's two fields.
    supertype.injectMembers(object);
  }

}
