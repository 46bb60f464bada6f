package de.fensavio.MusicBookTransfer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/** Starts the real program on a JavaFX stage (under Xvfb) and works its nodes as a person would. */
final class Program {
	static Stage stage;

	/** Launches the program as a new user (no settings file); returns its stage once the layout is loaded. */
	static Stage start() throws Exception {
		// Starts as a new user by deleting the settings file in the working folder first.
		new File(System.getProperty("user.dir"), "MB837415").delete();
		// Keeps the JavaFX runtime alive when the program closes its window, so fx() still works
		// afterwards.
		Platform.setImplicitExit(false);
		// launch blocks until the application ends, so it runs on its own daemon thread, which
		// does not hold the JVM open.
		Thread launcher = new Thread(() -> Application.launch(main.class));
		launcher.setDaemon(true);
		launcher.start();
		// Polls every 50 ms for up to 15 s until the layout has placed lblstatus in a scene.
		for (long end = System.currentTimeMillis() + 15000; stage == null; Thread.sleep(50)) {
			if (main._lblstatus != null && main._lblstatus.getObject() != null)
				stage = (Stage) main._lblstatus.getObject().getScene().getWindow();
			if (System.currentTimeMillis() > end) fail("the program did not start");
		}
		return stage;
	}

	/** Runs the code on the JavaFX thread and waits for its result. */
	static <T> T fx(Callable<T> code) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(code.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// Exceptions from code come back wrapped in ExecutionException. A JavaFX thread busy for
		// 20 s gives TimeoutException.
		return result.get(20, TimeUnit.SECONDS);
	}

	/** Clicks the node; a handler that opens a modal box goes on while the test answers it. */
	static void click(Node node) throws Exception {
		assertFalse(fx(node::isDisabled), "the node is disabled");
		// Fired through runLater and not waited on, because a handler showing a modal box stays
		// inside it until the box is answered.
		Platform.runLater(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, false, null)));
		// Returns once the handler ends or opens its box, whose nested event loop runs this.
		fx(() -> null);
	}

	/** Waits until the condition, read on the JavaFX thread, holds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Re-read every 50 ms for up to 15 s.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50))
			if (fx(condition)) return;
		fail("timed out waiting for: " + what);
	}

	/** Asks to close the window as its close button does; true when the window stays open. */
	static boolean closeRefused() throws Exception {
		// A close handler that consumes the request keeps the window open.
		fx(() -> { Event.fireEvent(stage, new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)); return null; });
		return fx(stage::isShowing);
	}

	/** Waits for the next message box and returns it. */
	static DialogPane dialog() throws Exception {
		DialogPane[] found = new DialogPane[1];
		waitFor("a message box", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane) found[0] = (DialogPane) w.getScene().getRoot();
			return found[0] != null;
		});
		return found[0];
	}

	/** Answers the message box with the button of that text and returns the box's message. */
	static String answer(DialogPane box, String button) throws Exception {
		return fx(() -> {
			for (Node n : box.lookupAll(".button"))
				if (n instanceof Button && ((Button) n).getText().equals(button)) {
					((Button) n).fire();
					return box.getContentText();
				}
			throw new AssertionError("no button " + button + " in " + box.getContentText());
		});
	}
}
