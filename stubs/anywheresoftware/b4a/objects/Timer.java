// Stand-in for the B4J runtime's Timer (stubs/, see README): ticks from a daemon scheduler, raised on the JavaFX thread.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;

public class Timer {
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "Timer");
		t.setDaemon(true);
		return t;
	});
	private BA ba;
	private String event;
	private long interval;
	private ScheduledFuture<?> running;

	public void Initialize(BA ba, String eventName, long interval) {
		setEnabled(false);
		this.ba = ba;
		this.event = eventName.toLowerCase() + "_tick";
		this.interval = interval;
	}

	public boolean getEnabled() {
		return running != null;
	}

	public void setEnabled(boolean enabled) {
		if (enabled == getEnabled()) return;
		if (!enabled) {
			running.cancel(false);
			running = null;
			return;
		}
		ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
		// a tick queued before the timer was stopped or started again is dropped
		self[0] = running = scheduler.scheduleAtFixedRate(() -> Platform.runLater(() -> {
			if (running == self[0]) ba.raiseEvent(this, event);
		}), interval, interval, TimeUnit.MILLISECONDS);
	}
}
