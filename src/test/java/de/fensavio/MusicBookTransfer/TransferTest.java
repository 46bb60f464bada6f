/*
 * Tests sending and receiving files, in order, over one connection that the test opens to the
 * program's server. The program's transfer folder is a temp folder, received. Each file goes after
 * a name message, and the assertions show a ">" appended when more files of the batch follow. Test
 * 4 drops that link and then stalls a second one to reach the send timeout.
 */
package de.fensavio.MusicBookTransfer;

import static de.fensavio.MusicBookTransfer.Program.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import javafx.scene.paint.Color;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Sending and receiving files, the test playing the other copy, connected to the program's server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TransferTest {
	/**
	 * The JavaFX thread appends each info label text while the test reads it.
	 */
	static final List<String> infos = new CopyOnWriteArrayList<>();
	@TempDir
	static Path sent, received, peerFolder;
	static Peer peer;

	@BeforeAll
	static void connect() throws Exception {
		start();
		waitFor("the server", () -> !main._lblip.getText().isEmpty());
		fx(() -> {
			main._lblfileinfo.getObject().textProperty().addListener((o, was, now) -> infos.add(now));
			main._transferdir = received.toString();
			// This applies the folder as the chooser handler does.
			return main._setzieldir();
		});
		// The program sees this as a connection from the other side.
		peer = new Peer(new Socket("127.0.0.1", main._port), peerFolder.toString());
		waitFor("connected", () -> main._lblstatus.getText().equals("Verbindung aufgebaut durch Gegenstelle"));
	}

	static Path file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the content repeatable for a given size.
		new Random(size).nextBytes(data);
		return Files.write(sent.resolve(name), data);
	}

	/** Goes on from what the file chooser returns, as the Send button does. */
	static void send(Path... files) throws Exception {
		fx(() -> {
			anywheresoftware.b4a.objects.collections.List chosen = new anywheresoftware.b4a.objects.collections.List();
			chosen.Initialize();
			for (Path f : files) chosen.Add(f.toString());
			main._selectedlist = chosen;
			main._sendepfad = sent.toString();
			// It bypasses the chooser by setting the chosen list and source folder, then starting
			// the send.
			return main._dateiensenden();
		});
	}

	static void assertArrived(Path file, String message) throws Exception {
		// The name message must arrive first. The next event is the Path of the copy in
		// peerFolder.
		assertEquals(message, peer.next());
		assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes((Path) peer.next()));
	}

	/** The list of transferred files; read on the JavaFX thread. */
	static List<Object> items() {
		return main._lvempfangenedateien.getObject().getItems();
	}

	@Test
	@Order(1)
	void sendOneFile() throws Exception {
		Path a = file("a.txt", 3000);
		send(a);
		assertArrived(a, "a.txt");
		waitFor("sent", () -> items().contains("Gesendet: a.txt"));
		assertEquals(List.of("Sende Datei: a.txt", "a.txt komplett gesendet"), infos.subList(infos.size() - 2, infos.size()));
		// 3000 / 1024 ≈ 2.93, shown as 2.9 KB. The pattern accepts either decimal mark.
		assertTrue(fx(main._lblfilestatus::getText).matches("2[.,]9 KB / 2[.,]9 KB"));
		assertEquals(1.0, fx(main._progressbar1.getObject()::getProgress));
		waitFor("send enabled", () -> !main._btnsenden.getObject().isDisabled() && main._btnsenden.getText().equals("Senden"));
	}

	@Test
	@Order(2)
	void sendSeveralFilesInOrderAndCancel() throws Exception {
		// c is 2,000,000 bytes, and 2,000,000 / 1,048,576 ≈ 1.91, hence 1.9 MB below.
		Path b = file("b.png", 10), c = file("c.mid", 2_000_000), d = file("d.bak", 20);
		send(b, c);
		assertArrived(b, "b.png>");
		assertArrived(c, "c.mid");
		waitFor("sent", () -> items().contains("Gesendet: c.mid"));
		assertTrue(fx(main._lblfilestatus::getText).matches("1[.,]9 MB / 1[.,]9 MB"));

		send(b, c, d);
		// While a batch runs, Send turns into a red cancel button.
		assertEquals("Abbrechen", fx(main._btnsenden::getText));
		assertEquals(Color.RED, fx(main._btnsenden::getTextColor));
		assertArrived(b, "b.png>");
		click(main._btnsenden.getObject());
		// The end marker comes right after b, so c and d were never announced.
		assertEquals("<<<EndeSenden", peer.next());
		waitFor("send enabled", () -> main._btnsenden.getText().equals("Senden") && !main._btnsenden.getObject().isDisabled());
	}

	@Test
	@Order(3)
	void receiveFilesIntoTransferFolder() throws Exception {
		// The trailing ">" keeps Send and Connect disabled while more files are due.
		peer.send("pics/x.jpg>");
		peer.stream.WriteStream(Files.newInputStream(file("x.jpg", 500)), 500);
		waitFor("first received", () -> items().contains("Empfangen: pics/x.jpg"));
		assertTrue(fx(main._btnsenden.getObject()::isDisabled));
		assertTrue(fx(main._btnverbinden.getObject()::isDisabled));
		// The list shows pics/x.jpg, but the file lands directly in received as x.jpg.
		assertArrayEquals(Files.readAllBytes(sent.resolve("x.jpg")), Files.readAllBytes(received.resolve("x.jpg")));

		// The pipe lets the test deliver y.txt in two halves, while WriteStream is told 1000
		// bytes.
		PipedOutputStream feed = new PipedOutputStream();
		peer.send("y.txt");
		peer.stream.WriteStream(new PipedInputStream(feed, 4096), 1000);
		feed.write(new byte[500]);
		// The pattern allows a grouping mark in 1000.
		waitFor("half received", () -> main._lblfilestatus.getText().matches("500 Bytes / 1[.,]?000 Bytes"));
		assertEquals("Empfange Datei: y.txt", fx(main._lblfileinfo::getText));
		// The window must refuse to close while a file is half received.
		assertTrue(closeRefused());
		feed.write(new byte[500]);
		waitFor("last received", () -> items().contains("Empfangen: y.txt"));
		// The expected text ends with a space.
		assertEquals("y.txt komplett empfangen ", fx(main._lblfileinfo::getText));
		assertFalse(fx(main._btnsenden.getObject()::isDisabled));
		assertEquals(1000, Files.size(received.resolve("y.txt")));

		// After z.rtf with ">", Send stays disabled until the end marker comes.
		peer.send("z.rtf>");
		peer.stream.WriteStream(Files.newInputStream(file("z.rtf", 5)), 5);
		waitFor("received", () -> items().contains("Empfangen: z.rtf"));
		assertTrue(fx(main._btnsenden.getObject()::isDisabled));
		peer.send("<<<EndeSenden");
		waitFor("send enabled", () -> !main._btnsenden.getObject().isDisabled());
	}

	@Test
	@Order(4)
	void droppedReceiveAndStalledSendLetTheWindowCloseAfterwards() throws Exception {
		peer.send("m.txt>");
		peer.stream.WriteStream(Files.newInputStream(file("m.txt", 5)), 5);
		waitFor("received", () -> items().contains("Empfangen: m.txt"));
		peer.stream.Close();
		waitFor("disconnected", () -> main._lblstatus.getText().equals("Nicht verbunden"));
		// Nothing reads this socket yet, so a 64 MB send fills the socket buffers and stalls.
		// _timeout1 of 3 lets it time out quickly.
		Socket stalled = new Socket("127.0.0.1", main._port);
		waitFor("connected", () -> main._btnverbinden.getText().equals("Trennen"));
		main._timeout1 = 3;
		Path big = file("big.bak", 64_000_000);
		send(big, file("after.txt", 1));
		assertEquals("Zeitüberschreitung (3 Sekunden) beim Senden von Dateien.", answer(dialog(), "OK"));
		// After the timeout Connect works again, yet closing is refused while the stalled send is
		// pending.
		assertFalse(fx(main._btnverbinden.getObject()::isDisabled));
		assertTrue(closeRefused());

		// Reading the stalled socket lets big.bak drain. The end marker follows instead of
		// after.txt, and then closing is allowed.
		peer = new Peer(stalled, received.toString());
		assertArrived(big, "big.bak>");
		assertEquals("<<<EndeSenden", peer.next());
		waitFor("sent", () -> items().contains("Gesendet: big.bak"));
		assertFalse(closeRefused());
	}
}
