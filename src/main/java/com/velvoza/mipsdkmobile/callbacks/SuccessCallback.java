package com.velvoza.mipsdkmobile.callbacks;

import com.velvoza.mipsdkmobile.communication.CommunicationCommand;

/**
 * Gets the server's answer to a command that ended with result OK.
 */
public interface SuccessCallback {
	public void onSuccess(CommunicationCommand command);
}
