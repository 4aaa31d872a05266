/*
 * Runs a title screen canvas. tick adds each delta to state, shows two centred splash images for
 * 4000 units (the second from 2000), then shows the title image until the count nears 3000 again;
 * after that the image is released and render falls through to showMenu. commandAction handles
 * soft keys: it opens the records, help and info forms, which return to the screen they covered,
 * toggles sound in GameCanvas.saveData, and passes the play and back choices to the midlet through
 * loadGameOption. render redraws only when clsScreen is set by tick, showNotify or startGame.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends GameCanvas {

	private boolean clsScreen = true;

	private Image img;

	private Form form;
	public GameStats stats;

	private boolean canLoad = false;
	public String helpText;

	private boolean firstLoad = true;
	public boolean optionChosen;
	private Displayable lastScreen;
	private int optionCmd;
	/**
	 * Sum of tick deltas. onBack, resetIdle and closing a form opened over this canvas set it back
	 * to 0, which restarts the timing.
	 */
	private int state = 0;

	private Image img1;

	private Image img2;
	private int animate;
	private int animateFrame;

	private void loadGameOption() {
		// optionCmd 1 (back) resumes with true and 2 (play) with false. Clearing optionCmd
		// afterwards lets tick go back to sleeping each frame.
		midlet.requestResume(optionCmd == 1);
		optionChosen = true;
		optionCmd = 0;
	}

	public final void onBack() {
		state = 0;
	}

	public final synchronized void commandAction(Command c, Displayable origin) {
		super.commandAction(c, origin);
		if (c == GameCanvas.cmdQuit) {
			midlet.requestExit();
		} else {
			// Check what we're supposed to do:
			if (origin == form && c == GameCanvas.cmdBack) {

				Display display = Display.getDisplay(midlet);
				// The timer restarts only when the form covered this canvas. The form references
				// are then dropped, so the next command builds a fresh form.
				if (this.lastScreen == this) {
					state = 0;
				}
				display.setCurrent(lastScreen);

				// Clear the current form
				lastScreen = null;
				form = null;
			}
			else if (c == GameCanvas.cmdBack) {
				optionCmd = 1;
				loadGameOption();
			}

			else if (c == GameCanvas.cmdPlay) {
				optionCmd = 2;
				loadGameOption();
			}

			// Show Records
			else if (c == GameCanvas.cmdRecords) {
				form = new Form("越狱之救赎");
				form.addCommand(new Command(" ", Command.OK, 1));
				form.addCommand(GameCanvas.cmdBack);
				form.setCommandListener(this);
				form.setTitle(midlet.getString(2));
				if (stats.totalTime > 0) {
					// GameScreen.level is shown one-based, so level 0 prints as 1.
					int levelX = GameScreen.level + 1;
					form.append("级别：  " + levelX + "\n");

					form.append("被探测到总次数： " + " " + stats.timesDetected + "\n");

					// totalTime is treated as 25 per second. 4650 gives 186 s, which prints as
					// 0:03:06 with minutes and seconds padded to two digits.
					int seconds = stats.totalTime / 25;
					int minutes = seconds / 60;
					int hours = minutes / 60;
					seconds = (seconds % 60);
					minutes = (minutes % 60);

					int sl = seconds / 10;
					seconds = seconds % 10;
					int ml = minutes / 10;
					minutes = minutes % 10;

					form.append("总时间：  " + hours + ":" + ml + minutes + ":" + sl + seconds
							+ "秒\n");
				} else {
					form.append("没记录保存\n");
				}

				Display display = Display.getDisplay(midlet);
				lastScreen = display.getCurrent();
				display.setCurrent(form);
			}
			// Show the help text
			else if (c == GameCanvas.cmdHelp) {
				form = new Form("越狱之救赎");
				form.addCommand(new Command(" ", Command.OK, 1));
				form.addCommand(GameCanvas.cmdBack);
				form.setCommandListener(this);
				form.setTitle(midlet.getString(1));
				form.append(helpText);

				Display display = Display.getDisplay(midlet);
				lastScreen = display.getCurrent();
				display.setCurrent(form);
			} else if (c == GameCanvas.cmdInfo) {
				form = new Form("越狱之救赎");
				form.addCommand(new Command(" ", Command.OK, 1));
				form.addCommand(GameCanvas.cmdBack);
				form.setCommandListener(this);
				form.setTitle(midlet.getString(11));

				form
						.append("发行商：\n示例发行商\n客服电话：\n00000000\n客服邮箱：\nsupport@publisher.example\n");

				Display display = Display.getDisplay(midlet);
				lastScreen = display.getCurrent();
				display.setCurrent(form);
			}

			// Sound on/off
			else if (c == GameCanvas.cmdSoundOn || c == GameCanvas.cmdSoundOff) {
				// Adding one and then taking the remainder toggles the flag: 1 becomes 2 and then
				// 0, while 0 becomes 1.
				GameCanvas.saveData[1] = (byte) ((GameCanvas.saveData[1] + 1));
				GameCanvas.saveData[1] = (byte) (GameCanvas.saveData[1] % 2);

				// Both canvases refresh their commands before the music follows the new flag and
				// the setting is saved.
				updateCommands();
				stats.updateCommands();
				Bootstrap.setMusicOn(GameCanvas.saveData[1] == 1);
				saveRecord();
			}
		}
	}

	public final void initialize(Object args) throws Exception {
		super.initialize(args);
		try {
			img1 = Image.createImage("/cmcc.png");
			img2 = Image.createImage("/bbx.png");
		} catch (Exception e) {
			// If either image fails to load, img1 is null, so tick and drawTitle skip the splash
			// entirely.
			img1 = null;
		}
	}

	public final void startGame() {
		try {
			img = Image.createImage("/title.png");
		} catch (Exception e) {
		}

		optionCmd = 0;
		optionChosen = false;
		clsScreen = true;

		super.startGame();
	}

	public final void resetIdle() {
		state = 0;
	}

	public final void tick(int delta, int time) {

		try {

			animateFrame += delta;
			// Each time the sum passes 20, animate advances by one and the sum restarts.
			if (animateFrame > 20) {
				animateFrame = 0;
				animate++;
			}

			state += delta;

			if (img1 != null) {
				clsScreen = true;

				// During the splash each tick forces a redraw and returns early until state
				// reaches 4000. The splash images are then freed and state restarts at 0 for the
				// title image.
				if (state < 4000) {
					return;
				}

				img1 = null;
				img2 = null;
				System.gc();

				state = 0;
			}

			// After about 3000 units of title display the title image is freed, so the next render
			// opens the menu. The 5000 bound stops this from firing once stop has set state to
			// 100000.
			if ((state + delta >= 3000 && state <= 5000 && !canLoad)) {
				img = null;

				System.gc();
			}

			if (firstLoad) {
				firstLoad = false;

				Bootstrap.playTrack(10);
			}

			switch (optionCmd) {
			case 1:
			case 2:
				break;
			default:
				// Sleeps only while no option is pending.
				Thread.sleep(10);
				break;
			}

			clsScreen = true;
		} catch (Exception e) {

		}

	}

	public final void render(Graphics g) {
		if (clsScreen) {
			clsScreen = false;
			drawTitle(g);
		}
	}

	private void drawTitle(Graphics g) {

		int y = 0;
		int x = 0;

		// The splash is drawn only while img is also loaded; with img null the menu is shown
		// instead.
		if (img == null) {

			showMenu();
			return;
		} else {
			if (img1 != null) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, getWidth(), getHeight());
				// Centres the image: a 240-wide screen and a 200-wide image give x = 20.
				x = (this.getWidth() - img1.getWidth()) / 2;
				y = (this.getHeight() - img1.getHeight()) / 2;

				if (state >= 2000) {
					g.drawImage(img2, x, y,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(img1, x, y,
							Graphics.TOP | Graphics.LEFT);
				}

			} else {
				x += (getWidth() - img.getWidth()) / 2;
				y += (getHeight() - img.getHeight()) / 2;
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public final void onKeyPressed(int key, int gameAction) {
		// Any key skips straight to the menu.
		showMenu();
	}

	public final void showNotify() {
		// Forces a full redraw when the canvas is shown again.
		clsScreen = true;
	}

	public final void stop() {

		super.stop();
		try {
			Bootstrap.stopMusic();
		} catch (Exception e) {

		}
		// Moving state far past 5000 keeps the splash and title timers in tick from firing again
		// until state is reset.
		state = 100000;

		img = null;
		img1 = null;
		img2 = null;
		System.gc();
	}

}
