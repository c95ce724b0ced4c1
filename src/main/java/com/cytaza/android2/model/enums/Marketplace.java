/*
 * Two marketplace choices: Google, or no marketplace at all.
 */
package com.cytaza.android2.model.enums;

public enum Marketplace {
	GOOGLE, NONE
}
