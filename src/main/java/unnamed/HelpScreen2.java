package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene that shows the navigation overview.
 *
 * <p>Shows the "navigation.png" image in the centre, the soft-key
 * labels at the bottom and top, and four hint labels placed to the left,
 * right, above and below the navigation image.  Keys 12 and 5 return to
 * the {@link ListMenu}.</p>
 */
public final class HelpScreen2 extends Scene2 {

	public final void load() {
		// Background
		setBackgroundColor(0x000000);

		AnimatedSprite sprite = null;

		// Navigation image
		AnimatedSprite navigation = new AnimatedSprite("navigation.png", 120, 160);
		navigation.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		addSprite(navigation);

		// Softkey text
		TextFont font = new TextFont("softkey-font");
		Image textImage = font.renderText(Strings3.continuePrompt);
		sprite = new AnimatedSprite(textImage, 120, 290);
        sprite.setAnchor(Graphics.HCENTER | Graphics.TOP);
        addSprite(sprite);
		// Softkey text (top)
		textImage = font.renderText(Strings3.controlsTitle);
		sprite = new AnimatedSprite(textImage, 120, 10);
        sprite.setAnchor(Graphics.HCENTER | Graphics.TOP);
		addSprite(sprite);

		// Hints around the navigation image
		font = new TextFont("help-font");
		textImage = font.renderText(Strings3.leftLabel);
		// The hint ends 5 pixels left of the image, centred vertically on it.
		sprite = new AnimatedSprite(textImage, navigation.getAnchoredX() - 5, navigation.getAnchoredY() + navigation.getHeight() / 2);
		sprite.setAnchor(Graphics.RIGHT | Graphics.VCENTER);
		addSprite(sprite);
		textImage = font.renderText(Strings3.rightLabel);
		// This starts 5 pixels right of the image, mirroring the gap of the left hint.
		sprite = new AnimatedSprite(textImage, navigation.getAnchoredX() + navigation.getWidth() + 1 + 4, navigation.getAnchoredY() + navigation.getHeight() / 2);
		sprite.setAnchor(Graphics.LEFT | Graphics.VCENTER);
		addSprite(sprite);
		textImage = font.renderText(Strings3.upLabel);
		sprite = new AnimatedSprite(textImage, navigation.getAnchoredX() + navigation.getWidth() / 2, navigation.getAnchoredY());
		sprite.setAnchor(Graphics.HCENTER | Graphics.BOTTOM);
		addSprite(sprite);
		textImage = font.renderText(Strings3.downLabel);
		sprite = new AnimatedSprite(textImage, navigation.getAnchoredX() + navigation.getWidth() / 2, navigation.getAnchoredY() + navigation.getHeight());
		sprite.setAnchor(Graphics.HCENTER | Graphics.TOP);
		addSprite(sprite);
	}

	/**
	 * Returns to the main menu when key 12 or key 5 is pressed.
	 */
	public final void update(int ticks) {
		// Go to main menu on button down
		if (AppHost.isKeyDown(12) || AppHost.isKeyDown(5)) {
			// This replaces the scene with a fresh ListMenu on each press.
			AppHost.setNextScreen(new ListMenu());
		}
	}
}
