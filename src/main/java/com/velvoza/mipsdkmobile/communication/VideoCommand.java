package com.velvoza.mipsdkmobile.communication;

import java.util.UUID;

/**
 * One frame of a video stream. The 36-byte header holds, little endian: the video id (16 bytes,
 * GUID byte order: the first three groups reversed), the time stamp in ms (8), the frame count
 * (4), the payload size (4), the header size including the extension blocks (2) and the
 * extension flags (2). The extension blocks that VideoChannelThread finds are set on the
 * command, then the payload.
 */
public class VideoCommand {

	public static final int HEADER_SIZE = 36;

	private String videoId;
	private long timeStamp = 0;
	private int frameCount = 0;
	private int payloadSize = 0;
	private int extHeaderSize = HEADER_SIZE;
	private short extHeaderFlags = 0;
	private byte[] payload = null;
	private byte[] unsupportedHeaderBytes = null;

	/** Extension blocks; each stays null unless its flag was set on the frame. */
	public HeaderSizes headerSizes = null;
	public HeaderEvents headerLiveEvents = null;
	public HeaderEvents headerPlaybackEvents = null;
	public HeaderNativeDataHeaders headerNativeDataHeaders = null;
	public HeaderEvents headerMotionEvents = null;
	public HeaderStreamInfo headerStreamInfo = null;
	public HeaderPlaybackInfo headerPlaybackInfo = null;

	/**
	 * A frame with no header data, used for events made on this side.
	 */
	public VideoCommand(String videoId) {
		this.videoId = videoId;
	}

	/**
	 * Reads the 36-byte base header from the start of header.
	 */
	public VideoCommand(String videoId, byte[] header) {
		this.videoId = videoId;
		this.timeStamp = bytesToLong(header, 16);
		this.frameCount = bytesToInt(header, 24);
		this.payloadSize = bytesToInt(header, 28);
		this.extHeaderSize = (header[32] & 0xff) | ((header[33] & 0xff) << 8);
		this.extHeaderFlags = (short) ((header[34] & 0xff) | ((header[35] & 0xff) << 8));
	}

	/**
	 * The 16 bytes of the UUID in text order, most significant first.
	 */
	public static byte[] UUIDtoByteArray(String uuid) {
		UUID id = UUID.fromString(uuid);
		byte[] bytes = new byte[16];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (id.getMostSignificantBits() >>> (56 - 8 * i));
			bytes[8 + i] = (byte) (id.getLeastSignificantBits() >>> (56 - 8 * i));
		}
		return bytes;
	}

	/**
	 * Little-endian 32-bit value at offset.
	 */
	public static int bytesToInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) | ((bytes[offset + 1] & 0xff) << 8)
				| ((bytes[offset + 2] & 0xff) << 16) | ((bytes[offset + 3] & 0xff) << 24);
	}

	/**
	 * Little-endian 64-bit value at offset.
	 */
	public static long bytesToLong(byte[] bytes, int offset) {
		return (bytesToInt(bytes, offset) & 0xffffffffL) | ((long) bytesToInt(bytes, offset + 4) << 32);
	}

	public String getVideoId() {
		return videoId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int getPayloadSize() {
		return payloadSize;
	}

	public int getExtHeaderSize() {
		return extHeaderSize;
	}

	public short getExtHeaderFlags() {
		return extHeaderFlags;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public void setUsupportedHeaderBytes(byte[] bytes) {
		this.unsupportedHeaderBytes = bytes;
	}

	/** Sizes block (flag 0x01, 48 bytes, always first). */
	public void setHeaderSizes(byte[] data, boolean extendedResampling) {
		headerSizes = new HeaderSizes(data, 0, extendedResampling);
	}

	/** Live events block (flag 0x02, 8 bytes). */
	public void setHeaderLiveEvents(byte[] data, int pos) {
		headerLiveEvents = new HeaderEvents(bytesToInt(data, pos), bytesToInt(data, pos + 4));
	}

	public void setHeaderLiveEvents(int currentFlags, int changedFlags) {
		headerLiveEvents = new HeaderEvents(currentFlags, changedFlags);
	}

	/** Playback events block (flag 0x04, 8 bytes). */
	public void setHeaderPlaybackEvents(byte[] data, int pos) {
		headerPlaybackEvents = new HeaderEvents(bytesToInt(data, pos), bytesToInt(data, pos + 4));
	}

	/** Native data headers block (flag 0x08): its first 4 bytes give its whole size. */
	public void setNativeDataHeaders(byte[] data, int pos) {
		headerNativeDataHeaders = new HeaderNativeDataHeaders(data, pos);
	}

	/** Motion events block (flag 0x10, 8 bytes). */
	public void setMotionEventsHeader(byte[] data, int pos) {
		headerMotionEvents = new HeaderEvents(bytesToInt(data, pos), bytesToInt(data, pos + 4));
	}

	/** Stream info block (flag 0x40, 52 bytes). */
	public void setHeaderStreamInfo(byte[] data, int pos) {
		headerStreamInfo = new HeaderStreamInfo(bytesToInt(data, pos), bytesToInt(data, pos + 4));
	}

	/** Playback info block (flag 0x200, 16 bytes). */
	public void setHeaderPlaybackInfo(byte[] data, int pos) {
		headerPlaybackInfo = new HeaderPlaybackInfo(bytesToLong(data, pos), bytesToLong(data, pos + 8));
	}

	/**
	 * Source size, source crop rectangle and destination size in pixels; with extended
	 * resampling also the resampling factor at byte 32.
	 */
	public static class HeaderSizes {
		public final int sourceWidth, sourceHeight, cropLeft, cropTop, cropRight, cropBottom, destWidth, destHeight;
		public final int resamplingFactor;

		HeaderSizes(byte[] d, int p, boolean extendedResampling) {
			sourceWidth = bytesToInt(d, p);
			sourceHeight = bytesToInt(d, p + 4);
			cropLeft = bytesToInt(d, p + 8);
			cropTop = bytesToInt(d, p + 12);
			cropRight = bytesToInt(d, p + 16);
			cropBottom = bytesToInt(d, p + 20);
			destWidth = bytesToInt(d, p + 24);
			destHeight = bytesToInt(d, p + 28);
			resamplingFactor = extendedResampling ? bytesToInt(d, p + 32) : 1;
		}
	}

	/** Current and changed event flags. */
	public static class HeaderEvents {
		public final int currentFlags, changedFlags;

		HeaderEvents(int currentFlags, int changedFlags) {
			this.currentFlags = currentFlags;
			this.changedFlags = changedFlags;
		}
	}

	public static class HeaderNativeDataHeaders {
		public final int nativeDataHeaderSize;
		public final byte[] data;

		HeaderNativeDataHeaders(byte[] d, int p) {
			nativeDataHeaderSize = bytesToInt(d, p);
			data = new byte[Math.max(0, Math.min(nativeDataHeaderSize - 4, d.length - p - 4))];
			System.arraycopy(d, p + 4, data, 0, data.length);
		}
	}

	public static class HeaderStreamInfo {
		public final int validFields, timeBetweenFrames;

		HeaderStreamInfo(int validFields, int timeBetweenFrames) {
			this.validFields = validFields;
			this.timeBetweenFrames = timeBetweenFrames;
		}
	}

	/** Start and end (ms) of the recorded sequence the frame belongs to. */
	public static class HeaderPlaybackInfo {
		public final long sequenceStart, sequenceEnd;

		HeaderPlaybackInfo(long sequenceStart, long sequenceEnd) {
			this.sequenceStart = sequenceStart;
			this.sequenceEnd = sequenceEnd;
		}
	}
}
