/*
 * Chooses the Metrovalencia page and timetable URLs whose idioma parameter matches the device
 * language, once, when an instance is created.
 */
package com.dalbelia.metrovalencia.card;

import java.util.Locale;

public final class PageUrls {
    public String query = "";
    public String fragment = "";
    /**
     * Every constructor branch replaces this and scheduleUrl, so these initial values are never
     * read after construction.
     */
    public String pageUrl = "http://www.metrovalencia.es/page.php";
    public String scheduleUrl = "http://www.metrovalencia.es/page.php?page=144";

    public static String esPageUrl = "http://www.metrovalencia.es/page.php?idioma=_es";
    public static String valPageUrl = "http://www.metrovalencia.es/page.php?idioma=_vl";
    public static String enPageUrl = "http://www.metrovalencia.es/page.php?idioma=_en";
    public static String esScheduleUrl = "http://www.metrovalencia.es/page.php?page=144&idioma=_es";
    public static String valScheduleUrl = "http://www.metrovalencia.es/page.php?page=144&idioma=_vl";
    public static String enScheduleUrl = "http://www.metrovalencia.es/page.php?page=144&idioma=_en";

    public PageUrls() {
        boolean es = Locale.getDefault().getLanguage().equals("es");
        // Catalan maps to the _vl URLs; any language other than Spanish or Catalan falls back to
        // the English URLs.
        boolean val = Locale.getDefault().getLanguage().equals("ca");

        if (es) {
            pageUrl = esPageUrl;
            scheduleUrl = esScheduleUrl;
        } else if (val) {
            pageUrl = valPageUrl;
            scheduleUrl = valScheduleUrl;
        } else {
            pageUrl = enPageUrl;
            scheduleUrl = enScheduleUrl;
        }
    }

}
