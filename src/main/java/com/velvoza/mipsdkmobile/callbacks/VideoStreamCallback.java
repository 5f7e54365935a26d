package com.velvoza.mipsdkmobile.callbacks;

import com.velvoza.mipsdkmobile.communication.VideoCommand;

/**
 * Told of the frames of a stream that has no VideoReceiver, and of the end of a stream.
 */
public interface VideoStreamCallback {
	public void receivedFrame(String videoId, VideoCommand command);

	public void stopVideoStream(String videoId);
}
