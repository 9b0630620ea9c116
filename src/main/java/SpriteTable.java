import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites are regions of a few images. An image is loaded when one of its sprites is asked for
 * and stays until it is unloaded.
 */
final class SpriteTable {

    static final String[] imageNames = {
        "/frame.png", "/cells.png", "/logo.png", "/splash.png", "/menu.png", "/board.png"
    };
    static Image[] images = new Image[imageNames.length];

    /**
     * Five values a sprite: image, x, y, width, height.
     */
    static final int[] sprites = new int[161 * 5];

    static {
        // 0-7 and 8-15 are the two frame sets: bottom edge, bottom-left, bottom-right, left edge,
        // right edge, top edge, top-left and top-right, side by side in one row
        int[] frameSizes = { 6, 9, 9, 6, 6, 6, 9, 9, 8, 9, 9, 8, 8, 10, 9, 9 };
        int x = 0;
        for (int id = 0; id < 16; id++) {
            setSprite(id, 0, x, 0, frameSizes[id], frameSizes[id]);
            x += frameSizes[id];
        }
        // 16-153 are the board segments, ten a row
        for (int id = 16; id < 154; id++) {
            setSprite(id, 1, (id - 16) % 10 * 15, (id - 16) / 10 * 15, 15, 15);
        }
        setSprite(154, 2, 0, 0, 160, 80);
        // 155-160 are the top and bottom halves of the second splash, the menu and the board
        for (int id = 155; id < 161; id++) {
            setSprite(id, 3 + (id - 155) / 2, 0, (id - 155) % 2 * 160, 240, 160);
        }
    }

    static final void setSprite(int id, int image, int x, int y, int width, int height) {
        sprites[id * 5] = image;
        sprites[id * 5 + 1] = x;
        sprites[id * 5 + 2] = y;
        sprites[id * 5 + 3] = width;
        sprites[id * 5 + 4] = height;
    }

    static final void loadSpriteImage(int id) {
        int image = sprites[id * 5];
        if (images[image] == null) {
            try {
                images[image] = Image.createImage(imageNames[image]);
            } catch (Exception e) {
            }
        }
    }

    static final void unloadSpriteImage(int id) {
        images[sprites[id * 5]] = null;
    }

    static final void unloadAll() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    static final int getSpriteWidth(int id) {
        return sprites[id * 5 + 3];
    }

    static final int getSpriteHeight(int id) {
        return sprites[id * 5 + 4];
    }

    static final void drawSprite(Graphics g, int id, int x, int y, int anchor) {
        loadSpriteImage(id);
        Image image = images[sprites[id * 5]];
        if (image != null) {
            g.drawRegion(image, sprites[id * 5 + 1], sprites[id * 5 + 2], sprites[id * 5 + 3], sprites[id * 5 + 4], 0, x, y, anchor);
        }
    }
}
