/*
 * Holds a drawable object's position, animation and current frame; paint draws the frame at x, y
 * using the anchor and steps to the next frame while animating, and collidesWith compares two
 * inset bounding boxes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    public int x, y;             //  screen coordinates
    public Animation image;
    public boolean visible = false;
    public int frame;
    public boolean animating = true;
    /**
     * y is the bottom edge when drawn.
     */
    public int anchor = Graphics.BOTTOM | Graphics.LEFT;                    //  justification of sprite from the coordinates

    public Sprite() {
        visible = false;
        frame = 0;
    }

    //  Set the animation and place the sprite at the given screen coordinates
    public void place(int x, int y, Animation image) {
        this.image = image;
        setPosition(x, y);
    }

    /**
     * Repositioning restarts the animation at frame 0 and makes the sprite visible.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        frame = 0;
        visible = true;
    }

    public void paint(Graphics g) {
        if (visible) {
            g.drawImage(image.getImage(frame),x,y,anchor);
            if (animating)
                nextFrame();
        }
    }
    public final void nextFrame() {
        // Wraps at frameCount: with 2 frames, 0 goes to 1 and 1 back to 0.
        frame = ++frame % image.frameCount;
    }

    public final boolean collidesWith(Sprite sprite) {

        // Each box is inset by its own image's offsets, so width 20 with offsetX 2 spans x + 2 to
        // x + 18; touching edges count as a hit, and both sprites must be visible.
        return (sprite.visible && visible
                && sprite.x + sprite.image.offsetX <= (x + (image.width - image.offsetX))
                && sprite.x + sprite.image.width - sprite.image.offsetX >= x + image.offsetX
                && sprite.y + sprite.image.offsetY <= (y + (image.height - image.offsetY))
                && sprite.y + sprite.image.height - sprite.image.offsetY >= y + image.offsetY);
    }

    public final void hide() {
        visible = false; 
    }
}
