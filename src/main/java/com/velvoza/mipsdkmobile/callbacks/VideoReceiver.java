package com.velvoza.mipsdkmobile.callbacks;

import com.velvoza.mipsdkmobile.communication.VideoCommand;

/**
 * Receives the frames of a video stream, and the frame-less events (such as connection lost).
 */
public interface VideoReceiver {
	public void receiveVideo(VideoCommand command);
}
