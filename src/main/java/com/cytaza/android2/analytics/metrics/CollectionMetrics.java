/*
 * Describes a collection under "dps.col.": its name, title, CollectionType and layout name, plus
 * an optional open count. A CollectionElement whose content is a Collection is typed HOME when the
 * element has no parent collection and STATIC otherwise. Any other input clears the map.
 * getCollectionName and setCollectionOpenCount use literal keys that must match the "dps.col."
 * prefix returned by getPrefix.
 */
package com.cytaza.android2.analytics.metrics;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;

public class CollectionMetrics extends AnalyticsMetrics {

    private static int COMPLETE_SIZE = 5;

    /**
     * setData stores the enum constant itself, not a string; toString supplies the lowercase text.
     */
    public enum CollectionType {
        STATIC("static"),
        DYNAMIC("dynamic"),
        MENU("menu"),
        HOME("home");

        private final String _value;

        CollectionType(String _value){
            this._value = _value;
        }

        @Override
        public String toString() {
            return this._value;
        }
    }

    public CollectionMetrics(){
        // do nothing
    }

    public CollectionMetrics(CollectionElement elementSource){
        setMetrics(elementSource);
    }

    public void setMetrics(CollectionElement elementSource){
        ContentElement _element = elementSource != null ? elementSource.getContentElement() : null;
        if(_element instanceof Collection){
            // Example: a top-level element whose getCollection() is null becomes HOME, and the
            // same collection reached inside another collection becomes STATIC. DYNAMIC and MENU
            // can only come from the two-argument overload.
            CollectionType type = elementSource.getCollection()==null ? CollectionType.HOME : CollectionType.STATIC;
            setMetrics((Collection)_element, type);
        }else{
            clearMetrics();
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Collection Metrics created due to missing CollectionElement");
        }
    }

    /**
     * collection must be non-null, since it is dereferenced without a check; a null type just
     * leaves no type entry.
     */
    public void setMetrics(Collection collection, CollectionType type) {
        clearMetrics();
        setData("name", collection.getName());
        setData("title", collection.getTitle());
        setData("type", type);
        if(collection.getLayout()!=null){
            setData("layoutName", collection.getLayout().getName());
        }else{
            setData("layoutName", null);
        }
    }

    /**
     * Gets the name of the current collection
     * @return the name of the collection, if instantiated, {@code null} if not instantiated.
     */
    public String getCollectionName(){
        String colName = null;
        try{
            // The key is read directly, bypassing getData. When the key is absent, get returns
            // null and toString throws, and the catch turns that into a null result.
            colName = _metrics.get("dps.col.name").toString();
        }catch(NullPointerException e){
            colName = null;
        }

        return colName;
    }

    public void setCollectionOpenCount(int count) {
        // A negative count removes the key, and zero is stored. The Integer is put in directly
        // rather than through setData.
        if (count < 0){
            _metrics.remove("dps.col.count");
        } else {
            _metrics.put("dps.col.count",count);
        }
    }

    @Override
    public String getPrefix() {
        return "dps.col.";
    }
}
