/*
 * Options screen built from an OptionPanel. onEnter fills it with items for back, start level,
 * ghost, sound (only when Settings reports audio available), clearing scores and the website,
 * reading current values from GameScene and Settings. onPause writes the edited values back. onKey
 * passes keys to the panel first, then treats codes 5 and 22 as activating the selected item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends Scene {
	public OptionPanel menu;

	public MainMenuScreen() {
		// A failure to load the sound is ignored so the screen is still built; it is registered as
		// "clear", which onKey plays.
		try {
			Settings.load("resource:clr.mid", "audio/midi", "clear");
		} catch (Exception e) {
		}

	}

	public final void onEnter(Object data) {
		this.menu = new OptionPanel("basic", Strings2.texts[Strings2.optionsPanelTitle], 3);
		MenuItem backItem = new MenuItem(0, Strings2.texts[Strings2.optionsBackLabel]);
		this.menu.addItem(backItem);
		MenuItem item;
		(item = new MenuItem(1, Strings2.texts[Strings2.startLevelLabel])).setState(1);
		item.value = GameScene.startLevel;
		// Start level is limited to 1..15, which fits the byte cast in onPause.
		item.setRange(1, 15);
		this.menu.addItem(item);
		(item = new MenuItem(2, Strings2.texts[Strings2.ghostLabel])).setState(3);
		item.value = GameScene.showGhost ? 1 : 0;
		this.menu.addItem(item);
		if (Settings.isAvailable()) {
			(item = new MenuItem(3, Strings2.texts[Strings2.soundLabel])).setState(3);
			// Value 1 means sound on, the inverse of the muted flag.
			item.value = Settings.isMuted() ? 0 : 1;
			this.menu.addItem(item);
		}

		MenuItem clearItem = new MenuItem(4, Strings2.texts[Strings2.clearScoresLabel]);
		this.menu.addItem(clearItem);
		String url = "www.gamestudio.example";
		if (url.charAt(0) == 'D') {
			GameCanvas2.registerScreen(new CreditsScreen(), "website");
		}

		MenuItem websiteItem = new MenuItem(5, Strings2.texts[Strings2.websiteLabel]);
		this.menu.addItem(websiteItem);

		this.menu.layout();
	}

	public final void onPause() {
		GameScene.startLevel = (byte)this.menu.getValue(1);
		GameScene.showGhost = this.menu.getValue(2) == 1;
		// Guarded as in onEnter, since item 3 exists only when sound is available.
		if (Settings.isAvailable()) {
			Settings.setMuted(this.menu.getValue(3) == 0);
		}

	}

	public final void onExit() {
		this.menu = null;
	}

	public final void paint(Graphics g, boolean isPause) {
		this.menu.paint(g);
	}

	public final boolean onKey(int keyCode) {
		if (this.menu.handleKey(keyCode)) {
			// When the panel took the key and the sound item now reads on, sound is unmuted at
			// once and the clear sample played.
			if (this.menu.getSelectedId() == 3 && this.menu.getValue(3) == 1 && (keyCode == 5 || keyCode == 22 || keyCode == 3 || keyCode == 4)) {
				Settings.setMuted(this.menu.getValue(3) == 0);
				Settings.play("clear", 0);
			}

			GameCanvas2.repaintNow();
		} else if (keyCode == 5 || keyCode == 22) {
			switch (this.menu.getSelectedId()) {
				case 0:
					GameCanvas2.closeTopScreen();
					GameCanvas2.savePrefs();
					break;
				case 1:
				case 2:
				case 3:
				default:
					break;
				case 4:
					// While GameCanvas2.locked is set, the unavail screen opens instead of
					// clearscores.
					if (!GameCanvas2.locked) {
						GameCanvas2.openScreen("clearscores", (Object)null);
					} else {
						GameCanvas2.openScreen("unavail", (Object)null);
					}
					break;
				case 5:
					GameCanvas2.openScreen("website", null);
					break;
				case 6:
					DisplayUtil.openUrlProperty("Buy-URI");
			}
		}

		return true;
	}
}
