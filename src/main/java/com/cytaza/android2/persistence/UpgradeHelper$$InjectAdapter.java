/*
 * Supplies instances of UpgradeHelper for the dependency graph and fills their injected fields.
 * The linker first calls attach to look up one binding per dependency, then getDependencies to
 * learn which bindings this one needs. After that, get builds a new helper and injectMembers
 * copies each dependency into the helper's package-private fields.
 */
package com.cytaza.android2.persistence;

import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.SharedPreferencesFactory;
import com.cytaza.android2.utils.StorageUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<UpgradeHelper>} used to inject members on instances of {@code UpgradeHelper}.
 */
public final class UpgradeHelper$$InjectAdapter
    extends Binding<UpgradeHelper>
    implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper>
{
    /**
     * Each field holds the resolved binding for one dependency of UpgradeHelper. They stay null
     * until attach runs, so get and injectMembers must not be called before it.
     */
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<FileUtils> _fileUtils;
    private Binding<BackgroundExecutor> _backgroundExecutor;
    private Binding<StorageUtils> _storageUtils;

    public UpgradeHelper$$InjectAdapter()
    {
        // The arguments are the provide key, the members-injection key, true to mark the binding
        // as a singleton (matching @Singleton on UpgradeHelper), and the class that requires it.
        super("com.cytaza.android2.persistence.UpgradeHelper",
                "members/com.cytaza.android2.persistence.UpgradeHelper", true, UpgradeHelper.class);
    }

    @Override
    @SuppressWarnings("PMD.AvoidUsingOctalValues")
    public void attach(Linker linker)
    {
        // Each binding is looked up by the fully qualified type name, with UpgradeHelper as the
        // requester and this class's loader used to find it.
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding(
                "com.cytaza.android2.utils.SharedPreferencesFactory", UpgradeHelper.class,
                getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
                "com.cytaza.android2.entitlement.EntitlementService", UpgradeHelper.class, getClass()
                        .getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils",
                UpgradeHelper.class, getClass().getClassLoader());
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.cytaza.android2.utils.concurrent.BackgroundExecutor", UpgradeHelper.class, getClass()
                        .getClassLoader());
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding(
                "com.cytaza.android2.utils.StorageUtils", UpgradeHelper.class, getClass()
                        .getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All five are reported as members-injection dependencies and none as constructor
        // dependencies, because the helper uses a no-argument constructor and gets everything
        // through fields.
        injectMembersBindings.add(_sharedPreferencesFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_backgroundExecutor);
        injectMembersBindings.add(_storageUtils);
    }

    @Override
    public UpgradeHelper get()
    {
        // The instance comes from the plain constructor, so its fields are null until
        // injectMembers fills them in the next step.
        UpgradeHelper result = new UpgradeHelper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UpgradeHelper object)
    {
        // Each dependency is fetched from its binding at injection time, which lets the linker
        // apply singleton or scoped behaviour to it.
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._entitlementService = _entitlementService.get();
        object._fileUtils = _fileUtils.get();
        object._backgroundExecutor = _backgroundExecutor.get();
        object._storageUtils = _storageUtils.get();
    }
}
