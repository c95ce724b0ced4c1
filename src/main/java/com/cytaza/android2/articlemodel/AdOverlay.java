/*
 * Holds the settings for an ad slot overlay. The provider and slot strings default to empty, and
 * the keyword sets and key-value map keep insertion order.
 */
package com.cytaza.android2.articlemodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AdOverlay extends Overlay {

	public String provider = "";
	public String slotName = "";

	public Set<String> keywords = new LinkedHashSet<>();

	public Set<String> blockingKeywords = new LinkedHashSet<>();

	public Map<String, String> keyValues = new LinkedHashMap<>();

	public AdOverlay(String id) {
		super(id);
	}
}
