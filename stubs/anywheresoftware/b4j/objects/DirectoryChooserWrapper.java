// Stand-in for the B4J runtime's DirectoryChooser (stubs/, see README).
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.io.File;
import javafx.stage.DirectoryChooser;

public class DirectoryChooserWrapper extends AbsObjectWrapper<DirectoryChooser> {
	public void Initialize() {
		setObject(new DirectoryChooser());
	}

	public void setTitle(String title) {
		getObject().setTitle(title);
	}

	public void setInitialDirectory(String dir) {
		getObject().setInitialDirectory(new File(dir));
	}

	/** The chosen folder, "" when cancelled. */
	public String Show(Form owner) {
		File f = getObject().showDialog(owner.stage);
		return f == null ? "" : f.getPath();
	}
}
