/*
 * Stand-in for the maker's ch.infogrips.util.ArgumentUtil, which cannot be had.
 */
package ch.infogrips.util;

import java.util.Hashtable;

public class ArgumentUtil {

    /**
     * Each name=value argument goes into the table; arguments without "=" are skipped.
     */
    public static Hashtable getArguments(String[] args) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < args.length; i++) {
            int p = args[i].indexOf('=');
            if (p > 0) {
                h.put(args[i].substring(0, p), args[i].substring(p + 1));
            }
        }
        return h;
    }

    /**
     * proxyhost and proxyport, when given, become the http.proxyHost and http.proxyPort properties.
     */
    public static void setProxy(Hashtable args) {
        if (args.get("proxyhost") != null) {
            System.setProperty("http.proxyHost", (String) args.get("proxyhost"));
        }
        if (args.get("proxyport") != null) {
            System.setProperty("http.proxyPort", (String) args.get("proxyport"));
        }
    }
}
