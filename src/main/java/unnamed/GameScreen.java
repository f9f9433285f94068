package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import moving.GameController;

// connection with GameController and handles its internal logic
public class GameScreen extends Canvas {
	
	public GameController controller;
	public TitleScreen titleScreen;
	
	/**
	 * Initialisation
	 * 
	 * @param controller GameControler
	 */
	public GameScreen(GameController controller) {
		
		this.controller = controller;
		
		titleScreen = new TitleScreen(this);
		
		// man is static, so constructing another screen replaces the one shared player.
		man = new Player2(this);

	}
	
	public static Random random = new Random();
	
	/**
	 * The screen stays in STATE_SETUP until setup() reads the canvas size and switches to
	 * STATE_STOP.
	 */
	public int state = STATE_SETUP;
	
	public long score;
	public int lives;
	public int slots;
	public int time;
	/**
	 * Set while paint runs, so repaintField does not queue another repaint on top of the one in
	 * progress.
	 */
	public boolean painting;
	
	public int tick = 0;
	
	/**
	 * Lane rows on screen, used as y positions, from the bottom lane to the top lane.
	 */
	public byte[] laneRows = new byte[]{126, 113, 100, 81, 65, 51, 36};
	
	/**
	 * Each row is one movement step: delay 127, dx, dy and a spare byte. A vehicle moves dx for
	 * 127 ticks, then spends one tick restarting the row, so its speed stays steady. Rows 0 to 2
	 * move right and rows 3 and 4 move left.
	 */
	public byte [][] frameTable = {
		{	127, 2, 0, 0, },
		{	127, 3, 0, 0, },
		{	127, 1, 0, 0, },	
		{	127, -1, 0, 0, },	
		{	127, -4, 0, 0,}};

	/**
	 * Per lane: spawn interval, next slot, next spawn tick, width factor, start x, random mask
	 */
	public int [][] spawnTable;
	/**
	 * Lane 0 keeps four vehicles and the others keep three. Spawning reuses these slots in turn.
	 */
	public Vehicle[][] vehicles = new Vehicle[][] {
		new Vehicle [4],new Vehicle [3],new Vehicle [3],new Vehicle [3],new Vehicle [3]};

	public Animation[][] laneTypes;
	
	// screen dimensions
	public int width;
	public int height;

	public static Image imageGameOver, imageLife, imageBox, imageBackground, imageScoreBackground, imageColorBar;
	public static Player2 man;
	public static Animation cycleType, truckType, smartType, smallBoatType, boatType, smartFlipType, smallBoatFlipType, boatFlipType, truckFlipType, taxiType, taxiFlipType;
	public static Animation boxType; 
	public static Sprite boxSprite;
	public static Animation hitType;
	public static Sprite hitSprite;

	private void loadImages(){
		
		try {
			
			imageGameOver = Image.createImage("/res/images/gameover.png" );
			imageLife = Image.createImage("/res/images/live.png" );
			imageBox = Image.createImage("/res/images/box1.png" );
			imageBackground = Image.createImage( "/res/images/background.png" );
			imageScoreBackground = Image.createImage("/res/images/scorebackground.png");
			imageColorBar = Image.createImage("/res/images/colorbar.png");
		}
		
		catch (IOException e) {

			// After a failed load the remaining images stay null, but the animations below are
			// still built.
			System.out.println( "Could not load resource " + e.getMessage() );
		}

		cycleType = new Animation(2, "cycle", frameTable[0], null,null,0,3,0);
		truckType = new Animation(1, "truck", frameTable[1], null,null,0);
		smartType = new Animation(1, "smart", frameTable[1], null,null,0);
		taxiType = new Animation(1, "taxi", frameTable[1], null,null,0);
		smallBoatType = new Animation(2, "sboat", frameTable[2], null,null,0,7,0);
		boatType = new Animation(2, "boat", frameTable[2], null,null,0,7,0);

		smallBoatFlipType = new Animation(2, "sboatflip", frameTable[3], null,null,0,7,0);
		boatFlipType = new Animation(2, "boatflip", frameTable[3], null,null,0,7,0);

		truckFlipType = new Animation(1, "truckflip", frameTable[4], null,null,0);
		smartFlipType = new Animation(1, "smartflip", frameTable[4], null,null,0);
		taxiFlipType = new Animation(1, "taxiflip", frameTable[4], null,null,0);


		// Each lane offers four animations, picked at spawn time by a random index from 0 to 3.
		laneTypes = new Animation[][]{
				new Animation[]{cycleType, cycleType, cycleType, cycleType},
				new Animation[]{taxiType, smartType, truckType, smartType},
				new Animation[]{boatType, smallBoatType, boatType, smallBoatType},
				new Animation[]{boatFlipType, smallBoatFlipType, boatFlipType, smallBoatFlipType},
				new Animation[]{taxiFlipType, smartFlipType, truckFlipType, taxiFlipType},
		};
		
		for (int i = 0; i < vehicles.length; i++ ) {

			for (int j = 0; j < vehicles[i].length; j++ ) {

				vehicles[i][j] = new Vehicle ();
			}
		}
		
		boxType = new Animation(1, "box", new byte[1], null,null,0);
		boxSprite = new Sprite();
		
		hitType = new Animation(1, "hit", new byte[1], null,null,0);
		hitSprite = new Sprite();
		
		arrowType = new Animation(1, "arrow", arrowFrames, null,null,0);
		arrowVehicle = new Vehicle();
	}
	// sets state and height/width
	public final void setup(){
		
		state = STATE_STOP;
		
		height = getHeight();
		
		width = getWidth();
		
		// Vehicle.update hides anything outside these bounds, so they must be set before the first
		// vehicle moves.
		Vehicle.screenWidth = width;
		
		Vehicle.screenHeight = height;
		
		loadImages();
		
		titleScreen.start();
		
		man.init();
	}
	
	/**
	 * This method issues a paint request.
	 */
	public final void repaintField(){
		
		try {
			
			// only repaint if playing field is shown on screen
			if (isShown() && !painting) {
				
				// In STATE_STOP the whole title screen is redrawn. During play only the field
				// below the 18-pixel score strip is redrawn, so changes to lives or slots need a
				// full repaint().
				if (state == STATE_STOP) {

					repaint();
				}
				else {
					
					// repaint playing field only
					repaint(0, 18, width, height);
				}
			}
		}
		catch (Exception e) {

			System.out.println("repaintplayingfield:");
			e.printStackTrace();
		}
	}

	// paint logic
	public final void paint(Graphics graphics) {

		long currentTick = System.currentTimeMillis() -1;
		painting = true;
		int i = 0;
		int j = 0;

		if (state == STATE_STOP) {
			
			titleScreen.paint(graphics);
			
		} else {
	
			// The score strip is drawn only when the clip reaches into the top 18 rows, which the
			// partial repaint in repaintField leaves out.
			if (graphics.getClipY() < 18) {

				// draw score background
				graphics.drawImage( imageScoreBackground , 0, 0, 0 );
	
				//HUD lives
				for ( i = 0; i < lives; i++ ) {
	
					graphics.drawImage( imageLife , width - 13 - i * 9, 4, Graphics.TOP | Graphics.LEFT );
				}
				//HUD slots
				for ( i = 0; i < slots; i++ ) {
	
					graphics.drawImage( imageBox , 6 + i * 9, 6, Graphics.TOP | Graphics.LEFT);
				}
			}

			// draw background
			graphics.setColor(0);
			graphics.drawImage( imageBackground, 0, 18, 0);

			// compute time
			if ( time > 0 ) {

				long delta = currentTick - lastTick;

				// While paused, lastTick still advances, so the paused time is never charged.
				timeLeft = paused ? timeLeft : timeLeft - delta;

				lastTick = currentTick;

				// One time unit is 470 ms, so 60000 ms starts at 127 and fits the 128-pixel bar.
				// The bar is drawn in black from x = time, so the visible colour bar shrinks as
				// time falls.
				time = (int)timeLeft / 470;
			}

			// A man with state 0 is drawn in neither pass.
			if (man.state > 0){

				//paint man behind vehicles
				man.paint(graphics);
			}

			for (i = 0; i < vehicles.length; i++ ) {

				for (j = 0; j < vehicles[i].length; j++ ) {
					try{
						vehicles[i][j].paint(graphics);
					}
					catch(Exception e){
						System.out.println("i="+i+" j="+j+" vehicle step:"+vehicles[i][j].frame);
						e.printStackTrace();
					}
				}
			}

			if (man.state < 0){

				//paint dead man on top
				man.paint(graphics);
			}

			// move and draw the arrow
			arrowVehicle.update();
			arrowVehicle.paint(graphics);

			// draw the box marker
			boxSprite.paint(graphics);

			// draw colorbar
			graphics.drawImage( imageColorBar , 0, 18, 0 );
			// draw time bar
			graphics.fillRect(time, 18, MAX_TIME, 2);

			if ( state == STATE_GAME_OVER ) {

				graphics.drawImage( imageGameOver , (width - 100) / 2, (height - 23) / 2, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		// updateGame runs from paint, so game logic advances once per painted frame. keyPressed
		// locks the same object, so key input never interleaves with an update.
		synchronized (man) {// ensure consistency when handling keys
			
			if (!paused) updateGame();
		}
		
		painting = false;
	}
	
	public static final int STATE_SETUP 	= -1;
	public static final int STATE_STOP 		= 1;
	public static final int STATE_PLAY 		= 2;
	public static final int STATE_PLAY_HAS_HIT 		= 3;
	public static final int STATE_GAME_OVER 		= 4;

	private final int MAX_TIME	= 128;// width of the time bar, one pixel per 470 ms
	
	public long timeLeft = 0;
	public long lastTick = 0;
	
	public boolean paused = false;
	
	/**
	 * Starts a new game: resets counters, spawn table, vehicles and markers,
	 * then prewarms the lanes.
	 */
	public final void startGame(){

		// Music is off during play and is turned back on in endGame.
		SoundManager.getInstance().setMusicPlaying(false);

		lives = MAX_LIVES;
		slots = MAX_SLOTS;
		score = 0;
		time = MAX_TIME;
		
		tick = 0;
		
		man.reset();
		titleScreen.reset();
		
		// Lanes 0 to 2 enter at x = 1 - width, just inside the hide bound, and lanes 3 and 4 enter
		// at x = 127. The next gap is the interval plus random & mask, for example 15 + 0..31
		// ticks in lane 0.
		spawnTable = new int[][]{
				{ 15, 0, 0, 1,1,31 },
				{ 17, 0, 0, 1,1,15 },
				{ 60, 0, 0, 1,1,7 },
				{ 65, 0, 0, 0,127,7 },
				{ 9, 0, 0, 0,127,15 }

		};

		for (int i = 0; i < vehicles.length; i++ ) {
			
			for (int j = 0; j < vehicles[i].length; j++) {
				
				vehicles[i][j].hide();
			}
		}
		
		hitSprite.place(60, laneRows[6], hitType);
		arrowVehicle.place(60 - 2, laneRows[6], arrowType);

		// 60 seconds, which gives a full time bar once divided by 470.
		timeLeft = 60000L;
		lastTick = System.currentTimeMillis();

		state = STATE_PLAY;
		
		// A fixed seed makes every game start with the same traffic.
		random.setSeed(3495675);

		//prewarm the game (so that it starts with vehicles entering from side of screen) 
		for (int i = 0; i < 60; i++) {
			
			moveVehicles();
		}

		repaint();
	}
	
	/**
	 * stops the game
	 */
	public final void endGame() {

		state = STATE_STOP;
		
		// The score counts the lives left, so it is computed before they are cleared.
		computeScore();

		lives = -1;

		arrowVehicle.hide();
		boxSprite.hide();

		// Only a game that filled all slots is offered as a high score.
		if (slots <= 0) controller.checkHighScore(score);

		SoundManager.getInstance().setMusicPlaying(true);

		repaint();
	}
	
	private static final int MAX_SLOTS = 5;
	private static final int MAX_LIVES = 3;

	public final void keyReleased(int keyCode) {

		int gameAction = getGameAction(keyCode);

		// setup
		if (state == STATE_STOP) {
			
			switch (gameAction) {

			case Canvas.FIRE: {
				
				// After this the state is STATE_PLAY, so the game-over check below does not also
				// fire.
				startGame();
				
				break;
			}
			
			default: return;
			}
		}

		// game over
		if (state == STATE_GAME_OVER){

			switch (gameAction) {

			case Canvas.FIRE: {

				endGame();

		        break;
			}

			default: return;
			}
		}
	}
	
	// handles all key state changes
	public final void keyPressed(int keyCode) {
			
		// This is the same lock that paint holds around updateGame, so a key never changes the
		// man mid-update.
		synchronized (man) {
			
			man.handleKey(keyCode);
		}
	}

	/**
	 * Posts a new frame with any movement.
	 */
	private final void updateGame() {

		switch (state) {
		case STATE_PLAY: {
			// has the man reached the target in the top lane
			if (man.lane == 6 && man.state > 0 && man.collidesWith(hitSprite)){

				// Reaching the top target costs one slot, adds 10 seconds and moves the target to
				// the bottom row for the return trip. The full repaint() refreshes the slot count
				// in the score strip.
				state = STATE_PLAY_HAS_HIT;
				man.setState((byte) 2);
				hitSprite.place(60, laneRows[0], hitType);
				slots--;
				boxSprite.place(60, laneRows[0], boxType);
				arrowVehicle.place(60 - 2, laneRows[0] - 8, arrowType);
				timeLeft += 10000;
				
				repaint();
			}
			break;
		}
		case STATE_PLAY_HAS_HIT: {

			// has the man returned to the first lane
			if (man.lane == 0 && man.state > 0 && man.collidesWith(hitSprite)){

				//return to normal
				state = STATE_PLAY;
				// Back on the bottom row, the target returns to the top for the next crossing.
				man.setState((byte) 1);
				hitSprite.place(60, laneRows[6], hitType);
				arrowVehicle.place(60 - 2, laneRows[6], arrowType);
				boxSprite.hide();
			}
			break;
		}
		case STATE_STOP: {
			// nothing to update while stopped
			return;
		}
		default: break;
		}
		
		// move vehicles
		moveVehicles();
		
		// move man
		man.update();
		
		// check man
		if (man.state == -4) {

			// man died
			lives--;

			man.reset();
			
			// A full repaint is needed so the score strip shows the lost life.
			repaint();
		}

		// check lives
		if ( lives < 0 || time <= 0 && state != STATE_GAME_OVER) {

			// game is over
			state = STATE_GAME_OVER;

			man.hide();
		}
		
		// check slots
		if ( slots <= 0 ) {

			endGame();
		}
	}
	
	public int laneIndex;
	public int slotIndex;
	
	/**
	 * Advances all vehicles and spawns a new one in each lane when it is due.
	 */
	private final void moveVehicles() {

		// advance all vehicles
		for ( laneIndex = 0; laneIndex < vehicles.length; laneIndex++) {

			for ( slotIndex = 0; slotIndex < vehicles[laneIndex].length; slotIndex++ ) {
				
				vehicles[laneIndex][slotIndex].update();
			}
		}
		
		tick++;
		{
			// spawn vehicles
			for ( laneIndex = 0; laneIndex < vehicles.length; laneIndex++) {
				
				// The next spawn tick starts at 0, so the first call (tick 1) spawns in every
				// lane.
				if (tick > spawnTable[laneIndex][2]) {
								
					int r = random.nextInt() & 3;

					int f = random.nextInt() & spawnTable[laneIndex][5];

					// Vehicles use row laneRows[lane + 1], leaving rows 0 and 6 for the start
					// and the target. The slot is overwritten even if its vehicle is still on
					// screen.
					vehicles[laneIndex][spawnTable[laneIndex][1]].place(spawnTable[laneIndex][4] - spawnTable[laneIndex][3] * (laneTypes[laneIndex][r].width) , laneRows[laneIndex+1], laneTypes[laneIndex][r]);

					spawnTable[laneIndex][2] = tick + spawnTable[laneIndex][0] + ( f );

					// The slot index wraps, so the oldest vehicle in the lane is reused.
					spawnTable[laneIndex][1] = (spawnTable[laneIndex][1] + 1) % vehicles[laneIndex].length;
				}
			}
		}
	}
	
	/**Calculates "your" score */
	public final void computeScore(){
		if(slots == 0){
			// Each life counts 750 and every 10 ms left counts 1, so 25000 ms adds 2500. With
			// slots above 0 the score is left unchanged.
			score = lives * 750 +(int)timeLeft / 10;
		}
	}

	public static Animation arrowType;
	public static Vehicle arrowVehicle;
	/**
	 * Two steps of four bytes: rise 2 px for 2 ticks, then fall 2 px for 2 ticks. With one switch
	 * tick after each step, the arrow bobs 4 px over 6 ticks.
	 */
	public static byte[] arrowFrames = {2,0,-2,0,2,0,2,0};
	
	public final void quitGame(){

		endGame();
	}
	
	public final void pauseGame(){
		
		paused = true;
	}
	
	public final void resumeGame(){
		
		paused = false;
		// Restarting the clock keeps the pause from being taken off timeLeft at the next frame.
		lastTick = System.currentTimeMillis(); 
	}
}
