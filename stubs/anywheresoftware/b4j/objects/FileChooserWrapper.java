// Stand-in for the B4J runtime's FileChooser (stubs/, see README).
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.io.File;
import javafx.stage.FileChooser;

public class FileChooserWrapper extends AbsObjectWrapper<FileChooser> {
	public void Initialize() {
		setObject(new FileChooser());
	}

	public void setTitle(String title) {
		getObject().setTitle(title);
	}

	public void setInitialDirectory(String dir) {
		getObject().setInitialDirectory(new File(dir));
	}

	public String getInitialDirectory() {
		File f = getObject().getInitialDirectory();
		return f == null ? "" : f.getPath();
	}

	public void SetExtensionFilter(String description, List extensions) {
		getObject().getExtensionFilters().setAll(new FileChooser.ExtensionFilter(description,
				extensions.getObject().stream().map(String::valueOf).toArray(String[]::new)));
	}

	/** The full paths of the chosen files; a List that is not initialized when cancelled. */
	public List ShowOpenMultiple(Form owner) {
		java.util.List<File> files = getObject().showOpenMultipleDialog(owner.stage);
		List l = new List();
		if (files != null) {
			l.Initialize();
			for (File f : files) l.Add(f.getPath());
		}
		return l;
	}
}
