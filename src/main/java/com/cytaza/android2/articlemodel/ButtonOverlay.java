/*
 * Button overlay with one asset for each visual state and a transition duration between states,
 * 500 by default.
 */
package com.cytaza.android2.articlemodel;

public class ButtonOverlay extends BindableOverlay {

	public Asset normalAsset;
	public Asset disabledAsset;
	public Asset selectedAsset;
	public Asset downAsset;
	public int stateTransitionDuration = 500;

	public ButtonOverlay(String id) {
		super(id);
	}
}
