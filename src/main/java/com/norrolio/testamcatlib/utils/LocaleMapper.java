package com.norrolio.testamcatlib.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Maps bare language codes ("EN", "zh") to the full locale codes the server uses ("en-US",
 * "zh-CN") and keeps the module languages shown in the module language spinner.
 */
public class LocaleMapper {

    private static final HashMap<String, String> DEFAULT_LOCALES = new HashMap<>();

    static {
        DEFAULT_LOCALES.put("EN", "en-US");
        DEFAULT_LOCALES.put("ZH", "zh-CN");
        DEFAULT_LOCALES.put("DE", "de-DE");
        DEFAULT_LOCALES.put("NL", "nl-NL");
        DEFAULT_LOCALES.put("JA", "ja-JP");
        DEFAULT_LOCALES.put("FR", "fr-FR");
        DEFAULT_LOCALES.put("HI", "hi-IN");
        DEFAULT_LOCALES.put("MS", "ms-MY");
        DEFAULT_LOCALES.put("ES", "es-ES");
        DEFAULT_LOCALES.put("TH", "th-TH");
        DEFAULT_LOCALES.put("IT", "it-IT");
        DEFAULT_LOCALES.put("PT", "pt-BR");
        DEFAULT_LOCALES.put("VI", "vi-VN");
        DEFAULT_LOCALES.put("ID", "id-ID");
    }

    /**
     * Locale codes of the module languages in spinner order, set by setMappedLocale.
     */
    private static final ArrayList<String> mappedLocales = new ArrayList<>();

    /**
     * The full locale code for a bare language code; any other code is returned unchanged.
     */
    public static String handleDefaultCase(String localeCode) {
        if (localeCode == null) {
            return null;
        }
        String mapped = DEFAULT_LOCALES.get(localeCode.toUpperCase(Locale.US));
        return mapped != null ? mapped : localeCode;
    }

    public static ArrayList<String> handleDefaultCases(ArrayList<?> localeCodes) {
        ArrayList<String> mapped = new ArrayList<>();
        for (Object localeCode : localeCodes) {
            mapped.add(handleDefaultCase(String.valueOf(localeCode)));
        }
        return mapped;
    }

    public static void setMappedLocale(ArrayList<?> localeCodes) {
        mappedLocales.clear();
        for (Object localeCode : localeCodes) {
            mappedLocales.add(String.valueOf(localeCode));
        }
    }

    /**
     * Names of the locales in their own language, e.g. "English (United States)".
     */
    public static ArrayList<String> getLocaleValues(ArrayList<?> localeCodes) {
        ArrayList<String> names = new ArrayList<>();
        for (Object localeCode : localeCodes) {
            names.add(getDisplayName(String.valueOf(localeCode)));
        }
        return names;
    }

    /**
     * Position of the locale among the mapped locales, or 0 (the first) when it is not there.
     */
    public static int getIndexOf(String localeCode) {
        int index = mappedLocales.indexOf(handleDefaultCase(localeCode));
        return Math.max(index, 0);
    }

    /**
     * The mapped locale code shown under the given name; the name itself when none matches.
     */
    public static String getLocaleCode(String displayName) {
        for (String localeCode : mappedLocales) {
            if (getDisplayName(localeCode).equals(displayName)) {
                return localeCode;
            }
        }
        return displayName;
    }

    private static String getDisplayName(String localeCode) {
        Locale locale = Locale.forLanguageTag(localeCode);
        return locale.getDisplayName(locale);
    }
}
