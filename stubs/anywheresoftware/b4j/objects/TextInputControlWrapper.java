// Stand-in for the B4J runtime's TextField (stubs/, see README).
package anywheresoftware.b4j.objects;

import javafx.scene.control.TextField;

public class TextInputControlWrapper {
	public static class TextFieldWrapper extends NodeWrapper<TextField> {
		@Override
		public String getText() {
			return getObject().getText();
		}

		@Override
		public void setText(String text) {
			getObject().setText(text);
		}
	}
}
