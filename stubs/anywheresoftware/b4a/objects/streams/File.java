// Stand-in for the B4J runtime's File (stubs/, see README). DirAssets is the classpath folder Files/.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class File {
	private static final String ASSETS = "AssetsDir";

	public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
	}

	public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
	}

	public static String getDirAssets() {
		return ASSETS;
	}

	/**
	 * The working directory here; in B4J the jar's own folder, which differs when started
	 * elsewhere.
	 */
	public static String getDirApp() {
		return System.getProperty("user.dir");
	}

	public static String Combine(String dir, String name) {
		return new java.io.File(dir, name).toString();
	}

	public static void MakeDir(String parent, String dir) {
		new java.io.File(parent, dir).mkdirs();
	}

	public static boolean IsDirectory(String dir, String name) {
		return new java.io.File(dir, name).isDirectory();
	}

	public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
		Files.copy(Paths.get(dirSource, fileSource), Paths.get(dirTarget, fileTarget), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean Delete(String dir, String name) {
		return new java.io.File(dir, name).delete();
	}

	public static long Size(String dir, String name) {
		return new java.io.File(dir, name).length();
	}

	public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
		InputStreamWrapper in = new InputStreamWrapper();
		in.setObject(dir.equals(ASSETS) ? File.class.getResourceAsStream("/Files/" + name)
				: new FileInputStream(new java.io.File(dir, name)));
		if (in.getObject() == null) throw new IOException("Missing asset: " + name);
		return in;
	}
}
