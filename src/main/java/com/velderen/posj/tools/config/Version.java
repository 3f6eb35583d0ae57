/*
 * Turns fixed comma-separated release and date tags into a banner such as "v1.0L16" plus a date;
 * getVersionString builds it through makeVersion, stores it in the static field, and main prints
 * it.
 */
package com.velderen.posj.tools.config;

import java.util.StringTokenizer;

public final class Version {
  
  public static String getVersionString() {
    VERSION_STRING = makeVersion(
        "src/com/velderen/posj/tools/config/Version.java, jpos.4610utility, eprinterutil1.0, 16",
        "13/09/12");
    VERSION_STRING = "Toshiba 4610 Ethernet Printer Configuration Utility version - "
        + Version.class.getName() + "  " + VERSION_STRING;
    return VERSION_STRING;
  }

  public static String makeVersion(String wCmvcTag, String dCmvcTag) {
    StringTokenizer st = new StringTokenizer(wCmvcTag, ",");
    String release = null;
    String level = null;
    String date = null;

    if (st.hasMoreTokens()) {
      st.nextElement();
    }
    if (st.hasMoreTokens()) {
      st.nextElement();
    }
    if (st.hasMoreTokens()) {
      release = st.nextElement().toString();
    }
    if (st.hasMoreTokens()) {
      level = st.nextElement().toString();
    }

    try {
      // Keeps from one character before the first '.', so " eprinterutil1.0" becomes "1.0"; a null
      // token, or a '.' that is missing or first, throws and gives "Unknown".
      release = release.substring(release.indexOf('.') - 1);
    }
    catch (Exception e) {
      release = "Unknown";
    }
    try {
      // Strips the space left by splitting on commas; parsing only checks that the level is
      // numeric.
      level = level.substring(1); /*trim space */
      Integer.parseInt(level);
    }
    catch (Exception e) {
      level = "Unknown";
    }

    int dplen = dCmvcTag.length();
    try {
      // A tag under five characters throws here and gives "Unknown".
      date = "20" + dCmvcTag.substring(0, 2) + dCmvcTag.substring(dplen - 5, dplen - 3) + dCmvcTag.substring(dplen - 2, dplen);
    }
    catch (Exception e) {
      date = "Unknown";
    }

    return "v" + release + "L" + level + " " + date;
  }

  public static void main(String argv[]) {
      System.out.println(getVersionString());
  }

  public static String VERSION_STRING = null;

}
