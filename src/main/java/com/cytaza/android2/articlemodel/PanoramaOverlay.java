package com.cytaza.android2.articlemodel;

/**
 * All six cube-face slots start null until assigned.
 */
public class PanoramaOverlay extends Overlay {
	public float upLimit = 0.0f;
	public float downLimit = 0.0f;
	public float leftLimit = 0.0f;
	public float rightLimit = 0.0f;

	public float rotX = 0.0f;
	public float rotY = 0.0f;

	/**
	 * Starts at 55, inside the default 0 to 100 range.
	 */
	public float initialFieldOfView = 55.0f;

	public float minFieldOfView = 0.0f;
	public float maxFieldOfView = 100.0f;

	public boolean useRectilinearFieldOfView = false;

	/**
	 * Media assets to use in this panorama, one per cube face:
	 *
	 * 0 - right face
	 * 1 - left face
	 * 2 - top face
	 * 3 - bottom face
	 * 4 - front face
	 * 5 - back face
	 */
	public Asset assets[] = new Asset[6];

	public PanoramaOverlay(String id) {
		super(id);
	}
}
