/*
 * Records the source of a navigation under "dps.ref.": the entity type, name, title and gesture of
 * the CollectionElement that was acted on. Type is COLLECTION only for a collection element with
 * no parent collection, ARTICLE for an article, and absent otherwise. clearMetrics is overridden
 * to remove just those four keys by setting them to null, so entries put in the map by other means
 * survive a reset.
 */
package com.cytaza.android2.analytics.metrics;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;

public class ReferralMetrics extends AnalyticsMetrics{

    public enum EntityType {
        COLLECTION("collection"),
        ARTICLE("article");

        private final String _value;

        EntityType(String _value){
            this._value = _value;
        }

        @Override
        public String toString() {
            return this._value;
        }
    }

    public enum GestureType {
        CLICK("click"),
        SWIPE("swipe"),
        UP("up"),
        BACK("back"),
        NAVTO("navto"),
        SCROLL("scroll");

        private final String _value;

        GestureType(String _value){
            this._value = _value;
        }

        @Override
        public String toString() {
            return this._value;
        }
    }

    private static int COMPLETE_SIZE = 4;

    public ReferralMetrics(){
        super();
    }

    public void setMetrics(CollectionElement collectionElement, GestureType gesture){
        clearMetrics();
        if(collectionElement != null){
            ContentElement element = collectionElement.getContentElement();

            if(element instanceof Collection){
                // A collection reached inside another collection gets no type entry, but its name,
                // title and gesture are still set below.
                if(collectionElement.getCollection() == null){
                    setData("type", EntityType.COLLECTION);
                }
            }else if(element instanceof Article){
                setData("type", EntityType.ARTICLE);
            }

            // getContentElement() must be non-null here, since it is dereferenced whatever its
            // kind.
            setData("name", element.getName());
            setData("title", element.getTitle());
            setData("gesture", gesture);
        }else{
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Referral Metrics created due to missing CollectionElement");
        }
    }

    // only removes the referral keys, other entries stay in the map
    @Override
    protected void clearMetrics() {
        // Passing null through setData removes the entry, and the dps.ref. prefix makes these keys
        // match those written in setMetrics.
        setData("type", null);
        setData("name", null);
        setData("title", null);
        setData("gesture", null);
    }

    @Override
    public String getPrefix(){
        return "dps.ref.";
    }
}
