import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The prison yard: the prisoner starts in the middle of the bottom row and escapes by stepping up
 * off the top row. Level n has n + 1 guards, one to a row, and a guard sees its own cell and the
 * three ahead of it. timesDetected counts detections and totalTime the play time, 25 a second.
 */
public class GameScreen extends GameStats {

	public static int level;
	public boolean done;

	private int cols;
	private int rows;
	private int px;
	private int py;
	// Three levels, so at most three guards
	private int[] guardX = new int[3];
	private int[] guardDir = new int[3];
	// Play time in ms already counted into totalTime and the guards' steps
	private int played;

	public void startGame() {
		level = 0;
		played = 0;
		newYard();
		super.startGame();
	}

	private void newYard() {
		cols = getWidth() / 16;
		rows = getHeight() / 16;
		// Guards start at alternate edges, walking inwards
		for (int i = 0; i <= level; i++) {
			guardX[i] = i % 2 * (cols - 1);
			guardDir[i] = 1 - i % 2 * 2;
		}
		px = cols / 2;
		py = rows - 1;
	}

	private int guardRow(int i) {
		return (i + 1) * (rows - 1) / (level + 2);
	}

	// A guard that sees the prisoner sends him back to the start
	private void watch() {
		for (int i = 0; i <= level; i++) {
			int ahead = (px - guardX[i]) * guardDir[i];
			if (py == guardRow(i) && ahead >= 0 && ahead <= 3) {
				timesDetected++;
				px = cols / 2;
				py = rows - 1;
				return;
			}
		}
	}

	public void tick(int npf, int time) {
		totalTime += time / 40 - played / 40;
		// Each guard steps a cell every 500 ms and turns at the edges
		if (time / 500 != played / 500) {
			for (int i = 0; i <= level; i++) {
				if (guardX[i] + guardDir[i] < 0 || guardX[i] + guardDir[i] >= cols) {
					guardDir[i] = -guardDir[i];
				}
				guardX[i] += guardDir[i];
			}
			watch();
		}
		played = time;
	}

	public void onKeyPressed(int code, int ga) {
		if (code == -6 || code == -7) {
			commandAction(cmdMenu, this);
			return;
		}
		if (ga == Canvas.UP) {
			if (py > 0) {
				py--;
			} else if (level == 2) {
				done = true;
				stop();
				return;
			} else {
				level++;
				newYard();
			}
		} else if (ga == Canvas.DOWN && py < rows - 1) {
			py++;
		} else if (ga == Canvas.LEFT && px > 0) {
			px--;
		} else if (ga == Canvas.RIGHT && px < cols - 1) {
			px++;
		}
		watch();
	}

	public void render(Graphics g) {
		g.setColor(0x606060);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i <= level; i++) {
			g.setColor(0xc0c000);
			for (int k = 0; k <= 3; k++) {
				g.fillRect((guardX[i] + k * guardDir[i]) * 16, guardRow(i) * 16, 16, 16);
			}
			g.setColor(0x0000ff);
			g.fillRect(guardX[i] * 16 + 2, guardRow(i) * 16 + 2, 12, 12);
		}
		g.setColor(0xff8000);
		g.fillRect(px * 16 + 2, py * 16 + 2, 12, 12);
		g.setColor(0xffffff);
		g.drawString(String.valueOf(level + 1), 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(timesDetected), getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Pauses and saves the stats record that loadStats reads: byte 27 the detection count, bytes
	 * 28 to 31 totalTime in 7-bit groups, low first. A finished game is cleared for a new one.
	 */
	public void prepare() {
		pause();
		try {
			byte[] data = new byte[32];
			data[27] = (byte) Math.min(timesDetected, 127);
			for (int i = 0; i < 4; i++) {
				data[28 + i] = (byte) ((totalTime >> (7 * i)) & 127);
			}
			RecordStore store = RecordStore.openRecordStore(GameMIDlet.getOffsetString(96), true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		done = false;
	}
}
