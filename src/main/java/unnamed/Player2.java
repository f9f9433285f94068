/*
 * Controls the player's walker: key presses move him between lane rows and sideways, and each
 * update tests him against the vehicles indexed one below his lane. A positive state means alive
 * and takes input and collision checks; a negative state counts fallTicks until he becomes an
 * angel and then hides. The frames are static animations built by createFrames, and the parent
 * screen supplies lane rows, vehicle arrays and key mapping.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Player2 extends Vehicle {
   
    //  Animation frames
    public static Animation manFrames, manBackFrames, angelFrames, splashFrames, splutFrames;
    /**
     * Frame timing bytes for the angel animation, passed on as its frameTimes.
     */
    public static byte angelMotion[] = {60, 0, -2, 0};


    //  frame data handed to the sprite for each lane
    public byte laneOffsets[][] = {
       { 127, 0, 0, 0 }, { 127, 0, 0, 0 }, { 127, 0, 0, 0 },
       { 127, 1, 0, 0 }, { 127, -1, 0, 0 }, { 127, 0, 0, 0 },
       { 127, 0, 0, 0 }
    };

    /**
     * 1 and 2 are alive states using manBackFrames and manFrames; -1 is hit by traffic, -2 fell in
     * water, -3 angel and -4 hidden.
     */
    public byte state;
    public int fallTicks;                        // time spent in dying state
    /**
     * Index into canvas.laneRows, 0 being the start row; collision checks read vehicles[lane - 1].
     */
    public int lane;
    public GameScreen canvas = null;             //  parent to notify of death

    public Player2(GameScreen canvas) {
        this.canvas = canvas;
    }

    public final void init() {
        createFrames();
        reset();
    }

    public final void createFrames() {
        //  initialize the animation frames
        manBackFrames = new Animation(2, "manback", new byte[1], null, null, 0, 0, 0);
        manFrames = new Animation(2, "man", new byte[1], null, null, 0, 0, 0);
        angelFrames = new Animation(2, "angel", angelMotion, null, null, 0);
        splashFrames = new Animation(1, "splash", new byte[1], null, null, 0);
        splutFrames = new Animation(1, "splut", new byte[1], null, null, 0);
        reset();
    }

    /**
     * Puts him back alive at x 60 on lane 0 with fallTicks cleared, so a new game starts from the
     * first row.
     */
    public final void reset() {
        visible = true;
        animating = false;
        lane = 0;
        setState((byte) 1);
        fallTicks = 0;
        x = 60;
        y = canvas.laneRows[0];
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void update() {
        super.update();

        //  keep him within the bounds of the screen
        if (x < 0) x = 0;
        // 115 is a hard right limit, separate from the width check that handleKey applies to key
        // moves.
        if (x > 115)
            x = 115;

        // fallTicks starts at 0 from the death state; tick 5 switches to the angel and tick 25
        // hides him, and since -3 does not reset the count both thresholds come from one run.
        if (state < 0) {
            fallTicks++;

             //  after dying, turn into an angel and then vanish
            if (fallTicks == 25)
                setState((byte) -4);
            else if (fallTicks == 5)
                setState((byte) -3);

        } else if (visible) {
            // Only a visible, living walker is tested, so a death is set once and not repeated
            // while he falls.
            checkCollisions();
        }
    }

    //   SET THE MAN TO ONE OF 7 POSSIBLE LANES (0-6)
    public final void setLane(int n) {
        // Moving lanes snaps y to that lane's row and hands the lane's row of laneOffsets to
        // setFrames.
        lane = n;
        y = canvas.laneRows[n];
        super.setFrames(laneOffsets[lane]);
    }

    //   Set the state and set the animation frame to match
    public final void setState(byte state) {

        this.state = state;
        // Each state sets its own frames and sound; -1 and -2 also zero fallTicks so the timing in
        // update starts at the moment of death.
        switch (state) {
            case -4:
                super.hide();
                break;

            case -3:
                super.configure(angelFrames);
                animating = true;
                break;

            case -2:
                SoundManager.getInstance().playSfx(1);
                super.configure(splashFrames);
                fallTicks = 0;
                break;

            case -1:
                SoundManager.getInstance().playSfx(3);
                super.configure(splutFrames);
                fallTicks = 0;
                break;

            case 1:
                super.configure(manBackFrames);
                break;

            case 2:
                SoundManager.getInstance().playSfx(2);
                super.configure(manFrames);
                break;
        }
    }

    //  Check for collisions against vehicles or water
    public final void checkCollisions() {
        int i, checkLane = lane - 1;

        // checkLane maps lane n to vehicles[n - 1]: lanes 1, 2 and 5 are traffic, lanes 3 and 4
        // are water, and lanes 0 and 6 match no case and are never checked.
        if (state > 0) {
            switch (checkLane) {

                //  hitting anything in these lanes kills him
                case 4:
                case 1:
                case 0:
                    // The loop also stops once state turns negative, so only the first hit sets
                    // -1.
                    for (i = 0; i < canvas.vehicles[checkLane].length && state > 0; )
                        if (super.collidesWith(canvas.vehicles[checkLane][i++]))
                            setState((byte) -1);
                    break;

                //  in the water lanes he must stand on something
                case 2:
                case 3:
                    boolean hit = false;
                    // Touching any one object in the lane keeps him alive; touching none gives -2.
                    for (i = 0; !hit && i < canvas.vehicles[checkLane].length; )
                        if (super.collidesWith(canvas.vehicles[checkLane][i++]))
                            hit = true;

                    if (!hit)    //  he fell in the drink
                        setState((byte) -2);
                    break;
            }
        }
    }

    public final void handleKey(int keyCode) {
        int action = canvas.getGameAction(keyCode);

        // Keys are ignored while dying, and each arrow advances one frame even when the move is
        // blocked at an edge.
        if (state > 0) {
            switch (action) {
                case Canvas.UP:
                    // Upper bound is the last index of laneRows.
                    if (lane < canvas.laneRows.length - 1)
                        setLane(lane + 1);    //  update x and y      
                    super.nextFrame();
                    break;

                case Canvas.LEFT:
                    x = (x > 0 ? x - 8 : x);
                    super.nextFrame();
                    break;

                case Canvas.RIGHT:
                    // Right moves 8 pixels only while x is left of the screen width minus the
                    // frame width.
                    x = (x < (canvas.width - image.width) ? x + 8 : x);
                    super.nextFrame();
                    break;

                case Canvas.DOWN:
                    // --lane lowers the field before setLane stores the same value again, so the
                    // net step is one lane down.
                    if (lane > 0)
                        setLane(--lane);
                    super.nextFrame();
                    break;
            }
        }
    }
}
