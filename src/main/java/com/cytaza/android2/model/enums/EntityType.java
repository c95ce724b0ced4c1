/*
 * Names the kinds of model entity. Each constant holds a lower-camel key, toString returns a
 * capitalised display name, and parse picks a constant from an entity's runtime class. parse
 * returns null for null or for an entity of any unlisted class.
 */
package com.cytaza.android2.model.enums;

import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Banner;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.SharedResource;

public enum EntityType {
	VIEW("view"), CARD_TEMPLATE("cardTemplate"), LAYOUT("layout"),
	ARTICLE("article"),BANNER("banner"),PUBLICATION("publication"),SHARED_RESOURCE("sharedResource"),FILTERED_COLLECTION("filteredCollection");

	/**
	 * Lower-camel key set by the constructor, e.g. "cardTemplate" for CARD_TEMPLATE; toString does
	 * not read it.
	 */
	private String _value;

	private EntityType(String value) {
		_value = value;
	}

	/**
	 * Returns a capitalised name rather than the stored key, and the name can differ from the
	 * constant: VIEW gives "Collection", not "View".
	 */
	@Override
	public String toString() {
		switch (this) {
			case VIEW:
				return "Collection";
			case CARD_TEMPLATE:
				return "CardTemplate";
			case LAYOUT:
				return "Layout";
			case ARTICLE:
				return "Article";
			case BANNER:
				return "Banner";
			case PUBLICATION:
				return "Publication";
			case SHARED_RESOURCE:
				return "SharedResource";
			case FILTERED_COLLECTION:
				return "FilteredCollection";
			default:
				return null;
		}
	}
	
	public static EntityType parse(Entity entity){
		// The first matching instanceof wins, so a subclass must be tested before its parent;
		// FilteredCollection is checked ahead of Collection for that reason.
		if(entity instanceof Article)
			return EntityType.ARTICLE;
		else if(entity instanceof FilteredCollection)
			return EntityType.FILTERED_COLLECTION;
		else if(entity instanceof Collection)
			return EntityType.VIEW;
		else if(entity instanceof CardTemplate)
			return EntityType.CARD_TEMPLATE;
		else if(entity instanceof Layout)
			return EntityType.LAYOUT;
		else if(entity instanceof Banner)
			return EntityType.BANNER;
		else if(entity instanceof Publication)
			return EntityType.PUBLICATION;
		else if(entity instanceof SharedResource)
			return EntityType.SHARED_RESOURCE;
		else
			return null;
	}

}
