/*
 * Builds and runs a menu scene. load creates a header, list rows, an optional scroll bar and
 * optional banners, all sliding in over 500 ms, and stores rows and banners in items with banners
 * first. select moves the highlighted frame and, for lists longer than a page, pages the visible
 * rows and moves the scroll thumb. update waits out a 600 ms delay, then changes the selection,
 * opens the chosen entry or exits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable menu scene that lists menu entries and animates selection transitions.
 *
 */
public final class ListMenu extends Scene2 {
    private AnimatedSprite scrollThumb;
    private AnimatedSprite scrollTrack;
    private AnimatedSprite[] items;
    private MenuEntry[] entries;
    private int selected;
    /**
     * y of the first list row; rows are 20 pixels apart.
     */
    private int top;
    private int pageSize;
    public long lastInput = -1L;

    public final void load() {
        setBackground(AppHost.loadImage("background.png"));
        pageSize = AppHost.getIntProperty("alt.items.per.page", 4);

        Image headerImg = AppHost.loadImage("header.png");
        AnimatedSprite header = new AnimatedSprite(headerImg, 0, -40);
        header.animateEased(0, 0, 0, 500, 2);
        addSprite(header);

        entries = MenuEntry.loadMenu();
        items = new AnimatedSprite[entries.length];
        // The first GameList.ids.length slots of items hold banners. The entries after them are
        // the scrollable list.
        int scrollableCount = entries.length - GameList.ids.length;

        TextFont itemFont = new TextFont("menu-font");
        TextFont selectedFont = new TextFont("menu-select-font");
        TextFont subtitleFont = new TextFont("menu-subtitle-font");
        TextFont selectedSubtitleFont = new TextFont("menu-subtitle-select-font");

        // The list ends at 293. With pageSize 4 and 6 scrollable entries, top is 293 - 80 = 213.
        top = 293 - 20 * Math.min(scrollableCount, pageSize);
        int y = top;

        for (int i = GameList.ids.length; i < entries.length; i++) {
            AnimatedSprite item = entries[i].renderItem(itemFont, selectedFont, subtitleFont, selectedSubtitleFont, 232, 21);
            // Each row slides in from x -236 to 4, and rows past the first page start hidden.
            item.setTween(-236, y, 4, y, 0, 500, 3);
            item.setVisible(i - GameList.ids.length < pageSize);
            addSprite(item);
            y += 20;
            items[i] = item;
        }

        // A scroll bar exists only when entries outnumber a page. select uses the same test, so it
        // touches scrollThumb and scrollTrack only when they were created.
        if (scrollableCount > pageSize) {
            scrollThumb = new AnimatedSprite("scroll-thumb.png", 236, top);
            // Right anchoring makes x 236 the bar's right edge. Track and thumb both slide in from
            // -4.
            scrollThumb.setAnchor(Graphics.RIGHT | Graphics.TOP);
            scrollThumb.setTween(-4, top, 236, top, 0, 500, 3);

            // The track spans a full page of rows plus one pixel and is filled black, as wide as
            // the thumb.
            int trackHeight = 20 * pageSize + 1;
            Image trackImage = Image.createImage(scrollThumb.getWidth(), trackHeight);
            Graphics g = trackImage.getGraphics();
            g.setColor(0x000000);
            g.fillRect(0, 0, scrollThumb.getWidth(), trackHeight);

            scrollTrack = new AnimatedSprite(trackImage, 236, top);
            scrollTrack.setAnchor(Graphics.RIGHT | Graphics.TOP);
            scrollTrack.setTween(-4, top, 236, top, 0, 500, 3);
            addSprite(scrollTrack);
            addSprite(scrollThumb);
        }

        if (GameList.ids.length > 0) {
            int availableHeight = top - header.getHeight();
            int startY = header.getHeight();
            for (int i = 0; i < GameList.ids.length; i++) {
                // Banner sheets hold two frames side by side, and select shows frame 1 for the
                // highlighted one.
                AnimatedSprite banner = new AnimatedSprite("banner" + i + ".png", 2, 1, 0, 0);
                // Banners are spaced evenly in the gap between the header and the list, with
                // ids.length + 1 equal gaps.
                int sectionH = availableHeight - GameList.ids.length * banner.getHeight();
                // With top 213, a header 40 high and two banners 30 high, 173 - 60 = 113 leaves
                // gaps of 37, so the banners land at y 77 and 144.
                int segment = sectionH / (GameList.ids.length + 1);
                startY += segment;
                banner.setTween(240, startY, 120, startY, 0, 500, 3);
                banner.setAnchor(Graphics.HCENTER | Graphics.TOP);
                addSprite(banner);
                startY += banner.getHeight();
                items[i] = banner;
            }
        }

        TextFont softkeyFont = new TextFont("softkey-font");
        TextFont softkeySelectedFont = new TextFont("softkey-select-font");
        setLeftPanel(TextFont.buildTwoLineImage(Strings3.selectLabel, softkeyFont, softkeySelectedFont));
        setRightPanel(TextFont.buildTwoLineImage(Strings3.exitLabel, softkeyFont, softkeySelectedFont));

        // selected is still 0, so this highlights the first item, which is a banner when any
        // exist. Resetting lastInput restarts the input delay.
        select(0);
        lastInput = -1L;
    }

    /**
     * Drops the sprite references after the base scene resets, so load must run again before
     * select or update.
     */
    public final void reset() {
        super.reset();
        scrollThumb = null;
        scrollTrack = null;
        items = null;
    }

    private void select(int index) {
        items[selected].setFrame(0);
        selected = index;
        items[selected].setFrame(1);

        int scrollableCount = entries.length - GameList.ids.length;
        if (selected >= GameList.ids.length && scrollableCount > pageSize) {
            // total equals the scrollable count. pageCount is at least 2 here because the list
            // exceeds a page, so the thumb division below has a non-zero divisor.
            int total = items.length - GameList.ids.length;
            int pageCount = (total + pageSize - 1) / pageSize;
            int current = (selected - GameList.ids.length) / pageSize;
            // The last page is pulled back to stay full. With 6 rows and a page of 4, page 1
            // starts at row 2, not row 4.
            int start = Math.min(total - pageSize, current * pageSize);
            int y = top;

            for (int i = 0; i < total; i++) {
                AnimatedSprite item = items[i + GameList.ids.length];
                if (i < start || i >= start + pageSize) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                    item.moveToY(y);
                    y += 20;
                }
            }

            int scrollRange = scrollTrack.getHeight() - scrollThumb.getHeight();
            // The thumb steps in whole pages from top to top + scrollRange.
            int thumbY = top + scrollRange * current / (pageCount - 1);
            scrollThumb.moveToY(thumbY);
        }
    }

    public final void update(int frameMs) {
        if (lastInput == -1L) {
            lastInput = System.currentTimeMillis();
        }
        // Keys are ignored until 600 ms after lastInput, which the first update sets when it is
        // -1.
        if (System.currentTimeMillis() - lastInput < 600L) {
            return;
        }

        // AppHost key indices: previous, next, open and back
        if (AppHost.isKeyDown(17) || AppHost.isKeyDown(2)) {
            // Adding items.length before the modulo wraps from 0 to the last item instead of going
            // negative.
            select((selected + items.length - 1) % items.length);
        } else if (AppHost.isKeyDown(18) || AppHost.isKeyDown(8)) {
            select((selected + 1) % items.length);
        } else if (AppHost.isKeyDown(12) || AppHost.isKeyDown(5) || AppHost.isKeyDown(13)) {
            setLeftPanelVisible(true);
            openEntry();
        } else if (AppHost.isKeyDown(14)) {
            setRightPanelVisible(true);
            AppHost.exit();
        }
    }

    private void openEntry() {
        if (entries[selected].type == 2) {
            AppHost.openUrl(entries[selected].link);
            return;
        }
        if (entries[selected].type == 3) {
            AppHost.pushScreen(new HelpScreen());
            return;
        }

        // Any other entry type opens the store screen at the selected index, and banners open it
        // with mode 0.
        StoreScreen screen = new StoreScreen(super.background, entries, selected);
        if (selected < GameList.ids.length) {
            screen.mode = 0;
        }
        AppHost.pushScreen(screen);
    }
}
