package unnamed;

import javax.microedition.lcdui.Graphics;

public class Vehicle extends Sprite {

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public int frameOffset = 0;
	public int frameDelay = 0;
	
	// movement sequence
	public byte [] frames;
	
	public final void place(int x, int y, Animation animation){
	
		super.place(x, y, animation);

		setFrames(animation.frameTimes);
	}
	
	public void paint(Graphics graphics){

		super.paint(graphics);
	}

	public void update() {
		
		if (visible) {
			
			if (frameDelay > 0) {
				
				frameDelay--;
				
				// Each step is four bytes (delay, dx, dy, spare), and the vehicle moves by dx and
				// dy every tick until the delay runs out.
				x = x + frames[frameOffset + 1];
				y = y + frames[frameOffset + 2];
			}
			else if (frameDelay != -1)
			{ 
				// A delay of -1 freezes the vehicle. Otherwise a spent delay moves on to the next
				// step, and the switching tick itself does not move.
				frameOffset += 4;
				// Wraps to the first step once no full step remains.
				if (frameOffset >= frames.length - 1) {

					frameOffset = 0;
				}
				frameDelay = frames[frameOffset];
			}
			
			// hide once the vehicle has left the screen
			if (x < 0-image.width
					|| x > screenWidth
					|| y < 0-image.height
					|| y > screenHeight){
				
				super.hide();
			}
		}
	}
	
	/**
	 * Sets a new vehicle movement.
	 * 
	 * @param frames movement steps of four bytes each: delay, dx, dy and a spare byte
	 */
	public final void setFrames(byte [] frames){
	
		// The delay is read from the current animation, not from the passed frames, so image must
		// already be set.
		frameDelay = image.frameTimes[0];
		
		frameOffset = 0;
		this.frames = frames;
	}
	
	/**
	 * Sets a new vehicle animation.
	 *
	 * @param animation initial Animation to be shown
	 */
	public final void configure(Animation animation){

		frame = 0;
		
		image = animation;
		
		// if animation has only one frame, make sure it does not advance
		if( image.frameCount == 1 ) {
			
			animating = false;
		}

		setFrames(image.frameTimes);
	}
}
