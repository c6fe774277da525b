package de.brilefen.endlesscalendar.gui;

//******************************************************************
// Methods to sanitize text input
//******************************************************************
public class TextSanitizer
{
    // Trim text and replace ';' and '|' characters
    public static String sanitize( CharSequence text )
    {
        // Null text throws. Trimming runs before replacement, so a leading or trailing ';' remains
        // as ','.
        return text.toString().trim().replace( ";", "," ).replace("|", "/" );
    }
}
