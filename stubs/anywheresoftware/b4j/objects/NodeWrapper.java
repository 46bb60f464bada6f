// Stand-in for the B4J runtime's node wrappers (stubs/, see README): the node members the program calls.
// The text members act on Labeled nodes (labels, buttons, radio buttons).
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.animation.FadeTransition;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

public class NodeWrapper<T extends Node> extends AbsObjectWrapper<T> {
	public static class MouseEventWrapper extends AbsObjectWrapper<MouseEvent> {
	}

	public static class ConcreteEventWrapper extends AbsObjectWrapper<Event> {
		public void Consume() {
			getObject().consume();
		}
	}

	public void setVisible(boolean visible) {
		getObject().setVisible(visible);
	}

	public void setEnabled(boolean enabled) {
		getObject().setDisable(!enabled);
	}

	public void setAlpha(double alpha) {
		getObject().setOpacity(alpha);
	}

	public void SetAlphaAnimated(int duration, double alpha) {
		FadeTransition f = new FadeTransition(Duration.millis(duration), getObject());
		f.setToValue(alpha);
		f.play();
	}

	public void RemoveNodeFromParent() {
		if (getObject().getParent() instanceof Pane) ((Pane) getObject().getParent()).getChildren().remove(getObject());
	}

	public double getLeft() {
		return getObject().getLayoutX();
	}

	public double getWidth() {
		return ((Region) getObject()).getWidth();
	}

	public void setPrefWidth(double width) {
		((Region) getObject()).setPrefWidth(width);
	}

	public double getPrefHeight() {
		return ((Region) getObject()).getPrefHeight();
	}

	public String getText() {
		return ((Labeled) getObject()).getText();
	}

	public void setText(String text) {
		((Labeled) getObject()).setText(text);
	}

	public void setTextColor(Paint color) {
		((Labeled) getObject()).setTextFill(color);
	}

	public Paint getTextColor() {
		return ((Labeled) getObject()).getTextFill();
	}
}
