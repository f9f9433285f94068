/*
 * Loads a numbered run of PNG frames and records the frame size, the timing bytes and the inset
 * used to shrink the collision box; sprites draw its frames by index.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Animation {

    public int width, height;
    public int frameCount;
    public Image[] images;
    public byte[] frameTimes;
    public int offsetX, offsetY;     //  x and y offsets for bounding box of collision detection

    public Animation(int cnt, String fileName, byte[] times, Animation normAni, Animation flipAni, int collisionOffset, int x, int y) {

        frameTimes = times;
        offsetX = x;
        offsetY = y;

        loadImages(cnt, fileName);
    }

    public Animation(int cnt, String fileName, byte[] times, Animation normAni, Animation flipAni, int collisionOffset) {
        this(cnt, fileName, times, normAni, flipAni, collisionOffset, 2, 2);
    }

    /**
     * Frames are numbered from 1 on disk: a count of 2 with name man loads /res/images/man1.png
     * and man2.png into slots 0 and 1.
     */
    public final void loadImages(int count, String fileName) {
        frameCount = count;
        images = new Image[count];
        for (int i = 0; i < count; i++) {
            try {
                System.out.println("Loading image /res/images/" + fileName + (i + 1) + ".png");
                images[i] = Image.createImage("/res/images/" + fileName + (i + 1) + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Size comes from the first frame only, so every frame is treated as that size.
        width = images[0].getWidth();
        height = images[0].getHeight();
    }

    public final Image getImage(int n) {
        return images[n];
    }
}
