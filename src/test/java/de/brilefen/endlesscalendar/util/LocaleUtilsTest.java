/*
 * Checks which of LocaleUtils' English, Italian and Spanish country tests hold for a given
 * default-locale country. The static LocaleUtils.country is cleared after each locale change and
 * again in tearDown, where the default locale is also restored.
 */
package de.brilefen.endlesscalendar.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class LocaleUtilsTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(saved);
        LocaleUtils.country = null;
    }

    /** English, Italian, Spanish for the device country, named in English. */
    private static String kinds(String country) {
        Locale.setDefault(new Locale("en", country));
        // Cleared so that the tests below work from the locale just set.
        LocaleUtils.country = null;
        return LocaleUtils.isEnglishCountry() + " " + LocaleUtils.isItalianCountry() + " " + LocaleUtils.isSpanishCountry();
    }

    @Test
    public void countryNamesHoldingAnotherCountrysLettersDoNotCount() {
        assertEquals("false false false", kinds("AT"));
        assertEquals("true false false", kinds("US"));
        assertEquals("true false false", kinds("GB"));
        assertEquals("true false false", kinds("AU"));
        assertEquals("false true false", kinds("IT"));
        assertEquals("false false true", kinds("ES"));
    }
}
