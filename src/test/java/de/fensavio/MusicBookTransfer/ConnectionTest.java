/*
 * Tests the program's outgoing and incoming connections, in a fixed order, against one program
 * started once. The test's own ServerSocket plays the other copy. main._port is pointed at it, so
 * that Connect dials it. A listener records every status text, and connected() checks the exact
 * sequence of one attempt. Test 5 closes that socket, so test 6 relies only on connections made to
 * the program's server.
 */
package de.fensavio.MusicBookTransfer;

import static de.fensavio.MusicBookTransfer.Program.*;
import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4j.objects.ImageViewWrapper;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Connecting, disconnecting, accepting and the busy answer, the test playing the other copy. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectionTest {
	/**
	 * This is a second loopback address, so the target differs from the program's own address yet
	 * needs no network.
	 */
	static final String TARGET = "127.0.0.2";
	/**
	 * The JavaFX thread adds entries while the test thread reads and clears them.
	 */
	static final List<String> statuses = new CopyOnWriteArrayList<>();
	static ServerSocket target;

	@BeforeAll
	static void startProgram() throws Exception {
		start();
		// lblip is filled once the program's server is running.
		waitFor("the server", () -> !main._lblip.getText().isEmpty());
		fx(() -> { main._lblstatus.getObject().textProperty().addListener((o, was, now) -> statuses.add(now)); return null; });
		target = new ServerSocket();
		target.bind(new InetSocketAddress(InetAddress.getByName(TARGET), 0));
		// Port 0 let the system pick a free port. Copying it into main._port makes Connect reach
		// this socket.
		main._port = target.getLocalPort();
	}

	static void connectTo(String address) throws Exception {
		fx(() -> { main._edtzielip.setText(address); return null; });
		click(main._btnverbinden.getObject());
	}

	static Peer connected() throws Exception {
		// Clearing first means the assertion below sees only this attempt's texts. accept blocks
		// until the program dials.
		statuses.clear();
		connectTo(TARGET);
		Peer peer = new Peer(target.accept(), null);
		waitFor("connected", () -> main._btnverbinden.getText().equals("Trennen"));
		// An exact list also proves that no other status appeared in between.
		assertEquals(List.of("Verbindungsversuch zu " + TARGET, "Verbindungsaufbau zu " + TARGET + " war erfolgreich"), statuses);
		return peer;
	}

	static void assertDisconnected() throws Exception {
		waitFor("disconnected", () -> main._lblstatus.getText().equals("Nicht verbunden"));
		assertEquals("Verbinden", fx(main._btnverbinden::getText));
		// This is the reverse of the connected state that test 2 checks: Send is disabled and the
		// language can change again.
		assertTrue(fx(main._btnsenden.getObject()::isDisabled));
		assertFalse(fx(main._rbenglish.getObject()::isDisabled));
	}

	@Test
	@Order(1)
	void connectRefusesBadTargets() throws Exception {
		// Each rejected input opens a box answered with OK, before any dialing.
		connectTo("");
		assertEquals("Die IP-Adresse des Ziels darf nicht leer sein!", answer(dialog(), "OK"));
		connectTo("1.2.3");
		assertEquals("Die IP-Adresse des Ziels 1.2.3 ist keine gültige IP-Adresse!", answer(dialog(), "OK"));
		connectTo(fx(main._lblip::getText));
		assertEquals("Die IP-Adresse des Ziels kann nicht die eigene IP-Adresse sein!", answer(dialog(), "OK"));
	}

	@Test
	@Order(2)
	void connectThenDisconnect() throws Exception {
		Peer peer = connected();
		assertEquals(Color.rgb(0, 255, 0), fx(main._lblstatus::getTextColor));
		assertFalse(fx(main._btnsenden.getObject()::isDisabled));
		assertTrue(fx(main._rbenglish.getObject()::isDisabled));
		click(main._btnverbinden.getObject());
		// The peer sees its stream end after the program's Trennen.
		assertEquals("terminated", peer.next());
		assertDisconnected();
	}

	@Test
	@Order(3)
	void otherSideClosing() throws Exception {
		// A close by the other side alone must reset the window.
		connected().stream.Close();
		assertDisconnected();
	}

	@Test
	@Order(4)
	void otherSideBusy() throws Exception {
		// This busy answer makes the program show its box and drop the link.
		connected().send("<<<Besetzt");
		assertEquals("Die Gegenstelle ist besetzt. Dateiübertragung nicht möglich!", answer(dialog(), "OK"));
		assertDisconnected();
	}

	@Test
	@Order(5)
	void connectWhereNobodyListens() throws Exception {
		// Nobody listens any more, so dialing fails and Connect becomes usable again.
		target.close();
		connectTo(TARGET);
		waitFor("failed", () -> main._lblstatus.getText().equals("Verbindungsversuch zu " + TARGET + " fehlgeschlagen"));
		assertEquals("Verbinden", fx(main._btnverbinden::getText));
		assertFalse(fx(main._btnverbinden.getObject()::isDisabled));
	}

	@Test
	@Order(6)
	void acceptRemoteThenAnswerBusy() throws Exception {
		// This connects to the program's fixed server port, the one PortTakenTest occupies.
		Socket remote = new Socket("127.0.0.1", 21341);
		waitFor("accepted", () -> main._lblstatus.getText().equals("Verbindung aufgebaut durch Gegenstelle"));
		assertEquals("Trennen", fx(main._btnverbinden::getText));
		assertFalse(fx(main._btnsenden.getObject()::isDisabled));

		// A second caller while one link is open gets "<<<Besetzt" and is closed about 2 seconds
		// later, while the first link stays.
		Peer second = new Peer(new Socket("127.0.0.1", 21341), null);
		assertEquals("<<<Besetzt", second.next());
		long answered = System.currentTimeMillis();
		Label toast = fx(() -> toastLabel());
		assertEquals("Verbindungsanfrage von anderem Nutzer abgelehnt. Nur eine Verbindung zulässig!", fx(toast::getText));
		Pane panel = (Pane) toast.getParent();
		// The toast panel sits at y 470 and is centred on the stage within 1 pixel.
		assertEquals(470, fx(panel::getLayoutY));
		assertEquals(stage.getWidth() / 2, fx(() -> panel.getLayoutX() + panel.getPrefWidth() / 2), 1);
		waitFor("faded in", () -> toast.getOpacity() == 1);
		assertEquals("terminated", second.next());
		// With a tolerance of 0.6, the close must come between 1.4 and 2.6 seconds after the
		// answer.
		assertEquals(2, (System.currentTimeMillis() - answered) / 1000.0, 0.6);
		assertEquals("Verbindung aufgebaut durch Gegenstelle", fx(main._lblstatus::getText));
		// Showing a toast while one is up must still leave only one message node.
		fx(() -> ((clstoastmessage) main._msglist.Get(0))._show(toast.getText(), new ImageViewWrapper.ImageWrapper()));
		assertEquals(1, fx(() -> main._mainform.getRootPane().getObject().lookupAll("#lblMessage").size()));
		waitFor("toast gone", () -> toastLabel() == null && main._msglist.getSize() == 0);
		remote.close();
		assertDisconnected();
	}

	static Label toastLabel() {
		return (Label) main._mainform.getRootPane().getObject().lookup("#lblMessage");
	}
}
