/*
 * Draws two 128dp square icons into fresh bitmaps: a grey circle holding the notification count,
 * and a calendar page showing today's day of month. Both clear the bitmap to transparent, draw
 * grey shapes, then centre text whose colour follows the black theme setting, and wrap the bitmap
 * in a BitmapDrawable. The day is read once, so the calendar icon shows the date on which it was
 * rendered.
 */
package de.brilefen.endlesscalendar.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.gui.eventlist.EventListFragment;
import de.brilefen.endlesscalendar.settings.AppSettings;

//******************************************************************
// Creation of calendar icons at runtime
//******************************************************************
public class CalendarIcons
{
    // Create an icon with a number
    public static Drawable renderNumberIcon( Activity activity )
    {
        int count = EventListFragment.countNotifications( activity );

        // Capping keeps the text to at most two digits inside the circle.
        if ( count > 99 ) count = 99;
        String txt = "" + count;

        // Create initial bitmap        
        Bitmap image = Bitmap.createBitmap( DisplayUtils.dpToPx( activity, 128.0f ), DisplayUtils.dpToPx( activity, 128.0f ), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( image );
        // Clearing leaves everything outside the drawn shapes transparent.
        canvas.drawColor( 0x00000000, PorterDuff.Mode.CLEAR );

        // Draw circle
        Paint brush = new Paint();
        brush.setStrokeWidth( DisplayUtils.dpToPx( activity, 5.0f ) );
        // With zero notifications the circle is a 5dp grey outline; any count fills it.
        brush.setStyle( (count == 0) ? Paint.Style.STROKE : Paint.Style.FILL );
        brush.setColor( 0xFF888888 );
        canvas.drawCircle( DisplayUtils.dpToPx( activity, 64.0f ), DisplayUtils.dpToPx( activity, 64.0f ), DisplayUtils.dpToPx( activity, 62.0f ), brush );

        // Render text
        brush.setColor( AppSettings.isBlackTheme( activity ) ? Color.WHITE : ((count>0) ? Color.WHITE : Color.BLACK) );
        // The style is reset to FILL because the circle may have left it at STROKE, which would
        // draw hollow digits.
        brush.setStyle( Paint.Style.FILL );
        // Bold marks a non-zero count.
        Typeface myfont = Typeface.create( brush.getTypeface(), (count > 0) ? Typeface.BOLD : Typeface.NORMAL );
        brush.setTypeface( myfont );
        brush.setTextSize( DisplayUtils.dpToPx( activity, 95.0f ) );
        Rect bounds = new Rect();
        // The measured bounds give the text's pixel width and height for centring.
        brush.getTextBounds( txt, 0, txt.length(), bounds );

        // The text is centred on a point 62dp from the left and top: x is 62dp minus half the
        // width, and the baseline is 62dp plus half the height. At 1px per dp, text 40 wide and 60
        // high starts at x 42 with baseline 92. A count of 1 moves a further 5dp left.
        canvas.drawText( txt, Math.round( DisplayUtils.dpToPx( activity, 62.0f ) - bounds.width() / 2 )-((count==1)?DisplayUtils.dpToPx( activity, 5.0f ):0), Math.round( DisplayUtils.dpToPx( activity, 62.0f ) + bounds.height() / 2 ), brush );

        return new BitmapDrawable( image );
    }

    // Create an icon with a calendar
    public static Drawable renderCalendarIcon( Activity activity )
    {
        CalendarDate current = new CalendarDate();

        // Create initial bitmap        
        Bitmap image = Bitmap.createBitmap( DisplayUtils.dpToPx( activity, 128.0f ), DisplayUtils.dpToPx( activity, 128.0f ), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( image );

        // Draw border
        Paint brush = new Paint();
        canvas.drawColor( 0x00000000, PorterDuff.Mode.CLEAR );
        brush.setColor( 0xFF888888 );
        brush.setStrokeWidth( DisplayUtils.dpToPx( activity, 5.0f ) );
        // These draw the left, right and bottom edges; the header band drawn next forms the top.
        canvas.drawLine( DisplayUtils.dpToPx( activity, 5.0f ), DisplayUtils.dpToPx( activity, 5.0f ), DisplayUtils.dpToPx( activity, 5.0f ), DisplayUtils.dpToPx( activity, 125.0f ), brush );
        canvas.drawLine( DisplayUtils.dpToPx( activity, 125.0f ), DisplayUtils.dpToPx( activity, 5.0f ), DisplayUtils.dpToPx( activity, 125.0f ), DisplayUtils.dpToPx( activity, 125.0f ), brush );
        canvas.drawLine( DisplayUtils.dpToPx( activity, 5.0f ), DisplayUtils.dpToPx( activity, 125.0f ), DisplayUtils.dpToPx( activity, 125.0f ), DisplayUtils.dpToPx( activity, 125.0f ), brush );

        // Draw header
        brush.setStrokeWidth( DisplayUtils.dpToPx( activity, 2.0f ) );
        // The paint still has its default FILL style, so this fills a grey band 25dp tall across
        // the top.
        canvas.drawRect( DisplayUtils.dpToPx( activity, 5.0f ), DisplayUtils.dpToPx( activity, 5.0f ), DisplayUtils.dpToPx( activity, 125.0f ), DisplayUtils.dpToPx( activity, 30.0f ), brush );

        // Render text
        brush.setColor( AppSettings.isBlackTheme( activity ) ? Color.WHITE : Color.BLACK );
        Typeface myfont = Typeface.create( brush.getTypeface(), Typeface.NORMAL );
        brush.setTypeface( myfont );
        brush.setTextSize( DisplayUtils.dpToPx( activity, 75.0f ) );
        // There is no zero padding, so days below 10 show as one digit.
        String txt = "" + current.getDayOfMonth();
        Rect bounds = new Rect();
        brush.getTextBounds( txt, 0, txt.length(), bounds );

        // The day is centred at 60dp across and 70dp down, below the header band.
        canvas.drawText( txt, Math.round( DisplayUtils.dpToPx( activity, 60.0f ) - bounds.width() / 2 ), Math.round( DisplayUtils.dpToPx( activity, 70.0f ) + bounds.height() / 2 ), brush );

        return new BitmapDrawable( image );
    }
}
