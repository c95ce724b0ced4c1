// Stand-in for the outside analytics SDK, which no registry serves: no visitor id without the collection service.
package com.adobe.mobile;

public final class Visitor {
    private Visitor() {}

    public static String getMarketingCloudId() { return null; }
}
