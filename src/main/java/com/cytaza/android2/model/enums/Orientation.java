/*
 * Screen orientations whose toString returns a capitalised label such as "Portrait", not the
 * constant name.
 */
package com.cytaza.android2.model.enums;

public enum Orientation {
	PORTRAIT("Portrait"), LANDSCAPE("Landscape");

	String _orientation;

	private Orientation(String orientation) {
		_orientation = orientation;
	}

	@Override
	public String toString() {
		return _orientation;
	}
}
