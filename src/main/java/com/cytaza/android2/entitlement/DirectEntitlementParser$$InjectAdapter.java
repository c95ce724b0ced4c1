/*
 * Dagger binding that builds DirectEntitlementParser objects and fills the members they inherit.
 * attach asks the linker for the members binding of BaseXmlParser, and getDependencies reports it
 * as a members-injection dependency. get builds a parser with the no-arg constructor and then runs
 * injectMembers, which passes the object to that supertype binding. attach must run before get or
 * injectMembers, because supertype stays null until then.
 */
package com.cytaza.android2.entitlement;

import com.cytaza.android2.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {

    private Binding<BaseXmlParser> supertype;

    public DirectEntitlementParser$$InjectAdapter() {
        // The true argument marks the binding as a singleton, which matches the @Singleton on the
        // parser class.
        super("com.cytaza.android2.entitlement.DirectEntitlementParser", "members/com.cytaza.android2.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
    }

    @Override
    public void attach(Linker linker) {
        // Only a members binding is requested, because the parser has no injected fields of its
        // own and only the inherited BaseXmlParser members need filling.
        supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.cytaza.android2.utils.BaseXmlParser", DirectEntitlementParser.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(supertype);
    }

    @Override
    public DirectEntitlementParser get() {
        DirectEntitlementParser result = new DirectEntitlementParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DirectEntitlementParser object) {
        supertype.injectMembers(object);
    }

}
