/*
 * Drives one NET_Lizard MIDlet through its menu, text entry, preview, folder browsing, saving,
 * about screen and exit inside MicroEmulator's headless host, with the emulated file system under
 * a fresh temporary home. start boots the emulator once, and every test shares the static MIDlet
 * m. Tests fire commands by calling commandAction directly, then poll the Display until the
 * expected screen is current. Name-ascending order runs job1 through job7 in sequence, and later
 * jobs rely on earlier ones: job5 saves into the c/docs folder that job4 creates.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** NET_Lizard's jobs, from start to exit, run in order on one NET_Lizard in MicroEmulator's headless host. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NET_LizardTest {
	static File fs;
	static NET_Lizard m;

	@BeforeClass
	public static void start() throws Exception {
		// user.home is pointed at the temporary directory before Headless.main runs, and fs is
		// where the tests expect the emulated roots c/ and e/, so files written by the MIDlet can
		// be read back directly.
		File home = Files.createTempDirectory("net_lizard").toFile();
		System.setProperty("user.home", home.getPath());
		fs = new File(home, ".microemulator/filesystem");
		Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "NET_Lizard"});
		// Polls up to 100 times at 50 ms, about five seconds, for the MIDlet to become current; if
		// it never does, the cast below yields null or throws.
		for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof NET_Lizard); i++) {
			Thread.sleep(50);
		}
		m = (NET_Lizard) MIDletBridge.getCurrentMIDlet();
	}

	static void shows(Displayable d) throws InterruptedException {
		// Screen changes may land after commandAction returns, so this waits up to about five
		// seconds before assertSame reports the screen actually shown.
		for (int i = 0; i < 100 && Display.getDisplay(m).getCurrent() != d; i++) {
			Thread.sleep(50);
		}
		assertSame(d, Display.getDisplay(m).getCurrent());
	}

	static void press(Command c, Displayable on, Displayable then) throws InterruptedException {
		m.commandAction(c, on);
		shows(then);
	}

	/**
	 * Selects a menu row and fires go without waiting; callers follow with shows.
	 */
	static void choose(int index) {
		m.lmenu.setSelectedIndex(index, true);
		m.commandAction(m.go, m.lmenu);
	}

	static void open(String entry) {
		// select fails first when the entry is missing, so open is never fired on a stale
		// selection.
		select(entry);
		m.commandAction(m.open, m.l);
	}

	static void select(String entry) {
		// Linear scan that takes the first exact match; on no match the failure names the list's
		// current title.
		for (int i = 0; i < m.l.size(); i++) {
			if (m.l.getString(i).equals(entry)) {
				m.l.setSelectedIndex(i, true);
				return;
			}
		}
		fail(entry + " is not listed in " + m.l.getTitle());
	}

	static String text(Form f) {
		// Assumes item 0 of the form is a StringItem, otherwise a ClassCastException ends the
		// test.
		return ((StringItem) f.get(0)).getText();
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(fs, path).toPath()), "UTF-8");
	}

	static void typeAndBrowse(String text) throws InterruptedException {
		m.tb.setString(text);
		press(m.save, m.tb, m.f);
		press(m.next, m.f, m.l);
	}

	@Test
	public void job1Start() throws Exception {
		shows(m.lmenu);
		assertEquals("Меню", m.lmenu.getTitle());
		assertEquals(3, m.lmenu.size());
		assertEquals("Создать", m.lmenu.getString(0));
		assertEquals("О программе", m.lmenu.getString(1));
		assertEquals("Выход", m.lmenu.getString(2));
	}

	@Test
	public void job2Create() throws Exception {
		choose(0);
		shows(m.tb);
		assertEquals("Ввод:", m.tb.getTitle());
		assertEquals("Вводите текст.", m.tb.getString());
		press(m.back2, m.tb, m.lmenu);
	}

	@Test
	public void job3Preview() throws Exception {
		choose(0);
		shows(m.tb);
		m.tb.setString("Привет, мир");
		press(m.save, m.tb, m.f);
		assertEquals("Просмотр текста", m.f.getTitle());
		assertEquals("Привет, мир", text(m.f));
		press(m.back3, m.f, m.tb);
	}

	@Test
	public void job4Browse() throws Exception {
		typeAndBrowse("текст");
		// The folder and file are made after the root list is shown; the c/ listing below still
		// includes docs/, read when c/ is opened.
		assertTrue(new File(fs, "c/docs").mkdir());
		assertTrue(new File(fs, "c/docs/old.txt").createNewFile());
		assertEquals("Выберите путь", m.l.getTitle());
		assertEquals(2, m.l.size());
		select("e/");
		assertNotNull(m.l.getImage(1));
		open("c/");
		assertEquals("c/", m.l.getTitle());
		assertEquals("..", m.l.getString(0));
		assertEquals("docs/", m.l.getString(1));
		assertNotNull(m.l.getImage(1));
		// a file is not entered: the error shows over its folder's list
		open("docs/");
		open("old.txt");
		shows(m.aerror);
		assertEquals("c/docs/", m.l.getTitle());
		assertEquals("old.txt", m.l.getString(1));
		open("..");
		open("..");
		assertEquals("Выберите путь", m.l.getTitle());
		press(m.back, m.l, m.tb);
	}

	@Test
	public void job5Save() throws Exception {
		typeAndBrowse("первый текст");
		open("c/");
		open("docs/");
		assertEquals("c/docs/", m.l.getTitle());
		// With ".." selected inside c/docs/, ok still goes to the name form, and the file lands in
		// c/docs/ itself, as the read of c/docs/NET_Lizard.txt confirms.
		select("..");
		press(m.ok, m.l, m.fname);
		assertEquals("NET_Lizard", m.tf.getString());
		assertEquals(".txt", m.tftxt.getString());
		press(m.back5, m.fname, m.l);
		press(m.ok, m.l, m.fname);
		press(m.done, m.fname, m.a);
		assertEquals("Сохранено!", m.a.getString());
		shows(m.tb);
		assertEquals("первый текст", read("c/docs/NET_Lizard.txt"));
		// a file selected: the text goes into the listed folder too
		select("old.txt");
		m.tf.setString("copy");
		m.commandAction(m.done, m.fname);
		assertEquals("первый текст", read("c/docs/copy.txt"));

		typeAndBrowse("второй текст");
		open("..");
		open("..");
		select("e/");
		press(m.ok, m.l, m.fname);
		m.tf.setString("note");
		m.commandAction(m.done, m.fname);
		assertEquals("второй текст", read("e/note.txt"));

		// the name exists now: create() throws, the error shows, and the old text stays
		m.tb.setString("третий текст");
		press(m.done, m.fname, m.aerror);
		assertEquals("второй текст", read("e/note.txt"));
	}

	@Test
	public void job6About() throws Exception {
		choose(1);
		shows(m.fabout);
		assertTrue(text(m.fabout).startsWith(">>Примечание: После создания текстового файла."));
		press(m.back4, m.fabout, m.lmenu);
	}

	@Test
	public void job7Exit() throws Exception {
		choose(2);
		assertEquals("<Перевод: [J.D.E]>", text(m.fexit));
		// After exit the bridge no longer reports m as the current MIDlet.
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
	}
}
