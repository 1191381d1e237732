/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: hands out a
 * DirectGraphics that draws through MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils
{
	/**
	 * Returns a DirectGraphics that draws on the passed Graphics.
	 */
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				int transform;
				// Sprite turns clockwise, DirectGraphics counter-clockwise
				switch (manipulation)
				{
				case ROTATE_90:
					transform = Sprite.TRANS_ROT270;
					break;
				case ROTATE_180:
					transform = Sprite.TRANS_ROT180;
					break;
				case ROTATE_270:
					transform = Sprite.TRANS_ROT90;
					break;
				case FLIP_HORIZONTAL:
					transform = Sprite.TRANS_MIRROR;
					break;
				case FLIP_HORIZONTAL | ROTATE_90:
					transform = Sprite.TRANS_MIRROR_ROT90;
					break;
				case FLIP_HORIZONTAL | ROTATE_180:
					transform = Sprite.TRANS_MIRROR_ROT180;
					break;
				case FLIP_HORIZONTAL | ROTATE_270:
					transform = Sprite.TRANS_MIRROR_ROT270;
					break;
				default:
					transform = Sprite.TRANS_NONE;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
