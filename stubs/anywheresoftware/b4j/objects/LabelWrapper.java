// Stand-in for the B4J runtime's Label (stubs/, see README); its members are those of NodeWrapper.
package anywheresoftware.b4j.objects;

import javafx.scene.control.Label;

public class LabelWrapper extends NodeWrapper<Label> {
}
