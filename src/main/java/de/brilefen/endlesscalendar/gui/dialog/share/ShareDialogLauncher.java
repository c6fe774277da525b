/*
 * Launches the share dialog and builds the e-mail share for a schedule. The mail is addressed to
 * the attendees, with the title as subject. When an occurrence with a time is found, the body is
 * filled from an HTML template and an .ics file in the cache is attached through a content
 * provider. Any failure in the body or the attachment is swallowed, and the chooser is still
 * started.
 */
package de.brilefen.endlesscalendar.gui.dialog.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.Html;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.schedule.model.Attendee;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.service.CalendarContentProvider;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.util.LocaleUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A share dialog launcher that can be used from any context within the app
 */
public class ShareDialogLauncher {
	
	Context context;
	FragmentManager fragmentManager;
	
	/**
	 * Filled by showShareDialog and read by the dialog's listeners through ShareDialog's static
	 * launcher field.
	 */
	public String text, link;
	public Schedule event;
	
	public ShareDialogLauncher(Context context, FragmentManager fragmentManager) {
		this.context = context;
		this.fragmentManager = fragmentManager;
	}
	
	public static void shareByEmail(final Context context, Schedule event, boolean isLink) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		
        List<String> recipients = new ArrayList<String>();
        // Each non-empty address from attendees is added once; duplicates are skipped.
        for (Attendee attendee: event.attendees) {
        	if (attendee.email.length() > 0 && !recipients.contains(attendee.email)) {
        		recipients.add(attendee.email);
        	}
        }
        // EXTRA_EMAIL is set only when at least one attendee has an address; otherwise the mail
        // app asks for recipients.
        if (recipients.size() > 0) {
        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
        			recipients.toArray(new String[recipients.size()]));
        }
        
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, event.title);
		Occurrence oc = event.findOccurrence(new CalendarDate());
        // Without an occurrence that has a time, the mail goes out with recipients and subject
        // only, with no body and no attachment.
        if (oc != null && oc.time != null) {
			CalendarDate now = new CalendarDate();
    		CalendarDay day = new CalendarDay(oc.time.getDayOfMonth(), oc.time.getMonth(), oc.time.getYear(), event.title, event, oc.index);
        	StringBuilder sb = new StringBuilder();
        	BufferedReader stream = null;
        	
        	try{
        		// readLine drops line breaks, so the template is joined into one string; an
        		// IOException leaves the body empty or partly read.
        		InputStream is = context.getAssets().open(isLink?"email_applink.html":"email.html");
        		stream = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        		String line;
        		while ((line = stream.readLine()) != null) 
        			sb.append(line);
        	}
        	catch(IOException e) {}
        	finally {
        		if(stream != null) {
        			try {
        				stream.close();
        			}
        			catch(IOException e) {}
        		}
        	}
        	
            // Order matters: %datestr and %timestr are replaced before %date and %time, because
            // replacing %date first would turn %datestr into the formatted date followed by str.
            // For an all-day rule both time placeholders become empty, and %link and %caption both
            // receive the schedule link.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()
            		.replace("%title", event.title)
            		.replace("%note", event.note)
            		.replace("%datestr", context.getResources().getString(R.string.mail_date))
            		.replace("%weekday", day.getWeekdayName(oc.time.getYear(), context))
            		.replace("%date", day.formatDate(oc.time.getYear()))
            		.replace("%timestr", (event.rules.get(oc.index).isAllDay())?"":context.getResources().getString(R.string.mail_time))
               		.replace("%time", (event.rules.get(oc.index).isAllDay())?"":LocaleUtils.formatTime(oc.time, context))
                    .replace("%link", DeepLinks.scheduleLink(event, oc))
            		.replace("%caption", DeepLinks.scheduleLink(event, oc))
            	));

	        try {
				// The calendar file goes to the cache directory so the content provider can expose
				// it to the mail app.
				File cal = File.createTempFile("calendar", ".ics", context.getCacheDir());		 
				FileWriter fw = new FileWriter(cal.getAbsoluteFile());
				BufferedWriter bw = new BufferedWriter(fw);
				
				// The end is derived from the occurrence's rule, its start time and that rule's
				// duration in minutes.
				CalendarDate endDate = event.rules.get(oc.index).endOf(oc.time, event.rules.get(oc.index).durationMinutes);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				// Both formatters use GMT, so the timed values written below carry the Z suffix
				// for UTC.
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
				timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

				bw.write("BEGIN:VCALENDAR\n");
				bw.write("VERSION:2.0\n");
				bw.write("PRODID:de.brilefen.endlesscalendar\n");
				bw.write("METHOD:PUBLISH\n");
				bw.write("BEGIN:VEVENT\n");
				// The UID is the current time in milliseconds.
				bw.write("UID:" + now.toDate().getTime() + "\n");
				bw.write("SUMMARY:" + event.title + "\n");
				if (event.note.length() > 0) bw.write("DESCRIPTION:" + event.note + "\n");
				bw.write("CLASS:PUBLIC\n");
				// All-day occurrences are written as VALUE=DATE with the date only; timed ones as
				// date, T, time and Z.
				if (event.rules.get(oc.index).isAllDay()) {
					bw.write("DTSTART;VALUE=DATE:" + dateFormat.format(oc.time.toDate()) + "\n");
					bw.write("DTEND;VALUE=DATE:" + dateFormat.format(endDate.toDate()) + "\n");
				}
				else {
					bw.write("DTSTART:" + dateFormat.format(oc.time.toDate()) + "T" + timeFormat.format(oc.time.toDate()) + "Z\n");
					bw.write("DTEND:" + dateFormat.format(endDate.toDate()) + "T" + timeFormat.format(endDate.toDate()) + "Z\n");
				}
				bw.write("DTSTAMP:" + dateFormat.format(now.toDate()) + "T" + timeFormat.format(now.toDate()) + "Z\n");
				bw.write("END:VEVENT\n");
				bw.write("END:VCALENDAR\n");
	 
				bw.flush();
				bw.close();
	        	
				Uri attachment = CalendarContentProvider.getUriForFile(context, 
						"de.brilefen.endlesscalendar.service.CalendarContentProvider", cal);
	            // The read flag, together with the explicit grants below, lets the chosen app open
	            // the attachment through the content URI.
	            emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
	            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            
                // The chooser's target is not known in advance, so every activity that can handle
                // the intent is granted access to the file.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, attachment, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
	        }
	        catch (Exception ex) {
	        }
        }
        
        // Reached whether or not the body and attachment were built, because their exceptions are
        // caught above.
        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.email)));
	}
	
	/**
	 * text, link and event are stored on this launcher before show, because the dialog reads them
	 * when it is created.
	 */
	public void showShareDialog(String text, String link, Schedule event) {
		ShareDialog dlg = new ShareDialog();
		dlg.setContextAndLauncher(context, this);	
		this.text = text;
		this.link = link;
		this.event = event;
		dlg.show(fragmentManager, "share_dialog");
	}
}
