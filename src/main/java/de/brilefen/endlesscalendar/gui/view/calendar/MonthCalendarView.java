/*
 * Draws one month as a grid on an Android canvas and turns touches on it into swipe and
 * day-selection calls on a MonthListener. The first row holds weekday names, and an optional
 * leading column holds week numbers. Each later row is one week of day cells. Per-day data is a
 * map built by DayListBuilder. refresh hands the reload to a MonthRefreshTask thread, while onDraw
 * loads the map itself when it is missing or holds another month. The grid size comes either from
 * onMeasure or from setViewSize. setViewSize also switches on a fixed-size mode that ignores the
 * black theme, uses the fixed drawables and hides the selection frame.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.calendar.DateUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.dayinfo.DayInfo;
import de.brilefen.endlesscalendar.dayinfo.DayListBuilder;
import de.brilefen.endlesscalendar.schedule.model.DayRange;

/**
 * The MonthCalendarView class draws a calendar into a view.
 */
public class MonthCalendarView extends View {

    /**
     * Pixel size of the whole grid. onDraw and onTouchEvent divide it into cells, so both must see
     * the same values.
     */
    protected int width = 0;

    protected int height = 0;

    /**
     * True once setViewSize has been called. It then picks the fixed drawables, ignores the black
     * theme, uses 8 note bars per cell and lets note texts show on any screen size.
     */
    private boolean fixedSize = false;

    /**
     * The month is 1-based and is turned into Calendar's 0-based month with month-1 wherever a
     * Calendar is set.
     */
    public int year = 2015, month = 1;

    /**
     * Day of month framed as selected when not in fixed-size mode. Days start at 1, so 0 frames
     * none.
     */
    public int day = 0;

    /**
     * Only MONDAY gives a Monday-first grid; every other value is laid out Sunday-first.
     */
    public int firstDayOfWeek = Calendar.MONDAY;

    /**
     * Palette indices for the note bars of the day being drawn, refilled from its DayInfo for each
     * day in onDraw.
     */
    List dayColors = new ArrayList();

    /**
     * DayRange occurrences of the current day, drawn as translucent strips across the cell width.
     */
    private List markers = new ArrayList();

    private List eventNames = new ArrayList();

    /**
     * Drawable ids for the current day's cell. Non-positive entries stand for negated palette
     * indices rather than drawables.
     */
    private List iconIds = new ArrayList();

    MonthListener dayListener;

    /**
     * Cleared by MonthRefreshTask before each reload.
     */
    String text = "";

    /**
     * Per-day data of the shown month from DayListBuilder.buildDayMap, keyed "year,month,day".
     */
    private volatile HashMap dayMap;

    /**
     * Text size is 20 density-scaled pixels unless setViewSize derives it from the height. The
     * same paint also draws borders, lines and bitmaps, so its colour is reset before each use.
     */
    private Paint dayPaint;

    private Paint notePaint;

    private Paint markerPaint;

    /**
     * X position of the last ACTION_DOWN, compared on ACTION_UP to tell a swipe from a tap.
     */
    private int touchDownX;

    Context context;

    public MonthCalendarView(Context context) {
        super(context);
        init(context);
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MonthCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only an EXACTLY spec yields a size. AT_MOST and UNSPECIFIED give 0, so the view needs a
     * fixed or match_parent width to show anything.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            result = widthSize;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * A BitmapDrawable yields its own bitmap. Any other drawable is rendered into a new ARGB_8888
     * bitmap at its intrinsic size, which Bitmap.createBitmap only accepts when both sides are
     * positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap=null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * As drawableToBitmap, with the alpha (0..255) used when a non-bitmap drawable is rendered.
     */
    public static Bitmap toBitmap(Drawable drawable, int alpha) {
        // The alpha is set on the drawable object itself, so it stays on that object after the
        // call.
        drawable.setAlpha(alpha);
        return drawableToBitmap(drawable);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int alpha) {
        return toBitmap(drawable, alpha);
    }

    private void init(Context context) {
        // The padding is set in raw pixels, but onDraw places cells from 0,0 and does not read it.
        setPadding(5, 5, 5, 5);
        this.context=context;
        dayPaint = new Paint();
        // Scaling by density makes this 20 dp; at density 2.0 it is 40 px.
        dayPaint.setTextSize(context.getResources().getDisplayMetrics().density * 20);
        notePaint = new Paint();
        notePaint.setTextSize(context.getResources().getDisplayMetrics().density * 14);
        markerPaint = new Paint();
    }

    /**
     * Wraps a single drawable id in a list so the header, week-number and blank cells share
     * drawDayCell with the day cells.
     */
    private void drawDayIcon(String day, int drawableId, List noteColors, Canvas canvas, int x, int y, int width, int height, List texts, List markers) {
        List drawableIds=new ArrayList();
        drawableIds.add(drawableId);
        drawDayCell(day, drawableIds, noteColors, canvas, x, y, width, height, texts, markers);
    }

    /**
     * Paints one cell in layers: icon strips, range markers, border lines, note bars, the centred
     * day label, then the note texts, which appear only on large screens or in fixed-size mode.
     */
    private void drawDayCell(String day, List drawableId, List noteColors, Canvas canvas, int x, int y, int width, int height, List texts, List markers) {
        int id=0;
        Bitmap frame=drawableToBitmap(getResources().getDrawable(!fixedSize&& AppSettings.isBlackTheme(context)?R.drawable.frameborderdab0:R.drawable.frameborderdab1));
        Iterator i = drawableId.iterator();
        while (i.hasNext()) {
            int currentDrawableId = (Integer) i.next();
            Bitmap icon;
            // non-positive entries are negated colour indices drawn over a plain frame
            if (currentDrawableId<=0) {
                icon = drawableToBitmap(getResources().getDrawable(R.drawable.colorborder));
            } else {
                icon = drawableToBitmap(getResources().getDrawable(currentDrawableId));
            }
            // With n ids the cell is cut into n equal vertical strips, and strip k shows slice k
            // of its own icon. For example, with 3 ids, width 90 and x 10, the second strip covers
            // 40..70 and takes x 20..40 of a 60 px wide icon.
            int x1=(int) (width/(float) drawableId.size()* id)+x;
            int x2=(int) (width/(float) drawableId.size())+x1;
            Rect rect = new Rect(x1, y, x2, y+height);
            int bx1=(int) (icon.getWidth()/(float)drawableId.size()*id);
            int bx2=(int) (icon.getWidth()/(float)drawableId.size()*(id+1));
            // For a colour entry, the slice of the frame is drawn first and then a translucent
            // palette colour (alpha 120), before the colorborder slice goes on top.
            if(currentDrawableId<=0){
                canvas.drawBitmap(frame, new Rect(bx1, 0, bx2, icon.getHeight()), rect, dayPaint);
                markerPaint.setColor(ColorPalettes.getColor(-currentDrawableId));
                markerPaint.setAlpha(120);
                canvas.drawRect(rect, markerPaint);
            }
            canvas.drawBitmap(icon, new Rect(bx1,0,bx2,icon.getHeight()), rect, dayPaint);
            id++;
        }
        if(markers!=null){
            Iterator iterator = markers.iterator();
            while (iterator.hasNext()) {
                DayRange marker = (DayRange) iterator.next();
                // Start and end fractions scale the cell width. A range of 0.5 to 1.0 in a 90 px
                // cell covers its right 45 px.
                int x1=x+(int)(width*marker.getStartFraction());
                int x2=x+(int)(width*marker.getEndFraction());
                Rect rect = new Rect(x1, y, x2, y+height);
                markerPaint.setColor(ColorPalettes.getColor(marker.getColorIndex()));
                markerPaint.setAlpha(120);
                canvas.drawRect(rect, markerPaint);
                id++;
            }
        }
        dayPaint.setColor(!fixedSize&&AppSettings.isBlackTheme(context)?Color.DKGRAY:Color.LTGRAY);
        canvas.drawLine(x, y, x + width, y, dayPaint);
        canvas.drawLine(x, y, x, y + height, dayPaint);
        canvas.drawLine(x + width, y, x + width, y + height, dayPaint);
        canvas.drawLine(x, y + height, x + width, y + height, dayPaint);
        // The label colour is reset here after the grey border lines, so the day number is drawn
        // in white or black whatever colour the paint had on entry.
        dayPaint.setColor(!fixedSize&&AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK);
        if(noteColors!=null){
            int noteId=0;
            // Each note colour becomes a stacked bar height/fragments tall from the cell top. With
            // height 80 and 8 fragments the bars are 10 px each, the second starting at y+11.
            int fragments=DisplayUtils.isLargeScreen(context)&&!fixedSize?16:8;
            Iterator i2 = noteColors.iterator();
            while (i2.hasNext()) {
                int noteColor = (Integer) i2.next();
                markerPaint.setColor(ColorPalettes.getDarkColor(noteColor));
                markerPaint.setAlpha(180);
                canvas.drawRect(new Rect(x + 1, y + 1 + noteId * height / fragments, x + width -1, y + 1 + noteId * height / fragments + height / fragments), markerPaint);
                markerPaint.setAlpha(255);
                noteId++;
            }
        }
        Rect bounds = new Rect();
        // dayY uses half the text height as a baseline offset, which centres digits without
        // descenders vertically.
        dayPaint.getTextBounds(day, 0, day.length(), bounds);
        int dayX = (width / 2) + x - (bounds.width() / 2);
        int dayY = (height / 2) + y + (bounds.height() / 2);
        canvas.drawText(day, dayX, dayY, dayPaint);
        // The 250 dp test uses the fields this.width and this.height, the whole grid, not the cell
        // size given as parameters.
        if(texts!=null&&(DisplayUtils.isLargeScreen(context)||fixedSize)
                &&this.height/getResources().getDisplayMetrics().density>250
                &&this.width/getResources().getDisplayMetrics().density>250){
            Rect bounds2 = new Rect();
            notePaint.setColor(!fixedSize&&AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK);
            notePaint.getTextBounds("Q", 0, 1, bounds2);
            // A capital Q sets the line height. Four rows are used only when five such lines (plus
            // 4 px each) fit into the cell, else two.
            int maxTextRows = Math.abs(bounds2.height() + 4)*5<height?4:2;
            for (int m = 0; m < texts.size() && m < maxTextRows; m++) {
                String text=(String) texts.get(m);
                Rect rect2 = new Rect();
                notePaint.getTextBounds(text, 0, text.length(), rect2);
                // The text is cut one character at a time until it fits the cell width. At least
                // one character always remains, so a single wide glyph can still overflow.
                while (rect2.width() > width&&text.length()>1) {
                    text = text.substring(0, text.length() - 1);
                    notePaint.getTextBounds(text, 0, text.length(), rect2);
                }
                int textX = (int) Math.round(x + width / 2.0 - rect2.width() / 2.0);
                // The cell is split into fifths, counted up from the bottom, and the middle fifth
                // is kept free for the day number. With 4 rows, texts 0..3 take fifths 0, 1, 3 and
                // 4; with 2 rows they take 0 and 3.
                int textY = (int) Math.round(y + height - rect2.height()*0.45 - (m < maxTextRows / 2 ? m : m + (maxTextRows == 2 ? 2 : 1)) * (height / 5.0));
                canvas.drawText(text, textX, textY, notePaint);
            }
        }
    }

    private String[] getWeekdayNames() {
        // The order must match the columns that getFirstDayIndex and onTouchEvent assume for the
        // same firstDayOfWeek.
        return (firstDayOfWeek == Calendar.MONDAY ? new String[]{getResources().getString(R.string.monday), getResources().getString(R.string.tuesday), getResources().getString(R.string.wednesday), getResources().getString(R.string.thursday), getResources().getString(R.string.friday), getResources().getString(R.string.saturday), getResources().getString(R.string.sunday)} : new String[]{getResources().getString(R.string.sunday), getResources().getString(R.string.monday), getResources().getString(R.string.tuesday), getResources().getString(R.string.wednesday), getResources().getString(R.string.thursday), getResources().getString(R.string.friday), getResources().getString(R.string.saturday)});
    }

    private int getDaysPerWeek(){
        return 7;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize =MeasureSpec.getSize(pHeightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            result = 0;
        }

        return result;
    }

    private int getWeekCount(){
        // getMondayBasedWeekday is taken as 1 for Monday through 7 for Sunday, as the shift in
        // getFirstDayIndex shows. dayIndex is then the number of blank cells before day 1, except
        // that a Sunday start in Sunday-first mode gives 7.
        int dayIndex=firstDayOfWeek==Calendar.MONDAY?DateUtils.getMondayBasedWeekday(year, month, 1)-1:DateUtils.getMondayBasedWeekday(year, month, 1);
        Calendar cal=Calendar.getInstance();
        cal.set(year, month-1, 1);
        // Row count including the header. A 28-day month starting on a Sunday gives ceil(34/7)=5
        // plus 1 = 6 rows Monday-first. Sunday-first it gives ceil(35/7)=5, minus 1 for the Sunday
        // start that should need no blanks, plus 1 = 5 rows.
        int weeks=(int)Math.ceil((float)(dayIndex+cal.getActualMaximum(Calendar.DAY_OF_MONTH))/getDaysPerWeek());
        if(firstDayOfWeek==Calendar.SUNDAY&&cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)weeks--;
        weeks++;
        return weeks;
    }

    private void selectDay(int day){
        if(dayListener==null)return;
        Calendar cal=Calendar.getInstance();
        cal.set(year, month-1, 1);
        // Taps that fall in the leading or trailing cells compute a day outside 1..month length
        // and end as a deselect instead of an invalid day.
        if(day<1||day>cal.getActualMaximum(Calendar.DAY_OF_MONTH))dayListener.onDeselect();
        else dayListener.onSelect(day);
    }

    /**
     * 1-based column of day 1 among the seven day columns. Sunday-first shifts Monday-based 1..6
     * to 2..7 and maps Sunday (7) to 1.
     */
    private int getFirstDayIndex(){
        if(firstDayOfWeek==Calendar.MONDAY){
            return DateUtils.getMondayBasedWeekday(year, month, 1);
        }else{
            int d = DateUtils.getMondayBasedWeekday(year, month, 1);
            return d==7?1:d+1;
        }
    }

    /**
     * weekDay is a 1-based column: Monday-first has Saturday and Sunday at 6 and 7, Sunday-first
     * has Sunday at 1 and Saturday at 7.
     */
    private boolean isWeekend(int weekDay){
        if(firstDayOfWeek==Calendar.MONDAY){
            return weekDay==6||weekDay==7;
        }else{
            return weekDay==1||weekDay==7;
        }
    }

    /**
     * Day of month whose WEEK_OF_YEAR onDraw shows for the first week row: 1 when Monday-first, 2
     * otherwise.
     */
    private int getWeekStartOffset(){
        return firstDayOfWeek==Calendar.MONDAY?1:2;
    }

    public void setViewSize(int width, int height) {
        fixedSize=true;
        this.width = width;
        this.height = height;
        // Label sizes follow the given height. At height 600 the day text is 40 and the note text
        // 24, and notes stay between 6 and 30.
        dayPaint.setTextSize(Math.min(46f, height/15f));
        notePaint.setTextSize(Math.max(6f, Math.min(30f, height / 25f)));
    }

    public void setMonthListener(MonthListener dayListener) {
        this.dayListener = dayListener;
    }

    public void setListener(MonthListener dayListener) {
        setMonthListener(dayListener);
    }

    /**
     * Reloads the shown month's data in the background, then redraws.
     */
    public void refresh() {
        new Thread(new MonthRefreshTask(this)).start();
    }

    public void updateView() {
        refresh();
    }

    /**
     * Builds the per-day data for the shown month, from its first day 00:00:00 to its last day
     * 23:59:59.
     */
    void reloadData() {
        int y = year, m = month;
        // Year and month are read once into locals, so the start and end dates stay in the same
        // month even if the public fields change while another thread runs this. The volatile
        // field then publishes the finished map to the drawing thread.
        dayMap = DayListBuilder.buildDayMap(context, new CalendarDate(y, m, 1, 0, 0, 0),
                new CalendarDate(y, m, CalendarDate.daysInMonth(y, m), 23, 59, 59), fixedSize);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        dayPaint.setAntiAlias(true);
        // With week numbers, column 0 holds them and the days use columns 1..7; otherwise days use
        // 0..6.
        int weekColumnWidth=AppSettings.isWeekNumbers(context)?8:7;
        int cellWidth = width / weekColumnWidth;
        int cellHeight = height / (int)getWeekCount();
        int y=0;
        final Resources res=getResources();
        String[] dayNames = getWeekdayNames();
        markers.clear();
        if (AppSettings.isWeekNumbers(context)) {
            drawDayIcon(res.getString(R.string.week), !fixedSize && AppSettings.isBlackTheme(context) ? R.drawable.headborderdab0 :
                    fixedSize ? R.drawable.headborderfixed : R.drawable.headborder,
                    null, canvas, 0, y, cellWidth, cellHeight, null, null);
        }
        for (int i = 0; i < 7; i++) {
            drawDayIcon(dayNames[i], !fixedSize && AppSettings.isBlackTheme(context) ? R.drawable.headborderdab0 :
                    fixedSize ? R.drawable.headborderfixed : R.drawable.headborder,
                    null, canvas, (i+(AppSettings.isWeekNumbers(context)?1:0)) * cellWidth, y, cellWidth, cellHeight, null, null);
        }
        y += cellHeight;
        // The data is loaded here when it is missing or belongs to another month, e.g. for the
        // widget, which draws right after construction without a refresh.
        if (dayMap == null || !dayMap.containsKey(year + "," + month + ",1")) reloadData();
        // The local copy keeps this frame on one map even if a background reload replaces the
        // field during drawing.
        final HashMap dayMap = this.dayMap;
        Calendar cal=Calendar.getInstance();
        cal.set(year, month-1, getWeekStartOffset());
        int week=cal.get(Calendar.WEEK_OF_YEAR);
        if (AppSettings.isWeekNumbers(context)) {
            drawDayIcon(week+"", !fixedSize && AppSettings.isBlackTheme(context) ? R.drawable.headborderdab0 :
                    fixedSize ? R.drawable.headborderfixed : R.drawable.headborder,
                    null, canvas, 0, y, cellWidth, cellHeight, null, null);
        }
        cal.set(year, month-1, 1);
        int weekDay = getFirstDayIndex();
        // Blank cells fill the columns before day 1, which is weekDay-1 cells in either layout.
        for (int i = (AppSettings.isWeekNumbers(context) ? 1 : 0); i < weekDay; i++) {
            drawDayIcon("", fixedSize?R.drawable.framebordernbfixed:R.drawable.framebordernb, null, canvas, i * cellWidth, y, cellWidth, cellHeight, null, null);
        }
        int daysInCurrentMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= daysInCurrentMonth; i++) {
            // weekDay is the 1-based column of day i. Without week numbers it is shifted left by
            // one column.
            int x = (AppSettings.isWeekNumbers(context) ? weekDay : weekDay - 1) * cellWidth;
            dayColors.clear();
            // skip the days dropped by the Gregorian calendar reform
            if ((year == 1582) && (month == 10) && (i == 5)) {
                i = 15;
            }
            DayType noteType = DayType.normal;
            markers.clear();
            eventNames.clear();
            iconIds.clear();
            // Keys use the same "year,month,day" form as the containsKey test above. A day without
            // an entry is drawn as a normal day with no icons, colours or texts.
            DayInfo info = (DayInfo) dayMap.get(year + "," + month + "," + i);
            if (info != null) {
                noteType = info.type;
                iconIds.addAll(info.drawables);
                dayColors.addAll(info.colorIndices);
                markers.addAll(info.occurrences);
                eventNames.addAll(info.titles);
            }
            if (DateUtils.isValidDate(year, month, i)) {
                int color=!fixedSize&& AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK;
                if(noteType==DayType.birthday){
                    color=!fixedSize&&AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK;
                }else if(noteType==DayType.holiday){
                    color=Color.RED;
                }else if(noteType==DayType.customdate){
                    color=!fixedSize&& AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK;
                }else if(noteType==DayType.event){
                    color=!fixedSize&& AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK;
                }else if(noteType==DayType.schedule){
                    color=!fixedSize&& AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK;
                }
                // A weekday-type day with no icons gets the search-dot drawable. Any day still
                // without icons then gets the plain frame, so the icon list is never empty when
                // drawDayCell splits the cell into strips.
                if(iconIds.size()==0&&noteType==DayType.weekday){
                    iconIds.add(!fixedSize&&AppSettings.isBlackTheme(context)?R.drawable.daysearchdotweekend:R.drawable.daysearchweekend);
                    color=!fixedSize&&AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK;
                }
                if(iconIds.size()==0){
                    int iconId=!fixedSize&&AppSettings.isBlackTheme(context)?R.drawable.frameborderdab0:R.drawable.frameborderdab1;
                    iconIds.add(iconId);
                    color=!fixedSize&& AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK;
                }
                dayPaint.setColor(color);
                drawDayCell(i + "", iconIds, dayColors, canvas, x, y, cellWidth, cellHeight, eventNames, markers);
                Calendar today=Calendar.getInstance();
                if(today.get(Calendar.YEAR)==year&&today.get(Calendar.MONTH)==month-1&&today.get(Calendar.DAY_OF_MONTH)==i){
                    dayPaint.setColor(Color.RED);
                    dayPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2.0F));
                    // Today is framed with a 2 dp red stroke. The right and bottom edges are
                    // pulled in by 1 dp so the stroke stays inside the cell.
                    canvas.drawLine(x, y, x+cellWidth-DisplayUtils.dpToPx(context, 1.0F), y, dayPaint);
                    canvas.drawLine(x, y, x, y+cellHeight-DisplayUtils.dpToPx(context, 1.0F), dayPaint);
                    canvas.drawLine(x + cellWidth-DisplayUtils.dpToPx(context, 1.0F), y, x + cellWidth-DisplayUtils.dpToPx(context, 1.0F), y+cellHeight-DisplayUtils.dpToPx(context, 1.0F), dayPaint);
                    canvas.drawLine(x, y + cellHeight-DisplayUtils.dpToPx(context, 1.0F), x+cellWidth-DisplayUtils.dpToPx(context, 1.0F), y+cellHeight-DisplayUtils.dpToPx(context, 1.0F), dayPaint);
                    dayPaint.setStrokeWidth(1);
                }
                if (i == this.day && !fixedSize) {
                    dayPaint.setColor(AppSettings.isBlackTheme(context)?Color.CYAN:Color.BLUE);
                    dayPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2.0F));
                    canvas.drawLine(x, y, x+cellWidth-DisplayUtils.dpToPx(context, 1.0F), y, dayPaint);
                    canvas.drawLine(x, y, x, y+cellHeight-DisplayUtils.dpToPx(context, 1.0F), dayPaint);
                    canvas.drawLine(x + cellWidth-DisplayUtils.dpToPx(context, 1.0F), y, x + cellWidth-DisplayUtils.dpToPx(context, 1.0F), y+cellHeight-DisplayUtils.dpToPx(context, 1.0F), dayPaint);
                    canvas.drawLine(x, y + cellHeight-DisplayUtils.dpToPx(context, 1.0F), x+cellWidth-DisplayUtils.dpToPx(context, 1.0F), y+cellHeight-DisplayUtils.dpToPx(context, 1.0F), dayPaint);
                    dayPaint.setStrokeWidth(1);
                }
                dayPaint.setColor(!fixedSize&& AppSettings.isBlackTheme(context)?Color.WHITE:Color.BLACK);
            } else {
                drawDayIcon("", fixedSize?R.drawable.framebordernbfixed:R.drawable.framebordernb, null, canvas, x, y, cellWidth, cellHeight, null, null);
            }
            // A new row starts after the seventh column only when another valid day follows, so a
            // month ending on the last column adds no empty row.
            if (weekDay == getDaysPerWeek() && i < daysInCurrentMonth && DateUtils.isValidDate(year, month, i + 1)) {
                y += cellHeight;
                week++;
                // The first row of January can carry the previous year's last week number. Any
                // count above 10 there is therefore taken as a wrap, and the next row becomes week
                // 1; for example 53 becomes 54 and is then reset to 1.
                if(month==1&&week>10)week=1;
                if (AppSettings.isWeekNumbers(context)) {
                    drawDayIcon(week + "", !fixedSize && AppSettings.isBlackTheme(context) ? R.drawable.headborderdab0 : fixedSize ? R.drawable.headborderfixed : R.drawable.headborder, null, canvas, 0, y, cellWidth, cellHeight, null, null);
                }
            }
            weekDay++;
            if (weekDay > 7) {
                weekDay -= 7;
            }
        }
        // A weekDay of 1 means the last row is full. Otherwise columns weekDay..7 are filled with
        // blank frames.
        if (weekDay > 1) {
            for (int i = weekDay; i < 8; i++) {
                drawDayIcon("", fixedSize?R.drawable.framebordernbfixed:R.drawable.framebordernb, null, canvas, (AppSettings.isWeekNumbers(context) ? i : i - 1) * cellWidth, y, cellWidth, cellHeight, null, null);
            }
        }
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        // Measuring overwrites any width and height given through setViewSize.
        width = measureWidth(pWidthMeasureSpec);
        height = measureHeight(pHeightMeasureSpec);
        // On a plain pixel value getSize only masks off the two mode bits, so ordinary sizes pass
        // through unchanged.
        width = MeasureSpec.getSize(width);
        height = MeasureSpec.getSize(height);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true for ACTION_DOWN keeps the later events of the gesture, including
            // ACTION_UP, coming to this view.
            touchDownX = (int) event.getX();
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Travel of more than 50 px to the right means previous and to the left means
                // next. Anything shorter counts as a tap on a cell.
                if (event.getX() - 50 > touchDownX) {
                    if (dayListener != null) dayListener.onSwipePrevious();
                } else if (event.getX() + 50 < touchDownX) {
                    if (dayListener != null) dayListener.onSwipeNext();
                } else {
                    int cellWidth=width/(AppSettings.isWeekNumbers(context)?8:7);
                    int cellHeight = height / getWeekCount();
                    // Adding 1 without week numbers makes day columns 1..7 in both layouts, so
                    // column 0 is the week-number column and row 0 the header.
                    int col=(int)Math.floor(event.getX() / cellWidth)+(AppSettings.isWeekNumbers(context)?0:1);
                    int row=(int)Math.floor(event.getY() / cellHeight);
                    if(row<=0||col<=0){
                        if (dayListener != null) dayListener.onDeselect();
                        return super.onTouchEvent(event);
                    }
                    int dayIndex=DateUtils.getMondayBasedWeekday(year, month, 1);
                    if(firstDayOfWeek==Calendar.SUNDAY){
                        dayIndex=(dayIndex==7?1:dayIndex+1);
                        if(row==1){
                            // Row 1 holds days col+1-dayIndex. For example, with day 1 in column
                            // 3, column 5 selects day 3.
                            if(col>=dayIndex) selectDay(col + 1 - dayIndex);
                            else if (dayListener != null) dayListener.onDeselect();
                        }else selectDay(7 - dayIndex + 1 + 1 + (row - 2) * 7 + (col - 1));
                    }else{
                        if(row==1){
                            if(col>=dayIndex) selectDay(col + 1 - dayIndex);
                            else if (dayListener != null) dayListener.onDeselect();
                        }else selectDay(7 - dayIndex + 1 + 1 + (row - 2) * 7 + (col - 1));
                    }
                }
            }
            // Events other than ACTION_DOWN return whatever the base View returns, and ACTION_UP
            // reaches it after the listener has been called.
            result = super.onTouchEvent(event);
        }
        return result;
    }

}
