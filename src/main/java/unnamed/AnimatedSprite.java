/*
 * A sprite that loads its frame images and box size from a packed animation record chosen by id,
 * can step through a timed list of frames, and draws its current frame inside the graphics clip.
 * setAnimation fills frames, size and animationId. setSequence installs the frame list that paint
 * reads and then advances by GameCanvas.frameDelta on each paint. paint reads per-frame offsets
 * and flag bits from the frame table and draws through DirectGraphics when a frame is rotated or
 * flipped, otherwise through plain Graphics.drawImage.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Sprite
{
	public Image[] frames;
	private int animationId;
	public int frameCount;
	public int currentFrame;
	/**
	 * Pairs of (duration, frame); sequenceIndex always points at a duration, so it stays even and
	 * the frame sits at sequenceIndex + 1.
	 */
	private int[] sequence;
	private int flags;
	/**
	 * Time summed since the last reset; update never clears it when moving to the next pair.
	 */
	private int elapsed;
	private int sequenceIndex;
	
	public AnimatedSprite(int id)
	{
		this.setAnimation(id);
	}
	
	public final void setSize(int width, int height)
	{
		super.setSize(width, height);
		this.currentFrame = 0;
		// Resizing also restarts at frame 0 and sets flags back to 1.
		this.flags = 1;
	}
	
	public final void setAnimation(int id)
	{
		Image frames[] = GameUtil.loadFrames(id);
		int animationOffset = GameUtil.readTable(GameConstants.ANIMATION_TABLE, id);
		// Any platform other than 0 or 1 leaves the size at Integer.MIN_VALUE.
		int valueX = Integer.MIN_VALUE;
		int valueY = Integer.MIN_VALUE;
		
		// The layout of the animation record depends on the platform
		switch (GameUtil.getPlatform())
		{
			case 0:
				valueX = GameUtil.readIntAt(animationOffset + 6);
				valueY = GameUtil.readIntAt(animationOffset + 7);
				break;
			case 1:
				valueX = GameUtil.readShortAt(animationOffset + 6);
				valueY = GameUtil.readShortAt(animationOffset + 8);
				break;
			default:
				break;
		}

		super.setSize(valueX, valueY);
		
		if (frames != null)
		{
			// animationId is set before setFrames, so the -1 counting branch is skipped and
			// frameCount becomes frames.length.
			this.animationId = id;
			this.setFrames(frames, true);
		}
		else
		{
			this.animationId = -1;
		}
		
		this.currentFrame = 0;
		this.flags = 1;
	}
	
	public final int getCenterX()
	{
		// Integer division rounds down: width 31 at x 10 gives 25.
		return x + width / 2;
	}
	
	public final int getCenterY()
	{
		return y + height / 2;
	}
	
	/**
	 * The flags passed here replace any earlier ones, so bit 2 here decides whether the sequence
	 * loops; playback restarts at the first pair.
	 */
	public final void setSequence(int[] sequence, int flags)
	{
		this.flags = flags;
		this.sequence = sequence;
		this.reset();
	}
	
	public final void reset()
	{
		this.elapsed = 0;
		this.sequenceIndex = 0;
	}
	
	public final void clearSequence()
	{
		this.reset();
		this.sequence = null;
	}
	
	// The sequence holds pairs of (duration, frame); flag bit 2 restarts it at the end
	public final void update(int delta)
	{
		// Because elapsed keeps growing across pairs, durations act as running totals: with
		// {100,0,250,3}, frame 0 shows until elapsed reaches 100, then frame 3 until 250. It moves
		// at most one pair per call. The sequence must be non-null, with at least one pair.
		int duration = this.sequence[sequenceIndex];
		
		if (this.elapsed >= duration)
		{
			if (this.sequence.length - this.sequenceIndex == 2)
			{
				if ((this.flags & 2) != 0)
				{
					this.reset();
				}
				
				// Without bit 2, returning here stops elapsed from growing, so the last frame
				// stays on screen.
				return;
			}
			
			this.sequenceIndex += 2;
		}
		
		this.elapsed += delta;
	}
	
	private void setFrames(Image frames[], boolean animatedSprite)
	{
		this.frames = frames;
		
		int frameCount = frames.length;
		int columns = 0;
		int rows = 0;
		boolean singleImage = !animatedSprite;
		
		if (animatedSprite)
		{
			singleImage = false;
		}
		
		this.frameCount = 0;
		
		// setAnimation sets animationId before calling here, so this counting loop runs only while
		// animationId is still -1.
		if (this.animationId == -1)
		{
			for (int i = 0; i < frameCount; i++)
			{
				columns = frames[i].getWidth();
				rows = frames[i].getHeight();
				
				if (singleImage)
				{
					columns /= this.width;
					rows /= this.height;
					this.frameCount += columns * rows;
				}
				else
				{
					if (animatedSprite)
					{
						this.frameCount++;
					}
				}
			}
		}
		
		if (singleImage)
		{
			return;
		}
		
		if (animatedSprite)
		{
			// Whatever the loop counted, frameCount ends as the number of images.
			this.frameCount = frames.length;
		}
	}
	
	public final void paint(Graphics g)
	{
		if (!visible)
		{
			return;
		}
		
		int posX;
		int posY;
		int w;
		int h;
		
		posX = GameUtil.getClipX(g);
		posY = GameUtil.getClipY(g);
		w = GameUtil.getClipWidth(g);
		h = GameUtil.getClipHeight(g);

		// This skips drawing when the sprite box, whose size is width by height, is fully
		// outside the clip.
		if (x + this.width < posX) return;
		if (y + this.height < posY) return;
		if (x >= posX + w) return;
		if (y >= posY + h) return;
		
		if (frames == null) return;
		
		if (this.sequence != null)
		{
			// The frame is read before update runs, so a move to the next pair shows up on the
			// following paint.
			this.currentFrame = this.sequence[this.sequenceIndex + 1];
			this.update(GameCanvas.frameDelta);
		}
		
		int frameFlags = 0;
		boolean mirror = false;
		int direction = 0;
		int drawCount = 1;
		
		final int animationOffset = GameUtil.readTable(GameConstants.ANIMATION_TABLE, animationId);
		// Offset 1 of the animation record gives the first frame-table entry for this animation;
		// currentFrame is added to it. Byte 0 of that entry is the x offset, byte 1 the y offset
		// and byte 2 the flags.
		short frameReferenceIndex = GameUtil.readTableValue(animationOffset + 1);

		int imgIndex = GameUtil.readTable(GameConstants.FRAME_TABLE, frameReferenceIndex + currentFrame);
		
		if (animationId != -1)
		{
			
			// Any nonzero flag byte chooses the DirectGraphics path, but the plain draw is still
			// used when none of the rotation or flip bits are set.
			if ((frameFlags = GameUtil.readByte(imgIndex + 2)) != 0)
			{
				mirror = true;
			}
			
			if ((frameFlags & GameConstants.ROTATION_MASK) != 0)
			{
				// Rotation is in 90-degree steps: a masked value of 2 gives 180.
				direction = 90 * (frameFlags & GameConstants.ROTATION_MASK);
			}
			
			// 0x4000 and 0x2000 are the vertical and horizontal flip bits of DirectGraphics
			if ((frameFlags & GameConstants.FRAME_FLIP_VERTICAL) != 0)
			{
				direction |= 0x4000;
			}
			
			if ((frameFlags & GameConstants.FRAME_FLIP_HORIZONTAL) != 0)
			{
				direction |= 0x2000;
			}
		}
		
		int offX;
		int offY;
		int dstX;
		int dstY;
		int sW, sH;
		
		sW = frames[currentFrame].getWidth();
		sH = frames[currentFrame].getHeight();
		offX = GameUtil.readByte(imgIndex);
		offY = GameUtil.readByte(imgIndex + 1);
		
		// The translate moves the origin to the clip corner, so fillClip covers exactly the clip;
		// translating back restores the origin before drawing.
		g.translate(posX, posY);
		GameUtil.fillClip(g, 0, 0, w, h);
		g.translate(-posX, -posY);
		
		if (mirror)
		{
			if (direction != 0)
			{
				// drawCount starts at 1, so this loop draws once.
				while (drawCount > 0)
				{
					dstX = offX;
					dstY = offY;
					
					if ((direction & 0x2000) != 0)
					{
						// A horizontal flip mirrors the offset inside the sprite box. With width
						// 32, offX 4 and sW 10, the frame is drawn at 18.
						dstX = this.width - offX - sW;
					}
					
					if ((direction & 0x4000) != 0)
					{
						dstY = this.height - offY - sH;
					}
					
					DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

					directGraphics.drawImage(frames[currentFrame], x + dstX,
					        y + dstY, 
					        Graphics.TOP | Graphics.LEFT, direction);
					
					drawCount--;
				}
			}
			else
			{
				
				g.drawImage(frames[currentFrame], x + offX, y + offY, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			// Frame offsets are relative to the sprite's top-left x and y.
			g.drawImage(frames[currentFrame], x + offX, y + offY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
