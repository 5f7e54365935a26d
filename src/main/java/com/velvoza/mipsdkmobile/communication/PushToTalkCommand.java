/*
 * Wraps a command frame whose extra header carries device state. The constructor reads the size of
 * the extension header from just after the base header inherited from VideoCommand.
 * setHeaderDynamicInfo then decodes a dynamic-info extension, at an offset the caller supplies,
 * into nested objects. getHeaderDeviceStateInfo returns null until setHeaderDynamicInfo has been
 * called.
 */
package com.velvoza.mipsdkmobile.communication;

public class PushToTalkCommand extends VideoCommand {

	public static final int HEADER_EXTENTION_DYNAMIC_INFO			= 256;
	
	private int extHeaderBytesSize = 0;
	private HeaderExtensionDynamicInfo headerDeviceStateInfo = null;
	
	public PushToTalkCommand(String videoID, byte[] image) {
		super(videoID, image);
		
		// Read at offset HEADER_SIZE, so this is the first value after the base header.
		this.extHeaderBytesSize = bytesToInt(image, HEADER_SIZE);
	}
	
	public int getExtHeaderBytesSize(){
		return extHeaderBytesSize;
	}
	
	//pass both the image bytes and the offset and extract what you need from that (like the errorCode)
	public void setHeaderDynamicInfo(byte[] image, int extensionsPos){
		// Replaces any earlier info; extensionsPos is the start of the extension block within the
		// same image array.
		this.headerDeviceStateInfo = new HeaderExtensionDynamicInfo(image, extensionsPos);
	}
	
	public HeaderExtensionDynamicInfo getHeaderDeviceStateInfo(){
		return headerDeviceStateInfo;
	}
	
	public class HeaderExtensionDynamicInfo {
		
		private int dataCount = 0;
		private int dataType = 0;
		private HeaderTypeDeviceInfo headerTypeDeviceInfo = null;
		
		public HeaderExtensionDynamicInfo(byte[] image, int extensionsPos){
			// All fields stay 0 unless 16 bytes are available from extensionsPos; for example,
			// extensionsPos 40 needs image.length of at least 56.
			if(image != null && extensionsPos >= 0 && image.length >= extensionsPos + 16) {
				this.dataCount = bytesToInt(image, extensionsPos + 8);
				dataType = bytesToInt(image, extensionsPos + 12);
				
				// Device info, 32 bytes past the extension start, is decoded only when the count
				// is non-zero and the type is 0; otherwise getErrorCode reports 0.
				if(this.dataCount != 0 && dataType == 0)
					this.headerTypeDeviceInfo = new HeaderTypeDeviceInfo(image, extensionsPos + 32);
			}
		}
		
		public int getErrorCode() {
			if(headerTypeDeviceInfo != null)
				return this.headerTypeDeviceInfo.getErrorCode();
			else
				return 0;
		}
		
		public class HeaderTypeDeviceInfo {
			private int errorCode = 0;
			
			public HeaderTypeDeviceInfo(byte[] image, int extensionPos){
				this.errorCode = bytesToInt(image, extensionPos);
			}
			
			public int getErrorCode(){
				return errorCode;
			}
		}
	}
}
