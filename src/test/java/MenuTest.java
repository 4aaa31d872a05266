/*
 * Device tests of the title and its menu: the splash giving way to the title and the order of menu
 * commands. They also cover records before and after a saved stats record, the help and about
 * forms with back, and the music entry swapping its command in both canvases and saving the flag
 * in AppData and Bootstrap. The last test quits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends DeviceTest {

	@Test
	public void startShowsSplashThenTitleThenMenuInPriorityOrder() throws Exception {
		assertNotNull(field(title, "img1"));
		assertNotNull(field(title, "img2"));
		// The splash images are dropped once it ends and the title image is loaded.
		waitUntil("splash over", () -> field(title, "img1") == null);
		assertSame(title, display.getCurrent());
		assertNotNull(field(title, "img"));

		List list = (List) waitFor(List.class);
		assertEquals(6, list.size());
		// The third command follows the saved music flag in saveData[1].
		assertEquals(Arrays.asList(GameCanvas.cmdPlay, GameCanvas.cmdRecords, GameCanvas.saveData[1] == 1 ? GameCanvas.cmdSoundOn : GameCanvas.cmdSoundOff,
				GameCanvas.cmdHelp, GameCanvas.cmdInfo, GameCanvas.cmdQuit), commands(title));
	}

	@Test
	public void keyOnTitleOpensMenu() throws Exception {
		assertSame(title.menuList, openMenu());
	}

	@Test
	public void recordsShowNoRecordThenSavedStats() throws Exception {
		openMenu();
		Form form = (Form) select(title, 1, Form.class);
		assertEquals(1, form.size());
		assertEquals("没记录保存\n", text(form, 0));
		assertSame(title.menuList, back(form));

		// A stats record under the store's blank name: 3 detections, 10 + 128 = 138 ticks, 5 s
		byte[] data = new byte[32];
		data[27] = 3;
		data[28] = 10;
		data[29] = 1;
		RecordStore store = RecordStore.openRecordStore(GameMIDlet.getOffsetString(96), true);
		store.addRecord(data, 0, data.length);
		store.closeRecordStore();
		// Entry 5 of the title list quits; restart reloads stats from the record just written.
		quit(title, 5);
		restart();

		openMenu();
		form = (Form) select(title, 1, Form.class);
		assertEquals("级别：  1\n", text(form, 0));
		assertEquals("被探测到总次数：  3\n", text(form, 1));
		assertEquals("总时间：  0:00:05秒\n", text(form, 2));
	}

	@Test
	public void helpAndAboutOpenTheirFormsAndBackReturns() throws Exception {
		openMenu();
		Form help = (Form) select(title, 3, Form.class);
		assertEquals(1, help.size());
		assertEquals("", text(help, 0));
		assertSame(title.menuList, back(help));

		Form about = (Form) select(title, 4, Form.class);
		assertTrue(text(about, 0).startsWith("发行商"));
		assertSame(title.menuList, back(about));
	}

	@Test
	public void musicSwapsCommandsSavesAndSwitchesMusic() throws Exception {
		openMenu();
		byte before = GameCanvas.saveData[1];
		// The music entry stays on the list rather than opening a form.
		select(title, 2, List.class);

		assertEquals(1 - before, GameCanvas.saveData[1]);
		Object shown = before == 1 ? GameCanvas.cmdSoundOff : GameCanvas.cmdSoundOn;
		assertSame(shown, commands(title).elementAt(2));
		// The swapped command also reaches the game canvas, since both share the commands.
		assertTrue(commands(title.stats).contains(shown));
		RecordStore store = RecordStore.openRecordStore("AppData", false);
		// Record 1 byte 1 of AppData keeps the flag across restarts.
		assertEquals(1 - before, store.getRecord(1)[1]);
		store.closeRecordStore();
		// Bootstrap's flag follows the new setting, so music turns on when it was off.
		assertEquals(before == 0, field(Bootstrap.class, "musicOn"));
	}

	@Test
	public void quitDestroysTheMidlet() throws Exception {
		openMenu();
		quit(title, 5);
	}
}
