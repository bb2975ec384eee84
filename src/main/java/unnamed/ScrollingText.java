package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends WrappedText implements Navigable {
	private float scrollOffset = 0.0F;
	private float speed;
	private float step;
	private float maxSpeed;

	public ScrollingText(int itemId, Menu menu, int x, int y,
			String text, int anchor, int clipWidth, int visibleLines, int clipHeight) {
		super(itemId, menu, x, y, text, anchor, clipWidth,
				visibleLines);

		this.visibleLines = -lineCount;
		step = 0.02F;
		speed = step;
		maxSpeed = 5.0F * speed;
		frameWidth = clipWidth;
		frameHeight = clipHeight;

		layoutAnchor();
	}

	public int update(int elapsed) {
		// Time moves the text up at the current speed, which may be negative after scrollUp.
		scrollOffset -= speed * elapsed;

		int spacing = font.getHeight() - 4;

		// Advance the first shown line once a whole line has scrolled past
		if (scrollOffset <= -spacing) {
			scrollOffset += spacing;
			visibleLines += 1;

			if (visibleLines > lineCount) {
				// After the last line passes, the text wraps back to start fully below the frame.
				visibleLines = -lineCount;
			}
		} else if (scrollOffset >= spacing) {
			scrollOffset -= spacing;
			visibleLines -= 1;

			if (visibleLines < -lineCount) {
				visibleLines = 0;
			}
		}

		return 50;
	}

	public void paint(Graphics g) {
		if (!enabled) {
			return;
		}

		g.setFont(font);
		g.setColor(textColor);

		int lineSpacing = font.getHeight() - 4;
		// The sub-line offset is truncated to whole pixels when drawing.
		int lineY = y + (int) scrollOffset;

		saveClip(g);
		g.setClip(x + offsetX, y + offsetY, frameWidth, frameHeight);

		for (int i = 0; i < lineCount; i++) {
			int lineIndex = visibleLines + i;

			// Only lines with an index inside 0 to lineCount are drawn; others just advance y.
			if (lineIndex >= 0 && lineIndex < lineCount) {
				g.drawString(lines[lineIndex], x, lineY, anchorFlags);
			}

			lineY += lineSpacing;
		}

		restoreClip(g);
		g.setClip(0, 0, 240, 320);
	}

	public void onDown() {
		// Speed changes by step per call and stays within about plus or minus 5 steps, so
		// scrolling can reverse direction.
		if (speed < maxSpeed) {
			speed += step;
		}
	}

	public void onUp() {
		if (speed > -maxSpeed) {
			speed -= step;
		}
	}
}
