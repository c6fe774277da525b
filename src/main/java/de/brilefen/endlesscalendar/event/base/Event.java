/*
 * Holds a person or dated event with a birth date, an optional death date and display flags;
 * formatTitle appends the years elapsed since birth or death for a given year.
 */
package de.brilefen.endlesscalendar.event.base;

public class Event
{
    public int birthDay;
    public int birthMonth;
    public int birthYear;
    public String title;
    public int daysBefore = 1;

    public boolean visible = true;

    public Long contactId = null;

    public int deathDay = 0;
    public int deathMonth = 0;
    public int deathYear = 0;

    public boolean alsoShowBirthday = false;

    public String formatTitle(int year, boolean showDeathDate)
    {
        // With showDeathDate, from the death year on the suffix counts years since death, so death
        // in 2020 seen in 2024 gives (*4); otherwise a set birth year gives the age, so 1990 in
        // 2024 gives (34).
        if(deathYear > 0 && year >= deathYear && showDeathDate)
        {
            return title + " (*" + (year - deathYear) + ")";
        }
        else if(birthYear > 0 && year >= birthYear)
        {
            return title + " (" + (year - birthYear) + ")";
        }
        else
        {
            return title;
        }
    }
}
