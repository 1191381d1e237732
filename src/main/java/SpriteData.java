/*
 * Reads sprite tables from a stream and draws them. Parts are rectangles cut from numbered images,
 * groups place parts at offsets with an orientation code, and sequences list group indexes. load
 * fills the three tables in that order. drawGroup draws each part of one group through
 * ImageRenderer, loading images on first use and using Nokia DirectGraphics for flipped and
 * rotated cases. imageOffset, set from outside, shifts which image each part reads until
 * resetOffset clears it.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteData
{
	public int partCount;
	/**
	 * Five shorts per part: image index, source x, source y, width and height. drawGroup reads
	 * them as unsigned values.
	 */
	public short[] partData;
	public int groupCount;
	/**
	 * Four shorts per entry: part index, x offset, y offset and orientation code.
	 */
	public short[][] partGroups;
	public int sequenceCount;
	/**
	 * Each sequence lists group indexes, which SpriteAnimator passes to drawGroup as its frame.
	 */
	public short[][] sequences;
	public int imageOffset;

	public final void load(DataInputStream stream) throws IOException
	{
		partCount = stream.readShort();
		partData = new short[partCount * 5];
		for (int i = 0; i < partCount; i++)
		{
			partData[i * 5] = stream.readShort();
			partData[i * 5 + 1] = stream.readShort();
			partData[i * 5 + 2] = stream.readShort();
			partData[i * 5 + 3] = stream.readShort();
			partData[i * 5 + 4] = stream.readShort();
		}
		groupCount = stream.readShort();
		partGroups = new short[groupCount][];
		for (int i = 0; i < groupCount; i++)
		{
			short entryCount = stream.readShort();
			partGroups[i] = new short[entryCount * 4];
			for (int j = 0; j < entryCount; j++)
			{
				partGroups[i][j * 4] = stream.readShort();
				partGroups[i][j * 4 + 1] = stream.readShort();
				partGroups[i][j * 4 + 2] = stream.readShort();
				partGroups[i][j * 4 + 3] = stream.readShort();
			}
			// Three trailing shorts per group are read only to keep the stream position right;
			// they are not stored.
			stream.readShort();
			stream.readShort();
			stream.readShort();
		}
		sequenceCount = stream.readShort();
		// One boolean is skipped in the same way before the sequences.
		stream.readBoolean();
		sequences = new short[sequenceCount][];
		for (int i = 0; i < sequenceCount; i++)
		{
			short sequenceLength = stream.readShort();
			sequences[i] = new short[sequenceLength];
			for (int j = 0; j < sequenceLength; j++)
			{
				sequences[i][j] = stream.readShort();
			}
		}
	}
	
	public final void resetOffset()
	{
		imageOffset = 0;
	}
	
	/**
	 * There is no range check, so a bad index throws ArrayIndexOutOfBoundsException.
	 */
	public final int getSequenceFrame(int sequenceIndex, int frameIndex)
	{
		return sequences[sequenceIndex][frameIndex];
	}
	
	public final void drawGroup(Graphics g, int groupIndex, int transform, int x, int y)
	{
		int i, index, dx, dy, ix, sx, sy, w, h, trans;
		short[] group = this.partGroups[groupIndex];

		for (i = 0; i < group.length; i += 4)
		{
			// The part index and part fields are masked to read 0..65535 instead of negative
			// values. dx, dy and the code stay signed, so offsets can point left or up.
			index = group[i] & 0xffff;
			dx = group[i + 1];
			dy = group[i + 2];
			trans = group[i + 3];
			ix = partData[index * 5] & 0xffff;
			ix += imageOffset;
			sx = partData[index * 5 + 1] & 0xffff;
			sy = partData[index * 5 + 2] & 0xffff;
			w = partData[index * 5 + 3] & 0xffff;
			h = partData[index * 5 + 4] & 0xffff;
			
			int directGraphicsTransform = 0;
			int originX = x + dx;
			int originY = y + dy;
			
			// With transform 0, the group's code picks one of eight draw cases and the part goes
			// at (x + dx, y + dy). With transform 2, each code picks a swapped case (0 becomes the
			// horizontal flip and 1 becomes plain) and the part goes at x - dx - w, or at x - dx -
			// h for rotated cases. Any other transform, or an unlisted code, draws unrotated at (x
			// + dx, y + dy).
			if (transform == 0)
			{
				switch (trans)
				{
				case 0:
					directGraphicsTransform = 0;
					originX = x + dx;
					originY = y + dy;
					break;
				case 1:
					directGraphicsTransform = 2;
					originX = x + dx;
					originY = y + dy;
					break;
				case 8:
					directGraphicsTransform = 3;
					originX = x + dx;
					originY = y + dy;
					break;
				case 9:
					directGraphicsTransform = 1;
					originX = x + dx;
					originY = y + dy;
					break;
				case 4:
					directGraphicsTransform = 5;
					originX = x + dx;
					originY = y + dy;
					break;
				case 5:
					directGraphicsTransform = 7;
					originX = x + dx;
					originY = y + dy;
					break;
				case 17:
					directGraphicsTransform = 4;
					originX = x + dx;
					originY = y + dy;
					break;
				case 16:
					directGraphicsTransform = 6;
					originX = x + dx;
					originY = y + dy;
					break;
				}
			}
			else if (transform == 2)
			{
				switch (trans)
				{
				case 0:
					directGraphicsTransform = 2;
					originX = x - dx - w;
					originY = y + dy;
					break;
				case 1:
					directGraphicsTransform = 0;
					originX = x - dx - w;
					originY = y + dy;
					break;
				case 8:
					directGraphicsTransform = 1;
					originX = x - dx - w;
					originY = y + dy;
					break;
				case 9:
					directGraphicsTransform = 3;
					originX = x - dx - w;
					originY = y + dy;
					break;
				case 4:
					directGraphicsTransform = 7;
					originX = x - dx - h;
					originY = y + dy;
					break;
				case 5:
					directGraphicsTransform = 5;
					originX = x - dx - h;
					originY = y + dy;
					break;
				case 17:
					directGraphicsTransform = 6;
					originX = x - dx - h;
					originY = y + dy;
					break;
				case 16:
					directGraphicsTransform = 4;
					originX = x - dx - h;
					originY = y + dy;
					break;
				}
			}
			
			if (ImageRenderer.images[ix] == null)
			{
				ImageRenderer.loadImage(ix);
			}
			
			// The global clip is set first and then narrowed by clipRect to the part's rectangle,
			// so only the chosen source region shows. The rotated cases swap that rectangle to h
			// by w.
			g.setClip(ImageRenderer.clipX, ImageRenderer.clipY, ImageRenderer.clipWidth, ImageRenderer.clipHeight);
			
			// Handle Sprite Transformation
			ImageRenderer.directGraphics = (directGraphicsTransform == 0) ? null : DirectUtils.getDirectGraphics(g);
			// Case 0 draws with plain Graphics; DirectGraphics was fetched just above only when a
			// flip or rotation is needed.
			switch (directGraphicsTransform)
			{
				case 0:
					g.clipRect(originX, originY, w, h);
					g.drawImage(ImageRenderer.images[ix], originX - sx, originY - sy, 0);
					break;
				case 1:
					g.clipRect(originX, originY, w, h);
					ImageRenderer.directGraphics.drawImage(ImageRenderer.images[ix], originX - sx, originY - (ImageRenderer.images[ix].getHeight() - h - sy), Graphics.TOP | Graphics.LEFT, (DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180));
					break;
				case 2:
					g.clipRect(originX, originY, w, h);
					// A horizontal flip mirrors the whole image, so the source region starts at
					// width - w - sx. With image width 100, sx 10 and w 20 that is 70, so the
					// image is drawn 70 pixels left of the origin.
					ImageRenderer.directGraphics.drawImage(ImageRenderer.images[ix], originX - (ImageRenderer.images[ix].getWidth() - w - sx), originY - sy, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
					break;
				case 3:
					g.clipRect(originX, originY, w, h);
					ImageRenderer.directGraphics.drawImage(ImageRenderer.images[ix], originX - (ImageRenderer.images[ix].getWidth() - w - sx), originY - (ImageRenderer.images[ix].getHeight() - h - sy), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
					break;
				case 4:
					g.clipRect(originX, originY, h, w);
					ImageRenderer.directGraphics.drawImage(ImageRenderer.images[ix], originX - sy, originY - sx, Graphics.TOP | Graphics.LEFT, (DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270));
					break;
				case 5:
					g.clipRect(originX, originY, h, w);
					ImageRenderer.directGraphics.drawImage(ImageRenderer.images[ix], originX - (ImageRenderer.images[ix].getHeight() - h - sy), originY - sx, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
					break;
				case 6:
					g.clipRect(originX, originY, h, w);
					ImageRenderer.directGraphics.drawImage(ImageRenderer.images[ix], originX - sy, originY - (ImageRenderer.images[ix].getWidth() - w - sx), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
					break;
				case 7:
					g.clipRect(originX, originY, h, w);
					ImageRenderer.directGraphics.drawImage(ImageRenderer.images[ix], originX - (ImageRenderer.images[ix].getHeight() - h - sy), originY - (ImageRenderer.images[ix].getWidth() - w - sx), Graphics.TOP | Graphics.LEFT, (DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90));
					break;
			}
			
			// The clip goes back to the full reference screen after each part, so the next part
			// starts from the global clip again.
			g.setClip(0, 0, UiConstants.refWidth, UiConstants.refHeight);
		}
	}
}
