// Stand-in for the B4J runtime's Form (stubs/, see README): a JavaFX Stage with an AnchorPane as root.
// Raises mainform_closerequest(ConcreteEventWrapper) and mainform_closed().
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class Form {
	Stage stage;
	private final PaneWrapper root = new PaneWrapper();

	public void initWithStage(BA ba, Stage stage, double width, double height) {
		this.stage = stage;
		root.setObject(new AnchorPane());
		stage.setScene(new Scene(root.getObject(), width, height));
		stage.setOnCloseRequest(e -> {
			NodeWrapper.ConcreteEventWrapper w = new NodeWrapper.ConcreteEventWrapper();
			w.setObject(e);
			// Fixed mainform event prefix here; B4J uses the form's own event name.
			ba.raiseEvent(this, "mainform_closerequest", w);
		});
		stage.setOnHidden(e -> ba.raiseEvent(this, "mainform_closed"));
	}

	public PaneWrapper getRootPane() {
		return root;
	}

	public void setResizable(boolean resizable) {
		stage.setResizable(resizable);
	}

	public void setIcon(Image icon) {
		stage.getIcons().setAll(icon);
	}

	public void setTitle(String title) {
		stage.setTitle(title);
	}

	public double getWidth() {
		return stage.getWidth();
	}

	public void Show() {
		stage.show();
	}

	public void Close() {
		stage.close();
	}
}
