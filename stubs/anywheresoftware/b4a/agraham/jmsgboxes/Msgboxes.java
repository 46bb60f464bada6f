// Stand-in for agraham's jMsgboxes (stubs/, see README): modal message boxes through JFX.Msgbox2.
package anywheresoftware.b4a.agraham.jmsgboxes;

import anywheresoftware.b4j.objects.JFX;
import javafx.scene.control.Alert.AlertType;

public class Msgboxes {
	public void Show(String message, String title) {
		JFX.Msgbox2(null, message, title, "OK", "", "", AlertType.INFORMATION);
	}

	/** Returns -1 for positive, -2 for negative, -3 for cancel (the B4X DialogResponse values). */
	public int Show2(String message, String title, String positive, String negative, String cancel) {
		return JFX.Msgbox2(null, message, title, positive, cancel, negative, AlertType.CONFIRMATION);
	}
}
