// Stand-in for the B4J runtime's JFX (stubs/, see README): images, colours, fonts and message boxes of JavaFX.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.streams.File;
import java.io.IOException;
import java.io.InputStream;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;

public class JFX {
	public static final AlertType MSGBOX_ERROR = AlertType.ERROR;
	public static final Colors Colors = new Colors();

	public static class Colors {
		public static final Paint Red = Color.RED, Blue = Color.BLUE, Gray = Color.GRAY, White = Color.WHITE;

		public static Paint RGB(int r, int g, int b) {
			return Color.rgb(r, g, b);
		}
	}

	public static class FontWrapper extends AbsObjectWrapper<Font> {
	}

	public ImageViewWrapper.ImageWrapper LoadImage(String dir, String name) throws IOException {
		ImageViewWrapper.ImageWrapper w = new ImageViewWrapper.ImageWrapper();
		try (InputStream in = File.OpenInput(dir, name).getObject()) {
			w.setObject(new Image(in));
		}
		return w;
	}

	public FontWrapper DefaultFont(double size) {
		FontWrapper f = new FontWrapper();
		f.setObject(Font.font(size));
		return f;
	}

	/** Shows a modal box with the buttons whose text is not empty; returns -1 positive, -2 negative, -3 cancel. */
	public static int Msgbox2(Form owner, String message, String title, String positive, String cancel, String negative,
			AlertType icon) {
		Alert a = new Alert(icon, message);
		a.setTitle(title);
		a.setHeaderText(null);
		if (owner != null) a.initOwner(owner.stage);
		a.getButtonTypes().clear();
		String[] texts = { positive, negative, cancel };
		ButtonData[] data = { ButtonData.OK_DONE, ButtonData.NO, ButtonData.CANCEL_CLOSE };
		for (int i = 0; i < 3; i++)
			if (!texts[i].isEmpty()) a.getButtonTypes().add(new ButtonType(texts[i], data[i]));
		ButtonData d = a.showAndWait().map(ButtonType::getButtonData).orElse(ButtonData.CANCEL_CLOSE);
		return d == ButtonData.OK_DONE ? -1 : d == ButtonData.NO ? -2 : -3;
	}
}
