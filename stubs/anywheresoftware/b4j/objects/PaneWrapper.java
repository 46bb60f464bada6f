// Stand-in for the B4J runtime's PaneWrapper (stubs/, see README). LoadLayout loads Files/<name>.fxml into the pane,
// puts each view with an fx:id into the module's field "_" + id in lower case, and hooks the events whose subs exist.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.lang.reflect.Field;
import java.util.Map;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class PaneWrapper extends NodeWrapper<Pane> {
	public static class ConcretePaneWrapper extends PaneWrapper {
		/**
		 * eventName is ignored; B4J raises events like Resize with it.
		 */
		public void Initialize(BA ba, String eventName) {
			setObject(new Pane());
		}
	}

	@SuppressWarnings("unchecked")
	public void LoadLayout(BA ba, String name) throws Exception {
		FXMLLoader loader = new FXMLLoader(PaneWrapper.class.getResource("/Files/" + name + ".fxml"));
		getObject().getChildren().add(loader.load());
		Class<?> module = ba.moduleClass();
		for (Map.Entry<String, Object> e : loader.getNamespace().entrySet()) {
			if (!(e.getValue() instanceof Node)) continue;
			String id = e.getKey().toLowerCase();
			AbsObjectWrapper<Object> w = null;
			try {
				Field f = module.getField("_" + id);
				w = (AbsObjectWrapper<Object>) f.get(ba.instance);
				if (w == null) f.set(ba.instance, w = (AbsObjectWrapper<Object>) f.getType().getConstructor().newInstance());
				w.setObject(e.getValue());
			} catch (NoSuchFieldException x) {
				// a view whose events alone the module handles
			}
			Node n = (Node) e.getValue();
			AbsObjectWrapper<Object> sender = w;
			// Only these two events are hooked; a B4J button's Click never fires here.
			if (ba.htSubs.containsKey(id + "_mouseclicked")) n.setOnMouseClicked(ev -> {
				NodeWrapper.MouseEventWrapper m = new NodeWrapper.MouseEventWrapper();
				m.setObject(ev);
				ba.raiseEvent(sender, id + "_mouseclicked", m);
			});
			if (n instanceof ToggleButton && ba.htSubs.containsKey(id + "_selectedchange"))
				((ToggleButton) n).selectedProperty().addListener((o, was, now) -> ba.raiseEvent(sender, id + "_selectedchange", now));
		}
	}

	public void AddNode(Node node, double left, double top, double width, double height) {
		getObject().getChildren().add(node);
		node.relocate(left, top);
		if (node instanceof Region) ((Region) node).setPrefSize(width, height);
	}
}
