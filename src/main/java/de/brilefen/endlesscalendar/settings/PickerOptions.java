/*
 * Builds the fixed value lists and localized label arrays that pickers show. durationLabels
 * derives its labels from durationValues, so index i of the labels describes value i. hourLabels
 * switches between 12-hour and 24-hour text through LocaleUtils.isAmPmFormat. Day-count labels
 * come from the day_count resource string, with "%" replaced by the number.
 */
package de.brilefen.endlesscalendar.settings;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * a bunch of static value lists and labels for pickers
 */
public class PickerOptions {
    /**
     * Durations in minutes, from 0 up to 14 days. The list order is the picker order, so
     * durationLabels depends on it.
     */
    public static List<Integer> durationValues (){
        List<Integer> list = new ArrayList<Integer>();
        list.add(0);
        list.add(5);
        list.add(10);
        list.add(15);
        list.add(20);
        list.add(25);
        list.add(30);
        list.add(45);
        list.add(60);
        list.add(120);
        list.add(180);
        list.add(240);
        list.add(300);
        list.add(360);
        list.add(480);
        list.add(600);
        list.add(720);
        list.add(1440);
        // 1440 minutes is one day, so this entry is 2 days.
        list.add(1440*2);
        list.add(1440*3);
        list.add(1440*5);
        list.add(1440*7);
        list.add(1440*14);
        return list;
    }

    /**
     * Index 0 is January and index 11 is December.
     */
    public static String[] monthNames (Context context) {
        String[] vals = new String[] {
                context.getResources().getString(R.string.jan),
                context.getResources().getString(R.string.feb),
                context.getResources().getString(R.string.mar),
                context.getResources().getString(R.string.apr),
                context.getResources().getString(R.string.may),
                context.getResources().getString(R.string.jun),
                context.getResources().getString(R.string.jul),
                context.getResources().getString(R.string.aug),
                context.getResources().getString(R.string.sep),
                context.getResources().getString(R.string.oct),
                context.getResources().getString(R.string.nov),
                context.getResources().getString(R.string.dec)
        };
        return vals;
    }

    /**
     * The week starts on Monday, at index 0, and ends on Sunday, at index 6.
     */
    public static String[] weekdayNames (Context context) {
        String[] vals = new String[] {
                context.getResources().getString(R.string.monday),
                context.getResources().getString(R.string.tuesday),
                context.getResources().getString(R.string.wednesday),
                context.getResources().getString(R.string.thursday),
                context.getResources().getString(R.string.friday),
                context.getResources().getString(R.string.saturday),
                context.getResources().getString(R.string.sunday)
        };
        return vals;
    }

    /**
     * Twelve labels in 5-minute steps. Index i stands for minute i*5, so index 1 gives "05" and
     * index 11 gives "55".
     */
    public static String[] minuteLabels(Context context) {
        String[] ch = new String[12];
        int i = 0;
        for(int j = 0; j < 60; j+=5) {
            ch[i++] = ((j < 10) ? "0" : "") + j + "";
        }
        return ch;
    }

    public static String[] hourLabels(Context context) {
        String[] ch = new String[24];

        for(int j = 0; j < 24; j++) {
            if (LocaleUtils.isAmPmFormat(context)) {
                if (j < 12) {
                    // Hour 0 becomes "12 am" and hours 1 to 11 keep their number.
                    ch[j] = ((j == 0 ? 12 : j)) + " am";
                } else {
                    // Hour 12 stays "12 pm", and hour 13 becomes "1 pm".
                    ch[j] = ((j == 12 ? 12 : (j - 12))) + " pm";
                }
            } else {
                ch[j] = (j + "");
            }
        }
        return ch;
    }

    public static String[] durationLabels(Context context) {
        List<Integer> list = durationValues();
        String[] cs = new String[list.size()];
        int i = 0;
        for (Integer minutes : list) {
            // Splits the minutes into whole hours and the remaining minutes.
            int hours  = (int)Math.floor((double)minutes / (double)60);
            int minuts = minutes - hours * 60;
            // Only durations longer than 24 hours become day labels. 1440 gives 24 hours, which is
            // not more than 24, so it shows "24:00". 2880 gives 48 hours, which becomes day_count
            // with "2". 45 gives "0:45".
            String s = (hours > 24) ? context.getResources().getString(R.string.day_count).replace("%",""+(hours/24)) : hours + ":" + (minuts < 10 ? "0" : "") + minuts;
            cs[i++] = s;
        }
        return cs;
    }

    public static String[] dayNumbers(Context context) {
        // Nineteen labels, "0" through "18".
        String[] ch = new String[19];

        for(int j = 0; j <= 18; j++) {
            ch[j] = j + "";
        }
        return ch;
    }

    /**
     * Index 0 is the whole-day label, and index k from 1 to 20 stands for k+1 days. So index 1
     * shows day_count with "2", and index 20 shows it with "21".
     */
    public static String[] dayCountLabels(Context context) {
        String[] cs = new String[21];

        cs[0] = context.getResources().getString(R.string.wholeDay);

        for(int i = 2; i<= 21;i++) {
            cs[i-1] = context.getResources().getString(R.string.day_count).replace("%",""+i);
        }
        return cs;
    }
}
