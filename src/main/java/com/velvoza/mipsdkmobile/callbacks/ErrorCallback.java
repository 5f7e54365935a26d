package com.velvoza.mipsdkmobile.callbacks;

import com.velvoza.mipsdkmobile.communication.CommunicationCommand;

/**
 * Gets the answer to a command that failed: the server's error response, or one built on this
 * side with an internal error code when the server could not be reached.
 */
public interface ErrorCallback {
	public void onErrorOccurred(CommunicationCommand command);
}
