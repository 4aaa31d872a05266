/*
 * Keeps one looping MIDI player for the MIDlet; bootstrap must run before playTrack, which closes
 * any current player, opens /n.mid from the MIDlet's resources and starts it only while musicOn is
 * set. setMusicOn stores the flag for later tracks and starts or stops the current player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Music for the MIDlet: track n is the MIDI resource /n.mid, played in a loop while music is on.
 */
public final class Bootstrap {

	private static MIDlet midlet;
	private static Player player;
	private static boolean musicOn = true;

	public static void bootstrap(MIDlet m) {
		midlet = m;
	}

	public static void setMusicOn(boolean on) {
		musicOn = on;
		try {
			if (player != null) {
				if (on) {
					player.start();
				} else {
					player.stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playTrack(int n) {
		stopMusic();
		try {
			player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/" + n + ".mid"), "audio/midi");
			// A loop count of -1 repeats the track until it is stopped.
			player.setLoopCount(-1);
			setMusicOn(musicOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopMusic() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.close();
			player = null;
		}
	}
}
