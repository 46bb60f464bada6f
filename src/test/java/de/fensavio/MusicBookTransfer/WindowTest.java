/*
 * Tests the window's own jobs in order, in one program run that starts without a settings file.
 * The tests share state. Test 2 ends in German, and test 5 rewrites the settings and closes the
 * window, so it has to come last. start() deletes MB837415 in the working directory, which is the
 * same file test 5 reads afterwards.
 */
package de.fensavio.MusicBookTransfer;

import static de.fensavio.MusicBookTransfer.Program.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The window's own jobs, in one run of the program. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WindowTest {
	@BeforeAll
	static void startProgram() throws Exception {
		start();
		waitFor("the window", () -> stage.isShowing());
	}

	@Test
	@Order(1)
	void startShowsGermanWindowThenListens() throws Exception {
		assertEquals("Dateiübertragung zu MusicBook", fx(stage::getTitle));
		assertEquals("Ordner für Mediendateien:", fx(main._lblzieldir::getText));
		assertEquals("Verbinden", fx(main._btnverbinden::getText));
		assertEquals("Leeren", fx(main._btnloeschen::getText));
		assertEquals("Nicht verbunden", fx(main._lblstatus::getText));
		// With no settings, the folder defaults to the working directory.
		assertEquals(System.getProperty("user.dir"), fx(main._lblaktzieldir::getText));
		assertEquals("", fx(main._edtzielip::getText));
		assertFalse(fx(stage::getIcons).isEmpty());
		assertTrue(fx(() -> main._rbdeutsch.getSelected()));

		// lblip is filled once the server runs, with an address of a local interface that is not
		// loopback.
		waitFor("this machine's address", () -> !main._lblip.getText().isEmpty());
		InetAddress ip = InetAddress.getByName(fx(main._lblip::getText));
		assertFalse(ip.isLoopbackAddress());
		assertNotNull(NetworkInterface.getByInetAddress(ip));
		// A BindException proves that the program holds main._port.
		assertThrows(BindException.class, () -> new ServerSocket(main._port).close());
	}

	@Test
	@Order(2)
	void languageSwitchesBothWays() throws Exception {
		// fire() acts as a click, and the selected language's button becomes disabled.
		fx(() -> { main._rbenglish.getObject().fire(); return null; });
		assertEquals("File transfer to MusicBook", fx(stage::getTitle));
		assertEquals("Connect", fx(main._btnverbinden::getText));
		assertEquals("Not connected", fx(main._lblstatus::getText));
		assertTrue(fx(main._rbenglish.getObject()::isDisabled));
		fx(() -> { main._rbdeutsch.getObject().fire(); return null; });
		assertEquals("Dateiübertragung zu MusicBook", fx(stage::getTitle));
		assertEquals("Auswählen", fx(main._btnbildverzeichnis::getText));
		// Selecting German again clears English.
		assertFalse(fx(() -> main._rbenglish.getSelected()));
	}

	@Test
	@Order(3)
	void clearEmptiesTheList() throws Exception {
		fx(() -> { main._lvempfangenedateien.getItems().Add("Empfangen: a.txt"); return null; });
		click(main._btnloeschen.getObject());
		assertTrue(fx(main._lvempfangenedateien.getObject()::getItems).isEmpty());
	}

	@Test
	@Order(4)
	void start1AsksAndShowsTheAnswer() throws Exception {
		// The button is found by its id. Starten gives -1 and Abbrechen gives -2, shown in a
		// second box.
		click(fx(() -> stage.getScene().lookup("#btnStart1")));
		assertEquals("Start der Dateiübertragung", answer(dialog(), "Starten"));
		assertEquals("-1", answer(dialog(), "OK"));
		click(fx(() -> stage.getScene().lookup("#btnStart1")));
		assertEquals("Start der Dateiübertragung", answer(dialog(), "Abbrechen"));
		assertEquals("-2", answer(dialog(), "OK"));
	}

	@Test
	@Order(5)
	void closeKeepsFolderLanguageAndTarget(@TempDir Path chosen) throws Exception {
		String folder = chosen.toString();
		// what the folder chooser returns goes on as in the handler
		fx(() -> { main._transferdir = folder; main._setzieldir(); return main._putsettings(); });
		assertEquals(folder, fx(main._lblaktzieldir::getText));
		fx(() -> { main._rbenglish.getObject().fire(); main._edtzielip.setText("10.0.0.7"); return null; });
		// Closing while not connected succeeds and writes the settings. The target address does
		// not appear as plain text in the file.
		assertFalse(closeRefused());
		assertFalse(Files.readString(Path.of(System.getProperty("user.dir"), "MB837415")).contains("10.0.0.7"));

		// read back from the settings file as the next start does
		fx(() -> { main._transferdir = main._language = main._lasttargetip = ""; return main._getsettings(); });
		assertEquals(folder, main._transferdir);
		assertEquals("en", main._language);
		assertEquals("10.0.0.7", main._lasttargetip);
	}
}
