// Stand-in for the B4J runtime's ProgressBar (stubs/, see README).
package anywheresoftware.b4j.objects;

import javafx.scene.control.ProgressBar;

public class ProgressIndicatorWrapper {
	public static class ProgressBarWrapper extends NodeWrapper<ProgressBar> {
		public void setProgress(double progress) {
			getObject().setProgress(progress);
		}
	}
}
