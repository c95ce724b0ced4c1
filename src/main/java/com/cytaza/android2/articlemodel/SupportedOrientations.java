/*
 * Orientation support values whose text names differ from the constant names: NONE reads as
 * "never" and BOTH reads as "always".
 */
package com.cytaza.android2.articlemodel;

public enum SupportedOrientations {
	NONE("never"),
	BOTH("always"),
	LANDSCAPE_ONLY("landscape"),
	PORTRAIT_ONLY("portrait");

	private SupportedOrientations(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}

	public static SupportedOrientations fromString(String value) {
		if (value != null) {
			for (SupportedOrientations type : SupportedOrientations.values()) {
				// Case-insensitive against the text names only, so "BOTH" throws
				// IllegalArgumentException while "Always" yields BOTH.
				if (value.equalsIgnoreCase(type.toString())) {
					return type;
				}
			}
		}

		throw new IllegalArgumentException("Unknown orientation");
	}

	private String _name;
}
