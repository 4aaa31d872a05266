import javax.microedition.rms.RecordStore;

public class GameStats extends GameCanvas {

	/**
	 * If the store or the record is missing, the exception leaves timesDetected and totalTime
	 * unchanged.
	 */
	public final void loadStats() {
		RecordStore rmsStats = null;
		try {
			rmsStats = RecordStore
					.openRecordStore(GameMIDlet.getOffsetString(96), false);

			byte[] data = rmsStats.getRecord(1);
			rmsStats.closeRecordStore();

			// load data
			timesDetected = Math.max(timesDetected, data[27]);
			// Bytes 28 to 31 hold 7 bits each, low byte first: 10, 1, 0, 0 gives 10 + 128 = 138.
			totalTime = data[28] + (data[29] << 7) + (data[30] << 14)
					+ (data[31] << 21);

		} catch (Exception e) {
			if (rmsStats != null) {
				try {
					rmsStats.closeRecordStore();
				} catch (Exception e1) {

				}
			}
		}

	}

	public final void hideNotify() {
	}

	public int timesDetected;

	public int totalTime;
}
