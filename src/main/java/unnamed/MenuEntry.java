/*
 * Describes one entry of a game menu and draws it as a two-frame image. loadMenu builds the whole
 * menu from GameList ids followed by numbered menuN properties, each looked up first with a
 * language suffix and then plain, and always puts a help entry last. renderItem then turns an
 * entry into an image whose top half is the normal look and whose bottom half is the selected
 * look, each with its own fonts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuEntry {
	// 0: listed game, 1: entry with icon, 2: entry without icon, 3: help
	public int type;
	public String key;
	public String label;
	public String subtitle;
	public String description;
	public String iconPath;
	public String link;
	
	private MenuEntry(
			String appId,
			String label,
			String subtitle,
			String description,
			String iconFileName,
			String link) {
		super();
		this.key = appId;
		this.label = label;
		this.subtitle = subtitle;
		this.description = description;
		// Check type rather than iconPath to learn whether there is an icon: appending a null name
		// still yields a non-null string.
		this.iconPath = new StringBuffer().append( "/screens/" ).append( iconFileName ).toString();
		this.link = link;
		if (iconFileName != null) {
			this.type = 1;
		} else {
			this.type = 2;
		}
	}

	/**
	 * The image is twice the row height, with the normal half on top and the selected half below.
	 * A font whose shadowColor is negative leaves its half unfilled.
	 */
	public final AnimatedSprite renderItem(
			TextFont font, TextFont selectedFont,
			TextFont subtitleFont, TextFont selectedSubtitleFont,
			int width, int height) {
		Image itemImage = Image.createImage(width, height * 2);
		Graphics gc = itemImage.getGraphics();

		// Draw highlight rectangles
		if (font.shadowColor >= 0) {
			gc.setColor(font.shadowColor);
			gc.fillRect(1, 1, width - 2, height - 2);
		}
		if (selectedFont.shadowColor >= 0) {
			gc.setColor(selectedFont.shadowColor);
			gc.fillRect(1, height + 1, width - 2, height - 2);
		}
		
		// Draw text
		int labelX = 5;
		int labelY = 0;
		font.drawText(gc, label, labelX, labelY);
		selectedFont.drawText(gc, label, labelX, labelY + height);

		// Draw subtitle
		if ( subtitle != null && subtitle.length() > 0 ) {
			// The subtitle begins one space-width after the label, measured with the plain font for
			// both halves.
			int x = labelX + font.stringWidth(label) + font.charWidth(' ');
			int y = 5;
			subtitleFont.drawText(gc, subtitle, x, y);
			selectedSubtitleFont.drawText(gc, subtitle, x, y + height);
		}
		
		// Draw outline
		gc.setColor(0x000000);
		gc.drawRect(0, 0, width - 1, height - 1);
		gc.drawRect(0, height, width - 1, height - 1);
		return new AnimatedSprite(itemImage, 1, 2, 0, 0);
	}
	
	/**
	 * With 2 GameList ids and properties menu1 and menu2 present, index becomes 4 and the array
	 * holds 5 slots: games at 0 and 1, menu items at 2 and 3, help at 4. Counting stops at the
	 * first missing menuN, so later numbers are never read.
	 */
	public static MenuEntry[] loadMenu() {
		// Count entries menuN
		String item;
		int index = 0;
		while ((item = resolveText(new StringBuffer().append( "menu" ).append( index + 1 ).toString())) != null) {
			index++;
		}
		index += GameList.ids.length;

		// Save menu items
		MenuEntry[] entries = new MenuEntry[index + 1];
		entries[index] = new MenuEntry( "help", Strings3.helpLabel, null, null, null, null );
		entries[index].type = 3;

		for (int i = 0; i < GameList.ids.length; i++) {
			// Every id in GameList must exist in Strings3.entries, or reading the title throws.
			Strings3.Entry game = (Strings3.Entry) Strings3.entries.get( GameList.ids[i] );
			entries[i] = new MenuEntry(
					GameList.ids[i],
					game.title,
					null,
					game.description,
					new StringBuffer().append( GameList.ids[i] ).append( ".png" ).toString(),
					resolveText(new StringBuffer().append( GameList.ids[i] ).append( ".link" ).toString()));
			entries[i].type = 0;
		}

		for (int i = GameList.ids.length; i < index; i++) {
			// Menu-property numbering restarts at 1 after the GameList entries.
			String idx = Integer.toString(i - GameList.ids.length + 1);
			item = resolveText(new StringBuffer().append( "menu" ).append( idx ).toString());

			// WWW
			if ( "www".equals( item ) ) {
				entries[i] = new MenuEntry(
					item,
					resolveText(new StringBuffer().append( "menu" ).append( idx ).append( ".title" ).toString()),
					null, null, null,
					resolveText(new StringBuffer().append( "menu" ).append( idx ).append( ".link" ).toString())
				);
				continue;
			}
			
			// ADD APPLICATION BY ID
			Strings3.Entry app = (Strings3.Entry) Strings3.entries.get(item);
			
			// An id absent from Strings3.entries leaves its slot null, so callers of loadMenu must
			// skip null entries.
			if ( app == null ) {
				System.out.println( new StringBuffer().append( "No such game: " ).append( item ).toString() );
				continue;
			}
			
			entries[i] = new MenuEntry(
					item,
					app.title,
					null,
					app.description,
					new StringBuffer().append( item ).append( ".png" ).toString(),
					resolveText(new StringBuffer().append( "menu" ).append( idx ).append( ".link" ).toString())
			);
		}
		return entries;
	}
	
	/**
	 * Tries the key with a dot and the current language appended first, then falls back to the
	 * bare key; it returns null when neither is set.
	 */
	private static String resolveText(String key) {
		String text = AppHost.getProperty(new StringBuffer().append( key ).append( "." ).append( Strings3.getLanguage() ).toString());
		if (text == null) {
			text = AppHost.getProperty( key );
		}
		return text;
	}
}
