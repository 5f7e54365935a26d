/*
 * Declares paired getters and setters for a census validation request: token, user id, document,
 * name, two surnames, timestamp and frontal id, with the ids and timestamp held as long.
 */
package com.dordetec.m7.shared.city.census.request;

/**
 * The interface common to the request for census validation parameters.
 */
public interface CensusRequestInterface {
    String getToken();
    long getUserId();
    String getDocument();
    String getName();
    String getSurname1();
    String getSurname2();
    long getTimestamp();
    long getFrontalId();

    void setToken(String token);
    void setUserId(long userId);
    void setDocument(String document);
    void setName(String name);
    void setSurname1(String surname1);
    void setSurname2(String surname2);
    void setTimestamp(long timestamp);
    void setFrontalId(long frontalId);
}
