/**
 * Writes log lines with a level prefix to standard output; debug lines appear only after
 * setDebug(true), all other levels always.
 */
public class Log {

	private static boolean debug = false;

	public static void message(String m) {
		System.out.println("MESSAGE "+m);
	}
	
	public static void debug(String m) {
		if (!debug) return;
		System.out.println("DEBUG "+m);
	}
	
	public static void warning(String m) {
		System.out.println("WARNING "+m);
	}

	public static void error(String m) {
		System.out.println("ERROR "+m);
	}

	public static void setDebug(boolean d) {
		debug = d;
	}
}
