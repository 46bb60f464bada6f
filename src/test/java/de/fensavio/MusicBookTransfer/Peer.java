package de.fensavio.MusicBookTransfer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4j.objects.FxBA;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The other copy of the program, played by a test: the same framing through AsyncStreams over a plain socket. */
public class Peer {
	final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
	final AsyncStreams stream = new AsyncStreams();

	Peer(Socket socket, String folder) throws IOException {
		// Own FxBA over this instance, so the "peer" events reach the _peer_ methods below.
		FxBA ba = new FxBA("de.fensavio.MusicBookTransfer", Peer.class.getName(), this);
		ba.loadHtSubs(Peer.class);
		// Prefix mode sends every message with a length header. The byte-order flag must match the
		// program's for the headers to agree.
		stream.InitializePrefix(ba, socket.getInputStream(), false, socket.getOutputStream(), "peer");
		// Received files land here; null where the test expects none.
		stream.StreamFolder = folder;
	}

	public void _peer_newdata(byte[] data) {
		events.add(new String(data, UTF_8));
	}

	public void _peer_newstream(String folder, String file) {
		events.add(Path.of(folder, file));
	}

	public void _peer_terminated() {
		events.add("terminated");
	}

	public void _peer_error() {
		events.add("error");
	}

	/** The next message (a String), received file (a Path), "terminated" or "error". */
	Object next() throws InterruptedException {
		// Null after 40 s means the program sent nothing, and the test fails.
		Object event = events.poll(40, TimeUnit.SECONDS);
		assertNotNull(event, "nothing came from the program");
		return event;
	}

	void send(String message) {
		stream.Write(message.getBytes(UTF_8));
	}
}
