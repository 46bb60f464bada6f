// Stand-in for the B4J runtime's Button and RadioButton (stubs/, see README).
package anywheresoftware.b4j.objects;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.RadioButton;

public class ButtonWrapper extends NodeWrapper<ButtonBase> {
	public static class RadioButtonWrapper extends ButtonWrapper {
		public void setSelected(boolean selected) {
			((RadioButton) getObject()).setSelected(selected);
		}

		public boolean getSelected() {
			return ((RadioButton) getObject()).isSelected();
		}
	}
}
