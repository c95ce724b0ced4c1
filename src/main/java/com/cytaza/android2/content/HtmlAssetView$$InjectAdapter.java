package com.cytaza.android2.content;

import com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<HtmlAssetView>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.
 * <li>Injecting the fields of the superclasses.
 * <li>Copying itself to enable scoped bindings.
 * </ul>
 */
public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView>
    implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<DpsAbstractWebView> supertype;

  /**
   * The null provide key means this binding cannot construct the view. It only fills fields of an
   * existing instance, and it is not a singleton.
   */
  public HtmlAssetView$$InjectAdapter() {
    super(null, "members/com.cytaza.android2.content.HtmlAssetView", false, HtmlAssetView.class);
  }

  /**
   * Careful when attaching as it gets called multiple times, typically for
   * each of multiple possible keys, with a linker that decides which
   * request bindings need to be retained via {@code Binding.isLinked()}
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // These keys are fully qualified class names and must match the keys the providing bindings
    // register.
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", HtmlAssetView.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", HtmlAssetView.class, getClass().getClassLoader());
    // The superclass members binding is requested as a library binding that need not have
    // injections of its own.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.cytaza.android2.webview.DpsAbstractWebView", HtmlAssetView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is used only for field injection, so nothing goes into getBindings.
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlAssetView object) {
    // This class's fields are set first, then the superclass fields through supertype.
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
    supertype.injectMembers(object);
  }

}
