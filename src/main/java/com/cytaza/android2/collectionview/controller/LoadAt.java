/*
 * Serializable description of where and how to open content: a load Type, a collection element id,
 * optional parent and child navigation Targets, context-derived ids and sideload directories. The
 * three constructors fill different subsets of fields; unset fields are null, except that the
 * sideload constructor sets the element id to -1. Only the collection element id can change after
 * construction, through setCollectionElementId.
 */
package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.model.Collection;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadAt implements Serializable {

    public enum TargetType {
        VIEW("view"), ARTICLE("article");

        /**
         * Holds the lowercase string each constant is built with; it is separate from Enum.name(),
         * which returns the upper-case constant name.
         */
        public final String name;

        private TargetType(String name) {
            this.name = name;
        }
    }

    public enum Type {
        LOAD_VIA_TOP_LEVEL_CONTENT, LOAD_VIA_ELEMENT_ID, LOAD_VIA_FIND_ELEMENT, LOAD_VIA_GET_ENTITY, LOAD_VIA_LOCAL_CACHE, LOAD_VIA_SIDELOADING
    }

    private final Type _type;
    private Integer _collectionElementId;
    private final Target _parentTarget;
    private final Target _childTarget;
    /**
     * These three are taken from a CollectionContext only in the second constructor and stay null
     * in the others.
     */
    private String _publicationId = null;
    private Integer _topLevelCollectionElementId = null;
    private String _topLevelCollectionId = null;
    private ArrayList<String> _sideloadDirs = null;

    public LoadAt(Type type, Integer collectionElementId) {
        _type = type;
        _collectionElementId = collectionElementId;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = null;
    }

    public LoadAt(Type type, Integer collectionElementId, Target parentTarget, Target childTarget, CollectionContext context, ArrayList<String> sideloadDirs) {
        _type = type;
        _collectionElementId = collectionElementId;
        _parentTarget = parentTarget;
        _childTarget = childTarget;
        // A null context leaves all three ids null. A non-null context must supply a current
        // publication, a drawer element and a drawer collection, otherwise a NullPointerException
        // is thrown.
        _publicationId = (context != null ? context.getPublication().getCurrent().getId() : null);
        _topLevelCollectionElementId = (context != null ? context.getDrawerCollectionElement().getId() : null);
        _topLevelCollectionId = (context != null ? context.getDrawerCollection().getId() : null);
        _sideloadDirs = sideloadDirs;
    }

    public LoadAt(Type type, ArrayList<String> sideloadDirs) {
        _type = type;
        // -1 stands in the element id field when loading goes by sideload directories.
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = sideloadDirs;
    }

    public Type getType() { return _type; }

    public Integer getCollectionElementId() { return _collectionElementId; }

    public Target getParentTarget() { return _parentTarget; }

    public Target getChildTarget() { return _childTarget; }

    public String getPublicationId() { return _publicationId; }

    public Integer getTopLevelCollectionElementId() { return _topLevelCollectionElementId; }

    /**
     * The element id is the only field that can be changed after construction.
     */
    public void setCollectionElementId(Integer collectionElementId) {
        _collectionElementId = collectionElementId;
    }

    public ArrayList<String> getSideloadDirs() { return _sideloadDirs; }

    /**
     * Target represents a reference to some part of a Publication that can be navigated to.
     */
    public static class Target implements Serializable {
        /**
         * Public and mutable, so any holder of a Target can change its type and name.
         */
        public TargetType type;
        public String name;

        public Target(TargetType type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * CollectionTarget represents a reference to a CollectionElement that can be navigated to.
     */
    public static class CollectionTarget extends Target {
        public Collection.OpenTo openTo;

        public CollectionTarget(String name, Collection.OpenTo openTo) {
            // Collection targets are always of type VIEW.
            super(TargetType.VIEW, name);
            this.openTo = openTo;
        }
    }

    /**
     * ArticleTarget represents a reference to a ContentElement within a Collection that can be navigated to.
     */
    public static class ArticleTarget extends Target {
        public String fragment;

        public ArticleTarget(String name, String fragment) {
            // Article targets are always of type ARTICLE, with fragment kept next to the name.
            super(TargetType.ARTICLE, name);
            this.fragment = fragment;
        }
    }
}
