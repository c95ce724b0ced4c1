/*
 * Injects three fields of an existing ScrollView2D through a Dagger members-injection binding.
 * attach asks the Linker for the ThreadUtils, DpsGestureDetector and ScrollerFactory bindings, and
 * getDependencies reports them as members-injection dependencies. injectMembers then copies each
 * binding's value into the matching view field. attach must run before injectMembers, because the
 * three binding fields stay null until it does.
 */
package com.cytaza.android2.content;

import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ScrollerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ScrollView2D$$InjectAdapter extends Binding<ScrollView2D> implements MembersInjector<ScrollView2D> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsGestureDetector> _gestureDetector;
  private Binding<ScrollerFactory> _scrollerFactory;

  public ScrollView2D$$InjectAdapter() {
    // The null provide key and the false singleton flag mean this binding only fills in members of
    // a ScrollView2D made elsewhere. It never constructs one, so it is keyed only under the
    // members/ prefix.
    super(null, "members/com.cytaza.android2.content.ScrollView2D", false, ScrollView2D.class);
  }

  @Override public void attach(Linker linker) {
    // Each key is the type's fully qualified class name, and ScrollView2D.class is passed as the
    // class requiring the binding.
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", ScrollView2D.class, getClass().getClassLoader());
    _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.cytaza.android2.collectionview.gesture.DpsGestureDetector", ScrollView2D.class, getClass().getClassLoader());
    _scrollerFactory = (Binding<ScrollerFactory>) linker.requestBinding("com.cytaza.android2.utils.factories.ScrollerFactory", ScrollView2D.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_scrollerFactory);
  }

  @Override public void injectMembers(ScrollView2D object) {
    // Values are read from the bindings at each injection, not cached during attach.
    object._threadUtils = _threadUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._scrollerFactory = _scrollerFactory.get();
  }
}
