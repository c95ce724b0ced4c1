package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.model.factory.EntityFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} and {@link MembersInjector} and {@link Provider} of {@code CollectionViewUtils}
 *
 */
public final class CollectionViewUtils$$InjectAdapter extends Binding<CollectionViewUtils> implements MembersInjector<CollectionViewUtils>, Provider<CollectionViewUtils>{
	//injection Binding
    private Binding<EntityFactory>	_entityFactory;
    private Binding<SettingsService> _settingsService;
	
    /**
     * Creates a new {@link Binding} that injects the fields of {@code CollectionViewUtils} as {@link MembersInjector}.
     * <p>
     * We could use {@code CollectionViewUtils$$InjectAdapter#injectMembers(CollectionViewUtils)} to inject fields.
     */
    public CollectionViewUtils$$InjectAdapter() {
        // Registers the provide key and members key. The third argument marks the binding as a
        // singleton, matching @Singleton on the class.
        super("com.cytaza.android2.collectionview.controller.CollectionViewUtils", "members/com.cytaza.android2.collectionview.controller.CollectionViewUtils", true, CollectionViewUtils.class);
    }
    
	 @Override
    // We should do all operations that need to retrieve objects from between Bindings here.
    // This will execute before injectMembers and getDependencies
    public void attach(Linker linker) {
       // Keys are fully qualified class names and must match the provided types exactly; renaming
       // a class means updating these strings.
       _entityFactory =  (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", CollectionViewUtils.class, getClass().getClassLoader());
       _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", CollectionViewUtils.class, getClass().getClassLoader());
    }
    
    /**
     * This is similar to attach(Linker), but invoked with the keys of required dependencies that were injected into this Binding. 
     * This method is invoked after attach. This is also invoked immediately if this binding was loaded in a previous process. 
     * Use this method to resolve dependencies' injection dependencies.
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Both are members-injection dependencies only, because the constructor takes no
        // arguments.
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_settingsService);
    }

    /**
     * Returns a newly created {@code CollectionViewUtils} instance with its fields injected.
     * This method is invoked when constructor injection is requested, typically because this binding
     * or one of its dependencies were requested via {@link Linker#requestBinding}.
     */
    @Override
    public CollectionViewUtils get() {
        final CollectionViewUtils result = new CollectionViewUtils();
        // The constructor runs before injection, so the fields are null inside the constructor.
        injectMembers(result);
        return result;
    }

    /**
     * This method is invoked when field injection is requested, which is any time after the {@link #attach} and
     * {@link #getDependencies} have been used to fully initialize this binding. It should not be used to
     * create new injectables.
     */
    @Override
    public void injectMembers(final CollectionViewUtils	instance) {
		// Only instance fields are set here. The static _articleViewUtils is filled by
		// CollectionViewUtils$$StaticInjection.
		instance._entityFactory = _entityFactory.get();
		instance._settingsService = _settingsService.get();

	}
}
