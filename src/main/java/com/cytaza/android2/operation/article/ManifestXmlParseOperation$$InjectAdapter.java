package com.cytaza.android2.operation.article;

import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Injector for {@link com.cytaza.android2.operation.article.ManifestXmlParseOperation} that injects
 * package-private fields.
 */
public final class ManifestXmlParseOperation$$InjectAdapter extends Binding<ManifestXmlParseOperation> implements MembersInjector<ManifestXmlParseOperation> {
    private Binding<PurgeManager> _purgeManager;
    private Binding<Operation> supertype;

    public ManifestXmlParseOperation$$InjectAdapter() {
        // The null provide key means this adapter only fills fields; it never constructs
        // instances.
        super(null, "members/com.cytaza.android2.operation.article.ManifestXmlParseOperation", false, ManifestXmlParseOperation.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cytaza.android2.operation.purge.PurgeManager", ManifestXmlParseOperation.class, getClass().getClassLoader());
        // The supertype is requested as a library binding that need not have injections of its
        // own.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", ManifestXmlParseOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to obtain dependency information,
     * such as for cyclical graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ManifestXmlParseOperation object) {
        // PurgeManager is set first. Then the Operation supertype injector fills the inherited
        // fields.
        object._purgeManager = _purgeManager.get();
        supertype.injectMembers(object);
    }

}
