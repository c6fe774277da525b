/*
 * Turns a CalendarFragment's month wheel and its four year-digit wheels to a given month and year,
 * animated when smooth is set. Each wheel is moved only if it shows a different item, so wheels
 * already in place stay still. The year is split into four decimal digits, most significant first,
 * the inverse of the sum in setMonthFromWheels.
 */
package de.brilefen.endlesscalendar.gui.events;

class MonthWheelSyncTask implements Runnable {
    final CalendarFragment calendar;
    final int month;
    final boolean smooth;
    final int year;

    MonthWheelSyncTask (CalendarFragment calendar, int month, boolean smooth, int year) {
        this.calendar = calendar;
        this.month = month;
        this.smooth = smooth;
        this.year = year;
    }

    public void run () {
        // Months 1 to 12 map to wheel items 0 to 11.
        int requestedItem = month - 1;
        if (calendar.monthWheel.getCurrentItem() != requestedItem)
            calendar.monthWheel.setCurrentItem(requestedItem, smooth);

        String yearStr = year + "";

        // Ajoute un zero par le debut tant que le string n'est pas de longueur 4.
        while (yearStr.length() < 4)
            yearStr = "0" + yearStr;


        // Example: year 987 pads to "0987", giving millennium 0, century 9, decade 8 and ones 7.
        int currentItem = calendar.millenniumWheel.getCurrentItem();
        int itemToCompare = Integer.valueOf(yearStr.substring(0, 1));
        if (currentItem != itemToCompare)
            calendar.millenniumWheel.setCurrentItem(itemToCompare, smooth);

        currentItem = calendar.centuryWheel.getCurrentItem();
        itemToCompare = Integer.valueOf(yearStr.substring(1, 2));
        if (currentItem != itemToCompare)
            calendar.centuryWheel.setCurrentItem(itemToCompare, smooth);

        currentItem = calendar.decadeWheel.getCurrentItem();
        itemToCompare = Integer.valueOf(yearStr.substring(2, 3));
        if (currentItem != itemToCompare)
            calendar.decadeWheel.setCurrentItem(itemToCompare, smooth);

        currentItem = calendar.yearWheel.getCurrentItem();
        itemToCompare = Integer.valueOf(yearStr.substring(3, 4));
        if (currentItem != itemToCompare)
            calendar.yearWheel.setCurrentItem(itemToCompare, smooth);


    }
}
