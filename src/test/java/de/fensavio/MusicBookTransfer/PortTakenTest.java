/*
 * Holds port 21341 before start, so the program must report that its server cannot start and close
 * its window within half a second.
 */
package de.fensavio.MusicBookTransfer;

import static de.fensavio.MusicBookTransfer.Program.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import org.junit.jupiter.api.Test;

class PortTakenTest {
	@Test
	void takenPortShowsMessageAndEnds() throws Exception {
		try (ServerSocket other = new ServerSocket(21341)) {
			start();
			String message = answer(dialog(), "OK");
			assertTrue(message.startsWith("Der Server mit Port 21341 kann nicht initialisiert werden."), message);
			Thread.sleep(500);
			assertFalse(fx(stage::isShowing));
		}
	}
}
