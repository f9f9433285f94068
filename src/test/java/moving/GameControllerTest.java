/*
 * Tests the game end to end by starting the MIDlet once per test and driving it as a user would.
 * Each test calls key, command or menu to change the game, then uses waitFor, shows or alert to
 * poll until the game's own threads have updated the state or the screen. The game, canvas and
 * store classes keep their static state between tests, so launch resets the settings fields before
 * each start, and started must run again after any restart to refresh the two fields.
 */
package moving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.GameScreen;
import unnamed.HighScores;
import unnamed.Player2;
import unnamed.Settings;
import unnamed.Sprite;
import unnamed.TitleScreen;
import unnamed.Vehicle;

/**
 * Runs the MIDlet in MicroEmulator without a display, one start a test, and plays it through its
 * keys and commands. Keys, commands and set fields hold the lock that the game's update holds, as
 * the phone delivers them between two updates.
 */
public class GameControllerTest {

	/**
	 * Set by started after every launch; a restarted MIDlet replaces both, so a reference kept
	 * from before a restart points at the old game.
	 */
	GameController game;
	GameScreen canvas;

	@Before
	public void launch() throws Exception {
		// The game's classes stay loaded between tests, and a new store is written from these.
		Settings.effectsOn = true;
		Settings.musicOn = true;
		Settings.playerName = "";
		// With the system class loader the MIDlet uses the test's own classes, which the cast in
		// started and the direct reads of static fields such as GameScreen.man need.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--device", "org/microemu/device/default/phone128.xml", "moving.GameController"});
		started();
	}

	@After
	public void quit() throws Exception {
		// The exit test has already destroyed the app and cleared timer, so this skips a second
		// destroy.
		if (game.timer != null)
			MIDletBridge.getMIDletAccess(game).destroyApp(true);
	}

	@Test
	public void launchShowsTheTitleWithTheStoresLoaded() throws Exception {
		shows(canvas);
		assertEquals(GameScreen.STATE_STOP, canvas.state);
		assertEquals(128, canvas.width);
		assertEquals(128, canvas.height);
		assertNotNull(Settings.store);
		assertNotNull(HighScores.store);
		// A fresh store yields this default table.
		assertArrayEquals(new long[] {500, 400, 300, 200, 100}, HighScores.scores);
		assertEquals(Player.STARTED, game.audio.musicPlayer.getState());
		// Asking for music that is already playing leaves the player started.
		game.audio.setMusicPlaying(true);
		assertEquals(Player.STARTED, game.audio.musicPlayer.getState());
	}

	@Test
	public void fireStartsAGameAndRestartStartsAFreshOne() throws Exception {
		key(Canvas.FIRE);
		assertEquals(GameScreen.STATE_PLAY, canvas.state);
		assertEquals(3, canvas.lives);
		assertEquals(5, canvas.slots);
		assertTrue(canvas.time >= 127);
		// Each lane has at least one visible vehicle right after the start.
		for (int lane = 0; lane < canvas.vehicles.length; lane++) {
			boolean traffic = false;
			for (int i = 0; i < canvas.vehicles[lane].length; i++)
				traffic |= canvas.vehicles[lane][i].visible;
			assertTrue("traffic in lane " + lane, traffic);
		}

		// Lowered under the lock so an update can't act on the values before the restart resets
		// them to 3 and 5.
		synchronized (GameScreen.man) {
			canvas.lives = 1;
			canvas.slots = 2;
		}
		command(game.restartCommand, canvas);
		assertEquals(GameScreen.STATE_PLAY, canvas.state);
		assertEquals(3, canvas.lives);
		assertEquals(5, canvas.slots);
	}

	@Test
	public void arrowsChangeLaneAndStepEightPixelsOnScreen() {
		key(Canvas.FIRE);
		Player2 man = GameScreen.man;
		// Monitors are reentrant, so the lock that key takes again still succeeds, and no update
		// can move or kill the man between a key and its check.
		synchronized (man) {
			key(Canvas.UP);
			assertEquals(1, man.lane);
			assertEquals(canvas.laneRows[1], man.y);
			// The second DOWN from lane 0 leaves him in lane 0, because the lane stops at the
			// bottom.
			key(Canvas.DOWN);
			key(Canvas.DOWN);
			assertEquals(0, man.lane);
			assertEquals(canvas.laneRows[0], man.y);
		}
		key(Canvas.LEFT);
		// Each step is 8 pixels: 60 goes to 52, then back to 60.
		assertEquals(52, man.x);
		key(Canvas.RIGHT);
		assertEquals(60, man.x);

		synchronized (man) {
			// Steps stop at the edges: 0 stays 0 on LEFT and 115 stays 115 on RIGHT.
			man.x = 0;
			key(Canvas.LEFT);
			assertEquals(0, man.x);
			man.x = 115;
			key(Canvas.RIGHT);
			assertEquals(115, man.x);
		}
	}

	@Test
	public void trafficKillsWaterDrownsAndTheAngelTakesALife() throws Exception {
		key(Canvas.FIRE);
		Player2 man = GameScreen.man;
		runOver();
		// The states must come in this order, each within waitFor's five seconds: -1 when hit,
		// then -3 for the angel.
		waitFor("run over", () -> man.state == -1);
		waitFor("the angel", () -> man.state == -3);
		// The life is taken only after the angel shows.
		assertEquals(3, canvas.lives);
		waitFor("a life lost", () -> canvas.lives == 2);
		assertEquals(0, man.lane);
		assertEquals(1, man.state);

		synchronized (man) {
			// Vehicle rows sit one below the man's lane, as runOver shows by putting a vehicles[0]
			// cycle on him in lane 1; three UPs from lane 0 reach lane 3, whose boats are
			// vehicles[2].
			for (Vehicle boat : canvas.vehicles[2])
				boat.hide();
			for (int i = 0; i < 3; i++)
				key(Canvas.UP);
		}
		waitFor("drowned", () -> man.state == -2);
	}

	@Test
	public void aBoxIsTakenAtTheTopAndTheTargetReturnsToItAtTheBottom() throws Exception {
		key(Canvas.FIRE);
		long timeLeft;
		synchronized (GameScreen.man) {
			timeLeft = canvas.timeLeft;
			// Six UPs inside one lock hold reach lane 6 before any update can check the lanes he
			// crosses.
			for (int i = 0; i < 6; i++)
				key(Canvas.UP);
		}
		waitFor("the box taken", () -> canvas.state == GameScreen.STATE_PLAY_HAS_HIT);
		assertEquals(4, canvas.slots);
		// Taking a box adds more than 9000 to timeLeft.
		assertTrue(canvas.timeLeft > timeLeft + 9000);
		// The target moves to the opposite end: row 0 after a box at the top, row 6 once he is
		// back at the bottom.
		assertEquals(canvas.laneRows[0], GameScreen.hitSprite.y);

		synchronized (GameScreen.man) {
			for (int i = 0; i < 6; i++)
				key(Canvas.DOWN);
		}
		waitFor("back at the bottom", () -> canvas.state == GameScreen.STATE_PLAY);
		assertEquals(canvas.laneRows[6], GameScreen.hitSprite.y);
		assertFalse(GameScreen.boxSprite.visible);
	}

	@Test
	public void theTimeOrTheLastLifeEndsTheGameAndFireGoesBack() throws Exception {
		TitleScreen title = canvas.titleScreen;
		synchronized (GameScreen.man) {
			// These values let the title animation run out within waitFor's limit.
			title.startTime = 1;
			title.titleActor.frameDelay = -1;
		}
		waitFor("the title animation ended", () -> title.showingInstructions);
		key(Canvas.FIRE);
		synchronized (GameScreen.man) {
			// A zero timeLeft ends the game at the next update.
			canvas.timeLeft = 0;
		}
		waitFor("out of time", () -> canvas.state == GameScreen.STATE_GAME_OVER);
		key(Canvas.FIRE);
		assertEquals(GameScreen.STATE_STOP, canvas.state);
		title.startTime = 1;
		waitFor("the title animating again", () -> title.titleActor.frame == 1);

		key(Canvas.FIRE);
		synchronized (GameScreen.man) {
			// With no lives left, being run over ends the game instead of costing a life.
			canvas.lives = 0;
		}
		runOver();
		waitFor("out of lives", () -> canvas.state == GameScreen.STATE_GAME_OVER);
		assertFalse(GameScreen.man.visible);
	}

	@Test
	public void theLastBoxIsScoredAndAHighScoreTakesTheName() throws Exception {
		System.arraycopy(new long[] {100000, 90000, 3000, 2000, 1000}, 0, HighScores.scores, 0, 5);
		key(Canvas.FIRE);
		synchronized (GameScreen.man) {
			// With one slot left the box taken at the top is the last one, so the game ends and
			// the score is checked.
			canvas.slots = 1;
			for (int i = 0; i < 6; i++)
				key(Canvas.UP);
		}
		shows(game.highScoreForm);
		// For example, with timeLeft 50000 the score is 2250 + 5000 = 7250, which falls between
		// 90000 and 3000 and gets index 2.
		assertEquals(3 * 750 + (int) canvas.timeLeft / 10, canvas.score);
		assertEquals(2, game.rank);

		game.nameField.setString("Kim");
		command(game.okCommand, game.highScoreForm);
		shows(canvas);
		// The new score pushes 3000 and 2000 down one place and drops 1000.
		assertArrayEquals(new long[] {100000, 90000, canvas.score, 3000, 2000}, HighScores.scores);
		assertEquals("Kim", HighScores.names[2]);
		// The next high score form starts with the last name entered.
		game.checkHighScore(95000);
		assertEquals("Kim", game.nameField.getString());
	}

	@Test
	public void aTieRanksBelowTheTableScoreAndBelowTheTableIsThanked() throws Exception {
		// A score equal to a table entry ranks below it: 400 ties index 1 and gets 2, and 100 ties
		// the last entry, so it falls off the table with rank -1.
		game.checkHighScore(400);
		assertEquals(2, game.rank);
		shows(game.highScoreForm);
		game.checkHighScore(100);
		assertEquals(-1, game.rank);
		alert("Thanks for the Help!");
	}

	@Test
	public void menuPausesBackResumesAndTheSwitchesToggle() throws Exception {
		key(Canvas.FIRE);
		command(game.menuCommand, canvas);
		shows(game.menuList);
		// Showing the menu stops the ticks, and Back starts them again.
		assertFalse(ticking());
		command(game.backCommand, game.menuList);
		shows(canvas);
		assertTrue(ticking());

		menu(0);
		assertFalse(game.audio.isMusicEnabled());
		menu(1);
		assertFalse(game.audio.isSfxEnabled());
		menu(1);
		assertTrue(game.audio.isSfxEnabled());
	}

	@Test
	public void theMenuShowsTheAlertsAndResetsTheTable() throws Exception {
		menu(2);
		assertTrue(alert("Prime Movers").getString().startsWith("1.   500  ES\n"));
		menu(4);
		alert("Instructions");
		menu(5);
		alert("About");

		// A marker value that only a reset would overwrite.
		HighScores.scores[0] = 9999;
		menu(3);
		shows(game.resetForm);
		command(game.cancelCommand, game.resetForm);
		assertEquals(9999, HighScores.scores[0]);
		menu(3);
		command(game.okCommand, game.resetForm);
		assertEquals(500, HighScores.scores[0]);
		shows(canvas);
	}

	@Test
	public void exitSavesTheStoresAndTheNextStartLoadsThem() throws Exception {
		// Turns music and effects off and enters 777 for Ann, then exits with item 6.
		menu(0);
		menu(1);
		game.checkHighScore(777);
		game.nameField.setString("Ann");
		command(game.okCommand, game.highScoreForm);
		GameController first = game;
		menu(6);
		assertNull(game.timer);
		assertNull(Settings.store);

		// Cleared again so the values checked after the restart can only have come from the store.
		Settings.musicOn = true;
		Settings.effectsOn = true;
		Settings.playerName = "";
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		started();
		assertNotSame(first, game);
		assertFalse(game.audio.isMusicEnabled());
		assertFalse(game.audio.isSfxEnabled());
		assertNotEquals(Player.STARTED, game.audio.musicPlayer.getState());
		assertEquals("Ann", Settings.playerName);
		assertEquals(777, HighScores.scores[0]);
		assertEquals("Ann", HighScores.names[0]);

		// A closed store is opened again by save, which writes the whole table and keeps memory.
		HighScores.close();
		Settings.close();
		// The table was 777, 500, 400, 300, 200, so 600 replaces the 500.
		HighScores.scores[1] = 600;
		Settings.playerName = "Bo";
		HighScores.save();
		Settings.save();
		assertEquals("Bo", Settings.playerName);
		HighScores.load();
		assertArrayEquals(new long[] {777, 600, 400, 300, 200}, HighScores.scores);
	}

	@Test
	public void pauseStopsTheTicksAndResumeBringsBackTheSounds() throws Exception {
		MIDletAccess phone = MIDletBridge.getMIDletAccess(game);
		// Pause runs under the lock so it never falls in the middle of an update.
		synchronized (GameScreen.man) {
			phone.pauseApp();
		}
		// Pausing releases the music player; resuming creates the players again.
		assertNull(game.audio.musicPlayer);
		phone.startApp();
		assertNotNull(game.audio.sfxPlayers[0]);
		assertEquals(Player.STARTED, game.audio.musicPlayer.getState());

		key(Canvas.FIRE);
		synchronized (GameScreen.man) {
			phone.pauseApp();
		}
		long timeLeft = canvas.timeLeft;
		assertFalse(ticking());
		Thread.sleep(1500);
		phone.startApp();
		assertTrue(ticking());
		// The paused time is not taken off the time bar.
		assertTrue(canvas.timeLeft > timeLeft - 1000);
		// With a game running, resume leaves the music not started.
		assertNotEquals(Player.STARTED, game.audio.musicPlayer.getState());
	}

	@Test
	public void touchingBoxesCollideAndHiddenSpritesNever() {
		Sprite one = new Sprite(), other = new Sprite();
		// Boxes are 8 wide and inset by 2, so at 0 and 4 their edges touch at x 6.
		one.place(0, 50, GameScreen.boxType);
		other.place(4, 50, GameScreen.boxType);
		assertTrue(one.collidesWith(other));
		// At 5 the edges are one pixel apart.
		other.x = 5;
		assertFalse(one.collidesWith(other));
		other.x = 4;
		// A hidden sprite collides in neither direction.
		other.hide();
		assertFalse(one.collidesWith(other));
		assertFalse(other.collidesWith(one));
	}

	private void started() {
		game = (GameController) MIDletBridge.getCurrentMIDlet();
		canvas = game.gameCanvas;
	}

	private void key(int gameAction) {
		synchronized (GameScreen.man) {
			// Press and release happen in one lock hold, so no update runs between them.
			int code = canvas.getKeyCode(gameAction);
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}

	private void command(Command command, Displayable screen) {
		synchronized (GameScreen.man) {
			game.commandAction(command, screen);
		}
	}

	private void menu(int item) {
		command(game.menuCommand, canvas);
		// Selecting an entry and sending SELECT_COMMAND works like a pick from an implicit list;
		// items 0 to 6 are music, effects, scores, reset, instructions, about and exit.
		game.menuList.setSelectedIndex(item, true);
		command(List.SELECT_COMMAND, game.menuList);
	}

	/** The phone shows a new screen after the call that sets it, so this waits for it. */
	private void shows(Displayable screen) throws InterruptedException {
		waitFor("showing " + screen.getTitle(), () -> game.display.getCurrent() == screen);
	}

	private Alert alert(String title) throws InterruptedException {
		// Matches the title too, because another alert may still be on screen.
		waitFor("the alert " + title, () -> game.display.getCurrent() instanceof Alert
				&& title.equals(game.display.getCurrent().getTitle()));
		return (Alert) game.display.getCurrent();
	}

	/** Steps the man up into the cycles' lane and puts a cycle on him. */
	private void runOver() {
		synchronized (GameScreen.man) {
			key(Canvas.UP);
			// The collision is noticed at the next update after the lock is released.
			canvas.vehicles[0][0].place(GameScreen.man.x, GameScreen.man.y, GameScreen.cycleType);
		}
	}

	/**
	 * Reports whether the tick counter changed within 300 ms, which holds only while updates run
	 * more often than that.
	 */
	private boolean ticking() throws InterruptedException {
		int tick = canvas.tick;
		Thread.sleep(300);
		return canvas.tick != tick;
	}

	/**
	 * Polls every 10 ms and fails with the given message once five seconds have passed.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
