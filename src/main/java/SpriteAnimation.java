import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation {

	// looping
	private boolean looping;

	// direction of advance
	private int direction;

	// sequence
	private int animationId; // number of animation
	private int sequenceIndex; // current sequence
	private int[] frameDurations; // durations
	private int frameCount; // number of animation frames
	private int cycleLength; // total time

	// current frame parameters
	private int frameIndex; // current frame
	private int frameStart; // animation time at frame's start
	private int frameEnd; // animation time at frame's end

	// elapsed time of animation
	private int elapsed;

	// paint transform
	private int transform;

	// translation
	private int translateX, translateY;

	// graphics stuff
	private static Graphics currentGraphics;
	private static short[][] scratchBuffer = new short[1][3];
	private int alpha;

	public SpriteAnimation() {
		this(0, 0);
	}

	public SpriteAnimation(int animationId, int sequenceIndex) {
		this.animationId = animationId;
		alpha = 100;
		this.sequenceIndex = -1;
	}

	// start the first sequence from the beginning
	public final void restart() {
		initSequence(0, looping, transform);
	}

	// start animation
	public final void start(int sequenceIndex, boolean looping) {
		initSequence(sequenceIndex, looping, transform);
	}

	private void initSequence(int sequenceIndex, boolean looping,
			int transform) {
		this.sequenceIndex = sequenceIndex;
		frameDurations = GameData.spriteSeqTimes[animationId][this.sequenceIndex];
		frameCount = frameDurations.length;
		cycleLength = 0;
		for (int i = 0; i < frameCount; i++) {
			cycleLength += frameDurations[i];
		}
		this.looping = looping;
		resetInDirection(1);
		this.transform = transform;
	}

	// transform sprites
	public final void setTransform(int transform) {
		this.transform = transform;
	}

	// update frame
	// returns true if a non-looping sequence has reached its end
	public final boolean advance(int step) {
		if (sequenceIndex == -1)
			return false;

		if (isFinished() || step == 0) {
			return false;
		}

		elapsed += (direction * step);
		while ((direction > 0 && elapsed >= frameEnd)
				|| (direction < 0 && elapsed <= frameEnd)) {
			if (frameIndex == ((direction > 0) ? (frameCount - 1) : 0)) {
				if (looping) {
					elapsed -= (direction * cycleLength);
					seekFrame(direction);
				} else {
					elapsed = (direction > 0) ? cycleLength : 0;
					return true;
				}
			} else {
				frameIndex += direction;
				frameStart = frameEnd;
				frameEnd += (direction * frameDurations[frameIndex]);
			}
		}
		return false;
	}

	// paint
	public final void paint(Graphics g, int absX, int absY) {
		if (sequenceIndex == -1)
			return;
		translateX += absX;
		translateY += absY;

		if (sequenceIndex != -1) {
			currentGraphics = g;
			short[] boxes;
			short[][] animboxes;
			short sprite;
			int flags, point, x, y, w, h, color, cz, cx;
			short[][] buffer;
			buffer = scratchBuffer;

			sprite = GameData.spriteSeqFrames[animationId][sequenceIndex][frameIndex];

			boxes = GameData.spriteBoxCounts[animationId];
			animboxes = GameData.spriteBoxes[animationId];
			int fsprite;
			for (int layer = 0; layer >= 0; --layer) {
				// iterate the boxes of the frame
				fsprite = sprite;
				for (int box = boxes[fsprite] - 1; box >= 0; --box) {

					// set top-left in the buffer
					buffer[0][0] = animboxes[fsprite][box];
					buffer[0][1] = 0;
					buffer[0][2] = 0;

					// draw sprite boxes
					for (int i = 0; i < buffer.length; ++i) {
						sprite = buffer[i][0];
						flags = GameData.spriteBoxOffsets[animationId][fsprite][box];
						x = (flags >> 16) + buffer[i][1];
						y = (flags << 16 >> 16) + buffer[i][2];
						point = GameData.getModuleSize(sprite);
						w = point >>> 16;
						h = point & 0xFFFF;
						if ((transform & 2) != 0) {
							// mirror horizontally
							x = -(x + w);
						}
						if ((transform & 1) != 0) {
							// mirror vertically
							y = -(y + h);
						}
						if ((transform & 4) != 0) {
							// swap axes
							cz = x;
							x = y;
							y = cz;
							cx = w;
							w = h;
							h = cx;
						}

						x += translateX;
						y += translateY;
						// draw simple sprite or filled box
						if (GameData.isSimpleSprite(sprite)) {
							if (alpha == 100) // default alpha
								GameData.getSprite(sprite, false).draw(currentGraphics, x, y,
									GameData.combineTransforms(transform, GameData.getSpriteFlag(sprite)));
							else
								GameData.getSprite(sprite, false).drawAlpha(currentGraphics, x, y,
										GameData.combineTransforms(transform,
												GameData.getSpriteFlag(sprite)), alpha);
						} else {
							if ((color = GameData.moduleColors[sprite - 147]) != -1) {
								currentGraphics.setColor(color);
								currentGraphics.fillRect(x, y,
										w, h);
							}
						}
					}
				}
			}
			currentGraphics = null;
		}
		translateX -= absX;
		translateY -= absY;
	}

	// set to beginning
	public final void reset() {
		resetInDirection(direction);
	}

	// returns true if sequence is finished
	public final boolean isFinished() {
		if ((looping == false)
				&& frameIndex == ((direction > 0) ? (frameCount - 1) : 0)
				&& elapsed == frameEnd) {
			return true;
		}
		return false;
	}

	// reset animation in given direction
	private void resetInDirection(int direction) {
		seekFrame(direction);
		elapsed = frameStart;
		this.direction = direction;
	}

	// look for specific frame of animation
	private void seekFrame(int dir) {
		if (dir == 1) {
			frameIndex = 0;
			frameStart = 0;
			frameEnd = frameDurations[0];
		} else {
			frameIndex = frameCount - 1;
			frameStart = cycleLength;
			frameEnd = cycleLength - frameDurations[frameCount - 1];
		}
	}
}
