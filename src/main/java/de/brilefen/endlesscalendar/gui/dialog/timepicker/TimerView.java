/*
 * Custom view that draws an analog clock whose hands can be dragged to set a time. Touch-down
 * decides whether the hour hand or the minute hand is dragged. Touch-move turns the finger's angle
 * into a new hour or 5-minute step and tracks crossings of twelve o'clock to carry hours or switch
 * am/pm, then notifies the listener and redraws. onDraw renders from the public hour, minute and
 * second fields, which callers may also set directly.
 */
package de.brilefen.endlesscalendar.gui.dialog.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.util.DisplayUtils;

public class TimerView extends View {
	
	private Paint paint;
	
	protected Context context = null;
	protected int width = 0;
	protected int height = 0;
	
	
	public int hour = 0;
	public int minute = 0;
	public int second = 0;
	public boolean smoothHour = false;
	public boolean touchEnabled = true;
	public boolean showSecondHand = false; 
	private double lastAngle = 0;
	
	/**
	 * Refreshed from hour on each draw and read during hour drags, so the dragged hour stays in
	 * the right half of the day.
	 */
	private boolean isPm = false;
	private boolean draggingMinutes = false;
	
	TimeChangedListener listener = null;

	public TimerView(Context context) {
		super(context);
		init(context);
	}

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init(context);
	}
	
	/**
	 * Takes the parent's size only for an EXACTLY spec and otherwise reports 0, so the view needs
	 * fixed layout dimensions to appear.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		else {
			result = 0;
		}
		return result;
	}
	
	private void init(Context context) {
		this.setPadding(5, 5, 5, 5);
		this.context = context;
		paint = new Paint();
		
		float pixelDensity = this.getResources().getDisplayMetrics().density;
		paint.setTextSize(20*pixelDensity);
		paint.setAntiAlias(true);
		
	}

	private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		else {
			result = 0;
		}
		return result;
	}

	public void setListener(TimeChangedListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centerX = (int) (width / 2f);
		int centerY = (int) (height / 2f);
		
		int radius = Math.min(centerX, centerY);
		
		if (hour >= 12) isPm = true; else isPm = false;
		
		// Integer division: a 400-pixel width gives a base stroke of 5, which scales the ticks and
		// hands.
		float dpi = width / 80;
	
		// Draws sixty ticks from the rim inward. Every fifth tick reaches 0.90 of the radius and
		// the rest 0.98, so the hour marks stand out.
		for (int i = 0; i < 60; i++) {
			double angle = (i/60.0)  * 2 * Math.PI;
			double xpos = centerX + Math.sin( angle ) * radius;
			double ypos = centerY - Math.cos( angle ) * radius;
			
			double xpos1 = centerX + Math.sin( angle ) * radius * ((i % 5 == 0) ? 0.90f : 0.98f);
			double ypos1 = centerY - Math.cos( angle ) * radius * ((i % 5 == 0) ? 0.90f : 0.98f);
			
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(DisplayUtils.dpToPx(context, dpi));
			canvas.drawLine((float)xpos, (float)ypos, (float)xpos1, (float)ypos1, paint);
		}
		
		int hours = hour > 11 ? hour - 12 : hour;
		// With smoothHour the hour hand moves between hours: 14:30 gives h = 2.5, an angle of 75
		// degrees clockwise from twelve.
		float h = (hours + (smoothHour ? (minute/60f) : 0));
		double angle = (h/12.0)  * 2*Math.PI;
		double xpos = centerX + Math.sin( angle ) * radius * 0.5;
		double ypos = centerY - Math.cos( angle ) * radius * 0.5;
		
		// The negative factor extends each hand 10% of the radius past the center, on the opposite
		// side.
		double xpos1 = centerX + Math.sin( angle ) * radius * -0.10f;
		double ypos1 = centerY - Math.cos( angle ) * radius * -0.10f;
		
		paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);

		// On API levels up to GINGERBREAD_MR1 the hands are drawn gray whatever the theme.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
		{
			paint.setColor(Color.GRAY);
		}

		paint.setStrokeWidth(
			DisplayUtils.dpToPx(context, 2*dpi)
		);
		canvas.drawLine((float)xpos1, (float)ypos1, (float)xpos, (float)ypos, paint);
		
		paint.setStrokeWidth(1.0f);
		
		angle = (minute/60.0)  * 2*Math.PI;
		xpos = centerX + Math.sin( angle ) * radius * 0.85f;
		ypos = centerY - Math.cos( angle ) * radius * 0.85f;
		
		xpos1 = centerX + Math.sin( angle ) * radius * -0.10f;
		ypos1 = centerY - Math.cos( angle ) * radius * -0.10f;
		
		paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);

		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
		{
			paint.setColor(Color.GRAY);
		}

		paint.setStrokeWidth(
			DisplayUtils.dpToPx(context, dpi)
		);
		canvas.drawLine((float)xpos1, (float)ypos1, (float)xpos, (float)ypos, paint);
		
		if (showSecondHand) {
			angle = (second/60.0)  * 2 * Math.PI;
			xpos = centerX + Math.sin( angle ) * radius * 0.9f;
			ypos = centerY - Math.cos( angle ) * radius * 0.9f;
			
			xpos1 = centerX + Math.sin( angle ) * radius * -0.10f;
			ypos1 = centerY - Math.cos( angle ) * radius * -0.10f;
			
			paint.setColor(Color.RED);
			paint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
			canvas.drawLine((float)xpos1, (float)ypos1, (float)xpos, (float)ypos, paint);
			
		}
		paint.setStrokeWidth(1.0f);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		
		width = MeasureSpec.getSize(width);
		height = MeasureSpec.getSize(height);
		this.setMeasuredDimension(width, height);
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) return false;
		double angle;
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		int centerX = (int) (width / 2f);
		int centerY = (int) (height / 2f);

		int radius = Math.min(centerX, centerY);
		

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastAngle = 0; // a new drag starts with no previous sample
			// Gives the touch angle clockwise from twelve o'clock, in [0, 2π). A point up and to
			// the right at 45° gives atan(-1) = -π/4, which is negated to π/4. Below the center
			// the result is shifted by -π and then wrapped.
			angle = -(float)Math.atan( (float) (x-centerX) / (y-centerY));

			if (y > centerY) angle = angle - Math.PI; 	

			if (angle < 0) angle = angle + 2 * Math.PI;


			boolean smallHandSelected = false;
			boolean bigHandSelected = false;
			
			// Each hand responds within ±20° of its angle. A touch near only the hour hand drags
			// hours, and near only the minute hand drags minutes. If neither or both match,
			// touches beyond 60% of the radius drag minutes and nearer ones drag hours.
			double activationArea = 2 * Math.PI / 9; // = 40°
			
			double bigHandAngle = (double) (hour % 12) / 12 * 2 * Math.PI;
			double smallHandAngle = (double) minute / 60 * 2 * Math.PI;
			
			if (angle > (bigHandAngle - 0.5*activationArea) && angle < (bigHandAngle + 0.5*activationArea)) smallHandSelected = true;
			if (angle > (smallHandAngle - 0.5*activationArea) && angle < (smallHandAngle + 0.5*activationArea)) bigHandSelected = true;
			
			if (smallHandSelected && !bigHandSelected) {
				draggingMinutes = false;
			} else if (!smallHandSelected && bigHandSelected) {
				draggingMinutes = true;;
			} else {
				double d = Math.sqrt(Math.pow((centerX - x), 2) + Math.pow((centerY - y), 2));
				if (d / radius  > 0.6) {
					draggingMinutes = true;
				} else {
					draggingMinutes = false;
				}
				
			}
			
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			angle = -(float)Math.atan( (float) (x-centerX) / (y-centerY));

			if (y > centerY) angle = angle - Math.PI; 	
			
			if (angle < 0) angle = angle + 2 * Math.PI;
			
			// After touch-down lastAngle is 0, so the first move sample skips the crossing check.
			// The exception is when the dragged hand sits at zero, where a jump across twelve is a
			// real crossing.
			boolean invalidMove = (lastAngle == 0);

			 if (invalidMove && draggingMinutes && minute == 0) invalidMove = false;
			 if (invalidMove && !draggingMinutes && hour == 0) invalidMove = false;

			
			 // Passing twelve clockwise, from above 270° to below 90°, flips am/pm for the hour
			 // hand; for the minute hand it advances the hour, wrapping 23 to 0. The next branch
			 // handles the counterclockwise direction.
			 if (!invalidMove && lastAngle > 1.5 * Math.PI && angle < 0.5 * Math.PI) {
				 if (!draggingMinutes) isPm = !isPm;
				 else {
					 hour++;
					 if (hour > 23) hour -= 24;
				 }
				 
			} else if (!invalidMove && lastAngle < 0.5 * Math.PI && angle > 1.5 * Math.PI) {
				if (!draggingMinutes) isPm = !isPm;
				else {
					hour--;
					if (hour < 0) hour += 24;
				}
			}
			
			lastAngle = angle;
			
			if (draggingMinutes) {
				// Snaps to 5-minute steps: an angle of π/4 gives floor(1.5) = 1, so 5 minutes. The
				// hour branch uses the same sector index, plus 12 in the afternoon.
				minute = ((int) Math.floor( (angle/(2*Math.PI)) * 12)) * 5;
				if (minute >= 60) minute -= 60;
			} else {
				hour = (int) Math.floor( (angle/(2*Math.PI)) * 12);
				if (isPm) hour +=12;
				if (hour > 23) hour -= 24;
			}		
			
			// Fires on every move sample, even when the snapped value has not changed.
			if (listener != null) listener.onTimeChanged();
			
			this.postInvalidate();
		}
		return true;
	}

}
