/*
 * Holds metered-access metrics under "dps.metered.": a consumed count and a dwell time, each set
 * on its own and never cleared by this class.
 */
package com.cytaza.android2.analytics.metrics;

public class MeteredMetrics extends AnalyticsMetrics {


    private static int COMPLETE_SIZE = 2;

    public MeteredMetrics(){
        super();
    }

    public void setConsumed(int consumed){
        // An autoboxed int is never null, so zero is stored.
        setData("consumed", consumed);
    }

    public void setDwellTime(double dwellTime){
        setData("dwellTime", dwellTime);
    }

    @Override
    public String getPrefix() {
        return "dps.metered.";
    }

}
