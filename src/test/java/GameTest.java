/*
 * Device tests of play: they open the title's menu, start a game and press keys through the canvas
 * as a user would. They check the start cell, detection sending the prisoner back, level changes
 * and the end of the game. They also check pausing into the in-game list and resuming from it, and
 * that stats shown in the list's form survive a quit and a restart of the MIDlet on the same
 * record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class GameTest extends DeviceTest {

	private GameScreen play() throws Exception {
		openMenu();
		return (GameScreen) select(title, 0, GameScreen.class);
	}

	/**
	 * Maps a game action to this device's key code so keyPressed sees the same code a real key
	 * sends.
	 */
	private static void press(GameScreen game, int action) {
		game.keyPressed(game.getKeyCode(action));
	}

	/**
	 * The prisoner's cell as [px, py], read from the private fields.
	 */
	private static Object position(GameScreen game) throws Exception {
		return Arrays.asList(field(game, "px"), field(game, "py"));
	}

	// The first level's guard walks row 6 from the left edge and sees the middle column soon
	private static void walkIntoSight(final GameScreen game) throws Exception {
		// Six UPs take py from 12 to 6, the guard's row (1 * 12 / 2 at level 0); waiting then lets
		// the guard walk right until column 5 is within its four watched cells.
		for (int i = 0; i < 6; i++) {
			press(game, Canvas.UP);
		}
		waitUntil("seen", () -> game.timesDetected == 1);
	}

	// Steps up, one cell at a time, until the level changes; a detection starts the climb again
	private static void escape(GameScreen game) throws Exception {
		int level = GameScreen.level;
		// Capped at 2000 presses; the loop ends early once stop() clears running after the last
		// escape.
		for (int i = 0; i < 2000 && GameScreen.level == level && game.running; i++) {
			press(game, Canvas.UP);
			// The pause lets guard ticks run between steps, so a detection can reset the climb
			// before the top row is reached.
			Thread.sleep(20);
		}
	}

	@Test
	public void playStartsANewGameAtLevelZero() throws Exception {
		GameScreen game = play();
		assertSame(title.stats, game);
		assertEquals(0, GameScreen.level);
		assertTrue(game.running);
		assertFalse(game.paused);
		// Column cols / 2 and row rows - 1 on the emulator's screen.
		assertEquals(Arrays.asList(5, 12), position(game));
	}

	@Test
	public void detectionSendsBackEscapesRaiseTheLevelAndTheThirdEndsTheGame() throws Exception {
		GameScreen game = play();
		walkIntoSight(game);
		// The detection put the prisoner back at the start cell.
		assertEquals(Arrays.asList(5, 12), position(game));

		escape(game);
		assertEquals(1, GameScreen.level);
		// newYard also returns the prisoner to the start for the next level.
		assertEquals(Arrays.asList(5, 12), position(game));
		escape(game);
		assertEquals(2, GameScreen.level);
		escape(game);

		// Escaping level 2 sets done and stops the game, which brings back the title.
		assertSame(title, waitFor(TitleScreen.class));
		assertFalse(game.running);
		openMenu();
		// After the game ends the title list has six entries and no back command, unlike the
		// paused in-game list.
		assertEquals(6, title.menuList.size());
		assertFalse(commands(title).contains(GameCanvas.cmdBack));

		// Play reuses the same GameScreen object and resets it to level 0.
		assertSame(game, select(title, 0, GameScreen.class));
		assertEquals(0, GameScreen.level);
		assertTrue(game.running);
	}

	@Test
	public void softKeyAndTapPauseIntoTheListAndContinueOrBackResumesTheSameGame() throws Exception {
		GameScreen game = play();
		press(game, Canvas.RIGHT);
		Object before = Arrays.asList(GameScreen.level, game.timesDetected, position(game));

		// Soft key -6 goes to commandAction with cmdMenu and pauses the game.
		game.keyPressed(-6);
		assertSame(game.menuList, waitFor(List.class));
		assertTrue(game.paused);
		assertEquals(7, game.menuList.size());
		assertSame(GameCanvas.cmdBack, commands(game).elementAt(0));

		// Entry 0 of the in-game list resumes play unchanged.
		assertSame(game, select(game, 0, GameScreen.class));
		waitUntil("playing", () -> !game.paused);
		assertEquals(before, Arrays.asList(GameScreen.level, game.timesDetected, position(game)));

		// A tap at this point also opens the list.
		game.pointerPressed(30, 218);
		assertSame(game.menuList, waitFor(List.class));
		assertTrue(game.paused);

		// The list's own back command, as its soft key sends it
		Method listed = Displayable.class.getDeclaredMethod("getCommands");
		listed.setAccessible(true);
		Command back = null;
		for (Object c : (Vector) listed.invoke(game.menuList)) {
			if (((Command) c).getCommandType() == Command.BACK) {
				back = (Command) c;
			}
		}
		assertNotNull(back);
		game.commandAction(back, game.menuList);
		assertSame(game, waitFor(GameScreen.class));
		waitUntil("playing", () -> !game.paused);
	}

	@Test
	public void statsReachRecordsAndSurviveQuitAndRestart() throws Exception {
		GameScreen game = play();
		walkIntoSight(game);
		// totalTime gains 25 a second, so this waits for one second of play.
		waitUntil("a second played", () -> game.totalTime >= 25);
		game.keyPressed(-7);
		waitFor(List.class);
		// Entry 2 of the in-game list shows the stats form.
		Form form = (Form) select(game, 2, Form.class);
		assertEquals("被探测到总次数：  1\n", text(form, 1));
		String time = text(form, 2);
		assertTrue(time, time.matches("总时间：  0:00:0[1-9]秒\n"));
		back(form);

		// Entry 6 of the in-game list quits; after restart the title's records entry reads the
		// saved record.
		quit(game, 6);
		restart();
		openMenu();
		form = (Form) select(title, 1, Form.class);
		assertEquals("被探测到总次数：  1\n", text(form, 1));
		assertEquals(time, text(form, 2));
	}
}
