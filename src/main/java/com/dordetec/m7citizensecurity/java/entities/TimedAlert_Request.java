/*
 * Carries the fields of a timed-alert request: an operation code, a deadline, the ID of a
 * previously set alarm, frontal, hash and email. The deadline is held both as a Date and as
 * formatted text, and only setAlertTimestampDeadlineDate writes either, so the two stay in step.
 */
package com.dordetec.m7citizensecurity.java.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimedAlert_Request {

    private int operation;
    /**
     * Formatted copy of alertTimestampDeadlineDate; it stays null until the date setter runs,
     * since it has no setter of its own.
     */
    private String alertTimestampDeadline;
    private Date alertTimestampDeadlineDate;
    private String previousSetAlarmID;
    private int frontal;
    private String hash;
    private String email;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public String getAlertTimestampDeadline() { return alertTimestampDeadline; }

    public Date getAlertTimestampDeadlineDate() {
        return alertTimestampDeadlineDate;
    }

    public void setAlertTimestampDeadlineDate(Date date) {
        this.alertTimestampDeadlineDate = date;
        // Needs a non-null date. The text is local time with milliseconds and a numeric zone
        // offset such as +0100.
        this.alertTimestampDeadline = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.forLanguageTag("es")).format(date);
    }

    public String getPreviousSetAlarmID() {
        return previousSetAlarmID;
    }

    public void setPreviousSetAlarmID(String previousSetAlarmID) {
        this.previousSetAlarmID = previousSetAlarmID;
    }

    public int getFrontal() {
        return frontal;
    }

    public void setFrontal(int frontal) {
        this.frontal = frontal;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
