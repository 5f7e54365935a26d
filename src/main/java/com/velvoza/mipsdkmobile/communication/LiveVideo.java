package com.velvoza.mipsdkmobile.communication;

import com.velvoza.mipsdkmobile.ErrorState;
import com.velvoza.mipsdkmobile.MIPSDKMobile;
import com.velvoza.mipsdkmobile.callbacks.VideoReceiver;

import java.util.HashMap;

/**
 * <p>This class represents a live video stream.<br>
 * Usage is very simple. 
 * Create an instance of LiveVideo using a class implementing {@link com.velvoza.mipsdkmobile.callbacks.VideoReceiver VideoReceiver}, 
 * then call {@link #requestVideo() RequestVideo}.<br>
 * This will return an {@link com.velvoza.mipsdkmobile.ErrorState ErrorState} if the video could not be started.<br>
 * If successful it will start returning images to the provided VideoReceiver implementation.<br>
 * <p>{@link #requestVideo() RequestVideo} will only start video streaming, it is up to the caller to display images.</p> 
 * <br>
 * <p>VideoProperties HashMap looks like this:<br>
 * {@code VideoProperties = {<br>
 * 0  = "hasAudio",<br>
 * 1  = "hasMetadata",<br>
 * 2  = "quality",<br>
 * 3  = "streamID"<br>
 * };
 * <br>
 * <p>Quality range is 1-100.<br>
 * Example: if quality is set to 100 the images will have maximum possible quality, also they have the maximum possible size.</p>
 * <p>streamID is the profile number on the Video Management Server.</p><br>
 * <p>Fps string represents the fps range in a comma delimited string.
 * Example: if the string is "0.001, 30", the maximum fps will be 30 fps, the minimum fps will be 0.001 fps or 1 frame every 16 minutes; </p><br>
 * <pre>{@code
 * VideoProperties = new HashMap<String,String>();
 * VideoProperties.put("hasAudio", "false");
 * VideoProperties.put("hasMetadata", "false");
 * VideoProperties.put("quality", "70");
 * VideoProperties.put("streamID", "2");
 * }</pre>
 * <br>
 * <p><b>Sample code using live video:</b><br>
 * <pre>{@code
 * //Anonymous VideoReceiver implementation
 * VideoReceiver LFR = new VideoReceiver()
 *            {
 *                public void ImageReceived(Bitmap bm)
 *                {
 *                   //Display bitmap
 *                }
 *            }
 * 
 * //Setup the properties to be used
 * HashMap<String, String> VideoProperties = new HashMap<String, String>();
 * VideoProperties.put("hasAudio", "false");
 * VideoProperties.put("hasMetadata", "false");
 * VideoProperties.put("quality", "70");
 * VideoProperties.put("streamID", "2");
 * 
 * 
 * //Create properties for the LiveVideo object
 * HashMap<String, Object> liveInfo = new HashMap<String, Object>();
 * liveInfo.put("VideoProperties", VideoProperties);
 * liveInfo.put("CameraId", deviceFQID);
 * liveInfo.put("Fps", "0.025, 20");
 * 
 * //Create a LiveVideo object
 * LiveVideo lv = new LiveVideo(connection, LFR, liveInfo);
 * 
 * //Start the LiveVideo, images will be redirected to LFR implementation
 * ErrorState error = lv.requestVideo();
 * }</pre>
 * </p>
 *
 * @see com.velvoza.mipsdkmobile.callbacks.VideoReceiver
 * @see com.velvoza.mipsdkmobile.communication.PlaybackVideo
 */

public class LiveVideo {
	
	/** Key used in properties map for VideoProperties */
	public static final String VIDEO_PROPERTIES = "VideoProperties";
	/** Key used in properties map for the camera FQID */
	public static final String CAMERA_ID_PROPERTY = "CameraId";
	/** Key used in properties map for the fps property */
	public static final String FPS_PROPERTY = "Fps";
	
    protected MIPSDKMobile connection;
	private VideoReceiver receiver;
	
	private HashMap<String, String> vProps;
	
	private String fqid;
	private String fps;
	
	/**
	 * Protected so PlaybackVideo can read the outcome and stream id of the start.
	 */
	protected ErrorState error = null;
	protected VideoFactory videoFactory = null;
	
	/**
	 * true if this video is a live stream
	 */
	protected boolean isLiveVideo = true;
	
	/**
	 * id of the received video stream
	 */
	protected String videoId = null;
	
	/**
	 * Defaults to false; only the value at the next requestVideo call matters.
	 */
	private boolean isPull = false;
	
	/**
	 * Constructor for creating a LiveVideo object.
	 * @param connection The connection instance
	 * @param receiver This will receive images
	 * @param properties A properties HashMap, keys should be set to CAMERA_ID_PROPERTY, VIDEO_PROPERTIES and FPS_PROPERTY
	 */
	public LiveVideo(MIPSDKMobile connection, VideoReceiver receiver, HashMap<String,Object> properties) {
		// A missing key leaves its field null. A value of the wrong type throws ClassCastException
		// here in the constructor (for this line, anything not a HashMap; for the next two,
		// anything not a String).
		this.vProps = (HashMap<String, String>) properties.get(VIDEO_PROPERTIES);
		this.fqid = (String)properties.get(CAMERA_ID_PROPERTY);
		this.fps = (String)properties.get(FPS_PROPERTY);
		
		this.connection = connection;
		this.receiver = receiver;
	}
	
	/**
	 * Starts a video stream. 
	 * Data will be redirected to the VideoReceiver implementation passed to the instance.<br>
	 * Returns the error state reported when starting the video, or null if successful.
	 * @return {@link com.velvoza.mipsdkmobile.ErrorState ErrorState}
	 */
	public ErrorState requestVideo() {
		ConnectionSession session = null;
		if(this.connection != null)
			session = this.connection.getSession();
		
		// Without a connection or session nothing is started, which is reported as an error.
		if(session == null)
			return error = new ErrorState(CommunicationCommand.INERROR_UNKNOWN);
		else {
			// Each call stops the stream of the previous VideoFactory and builds a new one;
			// StopVideo, Rescale and Crop act only on the latest.
			StopVideo();
			videoFactory = new VideoFactory(this.connection, receiver);
			// isLiveVideo and isPull are read only at this moment, so setIsPull, or the subclass
			// flag, must be set before requestVideo to take effect.
			error = videoFactory.startVideo(session.isNativeStreamingRequired(), fqid, fps, vProps, isLiveVideo, isPull);
			// videoId is updated only on success; after a failed start it keeps the value from any
			// earlier successful start.
			if(error != null)
				return error;
			else if(videoFactory != null)
				videoId = videoFactory.getVideoId();
		}
		
		return error;
	}
	
	/**
	 * stops the video
	 */
	public void StopVideo() {
		// Does nothing until a requestVideo has reached a session, since videoFactory stays null
		// until then.
		if(videoFactory != null)
			videoFactory.StopVideo();
	}
	
	/**
	 * Change the size of the displayed image.<br> Valid for both live and playback the MPEG stream.<br>
	 * Use to increase performance on the user app's side.
	 * @param width Width of the result image in pixels.
	 * @param height Height of the result image in pixels.
	 * @return True if successful,  false if not.<br>May be true if video <b>has started</b>, but has not been executed yet.
	 * @throws InterruptedException thrown if and only if execution is to be stopped.
	 */
	public boolean Rescale(int width, int height) throws InterruptedException{
		// Returns false rather than throwing when no video has been requested yet.
		return videoFactory != null && videoFactory.Rescale(width, height);
	}
	
	/**
	 * Change the size of the crop rectangle.
	 * <p> Valid for both live and playback the MPEG stream.
	 * <p> Use to increase performance on the user app's side
	 * <p> Height and width have precedence over the given rectangle
	 * @param x Horizontal offset in pixels of the crop rectangle.
	 * @param y Vertical offset in pixels of the crop rectangle.
	 * @param width Width of the crop rectangle
	 * @param height Height of the crop rectangle
	 * @return True if successful,  false if not.<br>May be true if video <b>has started</b>, but has not been executed yet.
	 */
	public boolean Crop(int x, int y, int width, int height) {
		return videoFactory != null && videoFactory.Crop(x, y, width, height);
	}
	
	public void setIsPull(boolean isPull){
		this.isPull = isPull;
	}
	
	public boolean getIsPull(){
		return isPull;
	}
	
	/**
	 * Null until a requestVideo call has succeeded.
	 */
	public String getVideoId() {
		return videoId;
	}
	
	/* used in PlaybackVideo */
	protected String getCameraId() {
		return fqid;
	}

	/**
	 * Null before any start attempt and after a successful one.
	 */
	public ErrorState getError() {
		return error;
	}
}
