/*
 * Maps a colour index to fixed ARGB palettes: a base set, light and dark variants, and a text
 * colour for each index. Every getter clamps its index into its own array, treating null or
 * negative as 0 and anything too large as the last entry. Frame colours depend only on whether the
 * black theme is active.
 */
package de.brilefen.endlesscalendar.gui;

import android.content.Context;
import android.graphics.Color;

import de.brilefen.endlesscalendar.settings.AppSettings;

//******************************************************************
// Color palette definitions
//******************************************************************
public class ColorPalettes
{
   /**
    * Fifteen entries, so valid indices run from 0 to 14.
    */
   private static int[] colors = {
            Color.WHITE,
            Color.YELLOW,
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.CYAN,
            Color.MAGENTA, Color.rgb(200, 100, 0), Color.rgb(178, 0, 255), Color.rgb(255, 140, 220), Color.rgb( 173, 69, 0 ), Color.rgb( 128, 128, 128 ), Color.rgb( 170, 0, 0 ), Color.rgb( 38, 127, 0 ), Color.rgb( 0, 0, 128 )} ;

   /**
    * Fifteen entries, like colors.
    */
   private static int[] lightColors =
      {
        Color.argb(0xff, 0xbe, 0xbe, 0xbe),
        Color.argb(0xff, 0xe6, 0xe6, 0x1e),
        Color.argb(0xff, 0xf4, 0x43, 0x36),
        Color.argb(0xff, 0x8b, 0xc3, 0x4a),
        Color.argb(0xff, 0x21, 0x96, 0xf3),
        Color.argb(0xff, 0x80, 0xde, 0xea),
        Color.argb(0xff, 0xa3, 0x5b, 0xaf), Color.argb(0xff, 0xff, 0x80, 0x00), Color.argb(0xff, 0xb2, 0x00, 0xff), Color.argb(0xff, 0xff, 0x8c, 0xdc), Color.argb( 0xff, 0xad, 0x45, 0x00 ), Color.argb( 0xff, 0x80, 0x80, 0x80 ), Color.argb( 0xff, 0xaa, 0x00, 0x00 ), Color.argb( 0xff, 0x26, 0x7f, 0x00 ), Color.argb( 0xff, 0x00, 0x00, 0x80 )
    };
    
   /**
    * Sixteen entries, one more than colors and lightColors, so index 15 reaches a distinct colour
    * only here and in textColors.
    */
   private static int[] darkColors =
      {
            Color.argb( 0xff, 0x4c, 0xaf, 0x50 ),
            Color.argb( 0xff, 0xf4, 0x43, 0x36 ),
            Color.argb( 0xff, 0x3f, 0x51, 0xb5 ),
            Color.argb( 0xff, 0xff, 0xeb, 0x3b ),
            Color.argb( 0xff, 0x03, 0xa9, 0xf4 ),
            Color.argb( 0xff, 0x9c, 0x27, 0xb0 ),
            Color.argb( 0xff, 0x9e, 0x9e, 0x9e ), Color.argb( 0xff, 0x79, 0x55, 0x48 ), Color.argb( 0xff, 0xff, 0x80, 0x00 ), Color.argb( 0xff, 0xff, 0x9b, 0xe3 ), Color.argb( 0xff, 0xff, 0x27, 0xe9 ), Color.argb( 0xff, 0x00, 0xf2, 0xff ), Color.argb( 0xff, 0xd8, 0xd8, 0xd8 ), Color.argb( 0xff, 0x4C, 0xFF, 0x00 ), Color.argb( 0xff, 0x26, 0x5D, 0x00 ), Color.argb( 0xff, 0x7F, 0x00, 0x00 )
    };
    
    /**
     * Sixteen entries, the same length as darkColors.
     */
    private static int[] textColors =
    {
        Color.WHITE, Color.BLACK, Color.WHITE,
        Color.BLACK, Color.WHITE, Color.WHITE,
        Color.WHITE, Color.WHITE, Color.BLACK,
        Color.BLACK, Color.BLACK, Color.BLACK,
        Color.BLACK, Color.BLACK, Color.WHITE,
        Color.WHITE
    };
    
    // Get color
    public static int getColor( Integer colorIndex )
    {
        if ( colorIndex == null ) colorIndex = 0;
        if ( colorIndex < 0 ) colorIndex = 0;
        // Clamping uses this array's length: getColor(20) returns colors[14] and getColor(-3)
        // returns white.
        if ( colorIndex >= colors.length ) colorIndex = colors.length-1;
        return colors[colorIndex];
    }
    
    // Get colors for frames depending on current theme background color
    public static int[] getFrameColors( Context context )
    {
        // Three values: index 0 is opaque, while indices 1 and 2 have alpha 0 and so are fully
        // transparent.
        int[] result = new int[3];
        // The black theme gets the dark grey values; any other theme gets the light grey ones.
        if ( AppSettings.isBlackTheme( context ) )
        {
            result[0] = Color.argb( 0xff, 0x28, 0x28, 0x28 );
            result[1] = Color.argb( 0x00, 0x14, 0x14, 0x14 );
            result[2] = Color.argb( 0x00, 0x14, 0x14, 0x14 );
        }
        else
        {
            result[0] = Color.argb( 0xff, 0x82, 0x82, 0x82 );
            result[1] = Color.argb( 0x00, 0xf0, 0xf0, 0xf0 );
            result[2] = Color.argb( 0x00, 0xf0, 0xf0, 0xf0 );
        }
        return result;
    }    

    // Get light color
    public static int getLightColor( Integer colorIndex )
    {
        if ( colorIndex == null ) colorIndex = 0;
        if ( colorIndex < 0 ) colorIndex = 0;
        // Here index 15 clamps to lightColors[14].
        if ( colorIndex >= lightColors.length ) colorIndex = lightColors.length-1;
        return lightColors[colorIndex];
    }
    
    // Get dark color
    public static int getDarkColor( Integer colorIndex )
    {
        if ( colorIndex == null ) colorIndex = 0;
        if ( colorIndex < 0 ) colorIndex = 0;
        // Here index 15 is valid, and 16 or above gives darkColors[15].
        if ( colorIndex >= darkColors.length ) colorIndex = darkColors.length-1;
        return darkColors[colorIndex];
    }
    
    // Get text color
    public static int getTextColor( Integer colorIndex )
    {
        if ( colorIndex == null ) colorIndex = 0;
        if ( colorIndex < 0 ) colorIndex = 0;
        // The bounds are the same as for darkColors.
        if ( colorIndex >= textColors.length ) colorIndex = textColors.length-1;
        return textColors[colorIndex];
    }
}
