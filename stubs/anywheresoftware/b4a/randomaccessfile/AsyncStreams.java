// Stand-in for the B4J runtime's AsyncStreams in prefix mode (stubs/, see README).
// Reads on a daemon thread and writes on another, in order; events are raised on the JavaFX thread.
// Framing (this stand-in's own; both ends are this program), little endian unless bigEndian:
//   message: int32 length n >= 0, then n bytes                -> newdata(bytes)
//   stream:  int32 -1, then int64 length n, then n bytes       -> saved as a new file in StreamFolder,
//                                                                 then newstream(folder, fileName)
// The other side closing gives terminated, a failure error; after Close no event is raised.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongConsumer;

public class AsyncStreams {
	public volatile String StreamFolder = "";
	private volatile long streamReceived, streamTotal;
	private Link link;

	private class Link {
		final BA ba;
		final String event;
		final InputStream in;
		final OutputStream out;
		final ByteOrder order;
		final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "AsyncStreams writer");
			t.setDaemon(true);
			return t;
		});
		volatile boolean closed;

		Link(BA ba, InputStream in, boolean bigEndian, OutputStream out, String eventName) {
			this.ba = ba;
			this.event = eventName.toLowerCase();
			this.in = new BufferedInputStream(in);
			this.out = out;
			this.order = bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
			Thread t = new Thread(this::read, "AsyncStreams reader");
			t.setDaemon(true);
			t.start();
		}

		void raise(String name, Object... params) {
			if (!closed) ba.raiseEventLater(AsyncStreams.this, event + name, params);
		}

		ByteBuffer readFully(int n) throws IOException {
			byte[] b = in.readNBytes(n);
			if (b.length < n) throw new EOFException();
			return ByteBuffer.wrap(b).order(order);
		}

		void read() {
			try {
				while (true) {
					byte[] head = in.readNBytes(4);
					if (head.length == 0) break;
					if (head.length < 4) throw new EOFException();
					int n = ByteBuffer.wrap(head).order(order).getInt();
					if (n >= 0) raise("_newdata", (Object) readFully(n).array());
					else readStream(readFully(8).getLong());
				}
				raise("_terminated");
			} catch (IOException e) {
				raise("_error");
			}
		}

		void readStream(long total) throws IOException {
			String folder = StreamFolder;
			Path file = java.io.File.createTempFile("stream", ".tmp", new java.io.File(folder)).toPath();
			streamReceived = 0;
			streamTotal = total;
			try (OutputStream fo = Files.newOutputStream(file)) {
				copy(in, fo, total, n -> streamReceived += n);
			}
			raise("_newstream", folder, file.getFileName().toString());
		}

		void write(IOWork work) {
			if (closed) return;
			writer.execute(() -> {
				try {
					work.run();
				} catch (IOException e) {
					raise("_error");
				}
			});
		}
	}

	/** Copies exactly size bytes, reporting each piece. */
	private static void copy(InputStream in, OutputStream out, long size, LongConsumer progress) throws IOException {
		byte[] buf = new byte[8192];
		for (long left = size; left > 0;) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, left));
			if (n < 0) throw new EOFException();
			out.write(buf, 0, n);
			progress.accept(n);
			left -= n;
		}
	}

	private interface IOWork {
		void run() throws IOException;
	}

	public void InitializePrefix(BA ba, InputStream in, boolean bigEndian, OutputStream out, String eventName) {
		link = new Link(ba, in, bigEndian, out, eventName);
	}

	public boolean IsInitialized() {
		return link != null;
	}

	public boolean Write(byte[] data) {
		Link l = link;
		l.write(() -> {
			l.out.write(ByteBuffer.allocate(4 + data.length).order(l.order).putInt(data.length).put(data).array());
		});
		// Always true here; B4J gives false when its queue is full and the data is dropped.
		return true;
	}

	/** Sends size bytes of in as a stream, then closes in. */
	public boolean WriteStream(InputStream in, long size) {
		Link l = link;
		l.write(() -> {
			try (in) {
				l.out.write(ByteBuffer.allocate(12).order(l.order).putInt(-1).putLong(size).array());
				copy(in, l.out, size, n -> {
				});
			}
		});
		return true;
	}

	public long getStreamReceived() {
		return streamReceived;
	}

	public long getStreamTotal() {
		return streamTotal;
	}

	public void Close() {
		Link l = link;
		if (l == null || l.closed) return;
		l.closed = true;
		l.writer.shutdown();
		try {
			l.in.close();
			l.out.close();
		} catch (IOException e) {
			// the connection is gone either way
		}
	}
}
