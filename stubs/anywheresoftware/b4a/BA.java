// Stand-in for the B4J runtime's BA (stubs/, see README): finds subs by name and raises events to them.
package anywheresoftware.b4a;

import java.lang.reflect.Method;
import java.util.HashMap;
import javafx.application.Platform;

public class BA {
	public HashMap<String, Method> htSubs = new HashMap<>();
	public final Object instance;
	public final String className;
	private Exception lastException;
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();

	public interface SubDelegator {
		Object SubNotFound = new Object();
		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	protected BA(String className, Object instance) {
		this.className = className;
		this.instance = instance;
	}

	/** Maps each method _name of the module to the sub name. */
	public void loadHtSubs(Class<?> c) {
		for (Method m : c.getMethods())
			if (m.getName().startsWith("_")) htSubs.put(m.getName().substring(1).toLowerCase(), m);
	}

	/** The module class whose static fields (main) or instance fields (classes) a layout binds. */
	public Class<?> moduleClass() throws ClassNotFoundException {
		return instance != null ? instance.getClass() : Class.forName(className);
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		Method m = htSubs.get(event.toLowerCase());
		if (m == null) {
			if (throwErrorIfMissingSub) throw new RuntimeException("Sub not found: " + event);
			return null;
		}
		try {
			senderHolder.set(sender);
			return m.invoke(instance, params);
		} catch (Exception e) {
			printException(e, true);
			return null;
		}
	}

	/** Raises the event on the JavaFX thread; used by the stand-ins' daemon threads. */
	public void raiseEventLater(Object sender, String event, Object... params) {
		Platform.runLater(() -> raiseEvent(sender, event, params));
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return lastException;
	}

	/**
	 * This stub always returns false, so class modules take the raiseEvent2 path. The B4J runtime
	 * can answer true when the code runs in its debugger's shell mode.
	 */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	public static char ObjectToChar(Object o) {
		return o instanceof Character ? (Character) o : String.valueOf(o).charAt(0);
	}

	public static String NumberToString(int i) {
		return Integer.toString(i);
	}

	public static String NumberToString(long l) {
		return Long.toString(l);
	}

	public static String NumberToString(double d) {
		return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
	}

	public static String TypeToString(Object o, boolean clazz) {
		StringBuilder sb = new StringBuilder("[");
		for (java.lang.reflect.Field f : o.getClass().getFields()) {
			try {
				sb.append(sb.length() > 1 ? ", " : "").append(f.getName()).append('=').append(f.get(o));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.append(']').toString();
	}

	public static void Log(String s) {
		System.out.println(s);
	}

	public static void printException(Throwable t, boolean b) {
		t.printStackTrace();
	}
}
