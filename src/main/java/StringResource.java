/*
 * Loads the client's string table from the server and looks strings up by key, replacing %key%
 * placeholders with other entries. loadResources reads a serialized Map from the language's
 * clientg.res, then copies every entry of clientg_changes.res over it, so changed entries win.
 * Until a load succeeds, getString returns the key itself.
 */
import ch.infogrips.io.SerialInputStream;
import ch.infogrips.util.Map;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

public class StringResource {
  private static Map resources = null;

  public static void loadResources (String server, String language) {
    // Null, "" and german map to de, english to en; any other value is used as the directory name.
    if (language == null || language.equals ("")) {
      language = "de";
    }
    else if (language.equals ("german")) {
      language = "de";
    }
    else if (language.equals ("english")) {
      language = "en";
    }

    String res = server + "/resources/" + language + "/clientg.res";
    if (!res.startsWith ("http")) {
      res = "http://" + res;
    }
    Log.debug ("Loading resources from " + res + " ...");
    InputStream stream = null;
    try {
      URL url = new URL (res);
      stream = url.openStream ();
      SerialInputStream in = new SerialInputStream (stream);
      resources = (Map) in.read ();
      Log.debug ("Done.");
    } catch (Exception e) {
      Log.debug ("Not done. " + e);
    } finally {
      try {
        if (stream != null) stream.close ();
      } catch (Exception e) {
      }
    }

    res = server + "/resources/" + language + "/clientg_changes.res";
    if (!res.startsWith ("http")) {
      res = "http://" + res;
    }
    stream = null;
    try {
      URL url = new URL (res);
      stream = url.openStream ();
      SerialInputStream in = new SerialInputStream (stream);
      Log.debug ("Loading resources from " + res + " ...");
      Map resources2 = (Map) in.read ();
      Enumeration e = resources2.keys ();
      while (e.hasMoreElements ()) {
        String key = (String) e.nextElement ();
        resources.put (key, resources2.get (key));
      }
      Log.debug ("Done.");
    } catch (Exception e) {
    } finally {
      try {
        if (stream != null) stream.close ();
      } catch (Exception e) {
      }
    }
  }

  public static String getString (String name) {
    if (resources == null) {
      return name;
    }
    String value = (String) resources.get (name);
    if (value == null) {
      return name;
    }
    // string replacement
    int p1 = -1, p2 = -1;
    while (true) {
      p1 = value.indexOf ("%", p1 + 1);
      p2 = value.indexOf ("%", p1 + 1);
      if ( (p1 < 0) || (p2 <= p1)) {
        break;
      }
      String holder = value.substring (p1, p2 + 1);
      String replace = (String) resources.get (holder.substring (1, holder.length () - 1));
      if (replace != null) {
        value = Util.StringReplace (value, holder, replace);
        // restart
        p1 = p2 = -1;
      }
    }

    if (value == null) {
      return name;
    }
    return value;
  }
}
