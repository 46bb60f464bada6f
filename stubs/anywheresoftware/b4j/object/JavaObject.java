// Stand-in for the B4J runtime's JavaObject (stubs/, see README): calls Java members by name through reflection.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;

public class JavaObject extends AbsObjectWrapper<Object> {
	private Class<?> cls;

	public void InitializeStatic(String className) throws ClassNotFoundException {
		cls = Class.forName(className);
		setObject(null);
	}

	public void InitializeNewInstance(String className, Object[] args) throws Exception {
		cls = Class.forName(className);
		for (Constructor<?> c : cls.getConstructors())
			if (fits(c, args)) {
				setObject(c.newInstance(args == null ? new Object[0] : args));
				return;
			}
		throw new NoSuchMethodException(className + " constructor");
	}

	public Object RunMethod(String name, Object[] args) throws Exception {
		Class<?> c = getObject() != null ? getObject().getClass() : cls;
		for (Method m : c.getMethods())
			if (m.getName().equals(name) && fits(m, args)) return m.invoke(getObject(), args == null ? new Object[0] : args);
		throw new NoSuchMethodException(c.getName() + "." + name);
	}

	public JavaObject RunMethodJO(String name, Object[] args) throws Exception {
		JavaObject jo = new JavaObject();
		jo.setObject(RunMethod(name, args));
		return jo;
	}

	private static boolean fits(Executable e, Object[] args) {
		int n = args == null ? 0 : args.length;
		if (e.getParameterCount() != n) return false;
		for (int i = 0; i < n; i++) {
			Class<?> p = MethodType.methodType(e.getParameterTypes()[i]).wrap().returnType();
			if (args[i] == null ? e.getParameterTypes()[i].isPrimitive() : !p.isInstance(args[i])) return false;
		}
		return true;
	}
}
