package com.cytaza.android2.analytics.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Model Class used for every Metric ( rich metrics )
 */
abstract class AnalyticsMetrics {

    // implementation of the class used for metrics, mapping very closely to a concurrent HashMap
    protected Map<String, Object> _metrics = new ConcurrentHashMap<String, Object>();

    /**
     * Returns the data saved in the map for a given key. Prefix it used together with key.
     * @param dataKey - the key for which we want to return the data
     * @return the data saved for the given key
     */
    public Object getData(String dataKey){
        // Keys are stored with the subclass prefix, so getData("name") on an AdMetrics looks up
        // "dps.ad.name".
        return _metrics.get(getPrefix() + dataKey);
    }

    /**
     * Saves in the map some new data.
     * If value is empty or null, the value will be removed from the map instead.
     * Prefix used together with key.
     * @param dataKey - the key that will identify the data
     * @param dataValue - the data that will be saved in the map
     */
    public void setData(String dataKey, Object dataValue){
        // check to see if we should save this value in the map
        // we will not save it if its value is null,
        // or if it is a String, and its value is empty
        if(dataValue == null ||
                ( dataValue instanceof  String &&
                        "".equals(((String) dataValue).trim())
                )
                ){
            // Null, "" or whitespace-only strings delete the key instead of storing it.
            // ConcurrentHashMap would reject a null value in any case.
            _metrics.remove(getPrefix() + dataKey);
        }else{
            _metrics.put(getPrefix() + dataKey, dataValue);
        }
    }

    /**
     * Clears the metrics Map
     */
    protected void clearMetrics(){
        _metrics.clear();
    }

    /**
     * Should return a prefix valid for the implementing AnalyticsMetrics
     * @return an all lowercase prefix of the type "dps.***."
     */
    public abstract String getPrefix();

    /**
     * Returns the Map created with the metrics, so that it can be used as data for events and pages
     * @return the map created which holds the metrics
     */
    public Map<String, Object> getMapForObject(){
        // Returns the live map, not a copy, so callers see later changes and their own writes land
        // in it.
        return _metrics;
    }


    /**
     * getPageName
     *
     * @return value of the page_name key, {@code null} if not valid
     */

    public String getPageName(){
        String pageNameValue = null;

        // A non-string value under "name" yields null rather than its toString.
        Object tempPageNameObj = getData("name");
        if (tempPageNameObj instanceof String) {
            pageNameValue = (String) tempPageNameObj;
        }

        return pageNameValue;
    }

}
