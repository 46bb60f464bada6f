// Stand-in for the B4J runtime's keywords (stubs/, see README): the members the program calls.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.nio.charset.Charset;
import java.text.NumberFormat;

public class Common {
	public static final boolean True = true, False = false;
	public static final Object Null = null;
	public static anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();

	public static void Log(String s) {
		BA.Log(s);
	}

	public static boolean Not(boolean b) {
		return !b;
	}

	public static String GetSystemProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static String GetEnvironmentVariable(String key, String defaultValue) {
		String v = System.getenv(key);
		return v == null ? defaultValue : v;
	}

	/** Layouts here are in pixels, so the screen density changes nothing. */
	public static void setDensity(double dpi) {
	}

	public static String BytesToString(byte[] data, int start, int length, String charset) {
		return new String(data, start, length, Charset.forName(charset));
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static String NumberFormat2(double number, int minInt, int maxFrac, int minFrac, boolean grouping) {
		NumberFormat f = NumberFormat.getInstance();
		f.setMinimumIntegerDigits(minInt);
		f.setMaximumFractionDigits(maxFrac);
		f.setMinimumFractionDigits(minFrac);
		f.setGroupingUsed(grouping);
		return f.format(number);
	}

	public static List ArrayToList(Object[] array) {
		List l = new List();
		l.Initialize();
		for (Object o : array) l.Add(o);
		return l;
	}

	/** Calls the sub of a module: component is the module class (static subs) or a class instance. */
	public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
		boolean isModule = component instanceof Class;
		Class<?> c = isModule ? (Class<?>) component : component.getClass();
		return c.getMethod("_" + sub.toLowerCase()).invoke(isModule ? null : component);
	}

	public static Exception LastException(BA ba) {
		return ba.getLastException();
	}
}
