/*
 * Data holder for a timed-alert page, with a minute count, a mails string and a policia string,
 * plus getters, setters and a toString.
 */
package com.dordetec.m7citizensecurity.java;

public class TimedAlertPage {

    /**
     * These fields are package-private, so classes in this package can read and write them without
     * the accessors.
     */
    int minutos;
    String mails;
    String policia;

    public TimedAlertPage() {
    }

    public TimedAlertPage(int minutos, String mails, String policia) {
        this.minutos = minutos;
        this.mails = mails;
        this.policia = policia;
    }

    public int getMinutos() {
        return minutos;
    }

    public void setMinutos(int minutos) {
        this.minutos = minutos;
    }

    public String getMails() {
        return mails;
    }

    public void setMails(String mails) {
        this.mails = mails;
    }

    public String getPolicia() {
        return policia;
    }

    public void setPolicia(String policia) {
        this.policia = policia;
    }

    @Override
    public String toString() {
        return "TimedAlertPage{" +
                "minutos=" + minutos +
                ", mails='" + mails + '\'' +
                ", policia='" + policia + '\'' +
                '}';
    }
}
