package com.velvoza.mipsdkmobile.communication;

import com.velvoza.mipsdkmobile.ErrorState;
import com.velvoza.mipsdkmobile.MIPSDKMobile;
import com.velvoza.mipsdkmobile.RecordData;
import com.velvoza.mipsdkmobile.callbacks.ErrorCallback;
import com.velvoza.mipsdkmobile.callbacks.SuccessCallback;
import com.velvoza.mipsdkmobile.callbacks.VideoReceiver;

import java.util.HashMap;
import java.util.List;

/**
 *  <p>This class is for handling playback video. This is a derivative of LiveVideo, so it also receives images through VideoReceiver implementation.<br>
 * It is similar to using LiveVideo, with VideoProperties and optional FPS key-value pairs. The only difference is the allowed keys are different.
 * For playback, the following additional parameters are allowed:<br>
 * InitialPosition: hours-minutes-seconds (01:23:45)<br>
 * MediaType: MediaType values given by GetSequences (Audio, Database, Debug, Metadata, Recorded, Video)<br>
 * PlayForwards: (true, false)<br>
 * PlaySpeed: 0.125, 0.25, 0.5, 0.75, 1,1.5,2,3,4,5,6,7,8,16,32 (and later on -x if PlayForwards is set to false)<br>
 * StartPlayback: ISO 8601 time format (1999-04-02T13:03:00Z)<br>
 * StopPlayback: ISO 8601 time format (1734-09-18T23:31:00Z)<br>
 * </p>
 * <p> All parameters and result values are case sensitive.</p>
 * <p><b>Sample code using playback video:</b><br>
 * <pre>{@code
 * VideoReceiver PVR = new VideoReceiver()
 *            {
 *                public void ImageReceived(Bitmap bm)
 *                {
 *                   //Display bitmap
 *                }
 *            }
 * 
 * //Setup the properties to be used
 * HashMap<String, String> VideoProperties = new HashMap<String, String>();
 * VideoProperties.put("MediaType", "Recorded");
 * VideoProperties.put("PlayForwards", "false");
 * VideoProperties.put("PlaySpeed", "1");
 * VideoProperties.put("StartPlayback", "1999-04-02T13:03:00Z");
 * VideoProperties.put("StopPlayback", "1734-09-18T23:31:00Z");
 * 
 * 
 * //Create properties for the LiveVideo object
 * HashMap<String, Object> liveInfo = new HashMap<String, Object>();
 * liveInfo.put("VideoProperties", VideoProperties);
 * liveInfo.put("CameraId", deviceFQID);
 * liveInfo.put("Fps", "0.025, 20");
 * 
 * //Create a PlaybackVideo object
 * PlaybackVideo pv = new PlaybackVideo(connection, PVR, liveInfo);
 * 
 * //Start the PlaybackVideo, images will be redirected to the PVR implementation
 * ErrorState error = pv.requestVideo();
 * }</pre>
 * </p>
 * @see com.velvoza.mipsdkmobile.communication.LiveVideo
 * @see com.velvoza.mipsdkmobile.callbacks.VideoReceiver 
 */
public class PlaybackVideo extends LiveVideo {

    /**
     * Sent unchanged to the server; the class documentation states that values are case sensitive.
     */
    private static final String SEEK_TYPE_TIME = "Time";
    private static final String RECORDING_SEQUENCE_TYPE_RECORDING = "Recording";
	private final int play_forward = 1;
	private final int play_backward = -1;
	private final int pause = 0;
    
    /** Constructor for the PlaybackVideo
     * @param connection The connection instance
     * @param receiver This will receive images
     * @param properties Properties for video */
    public PlaybackVideo(MIPSDKMobile connection, VideoReceiver receiver, HashMap<String,Object> properties) {
    	super(connection, receiver, properties);
    }
    
    @Override
    public ErrorState requestVideo() {
        // Must be set before calling super, because the base class passes the flag to VideoFactory
        // when the stream starts. It is never reset, so this object always requests playback.
        this.isLiveVideo = false;
        return super.requestVideo();
    }
    
    /**
     * Returns a list of the associated RecordData for the defined time interval
     * @param limit The maximum number of items in the starting point
     * @param time The starting point, in UTC
     * @param limitType Value which signals the limiting direction
     * @return A list of RecordData, empty if there are no such elements, or null if the request failed.
     */
    public List<RecordData> GetSequences(long limit, long time, long limitType) {
        
    	// One-element array because the anonymous callback can only capture effectively final
    	// locals; the callback writes the single slot.
    	final List<RecordData>[] result = new List[1];
    	
        if(getCameraId() != null){
        	
            connection.getSequences(getCameraId(), RECORDING_SEQUENCE_TYPE_RECORDING, limit, time, limitType, null, null, new SuccessCallback() {
				@Override
				public void onSuccess(CommunicationCommand command) {
					
					// Any result other than exactly "OK" yields null; an "OK" without sequences
					// gives an empty list.
					if (command != null && command.getResult().equals("OK"))
				    	result[0] = command.getRecordings();
					else
				    	result[0] = null;	
								
				}
				
			}, new ErrorCallback() {
				
				// Errors leave result[0] null, while an answer without recordings gives an empty
				// list, so the caller can tell a failure apart from an empty answer.
				@Override
				public void onErrorOccurred(CommunicationCommand command) {
					
					
				}
			});
            
            
             
            // Read as soon as getSequences returns, so it holds recordings only if onSuccess has
            // already run by then; otherwise it is null.
            return result[0];
        }
        else
        	return null;
    }
    
    /**
     * Jumps to the given time on the video stream
     * @param time The starting point, in UTC
     */
    public void GoToTime(long time){
    	// Ignored until requestVideo has succeeded and set videoId; the null callbacks mean the
    	// outcome is never reported.
    	if (videoId != null) 
            connection.seekVideo(videoId, SEEK_TYPE_TIME, Long.toString(time), null, null);
    }
    
    /**
     * Changes the speed of play to the given speedFactor of normal speed
     * @param speedFactor The speed factor. 1.0 is normal speed; 2.0 is double speed. 
     * Positive numbers are forward play speeds, while negative numbers are reverse play speeds
     */
    public void ChangeSpeed(float speedFactor){
    	// Same guard as GoToTime: without a started stream the speed change is dropped.
    	if (videoId != null) 
           connection.changePlaySpeed(videoId, speedFactor, null, null);
    }
    
    /**
     * Playback should be in the forward direction, at normal speed
     */
    public void PlayForward(){
    	// The int constant widens to a float speed, for example 1 becomes 1.0f.
    	this.ChangeSpeed(play_forward);
    }
    
    /**
     * Playback should be in the backward direction, at normal speed
     */
    public void PlayBackward(){
    	this.ChangeSpeed(play_backward);
    }
    
    /**
     * Playback should be paused
     */
    public void Pause(){
    	// Pause is expressed as play speed 0.
    	this.ChangeSpeed(pause);
    }
}
