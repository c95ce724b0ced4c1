/*
 * Builds Collection objects for a Dagger 1 object graph and fills their injected fields. attach
 * asks the Linker for one binding per injected dependency, plus the members binding of
 * ContentElement. getDependencies reports those bindings so the graph can link and check them. get
 * creates an instance with the no-argument constructor, then runs injectMembers, which assigns
 * each field from its binding and then lets the superclass binding inject the inherited fields.
 * attach must run before get or injectMembers, or the binding fields are still null.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.FileUtils;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the constructor to the fields of Collection objects.
 * This class is instantiated by Dagger to create and inject instances
 * of Collection.
 */
public final class Collection$$InjectAdapter extends Binding<Collection> implements
        MembersInjector<Collection>, Provider<Collection> {
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<ObjectGraph> _applicationGraph;
    private Binding<EntityFactory> _entityFactory;
    private Binding<FileUtils> _fileUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SignalFactory> _signalFactory;

    private Binding<ContentElement> supertype;

    public Collection$$InjectAdapter() {
        // The arguments are the provide key, the members key, the singleton flag and the requiring
        // class; false means each get call returns a new Collection rather than a shared one.
        super("com.cytaza.android2.model.Collection", "members/com.cytaza.android2.model.Collection", false, Collection.class);
    }

    @Override
    public void attach(Linker linker) {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cytaza.android2.utils.EntityDeliveryServiceParser", Collection.class, getClass().getClassLoader());
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", Collection.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", Collection.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils", Collection.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", Collection.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", Collection.class, getClass().getClassLoader());
        // The "members/" key requests the injector for ContentElement's fields rather than a
        // provider of it; mustHaveInjections is false and library is true.
        supertype = (Binding<ContentElement>)linker.requestBinding("members/com.cytaza.android2.model.ContentElement", Collection.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members set and none into getBindings, because the
        // constructor used by get takes no arguments; all dependencies reach the object through
        // field injection.
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_applicationGraph);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public Collection get() {
        Collection result = new Collection();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(Collection object) {
        object._entityParser = _entityParser.get();
        object._applicationGraph = _applicationGraph.get();
        object._entityFactory = _entityFactory.get();
        object._fileUtils = _fileUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._signalFactory = _signalFactory.get();
        // Collection's own fields are set first and the inherited ContentElement fields last.
        supertype.injectMembers(object);
    }
}
