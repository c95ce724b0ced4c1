/*
 * Maps an access state string, ignoring case, to FREE, METERED or PROTECTED; null or unknown text
 * gives null.
 */
package com.cytaza.android2.model.enums;

public enum AccessState {
	FREE,METERED,PROTECTED;
	public static AccessState parse(String state){
		if(state!=null){
			String lcState = state.toLowerCase();
			if(lcState.equals("free")){
				return FREE;
			}else if(lcState.equals("metered")){
				return METERED;
			}else if(lcState.equals("protected")){
				return PROTECTED;
			}
		}
		return null;
	}
}
