/*
 * Scrolls a tile map through an off-screen image two tiles wider and taller than the view. The
 * image is used as a wrapping ring: each tile sits at its world position modulo the buffer size.
 * After initBuffer, updateViewport redraws only the columns and rows that came into range. It then
 * copies the visible area to ImageRenderer.graphics in one, two or four pieces through blitBuffer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapRenderer
{
	public static int viewWidth, viewHeight, bufferWidth, bufferHeight, lastTileX, lastTileY;
	public static int tileWidth, tileHeight;
	public static Image buffer;
	public static Graphics bufferGraphics;
	public static byte[][] tiles;
	public static int tilesPerRow;
	public static boolean fullRedraw;
	
	public final static void initBuffer(byte[][] map, int w, int h, int tileSize, int columns)
	{
		// A second call is ignored while a buffer exists, so release must come first to change the
		// map or sizes.
		if (buffer != null)
		{
			return;
		}
		tiles = map;
		viewWidth = w;
		// The height is rounded up to whole tiles: h 250 with tile 16 gives 250 + 16 - 10 = 256.
		viewHeight = h + tileSize - h % tileSize;
		tileWidth = tileHeight = tileSize;
		tilesPerRow = columns;
		bufferWidth = viewWidth + 2 * tileWidth;
		bufferHeight = viewHeight + 2 * tileHeight;
		buffer = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = buffer.getGraphics();
		fullRedraw = true;
	}

	public final static void release()
	{
		tiles = null;
		buffer = null;
		bufferGraphics = null;
	}
	
	public final static void updateViewport(int x, int y)
	{
		int i, j, bx, bx2, by, by2, k, l, m, n, rx, ry;

		// i and k are one tile before the first visible column and row. j and l end where the
		// buffer runs out: bufferWidth 272 with tile 16 spans i to i + 16.
		i = x / tileWidth - 1;
		j = i + bufferWidth / tileWidth - 1;
		k = y / tileHeight - 1;
		l = k + bufferHeight / tileHeight - 1;
		if (fullRedraw)
		{
			drawTiles(bufferGraphics, i, k, j, l);
			lastTileX = i;
			lastTileY = k;
			fullRedraw = false;
		}
		// New columns overwrite the slots of the columns that left. Moving from lastTileX 5 to i 7
		// with j 23 redraws columns 22 and 23, which land where 5 and 6 were.
		if (lastTileX != i)
		{
			if (lastTileX < i)
			{
				// right
				m = j - (i - lastTileX) + 1;
				n = j;
			}
			else
			{
				// left; a jump wider than the buffer redraws only the columns now in view
				m = i;
				n = Math.min(lastTileX - 1, j);
			}
			drawTiles(bufferGraphics, m, k, n, l);
			lastTileX = i;
		}
		if (lastTileY != k)
		{
			if (lastTileY < k)
			{
				// down
				m = l - (k - lastTileY) + 1;
				n = l;
			}
			else
			{
				// up; a jump taller than the buffer redraws only the rows now in view
				m = k;
				n = Math.min(lastTileY - 1, l);
			}
			drawTiles(bufferGraphics, i, m, j, n);
			lastTileY = k;
		}
		bx = x % bufferWidth;
		by = y % bufferHeight;
		bx2 = (x + viewWidth) % bufferWidth;
		by2 = (y + viewHeight) % bufferHeight;
		if (bx2 > bx)
		{
			if (by2 > by)
			{
				// Visible area lies in one piece of the wrapping buffer
				blitBuffer(0, 0, viewWidth, viewHeight, bx, by);
			}
			else
			{
				ry = viewHeight - by2;
				blitBuffer(0, 0, viewWidth, ry, bx, by);
				blitBuffer(0, ry, viewWidth, by2, bx, 0);
			}
		}
		else
		{
			if (by2 > by)
			{
				// Example: viewWidth 240, tile 16, bufferWidth 272, x 100 gives bx 100 and bx2 68,
				// so screen 0..172 comes from buffer 100..272 and screen 172..240 from buffer
				// 0..68.
				rx = viewWidth - bx2;
				blitBuffer(0, 0, rx, viewHeight, bx, by);
				blitBuffer(rx, 0, bx2, viewHeight, 0, by);
			}
			else
			{
				rx = viewWidth - bx2;
				ry = viewHeight - by2;
				blitBuffer(0, 0, rx, ry, bx, by);
				blitBuffer(0, ry, rx, by2, bx, 0);
				blitBuffer(rx, 0, bx2, ry, 0, by);
				blitBuffer(rx, ry, bx2, by2, 0, 0);
			}
		}
	}

	public final static void drawTiles(Graphics g, int minCol, int minRow, int maxCol, int maxRow)
	{
		int i, j, startX, bx, by;

		// Java's % keeps the sign, so column -1 starts at -tileWidth. Cells outside the map are
		// skipped, but the cursor still moves on.
		startX = minCol * tileWidth % bufferWidth;
		by = minRow * tileHeight % bufferHeight;
		for (i = minRow; i <= maxRow; i++)
		{
			bx = startX;
			for (j = minCol; j <= maxCol; j++)
			{
				if (i >= 0 && i < tiles.length && j >= 0 && j < tiles[0].length)
				{
					drawTile(g, tiles[i][j], bx, by, tileWidth, tileHeight, 0, 0);
				}
				bx += tileWidth;
				if (bx >= bufferWidth)
				{
					bx -= bufferWidth;
				}
			}
			by += tileHeight;
			if (by >= bufferHeight)
			{
				by -= bufferHeight;
			}
		}
	}

	public final static void drawTile(Graphics g, int tile, int x, int y, int w, int h, int ox, int oy)
	{
		byte sheet = 0;

		// Map value 0, or any byte that reads as negative, is painted black.
		tile--;
		g.setClip(x, y, w, h);
		if (tile < 0)
		{
			ImageRenderer.fillRectOn(g, x, y, w, h, 0x000000);
			return;
		}
		
		// With four or five entries, tiles below saveBytes[2] come from sheet saveBytes[0], and
		// the rest, renumbered from 0, come from saveBytes[1]. With two or three entries, all
		// tiles use saveBytes[0]; otherwise sheet 0 is used.
		switch (GameCanvas.saveBytes.length / 2)
		{
			case 2:
				if (tile < GameCanvas.saveBytes[2])
				{
					sheet = GameCanvas.saveBytes[0];
				}
				else
				{
					sheet = GameCanvas.saveBytes[1];
					tile -= GameCanvas.saveBytes[2];
				}
				break;
			case 1:
				sheet = GameCanvas.saveBytes[0];
				break;
		}
		
		if (ImageRenderer.images[sheet] == null)
		{
			ImageRenderer.loadImage(sheet);
		}
		// The sheet holds tilesPerRow tiles per row; with tilesPerRow 8 and tile 10 it is shifted
		// 2 tiles left and 1 up so the clip shows that tile.
		g.drawImage(ImageRenderer.images[sheet], x - (tile % tilesPerRow) * w - ox, y - (tile / tilesPerRow) * h - oy, 0);
	}

	public final static void blitBuffer(int clipX, int clipY, int clipW, int clipH, int bX, int bY)
	{
		// Draws the buffer so that buffer point (bX, bY) lands on screen point (clipX, clipY),
		// limited to the clip.
		ImageRenderer.graphics.setClip(clipX, clipY, clipW, clipH);
		ImageRenderer.graphics.drawImage(buffer, clipX - bX, clipY - bY, 0);
	}
}
