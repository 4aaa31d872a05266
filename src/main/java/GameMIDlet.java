import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	private Display display;
	private GameScreen gameCanvas;

	private TitleScreen menuScreen;
	private boolean firstRun = true;

	// Whether to show the game menu or game itself
	private int state = -1;
	private static final int SHOW_MENU = 0;
	private static final int SHOW_GAME = 1;

	private boolean exitRequested = false;
	private boolean stopped = false;
	private boolean resumeFlag;

	private Thread gameThread;
	public String title = "";

	private static String[] strings = {"", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "",
			"", "", "", "",
			"",
			"", "",
			"", "", "",
			"", "", "",
			"", "",
			"", "",
			"", "",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"", "",
			"",
			"",
			"",
			"",
			"",
			"", "",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"", "",
			"",
			"",
			"",
			"",
			"",
			"", "", "", "",
			"", "", "",
			"", "", ""};

	// A field so that the asynch can communicate to the Runnable for the main game loop
	private int pendingAction = -1;

	// Set while destroyApp() waits for the main loop thread to end
	private boolean waitingForThread = false;
	private boolean aborted = false;

	public final String getString(int id) {
		return strings[id];
	}

	// Strings from index 20 on
	public static final String getOffsetString(int id) {
		return strings[20 + id];
	}

	public GameMIDlet() {
		try {
			display = Display.getDisplay(this);

			menuScreen = new TitleScreen();
			menuScreen.midlet = this;
			menuScreen.helpText = title;
			menuScreen.initialize(null);
			menuScreen.listener = menuScreen;

			gameCanvas = new GameScreen();
			gameCanvas.midlet = this;
			gameCanvas.initialize(null);
			gameCanvas.listener = menuScreen;

			Bootstrap.bootstrap(this);

			menuScreen.stats = gameCanvas;
			gameCanvas.loadStats();
			GameCanvas.setMenuMode(gameCanvas.running);
		} catch (Exception e) {
			e.printStackTrace();
			notifyDestroyed();
		}
	}

	public final void startApp() {
		try {
			// Clear the stop flags
			waitingForThread = false;
			aborted = false;
			stopped = false;

			if (firstRun) {
				menuScreen.startGame();
				display.setCurrent(menuScreen);
				pendingAction = -1;
				state = SHOW_MENU;

				if (gameThread == null) {
					gameThread = new Thread(this);
					gameThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyDestroyed();
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {

		exitRequested = true;

		try {
			// Block on the thread
			if (gameThread != null) {
				waitingForThread = true;
				gameThread.join();
			}
		} catch (Exception e) {
			// Assume that it's ok
		}

	}

	public final synchronized void requestResume(boolean resume) {
		resumeFlag = resume;

		// This should always be done via the main loop
		pendingAction = SHOW_GAME;
	}

	// This method should be called only from the main loop thread
	private void showMenu() {
		if (state == SHOW_MENU)
			return;

		state = SHOW_MENU;

		if (gameCanvas.done && !gameCanvas.running) {
			gameCanvas.prepare();
			GameCanvas.setMenuMode(gameCanvas.running);
		} else if (!gameCanvas.paused) {

			gameCanvas.stop();

			GameCanvas.setMenuMode(gameCanvas.running);
		} else {

			GameCanvas.setMenuMode(gameCanvas.running);
		}

		// Open the menu
		menuScreen.startGame();
		menuScreen.updateCommands();

		display.setCurrent(menuScreen);
	}

	// This should only be called from the main loop thread
	private void dispatchPendingAction() {
		int action;
		// Taken and cleared at once, so a request made while this one runs waits for the next pass
		synchronized (this) {
			action = pendingAction;
			pendingAction = -1;
		}
		switch (action) {
		case SHOW_GAME:
			showGame();
			break;
		case SHOW_MENU:
			showMenu();
			break;
		}
	}

	public final void requestExit() {
		exitRequested = true;
	}

	// This method should be called only from the main loop thread
	private void showGame() {
		GameCanvas.setMenuMode(true);

		menuScreen.stop();
		state = SHOW_GAME;

		if (resumeFlag) {
			if (!gameCanvas.done && !firstRun) {
				gameCanvas.prepare();
			}
			gameCanvas.repaint();
			gameCanvas.startPlay();

			display.setCurrent(gameCanvas);
		} else {
			if (gameCanvas.done) {
				gameCanvas.startPlay();
			} else {
				gameCanvas.startGame();
			}

			display.setCurrent(gameCanvas);
		}
		firstRun = false;
	}

	public final void run() {
		boolean done = false;

		// Last flag value passed to setMenuMode()
		boolean flag = gameCanvas.running;

		while (true) {
			done = false;

			if (stopped || aborted) {
				break;
			}

			// Let the menu or game screen do it's stuff
			if (state == SHOW_MENU) {
				menuScreen.gameLoop();
				if (done = menuScreen.optionChosen) {
					if (pendingAction == -1) {
						pendingAction = SHOW_GAME;
					}
				}
			} else if (state == SHOW_GAME) {
				gameCanvas.gameLoop();
				if (done = gameCanvas.done) {
					if (pendingAction == -1) {
						pendingAction = SHOW_MENU;
					}
				}
			}

			// If there's a scheduled action from an asynch method, do it ASAP
			if (done || pendingAction != -1) {
				dispatchPendingAction();
			}
			else if (flag != gameCanvas.running) {
				// Pass a changed flag on
				GameCanvas.setMenuMode(flag = gameCanvas.running);
			}
			if (exitRequested) {
				if (state == SHOW_MENU) {
					menuScreen.stop();
				} else {
					gameCanvas.prepare();
				}

				stopped = true;
			}
		}

		if (stopped && !waitingForThread) {
			notifyDestroyed();
		}
		if (aborted) {
			if (state == SHOW_MENU) {
				menuScreen.stop();
			} else {
				gameCanvas.stop();
			}
		}
	}
}
