/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the
 * members that the game calls, drawn with MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	/** Mirrors the image left to right. */
	int FLIP_HORIZONTAL = 0x2000;
	/** Turns the image 90 degrees counter-clockwise. */
	int ROTATE_90 = 90;
	/** Turns the image 180 degrees. */
	int ROTATE_180 = 180;
	/** Turns the image 270 degrees counter-clockwise. */
	int ROTATE_270 = 270;

	/**
	 * Draws the image mirrored and/or turned; with both, the image is turned first, then mirrored.
	 * @param manipulation FLIP_HORIZONTAL, a ROTATE_ constant or both or-ed together
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
