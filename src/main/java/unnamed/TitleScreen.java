/*
 * Draws the title sequence with one paint call per frame: a logo for 2500 ms after the first
 * paint, then a grey background with an animated title actor. Once the actor reports a frameDelay
 * of -1 it switches to the single complete-title frame and a prompt image starts blinking. start
 * loads the images and turns the music on; reset rewinds the timers and actor for another showing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen {

    public GameScreen canvas = null;
    public Image logo, blinkImage = null;
    public long startTime = -1;
    public Animation titleFrames;
    public byte titleTimes[] = {30, 0, -3, 0, 10, 0, -2, 0, 5, 0, -1, 0, -1, 0, 0, 0};
    public Vehicle titleActor = null;
    public boolean showingInstructions = false;
    public Animation completeFrames;
    public byte completeTimes[] = {0, 0, 0, 0};
    public boolean blinkOn = false;

    public long nextBlinkTime = -1;

    public TitleScreen(GameScreen canvas) {
        this.canvas = canvas;
    }

    public final void start() {
        loadAssets();
        SoundManager.getInstance().setMusicPlaying(true);
    }

    public final void loadAssets() {
        try {
            logo = Image.createImage("/res/images/mediacatalyst.png");
            blinkImage = Image.createImage("/res/images/blink.png");
            titleFrames = new Animation(2, "movingTitle", titleTimes, null, null, 0);
            completeFrames = new Animation(1, "completeTitle", completeTimes, null, null, 0);

            titleActor = new Vehicle();

            titleActor.place(27, 127, titleFrames);
            // With TOP | LEFT, 127 is the actor's top edge.
            titleActor.anchor = Graphics.TOP | Graphics.LEFT;
        } catch (IOException ex) {
            System.out.println("Could not load resource" + ex.getMessage());
        }
    }

    public final void reset() {
        startTime = -1;
        showingInstructions = false;
        blinkOn = false;
        nextBlinkTime = -1;
        titleActor.place(27, 127, titleFrames);
        // The one-frame complete title stops the animation, so it is started again here.
        titleActor.animating = true;
    }

    public final void paint(Graphics g) {

        // One clock reading per paint; on the first paint after creation or reset it also becomes
        // startTime, so the 2500 ms logo time counts from that paint.
        long curTime = System.currentTimeMillis();

        //  get initial start time the first time only
        if (startTime == -1)
            startTime = curTime;

        if (curTime - startTime < 2500)
            g.drawImage(logo, 0, 0, 0);
        else {
            g.setColor(0x6d, 0x6d, 0x6d);
            g.fillRect(0, 0, canvas.width, canvas.height);

            titleActor.paint(g);
            titleActor.update();
            if (titleActor.frameDelay == -1) {
                titleActor.configure(completeFrames);
                showingInstructions = true;
            }
            if (showingInstructions) {

                // The first value is read after curTime, so the first toggle waits for a later
                // paint; after that blinkOn flips at most once per 500 ms, so the blink also
                // depends on how often paint runs.
                if (nextBlinkTime == -1)
                    nextBlinkTime = System.currentTimeMillis();

                if (curTime > nextBlinkTime) {
                    nextBlinkTime = curTime + 500;
                    blinkOn = !blinkOn;
                }
                if (blinkOn)
                    g.drawImage(blinkImage, 22, 106, 0);
            }
        }
    }
}
