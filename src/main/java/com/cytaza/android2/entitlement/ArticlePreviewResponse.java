package com.cytaza.android2.entitlement;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents the parsed response from the article preview API.
 */
public class ArticlePreviewResponse extends EntitlementResponse {

    public boolean enabled = false;
    public String period = null;
    public int threshold = 0;
    public long nextPeriodStart = 0;
    public int remainingPreviews = 0;
    /**
     * Starts as an empty set, so callers can add or test entries without a null check.
     */
    public Set<String> consumedPreviews = new HashSet<String>();
}
