import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of MenuItems drawn inside a clip. It either keeps the selected item in view
 * (centered) or scrolls freely with a decaying velocity.
 */
public final class Menu {

    // selection and display
    public int selected = 0;
    // vector to store elements in
    private Vector items = new Vector();
    // keeps scroll offset
    private int scrollOffset = 0;
    // scrollbar track and border color
    private int trackColor = 0x513824;
    // scrollbar thumb color
    private int thumbColor = 0xFFFFFF;
    // scrollbar position
    private int markerX = 0;
    private int markerY = 0;
    // set while painting with a scrollbar
    private boolean drawing = false;
    // whether the last paint drew a scrollbar and needs room for it
    private boolean reserveScrollbar = false;
    // whether to scroll smoothly or center the selected element
    private boolean centered = true;
    // the scroll  velocity during smooth scrolling
    private int scrollVelocity = 0;

    Menu() {
    }

    // clear elements
    public final void clear() {
        items.removeAllElements();
        selected = 0;
        scrollOffset = 0;
    }

    // method to add elements
    public final void add(MenuItem el) {
        items.addElement(el);
    }

    // configures menu scrolling type
    public final void setCentered(boolean value) {
        selected = 0;
        scrollOffset = 0;
        scrollVelocity = 0;
        centered = value;
    }

    // method to paint the menu, with the scrollbar support
    public final void paintWithScrollbar(Graphics g, int x, int y, int w, int h, int anchor, int borderX, int borderY) {

        // drawing enables the scrollbar; plain paintItems calls never draw one.
        drawing = true;

        // save scrollbar position
        this.markerX = borderX;
        this.markerY = borderY;

        paintItems(g, x, y, w, h, anchor);
        drawing = false;
    }

    // method to draw the menu

    public final void paintItems(Graphics g, int x, int y, int w, int h, int anchor) {

        // The room for the scrollbar depends on the previous paint, so the width settles one frame
        // after the scrollbar appears or disappears.
        if (reserveScrollbar) { // leave the space for the scroll bar
            w -= 3;
        }

        if (w <= 0 || h <= 0) {
            return;
        }

        // remember the clip rect
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();

        // set the drawing area
        g.setClip(cX, cY, cW, cH);
        g.clipRect(x, y, w, h);

        // get the total height of the menu
        int mH = getTotalHeight();

        // get current display top position, scrollOffset is menu's global
        int dTop = scrollOffset;

        // Item selection mode, keep the selected item visible
        if (centered) {

            int itemTop = 0;

            // get the height of the items above the selected one
            for (int i = 0; i < items.size(); i++) {
                MenuItem el = (MenuItem) items.elementAt(i);
                if (selected != i) {
                    itemTop += el.getHeight();
                } else { // current item
                    break;
                }
            }

            // get current item position, round it down to an even position
            int itemHeight = ((MenuItem) items.elementAt(selected)).getHeight();
            // This is the top of the selected item relative to the area, rounded down to even.
            // When it is above the area, or its bottom is below it, about half the distance is
            // corrected per paint: a top at -10 moves by 5, 3, 1, then 1.
            itemTop = (dTop + itemTop) & (~1);

            if (itemTop < 0) {
                scrollOffset += (-itemTop) >> 1;
            } else if (itemTop > h - itemHeight) {
                scrollOffset -= (itemTop - h + 2 + itemHeight) >> 1;
            }

        } else { // smooth scrolling

            if (mH > h) {
                // if scroll velocity, apply it to global scroll top
                scrollOffset += scrollVelocity;
                // Velocity halves on each paint, so one press of 20 moves 20 + 10 + 5 + 2 + 1 = 38
                // pixels.
                scrollVelocity /= 2;
            }

            // The offset is kept within -(mH - h) to 0, so the list never scrolls past either end.
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }

            if (mH > h) if (scrollOffset < -(mH - h)) {
                scrollOffset = -(mH - h);
            }

        }

        // if menu is smaller, align it to the bottom or the vertical center
        int yOff = 0;
        // Only a list shorter than the area is aligned by the vertical anchor; otherwise it starts
        // at the scroll offset.
        if (mH < h) {
            if ((anchor & (Graphics.BASELINE | Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) == Graphics.BOTTOM) {
                yOff = (h - mH);
            } else if ((anchor & (Graphics.BASELINE | Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) == Graphics.VCENTER) {
                yOff = (h - mH) / 2;
            }
        }

        // start at the scrolled top
        int pY = y + scrollOffset;
        for (int i = 0; i < items.size(); i++) {

            // Items below the area are skipped; items above it are still drawn and clipped away.
            MenuItem el = (MenuItem) items.elementAt(i);

            // check if visible on screen
            if (pY < y + h) {
                // get horizontal offset
                int eW = el.getWidth();
                int xOff = 0;
                if ((anchor & (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER)) == Graphics.RIGHT) {
                    xOff = w - eW;
                } else if ((anchor & (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER)) == Graphics.HCENTER) {
                    xOff = (w - eW) / 2;
                }

                // draw the item
                el.drawItem(g, x + xOff, pY + yOff, eW, el.getHeight(), i == selected, i);
            }

            // next element
            pY += el.getHeight();
        }

        reserveScrollbar = false; // assume no scrollbar
        if (drawing) if (mH > 0) {

            // widen the clip to include the scrollbar
            g.setClip(cX, cY, cW + 3, cH);
            g.clipRect(x, y, w + 3, h);

            if (mH > h) {

                g.setColor(trackColor);
                g.fillRect(markerX - 3, markerY, 3, h);

                g.setColor(thumbColor);
                // Thumb position and size scale by h / mH: h 100, mH 400 and offset -200 give a
                // thumb at markerY + 50, 25 pixels tall.
                g.fillRect(markerX - 3, markerY + -scrollOffset * h / mH, 3, h * h / mH);

                g.setColor(trackColor);
                g.drawRect(markerX - 3 - 1, markerY, 3, h + 2);

                reserveScrollbar = true;
            }
        }

        // Restores the caller's clip.
        g.setClip(cX, cY, cW, cH);
    }

    // update state for all menu items

    public final void tick(int td) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem el = (MenuItem) items.elementAt(i);
            el.update(td, i == selected, i);
        }
    }

    // select previous item in the menu

    public final void selectPrevious() {

        if (items.size() == 0) {
            return;
        }

        // Selection wraps around at both ends.
        selected--;
        if (selected < 0) {
            selected = items.size() - 1;
        }
    }

    // select next item in the menu

    public final void selectNext() {

        if (items.size() == 0) {
            return;
        }

        selected++;
        if (selected >= items.size()) {
            selected = 0;
        }
    }
    // scroll menu up

    public final void scrollUp() {

        if (items.size() == 0) {
            return;
        }

        // A positive velocity moves the content down, toward the first items.
        scrollVelocity = 20;
    }
    // scroll menu down

    public final void scrollDown() {

        if (items.size() == 0) {
            return;
        }

        scrollVelocity = -20;
    }

    // return currently selected item

    public final MenuItem getSelected() {
        // Requires a non-empty menu.
        return (MenuItem) items.elementAt(selected);
    }

    // check if current element is the one provided

    public final boolean isSelected(String str) {
        // This compares labels, so items with equal labels all match.
        return getSelected().label.equals(str);
    }

    // get the total menu height

    public final int getTotalHeight() {
        int s = 0;
        for (int i = 0; i < items.size(); i++) {
            MenuItem el = (MenuItem) items.elementAt(i);
            s += el.getHeight();
        }
        return s;
    }
}
