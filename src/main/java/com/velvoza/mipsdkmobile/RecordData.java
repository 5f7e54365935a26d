package com.velvoza.mipsdkmobile;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class represents RecordData
 */
public class RecordData implements Comparable<RecordData>
{
	/*TimeZone used for converting long to time/date strings*/
	private static TimeZone timeZone = TimeZone.getDefault();

	/*The start time of the recorded data*/
	private long startTime;
	/*The end time of the recorded data*/
	private long endTime;
	/*type of the data see RecordType */
	private MIPSDKMobile.RecordType recordType;	
	
	/**
	 * Public constructor	
	 * @param startTime	   starttime of the recorded period
	 * @param endTime	   endtime of the recorded period 
	 */
	public RecordData(long startTime, long endTime)
	{
		/*if the startTime is higher than the endTime we switch them around*/
		if (startTime > endTime)
		{		 
			// Swapping guarantees startTime <= endTime. For example, (500, 200) is stored as start
			// 200 and end 500.
			long temp = startTime;
			startTime = endTime;
			endTime = temp;
		}
		this.startTime  = startTime;
		this.endTime    = endTime;
		recordType 	  	= MIPSDKMobile.RecordType.RECORD;		
	}
	
	/**
	 * Public constructor
	 * @param type 	  the record type
	 */
	public RecordData(MIPSDKMobile.RecordType type)
	{
		// Leaves both timestamps at 0; this form is used for non-interval rows such as titles and
		// buttons.
		recordType     = type;		
	}
	
	/**
	 * gets the start timestamp
	 * @return	the start timestamp
	 */
	public long getStartTimeStamp()
	{
		return startTime;
	}
	
	/**
	 * gets the end timestamp
	 * @return	the end timestamp
	 */
	public long getEndTimeStamp()
	{
		return endTime;
	}

	/**
	 * gets the recordtype
	 * @return	the recordtype
	 */
	public MIPSDKMobile.RecordType getType()
	{
		return recordType;
	}
	
	/**
	 * Function which determines if this record is not a record time interval.
	 * @return true if the record is not a record with time interval, otherwise false.
	 */
	public boolean isTitleView() 
	{
		// True for every type except RECORD, LOAD_MORE_BUTTON and TITLE_LOAD_MORE.
		return (recordType != MIPSDKMobile.RecordType.RECORD && recordType != MIPSDKMobile.RecordType.LOAD_MORE_BUTTON && recordType != MIPSDKMobile.RecordType.TITLE_LOAD_MORE);
	}
	
	/**
	 * Function which determines if this record is load more button.
	 * @return true if the record is load more button, otherwise false.
	 */
	public boolean isButtonView() 
	{
		return recordType == MIPSDKMobile.RecordType.LOAD_MORE_BUTTON;
	}
	
	/**
	 * Function which determines if this record is load more title/button.
	 * @return true if the record is load more title/button, otherwise false.
	 */
	public boolean isButtonTitleView() 
	{
		return recordType == MIPSDKMobile.RecordType.TITLE_LOAD_MORE;
	}
	
	/**
	 * Method to return starttime as text
	 * @return the start time in a medium time formatted text
	 */
	public String getStartTime()
	{
		return timeFormatter(startTime);
	}
	
	/**
	 * Method to return endtime as text
	 * @return the end time in a medium time formatted text
	 */
	public String getEndTime()
	{
		return timeFormatter(endTime);
	}

	/**
	 * Method to return start date in text
	 * @return the start date in text
	 */

	public String getStartDate() {
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		// The static zone is shared, so setTimeZone changes the output for every instance.
		dateFormat.setTimeZone(timeZone);
		return dateFormat.format(new Date(startTime));
	}

	public String getEndDate() {
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		dateFormat.setTimeZone(timeZone);
		return dateFormat.format(new Date(endTime));
	}

	public static void setTimeZone(TimeZone zone)
	{
		// Affects all later formatting calls on every RecordData.
		timeZone = zone;
	}
	/**
	 * Method to return a long as a timestamp
	 * @param time the time to format
	 * @return the formatted time as a time text string
	 * */
	private static String timeFormatter(long time)
	{
		// A new formatter on each call avoids sharing one DateFormat instance. The output uses the
		// default locale.
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		timeFormat.setTimeZone(timeZone);
		return timeFormat.format(new Date(time));
	}

	@Override
	public int compareTo(RecordData other)
	{
		// Only RECORD entries have timestamps, so comparing any other type throws an exception.
		if (getType() != MIPSDKMobile.RecordType.RECORD || other.getType() != MIPSDKMobile.RecordType.RECORD)
		{
			throw new ClassCastException();
		}

    // Sorts by start time, newest first. For example, this=2000 and other=1000 gives diff -1000,
    // returns -1, and places this first.
    long diff = other.getStartTimeStamp() - getStartTimeStamp();
		if (0 > diff)
    {
      return -1;
    }
    else if (0 < diff)
    {
      return 1;
    }
    return 0;
	}
}
