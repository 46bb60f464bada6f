// Stand-in for the B4J runtime's Socket and ServerSocket (stubs/, see README): plain TCP on daemon threads,
// events raised on the JavaFX thread.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

public class SocketWrapper extends AbsObjectWrapper<Socket> {
	private String event;

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	public void Initialize(String eventName) {
		event = eventName.toLowerCase();
		setObject(new Socket());
	}

	public void Connect(BA ba, String host, int port, int timeout) {
		Socket s = getObject();
		daemon(() -> {
			try {
				s.connect(new InetSocketAddress(host, port), timeout);
				ba.raiseEventLater(this, event + "_connected", true);
			} catch (IOException e) {
				ba.setLastException(e);
				ba.raiseEventLater(this, event + "_connected", false);
			}
		});
	}

	public InputStream getInputStream() throws IOException {
		return getObject().getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return getObject().getOutputStream();
	}

	public static class ServerSocketWrapper {
		private BA ba;
		private String event;
		private ServerSocket server;

		/** Binds the port on every local address; fails when the port is taken. */
		public void Initialize(BA ba, int port, String eventName) throws IOException {
			this.ba = ba;
			this.event = eventName.toLowerCase() + "_newconnection";
			server = new ServerSocket(port);
		}

		/** The first non-loopback IPv4 address of this machine, 127.0.0.1 when there is none. */
		public String GetMyIP() throws IOException {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
					if (a instanceof Inet4Address && !a.isLoopbackAddress() && ni.isUp()) return a.getHostAddress();
			return "127.0.0.1";
		}

		/** Accepts one connection and raises newconnection for it. */
		public void Listen() {
			daemon(() -> {
				try {
					SocketWrapper sw = new SocketWrapper();
					sw.setObject(server.accept());
					ba.raiseEventLater(this, event, true, sw);
				} catch (IOException e) {
					ba.setLastException(e);
					ba.raiseEventLater(this, event, false, null);
				}
			});
		}
	}
}
