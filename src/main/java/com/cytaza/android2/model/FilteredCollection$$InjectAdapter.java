/*
 * Dagger members-injection binding for FilteredCollection. attach resolves a binding for the
 * DatabaseUtils field and a members binding for the Collection supertype. getDependencies reports
 * both, and injectMembers sets the field and then runs the supertype's injection. attach must run
 * before injectMembers, because both bindings stay null until then.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FilteredCollection$$InjectAdapter extends Binding<FilteredCollection> implements MembersInjector<FilteredCollection> {
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<Collection> supertype;

    public FilteredCollection$$InjectAdapter() {
        // A null provide key with a members/ key makes this a members-only binding, and false
        // marks it as not a singleton.
        super(null, "members/com.cytaza.android2.model.FilteredCollection", false, FilteredCollection.class);
    }


    @Override
    public void attach(Linker linker) {
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cytaza.android2.utils.DatabaseUtils", FilteredCollection.class, getClass().getClassLoader());
        supertype = (Binding<Collection>) linker.requestBinding("members/com.cytaza.android2.model.Collection", FilteredCollection.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(FilteredCollection object) {
        object._databaseUtils = _databaseUtils.get();
        supertype.injectMembers(object);
    }
}
