/*
 * Plain data holder for one timed alert, with six properties, their getters and setters, and a
 * toString for logs. It has no logic and no checks, so any value is accepted, including null
 * strings.
 */
package com.dordetec.m7citizensecurity.java;

public class TimedAlert {

    private int idAlert;
    private String signature;
    private String alertTimestamp;
    private boolean valid;
    private String operation;
    private String alarmID;

    /**
     * Empty constructor for building an instance field by field through the setters.
     */
    public TimedAlert() {
    }

    /**
     * Arguments go straight into the fields in declaration order; nothing is checked.
     */
    public TimedAlert(int idAlert, String signature, String alertTimestamp, boolean valid, String operation, String alarmID) {
        this.idAlert = idAlert;
        this.signature = signature;
        this.alertTimestamp = alertTimestamp;
        this.valid = valid;
        this.operation = operation;
        this.alarmID = alarmID;
    }

    public int getIdAlert() {
        return idAlert;
    }

    public void setIdAlert(int idAlert) {
        this.idAlert = idAlert;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAlertTimestamp() {
        return alertTimestamp;
    }

    public void setAlertTimestamp(String alertTimestamp) {
        this.alertTimestamp = alertTimestamp;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null'. idAlert and
        // valid print bare.
        return "TimedAlert{" +
                "idAlert=" + idAlert +
                ", signature='" + signature + '\'' +
                ", alertTimestamp='" + alertTimestamp + '\'' +
                ", valid=" + valid +
                ", operation='" + operation + '\'' +
                ", alarmID='" + alarmID + '\'' +
                '}';
    }
}
