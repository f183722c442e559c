/*
 * Static helpers for parsing delimited text and single HTML anchors, escaping and unescaping
 * control characters, decoding percent escapes, formatting numbers, and basic geometry on
 * polylines and line segments. Most methods keep no state. Two exceptions: StringGetLine keeps one
 * static read position between calls, and realToStringbyMeasureAccuracy reads its scale from
 * Session once, on its first call. StringParseHREF uses StringReplace, and isIntersectionLines is
 * built on isPointOnLine and compares its GEOM_* codes.
 */
import ch.infogrips.util.Map;

import java.util.Vector;

public class Util {
  /**
   * Result codes of isPointOnLine; isIntersectionLines compares them by value, so the four must
   * stay distinct.
   */
  static int GEOM_ON_STARTPOINT = 1; // point on start of line
  static int GEOM_ON_ENDPOINT = 2;   // point on end of line
  static int GEOM_OUTSIDE = 3;  // point outside of a line
  static int GEOM_INSIDE = 4;  // point somewhere within the line (over start and end point)
  //--------------------------------------------------------------------------
  // StringParseNameValues
  //--------------------------------------------------------------------------
  public static Map StringParseNameValues(String definition, String entryseparator, String nameseparator, String valueseparator) {
      // Maps each name to a Vector of trimmed values, and a name with no values to an empty
      // Vector. Returns null for a blank definition and throws on a null one. With the default
      // separators, "a:1,2;b" gives a -> [1, 2] and b -> [].
      Map names = null;
      Vector values = null;
      String entry = null;
      String name = null;
      String defvalues = null;
      String value = null;
      int p1 = -1;
      int p2 = -1;
      definition = definition.trim();
      if (definition.length() <= 0)
          definition = null;
      while (definition != null) {
          values = null;
          // entry       value{;value}
          p1 = definition.indexOf(entryseparator);
          if (p1 < 0)
              p1 = definition.length();
          // Only one character is skipped past the separator. A trailing separator therefore
          // leaves an empty, non-null remainder, which adds one more entry with an empty name.
          entry = definition.substring(0, p1);
          // Prepare next iteration
          if (p1 + 1 <= definition.length())
              definition = definition.substring(p1 + 1);
          else
              definition = null;
          // name        value{;value}
          p1 = entry.indexOf(nameseparator);
          // If the entry has no name separator, the name ends at the first value separator, so
          // "a,1,2" still gives name a with values 1 and 2. The name itself is not trimmed.
          if (p1 < 0 && valueseparator != null)
              p1 = entry.indexOf(valueseparator);
          if (p1 < 0)
              p1 = entry.length();
          name = entry.substring(0, p1);
          // A separator as the entry's last character leaves an empty string rather than null,
          // which adds one empty value: "a:" gives a -> [""].
          if (p1 + 1 <= entry.length())
              defvalues = entry.substring(p1 + 1);
          else
              defvalues = null;
          // loop over possible values
          while (defvalues != null) {
              // With a null valueseparator the whole remainder is one value. Empty values between
              // adjacent separators are kept, unlike in StringParseValues.
              p1 = -1;
              if (p1 < 0 && valueseparator != null)
                  p1 = defvalues.indexOf(valueseparator);
              if (p1 < 0)
                  p1 = defvalues.length();
              if (p1 < 0)
                  break;
              value = defvalues.substring(0, p1);
              // Prepare next iteration
              if (p1 + 1 <= defvalues.length())
                  defvalues = defvalues.substring(p1 + 1);
              else
                  defvalues = null;
              if (values == null)
                  values = new Vector(5);
              values.addElement(value.trim());
          }
          // add name value pair to map
          if (names == null)
              names = new Map(5);
          if (values == null)
              values = new Vector(0);
          names.put(name, values);
      }
      return names;
  }

  //--------------------------------------------------------------------------
  // StringParseNameValues      wrapper
  //--------------------------------------------------------------------------
  // - standard separators
  //--------------------------------------------------------------------------
  public static Map StringParseNameValues(String definition) {
      return StringParseNameValues(definition, ";", ":", ",");
  }

  //--------------------------------------------------------------------------
  // StringParseValues
  //--------------------------------------------------------------------------
  public static Vector StringParseValues(String definition, String valueseparator) {
      // Drops empty values and returns null, not an empty Vector, when none remain. For example, "
      // a, ,b," gives [a, b].
      Vector values = null;
      int p = -1;
      definition = definition.trim();
      if (definition.length() <= 0)
          definition = null;
      while (definition != null) {
          // value{,value}
          p = definition.indexOf(valueseparator);
          String value;
          if (p < 0) {
              value = definition;
              definition = null;
          }
          else {
              value = definition.substring(0, p);
              definition = definition.substring(p + 1);
          }
          value = value.trim();
          if (value != null && value.length() > 0) {
              if (values == null)
                  values = new Vector(0);
              values.addElement(value);
          }
      }
      return values;
  }

  //--------------------------------------------------------------------------
  // StringParseValues      wrapper
  //--------------------------------------------------------------------------
  // - standard separators
  //--------------------------------------------------------------------------
  public static Vector StringParseValues(String definition) {
      return StringParseValues(definition, ",");
  }

  //--------------------------------------------------------------------------
  // StringParseHREF
  //--------------------------------------------------------------------------
  public static Map StringParseHREF(String string) {
      // Splits one anchor such as 'Go <a href="x.html">here</a> now' into text1 "Go ", hreflink
      // "x.html", hreftext "here" and text2 " now", storing only non-empty parts. Markers are
      // found case-insensitively and only their first occurrence counts. It returns null when
      // "<a", "</a", the '>' after it, "href" or the following '=' is missing, or when the link is
      // empty.
      boolean status = true;
      Map values = null;
      String swork = null;
      String text = null;
      String search = null;

      values = new Map(4);

      // copy string, but remove several characters

      swork = "";
      String c;
      String cl = "";
      int i;
      // Drops a space that follows '<', '=', '/' or a double quote. Because the test is against
      // the last kept character, a whole run of spaces goes, so '< a href= "x">' becomes '<a
      // href="x">'.
      for (i = 0; i < string.length(); i++) {
          c = string.substring(i, i +1);
          if (c.compareTo(" ") == 0 && (cl.compareTo("<") == 0 || cl.compareTo("=") == 0 || cl.compareTo("/") == 0 || cl.compareTo("\"") == 0))
              c = null;
          if (c != null) {
              swork = swork + c;
              cl = c;
          }
      }

      // get text 1

      if (status) {
          search = "<a";
          i = swork.toLowerCase().indexOf(search);
          if (i >= 0) {
              text = swork.substring(0, i);
              swork = swork.substring(i + search.length());

              if (text.length() > 0)
                  values.put("text1", text);
          }
          else
              status = false;
      }

      // get text 2

      if (status) {
          search = "</a";
          // text2 is what follows the '>' that closes the end tag. swork keeps the opening tag's
          // attributes, its '>' and the link text.
          i = swork.toLowerCase().indexOf(search);
          if (i >= 0) {
              text = swork.substring(i + search.length());
              swork = swork.substring(0, i);

              search = ">";
              i = text.toLowerCase().indexOf(search);
              if (i >= 0) {
                  text = text.substring(i + search.length());

                  if (text.length() > 0)
                      values.put("text2", text);
              }
              else
                  status = false;
          }
          else
              status = false;
      }

      // get hreflink

      if (status) {
          search = "href";
          // All double quotes are removed from the rest, so the link and link text lose any
          // quotes: ' href="x.html">here' becomes '=x.html>here', then 'x.html>here'.
          i = swork.toLowerCase().indexOf(search);
          if (i >= 0) {
              swork = swork.substring(i + search.length());
              swork = StringReplace(swork, "\"", "");

              search = "=";
              i = swork.toLowerCase().indexOf(search);
              if (i >= 0) {
                  swork = swork.substring(i + search.length());
                  swork = StringReplace(swork, "\"", "");
              }
              else
                  status = false;
          }
          else
              status = false;
      }

      // get hreftext

      if (status) {
          search = ">";
          i = swork.toLowerCase().indexOf(search);
          // The test is i > 0 rather than >= 0, so a '>' right after '=' fails the parse. The
          // first '>' separates the link from the link text.
          if (i > 0) {
              text = swork.substring(0, i);
              swork = swork.substring(i + search.length());

              if (text.length() > 0)
                  values.put("hreflink", text);
              if (swork.length() > 0)
                  values.put("hreftext", swork);
          }
          else
              status = false;
      }

      // remove empty entries - if any

      if (status) {
          String key;
          for (i = 0; i < 4; i++) {
              if (i == 0)
                 key = "text1";
              else if (i == 1)
                 key = "hreftext";
              else if (i == 1)
                 key = "hreflink";
              else if (i == 2)
                 key = "text2";
              else
                  break;
              text = (String)values.get(key);
              if (text != null && text.length() <= 0)
                  text = null;
              if (text == null)
                  values.remove(key);
          }
      }

      // that's all

      if (status)
          return values;
      else
          return null;
  }

  //--------------------------------------------------------------------------
  // realToStringRound
  //--------------------------------------------------------------------------
  public static String realToStringRound(double x, int decimals) {
      // Negative decimals count as 0. The result has exactly decimals digits after the point, or
      // no point when decimals is 0. For example, 3.14159 with 2 becomes 314.159, then 314, then
      // "3.14"; 1.5 with 0 becomes 2.0, printed "2.0", then cut to "2".
      if (decimals < 0)
          decimals = 0;
      // Math.round rounds halves toward positive infinity, so -2.5 with 0 decimals gives "-2".
      double f = Math.pow(10, decimals);
      // round
      x = (double)Math.round(x * f) / f;
      // create text, in plain digits (at least one decimal, so the point is there to cut at)
      String s = java.math.BigDecimal.valueOf(x).setScale(Math.max(decimals, 1), java.math.RoundingMode.HALF_UP).toPlainString();
      if (decimals == 0)
          s = s.substring(0, s.indexOf("."));
      else {
          while (s.length() <= s.indexOf(".") + decimals)
              s = s + "0";
      }
      return s;
  }

  // private variables
  private static boolean accuracyFirst = true;
  /**
   * These defaults apply until the first call of realToStringbyMeasureAccuracy replaces both from
   * Session; accuracyFirst marks that call.
   */
  private static double accuracy = 1000;
  private static int accuracyDecimals = 3;

  //--------------------------------------------------------------------------
  // realToStringbyMeasureAccuracy
  //--------------------------------------------------------------------------
  public static String realToStringbyMeasureAccuracy(double x) {
      // Computed once, so later changes to Session.measureAccuracy are ignored. accuracyDecimals
      // is the digit count of accuracy's whole part minus one: 1000 gives 3, and anything below 1
      // gives 0.
      if (accuracyFirst) {
          accuracyFirst = false;
          accuracy = 1 / Session.measureAccuracy;
          accuracyDecimals = (new String("" + new Double(accuracy).longValue())).length() - 1;
          if (accuracyDecimals < 0)
              accuracyDecimals = 0;
      }
      // round
      Long lv = new Long(new Double(Math.round(x * accuracy)).longValue());
      // create text, of the digits without the sign
      String s = "" + Math.abs(lv.longValue());
      // Left-pads so at least one digit precedes the point: x 0.005 with accuracy 1000 gives 5,
      // then "0005", then "0.005"; the sign goes in front.
      while (s.length() <= accuracyDecimals)
          s = "0" + s;
      // The last accuracyDecimals digits become the fraction. With accuracy 1000, 12.3456 scales
      // to 12345.6, rounds to 12346 and prints "12.346".
      String s1 = s.substring(0, s.length() - accuracyDecimals);
      String s2 = s.substring(s.length() - accuracyDecimals);
      return (lv.longValue() < 0 ? "-" : "") + s1 + "." + s2;
  }

  // private variables
  private static int StringGetLinei;

  //--------------------------------------------------------------------------
  // StringGetLine
  //--------------------------------------------------------------------------
  public static String StringGetLine(boolean first, String value) {
      // Returns one line per call. first = true restarts at 0; later calls must pass the same
      // value, since StringGetLinei is a single position shared by every caller. '\n' is excluded
      // but '\r' is kept, and null means the value is empty or exhausted. "a\n\nb" gives "a", "",
      // "b", then null, while "a\n" gives just "a" before null.
      String line;
      if (first)
          StringGetLinei = 0;
      if (value.length() <= 0)
          line = null;
      else {
          int p = value.indexOf("\n", StringGetLinei);
          if (p >= 0) {
              line = value.substring(StringGetLinei, p);
              StringGetLinei = p + 1;
          }
          else {
              if (value.length() <= StringGetLinei)
                  line = null;
              else {
                  line = value.substring(StringGetLinei, value.length());
                  StringGetLinei = value.length();
              }
          }
      }
      return line;
 }

  //--------------------------------------------------------------------------
  // StringReplace
  //--------------------------------------------------------------------------
  public static String StringReplace(String value, String sold, String snew) {
      // Each search restarts at the beginning, so replaced text can match again: "ab" -> "b" in
      // "aab" gives "ab", then "b". For the loop to end, sold must be non-empty and must not occur
      // in snew. Equal strings return an unchanged copy.
      String valuenew = new String(value);
      if (sold.compareTo(snew) != 0) {
          // replace
          int p = 0;
          while (p >= 0) {
              p = valuenew.indexOf(sold);
              if (p >= 0)
                  valuenew = valuenew.substring(0, p) + snew + valuenew.substring(p + sold.length());
          }
      }
      return valuenew;
  }

  //--------------------------------------------------------------------------
  // StringRemoveControls
  //--------------------------------------------------------------------------
  public static String StringRemoveControls(String value) {
      // The value is cut to 4000 characters before escaping, so the result can be longer. Newline
      // and tab become "&#xD" and "&#x9", with no semicolon; form feed, carriage return and single
      // quotes are dropped.
      int maxl = 4000;
      String valuenew = new String(value);
      if (valuenew.length() > maxl) {
          // shorten value
          valuenew = valuenew.substring(0, maxl);
      }
      // replace controls by html entities or remove them
      String sold = new String("\n");
      String snew = new String("&#xD");
      valuenew = StringReplace(valuenew, sold, snew);
      sold = new String("\t");
      snew = new String("&#x9");
      valuenew = StringReplace(valuenew, sold, snew);
      sold = new String("\f");
      snew = new String("");
      valuenew = StringReplace(valuenew, sold, snew);
      // Carriage returns are removed after newlines are replaced, so "\r\n" ends up as a single
      // "&#xD".
      sold = new String("\r");
      snew = new String("");
      valuenew = StringReplace(valuenew, sold, snew);
      sold = new String("'");
      snew = new String("");
      valuenew = StringReplace(valuenew, sold, snew);
      return valuenew;
  }

  //--------------------------------------------------------------------------
  // StringInsertControls
  //--------------------------------------------------------------------------
  public static String StringInsertControls(String value) {
      // Restores only the newline and tab tokens; characters dropped by StringRemoveControls do
      // not return. The 4000-character cut again comes first.
      int maxl = 4000;
      String valuenew = new String(value);
      if (valuenew.length() > maxl) {
          // shorten value
          valuenew = valuenew.substring(0, maxl);
      }
      // convert from html and replace by control
      String sold = new String("&#xD");
      String snew = new String("\n");
      valuenew = StringReplace(valuenew, sold, snew);
      sold = new String("&#x9");
      snew = new String("\t");
      valuenew = StringReplace(valuenew, sold, snew);
      return valuenew;
  }

  //--------------------------------------------------------------------------
  // URLDecoder
  //--------------------------------------------------------------------------
  public static String URLDecoder(String encoded) {
      // Each %XX becomes one char with that code, so "%C3%A9" yields two chars, and '+' stays '+'.
      // For example, "a%41b" gives "aAb". A '%' with fewer than two characters after it throws
      // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
      StringBuffer decoded = new StringBuffer();
      int i = 0;
      while (i < encoded.length()) {
          char currentChar = encoded.charAt(i);
          if (currentChar == '+') {
              decoded.append("+");
              i++;
          }
          else if (currentChar == '%') {
              String charCode = encoded.substring(i + 1, i + 3);
              char decodedChar = (char) Integer.parseInt(charCode, 16);
              decoded.append(decodedChar);
              i += 3;
          }
          else {
              decoded.append(currentChar);
              i++;
          }
      }
      return decoded.toString();
  }

  //--------------------------------------------------------------------------
  // getPolylineLength
  //--------------------------------------------------------------------------
  public static double getPolylineLength(double[] px, double[] py, int pi) {
      // Uses only the first pi points, and pi of 0 or 1 gives 0. For example, (0,0), (3,4), (3,0)
      // gives 5 + 4 = 9.
      double value = 0;
      double dy = 0;
      double dx;
      for (int i = 1; i < pi; i++) {
          dx = px[i] - px[i-1];
          dy = py[i] - py[i-1];
          value += Math.sqrt(dx * dx + dy * dy);
      }
      return value;
  }

  //--------------------------------------------------------------------------
  // getPolylineArea
  //--------------------------------------------------------------------------
  public static double getPolylineArea(double [] px, double[] py, int pi) {
      // Computes the shoelace area of the closed polygon through the first pi points. Each x is
      // multiplied by the next y minus the previous y, wrapping at both ends, and the absolute
      // half sum makes orientation irrelevant. Two points give 0. For the square (0,0), (2,0),
      // (2,2), (0,2), the sum is 0 + 4 + 4 + 0 = 8, so the area is 4.
      double value = 0;
      double y1, y2;
      for (int i = 0; i < pi; i++) {
          if (i == 0) {
              y1 = py[i+1];
              y2 = py[pi-1];
          }
          else if (i == pi-1) {
              y1 = py[0];
              y2 = py[i-1];
          }
          else {
              y1 = py[i+1];
              y2 = py[i-1];
          }
          value += px[i]*(y1-y2);
      }
      value /= 2;
      return Math.abs(value);
  }

  //--------------------------------------------------------------------------
  // isPointOnLine
  //--------------------------------------------------------------------------
  public static int isPointOnLine(double x0, double y0, double x1, double y1, double x, double y) {
      // dtol is about 0.0316. The start point is tested before the end point, and INSIDE means
      // within the segment length plus dtol of both ends. On (0,0)-(10,0), the point (5, 0.01) is
      // INSIDE, while (12, 0) is on the line but 12 from the start, so OUTSIDE.
      double dx1, dx, dy1, dy, s1, s, kreuz, n, dtol;

      // fuzzy boundary (fuzzy-epsilon)

      dtol = Math.sqrt(0.001);

      // calc length of axis

      dx1 = x1 - x0;
      dy1 = y1 - y0;
      s1 = Math.sqrt(dx1*dx1 + dy1*dy1);

      // outside ?

      dx = x - x0;
      dy = y - y0;

      // This is the perpendicular distance to the infinite line. For a zero-length segment it is
      // NaN, which fails the test below, so only the distance checks decide.
      kreuz = dx1*dy - dy1*dx;
      n = Math.abs(kreuz/s1);

      if (n > dtol)
          return GEOM_OUTSIDE;

      // on start point ?

      s = Math.sqrt(dx*dx + dy*dy);
      if (s < dtol)
          return GEOM_ON_STARTPOINT;

      // on end point ?

      dx = x - x1;
      dy = y - y1;

      s = Math.sqrt(dx*dx + dy*dy);
      if (s < dtol)
          return GEOM_ON_ENDPOINT;

      // inside or outside

      dx = x - x0;
      dy = y - y0;

      n = Math.sqrt(dx*dx + dy*dy);

      if (n < s1 + dtol && s < s1 + dtol)
          return GEOM_INSIDE;
      else
          return GEOM_OUTSIDE;
  }

  //--------------------------------------------------------------------------
  // isIntersectionLines
  //--------------------------------------------------------------------------
  public static boolean isIntersectionLines(double x11, double y11, double x12, double y12, double x21, double y21, double x22, double y22) {
      // Zero-length segments never intersect. The checks run in order: containment, collinear
      // partial overlap, then the crossing point of the two lines classified on both segments.
      double kreuz, n;
      double dx1, dx2, dy1, dy2;
      double sl1, sl2, swap;
      double xs, ys;

      // length of lines ?

      dx1 = x12 - x11;
      dy1 = y12 - y11;

      dx2 = x22 - x21;
      dy2 = y22 - y21;

      sl1 = Math.sqrt(dx1*dx1 + dy1*dy1);
      if (sl1 == 0)
          return false;

      sl2 = Math.sqrt(dx2*dx2 + dy2*dy2);
      if (sl2 == 0)
          return false;

      // first line is larger

      if (sl1 < sl2) {
          // Swap so the first segment is the longer one, since the containment test below only
          // checks the shorter segment's ends against the longer.
          swap = sl1;
          sl1 = sl2;
          sl2 = swap;
          swap = x11;
          x11 = x21;
          x21 = swap;
          swap = y11;
          y11 = y21;
          y21 = swap;
          swap = x12;
          x12 = x22;
          x22 = swap;
          swap = y12;
          y12 = y22;
          y22 = swap;
          swap = dx1;
          dx1 = dx2;
          dx2 = swap;
          swap = dy1;
          dy1 = dy2;
          dy2 = swap;
      }

      // start and end on one line ?

      int resa = Util.isPointOnLine(x11, y11, x12, y12, x21, y21);
      // Start and end hits are merged into one code, so the later tests check only ON_ENDPOINT.
      if (resa == Util.GEOM_ON_STARTPOINT)
          resa = Util.GEOM_ON_ENDPOINT;

      int rese = Util.isPointOnLine(x11, y11, x12, y12, x22, y22);
      if (rese == Util.GEOM_ON_STARTPOINT)
          rese = Util.GEOM_ON_ENDPOINT;

      if (resa != Util.GEOM_OUTSIDE && rese != Util.GEOM_OUTSIDE) {  // both points of the second line are on the first line
          if (resa == Util.GEOM_ON_ENDPOINT && rese == Util.GEOM_ON_ENDPOINT) {
              // case 1: on endpoints
              return true;
          }
          else {
              // all other cases
              // case xx: somehow inside or overlapping
              return true;
          }
      }

      // second line inside ?

      int resaa = Util.isPointOnLine(x21, y21, x22, y22, x11, y11);
      int resee = Util.isPointOnLine(x21, y21, x22, y22, x12, y12);

      if (resaa == Util.GEOM_ON_STARTPOINT)
          resaa = Util.GEOM_ON_ENDPOINT;

      if (resee == Util.GEOM_ON_STARTPOINT)
          resee = Util.GEOM_ON_ENDPOINT;

      if ((resa == Util.GEOM_INSIDE && resaa == Util.GEOM_INSIDE) ||
          (resa == Util.GEOM_INSIDE && resee == Util.GEOM_INSIDE) ||
          (rese == Util.GEOM_INSIDE && resaa == Util.GEOM_INSIDE) ||
          (rese == Util.GEOM_INSIDE && resee == Util.GEOM_INSIDE)) { // lines overlap
          if (resa == Util.GEOM_INSIDE)
              return true;
          else if (rese == Util.GEOM_INSIDE)
              return true;
          else
              return false;
      }

      // on parallel ?

      kreuz = dy1*dx2 - dy2*dx1;
      // The test is for exactly zero. Parallel or collinear segments that matched no overlap test
      // count as disjoint, including (0,0)-(10,0) and (10,0)-(12,0), which touch only at a shared
      // end.
      if (kreuz == 0)
          return false;

      // intersection point

      n = ((y21-y11)*dx2 + (x11-x21)*dy2)/kreuz;

      // n is the crossing point's parameter along the first segment. For (0,0)-(10,0) and
      // (5,-5)-(5,5), kreuz is -100 and n is -50 / -100 = 0.5, so (5,0) is INSIDE both segments
      // and the result is true.
      xs = x11 + n * dx1;
      ys = y11 + n * dy1;

      // intersection point on one line endpoint ?

      int res1 = Util.isPointOnLine(x11, y11, x12, y12, xs, ys);
      int res2 = Util.isPointOnLine(x21, y21, x22, y22, xs, ys);

      // For (0,0)-(10,0) and (10,0)-(10,5), n is 1 and (10,0) is an end of both segments, so the
      // result is false.
      if ((res1 == Util.GEOM_ON_STARTPOINT || res1 == Util.GEOM_ON_ENDPOINT) &&
          (res2 == Util.GEOM_ON_STARTPOINT || res2 == Util.GEOM_ON_ENDPOINT)) {
          // eliminate point on intersection point on line endpoints (a corner)
          return false;
      }

      // two cases - start/end of a line inside of the second line

      if (res1 == Util.GEOM_ON_STARTPOINT && res2 == Util.GEOM_INSIDE)
          return true;
      else if (res1 == Util.GEOM_ON_ENDPOINT && res2 == Util.GEOM_INSIDE)
          return true;
      else if (res2 == Util.GEOM_ON_STARTPOINT && res1 == Util.GEOM_INSIDE)
          return true;
      else if (res2 == Util.GEOM_ON_ENDPOINT && res1 == Util.GEOM_INSIDE)
          return true;

      // intersection point inside both lines

      if (res1 == Util.GEOM_INSIDE && res2 == Util.GEOM_INSIDE)
          return true;
      else
          return false;
  }
}
