/*
 * Dagger members-injection adapter for FileListDownloadOperation. attach asks the Linker for
 * bindings of PurgeManager, FileUtils and the Operation superclass's members. getDependencies
 * reports all three as members-injection dependencies. injectMembers sets the two fields and then
 * lets the superclass binding inject Operation's own members. attach must run before
 * injectMembers, because the bindings stay null until linked.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing field and method injection of members.
 */
public final class FileListDownloadOperation$$InjectAdapter extends Binding<FileListDownloadOperation>
    implements MembersInjector<FileListDownloadOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<FileUtils> _fileUtils;
  private Binding<Operation> operationBinding;

  public FileListDownloadOperation$$InjectAdapter() {
    // A null provide key makes this a members-only binding: it injects existing instances but
    // never constructs one.
    super(null, "members/com.cytaza.android2.operation.FileListDownloadOperation", false, com.cytaza.android2.operation.FileListDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cytaza.android2.operation.purge.PurgeManager", FileListDownloadOperation.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils", FileListDownloadOperation.class, getClass().getClassLoader());
    operationBinding = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", FileListDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(operationBinding);
  }

  @Override
  public void injectMembers(FileListDownloadOperation object) {
    object._purgeManager = _purgeManager.get();
    object._fileUtils = _fileUtils.get();
    // Running the superclass binding last means Operation's fields are injected by their own
    // adapter, not duplicated here.
    operationBinding.injectMembers(object);
  }

}
