/*
 * Plays one frame sequence of a SpriteData. setSequence selects a sequence and its first entry.
 * Each ticked draw paints the current entry as a part group, and every tickPeriod draws it calls
 * advanceFrame, which follows the loop rules set by setLoopCount. The other draws only paint.
 * setSequence must run before any draw, because the constructor leaves the sequence and frame at
 * -1, and tickPeriod must be nonzero before a ticked draw.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator
{
	private SpriteData spriteData;
	public int sequenceIndex;
	private int currentFrame;
	private int sequenceLength;
	public int frameIndex;
	private int transform;
	/**
	 * A value of -1 repeats forever, a positive value is the number of wraps still allowed, and 0
	 * stops on the last frame.
	 */
	public int loopCount;
	public boolean finished;
	private boolean visible;
	public int tickPeriod;
	private int tickCounter;

	public SpriteAnimator(SpriteData spriteData)
	{
		sequenceIndex = -1;
		currentFrame = -1;
		transform = 0;
		finished = false;
		visible = true;
		this.spriteData = spriteData;
	}

	public final void setSequence(int seqIdx)
	{
		sequenceIndex = seqIdx;
		sequenceLength = spriteData.sequences[sequenceIndex].length;
		frameIndex = 0;
		currentFrame = spriteData.getSequenceFrame(sequenceIndex, frameIndex);
		finished = false;
	}

	public final void setFrameIndex(int frameIdx)
	{
		frameIndex = frameIdx;
		currentFrame = spriteData.getSequenceFrame(sequenceIndex, frameIndex);
	}

	public final void setImageOffset(int imgOff)
	{
		spriteData.imageOffset = imgOff;
	}

	public final void resetOffset()
	{
		spriteData.resetOffset();
	}

	public final void drawTicked(int x, int y)
	{
		if (visible)
		{
			spriteData.drawGroup(ImageRenderer.graphics, currentFrame, transform, x, y);
			tickCounter++;
			// Example: with tickPeriod 3 the frame steps on draws 3, 6 and 9. The counter returns
			// to 0 only at a step, here at 10002, which keeps it from growing without bound.
			if (tickCounter % tickPeriod == 0)
			{
				advanceFrame();
				if (tickCounter >= 10000)
					tickCounter = 0;
			}
		}
	}

	public final void drawTickedAt(int x, int y, int imgOff)
	{
		if (visible)
		{
			// The offset holds for this one draw and is cleared right after, so later draws
			// through the same SpriteData use offset 0 again.
			setImageOffset(imgOff);
			spriteData.drawGroup(ImageRenderer.graphics, currentFrame, transform, x, y);
			resetOffset();
			tickCounter++;
			if (tickCounter % tickPeriod == 0)
			{
				advanceFrame();
				if (tickCounter >= 10000)
					tickCounter = 0;
			}
		}
	}

	public final void paint(Graphics g, int x, int y)
	{
		if (visible)
		{
			spriteData.drawGroup(g, currentFrame, transform, x, y);
			tickCounter++;
			if (tickCounter % tickPeriod == 0)
			{
				advanceFrame();
				if (tickCounter >= 10000)
					tickCounter = 0;
			}
		}
	}

	public final void drawAtOffset(int x, int y, int imgOff)
	{
		if (visible)
		{
			setImageOffset(imgOff);
			spriteData.drawGroup(ImageRenderer.graphics, currentFrame, transform, x, y);
			resetOffset();
		}
	}

	public final void paintOnce(Graphics g, int x, int y)
	{
		if (visible)
		{
			spriteData.drawGroup(g, currentFrame, transform, x, y);
		}
	}

	public final int advanceFrame()
	{
		frameIndex++;
		if (frameIndex >= sequenceLength)
		{
			if (loopCount == -1)
			{
				frameIndex = 0;
			}
			else if (loopCount > 0)
			{
				frameIndex = 0;
				loopCount--;
			}
			else
			{
				// Stepping back keeps the last entry on screen; finished stays set until
				// setSequence or restart.
				frameIndex--;
				finished = true;
			}
		}
		currentFrame = spriteData.getSequenceFrame(sequenceIndex, frameIndex);
		return currentFrame;
	}

	public final void restart()
	{
		frameIndex = 0;
		currentFrame = spriteData.getSequenceFrame(sequenceIndex, frameIndex);
		finished = false;
	}

	public final void setLoopCount(int loops)
	{
		if (loops == -1)
		{
			loopCount = loops;
		}
		else
		{
			// One less is stored because the first pass is not counted: loops 3 gives 2 wraps, so
			// the sequence plays three times before it stops.
			loopCount = loops - 1;
		}
	}
}
