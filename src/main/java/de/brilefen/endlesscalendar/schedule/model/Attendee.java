package de.brilefen.endlesscalendar.schedule.model;

/**
 * A participant of a schedule, picked from the contacts. Attendees are matched by name; contactId
 * is device-local and may be null.
 */
public class Attendee {
    public Integer contactId;
    public String name;
    public String email;

    public Attendee(Integer contactId, String name, String email) {
        this.contactId = contactId;
        this.name = name;
        this.email = email;
    }
}
