/*
 * Holds an integer error code, an optional description and an optional map of extra details.
 * toString joins the code and description into one line.
 */
package com.velvoza.mipsdkmobile;

import java.util.HashMap;

public class ErrorState
{
  private int errorCode;
  /**
   * Stays null with the one-argument constructor, so toString then prints Description: null.
   */
  private String description = null;
  /**
   * A raw map that stays null until setAdditionalInfo is called; the reference is stored and
   * returned as given.
   */
  private HashMap additionalInfo = null;

  public ErrorState(int errorCode)
  {
    this.errorCode = errorCode;
  }

  public ErrorState(int errorCode, String description)
  {
    this.errorCode = errorCode;
    this.description = description;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public String getDescription()
  {
    return description;
  }

  public void setAdditionalInfo(HashMap additionalInfo)
  {
    this.additionalInfo = additionalInfo;
  }

  public HashMap getAdditionalInfo()
  {
    return additionalInfo;
  }

  @Override
  public String toString()
  {
    return "ErrorCode: " + errorCode + "; Description: " + description;
  }
}
