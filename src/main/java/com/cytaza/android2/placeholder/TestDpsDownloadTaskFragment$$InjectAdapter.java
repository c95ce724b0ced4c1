/*
 * Dagger binding for TestDpsDownloadTaskFragment. attach looks up the ThreadUtils and
 * DpsDownloadManager bindings through the Linker by their class-name keys, and getDependencies
 * reports both as member-injection dependencies. injectMembers copies their current values into
 * the fragment's two fields, and get builds a fragment with its no-argument constructor and then
 * injects it, so attach has to run first.
 */
package com.cytaza.android2.placeholder;

import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TestDpsDownloadTaskFragment$$InjectAdapter extends Binding<TestDpsDownloadTaskFragment>
    implements MembersInjector<TestDpsDownloadTaskFragment>, Provider<TestDpsDownloadTaskFragment> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsDownloadManager> _downloadManager;

  public TestDpsDownloadTaskFragment$$InjectAdapter() {
    // The first key names the type for provision and the members/ key names it for field
    // injection; false marks the binding as not a singleton, so each get() builds a new fragment.
    super("com.cytaza.android2.placeholder.TestDpsDownloadTaskFragment", "members/com.cytaza.android2.placeholder.TestDpsDownloadTaskFragment", false, TestDpsDownloadTaskFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
    _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("com.cytaza.android2.downloadmanager.DpsDownloadManager", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_downloadManager);
  }

  @Override
  public TestDpsDownloadTaskFragment get() {
    TestDpsDownloadTaskFragment result = new TestDpsDownloadTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TestDpsDownloadTaskFragment object) {
    // Each binding's get() supplies a value; before attach has run these bindings are null and
    // this line would throw NullPointerException.
    object._threadUtils = _threadUtils.get();
    object._downloadManager = _downloadManager.get();
  }
}
