/*
 * Dagger binding that creates and injects MemoryManager. attach resolves the three bindings
 * through the linker. getDependencies reports SignalFactory as a constructor dependency and the
 * other two as field dependencies. get builds the object with SignalFactory and then fills the two
 * fields through injectMembers. attach must run before get or injectMembers, because the binding
 * fields start out null.
 */
package com.cytaza.android2.content;

import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<MemoryManager>} implementation which constructs {@link MemoryManager}
 * with its {@link SignalFactory} and injects its annotated fields.
 */
public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager>
      implements MembersInjector<MemoryManager>, Provider<MemoryManager> {
    private Binding<SignalFactory> signalFactoryBinding;
    private Binding<DeviceUtils> deviceUtilsBinding;
    private Binding<ThreadUtils> threadUtilsBinding;

    public MemoryManager$$InjectAdapter() {
      // The third argument marks the binding as a singleton, which matches the @Singleton
      // annotation on MemoryManager.
      super("com.cytaza.android2.content.MemoryManager", "members/com.cytaza.android2.content.MemoryManager", true, MemoryManager.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", MemoryManager.class, getClass().getClassLoader());
      deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", MemoryManager.class, getClass().getClassLoader());
      threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", MemoryManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(signalFactoryBinding);
      // These two are needed only for field injection, so they go in the members set rather than
      // the get set.
      injectMembersBindings.add(deviceUtilsBinding);
      injectMembersBindings.add(threadUtilsBinding);
    }

    @Override
    public MemoryManager get() {
      MemoryManager result = new MemoryManager(signalFactoryBinding.get());
      // The fields are set only after the constructor returns, so the constructor cannot rely on
      // this step for _deviceUtils.
      injectMembers(result);
      return result;
    }

    @Override
    public void injectMembers(MemoryManager object) {
      object._deviceUtils = deviceUtilsBinding.get();
      object._threadUtils = threadUtilsBinding.get();
    }
  }
