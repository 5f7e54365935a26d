/*
 * Tests the SDK's video receive path against one video server process shared by the class, with a
 * single logged-in SDK. LiveVideo requests a stream, frames arrive in a queue through a callback,
 * and the tests check the header fields, the image size, rescale, crop and stop. Other tests
 * bypass the server: frame builds bytes in the wire layout, serve streams them from a local
 * HttpServer in timed pieces, and channel points a VideoChannelThread at it to check the header
 * parsing. properties and next are also used by HttpsVideoTest.
 */
package com.velvoza.mipsdkmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velvoza.mipsdkmobile.VideoServerProcess.Answer;
import com.velvoza.mipsdkmobile.callbacks.VideoStreamCallback;
import com.velvoza.mipsdkmobile.communication.LiveVideo;
import com.velvoza.mipsdkmobile.communication.VideoChannelThread;
import com.velvoza.mipsdkmobile.communication.VideoCommand;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Live video from the stand-in server through LiveVideo, VideoFactory and VideoChannelThread;
 * rescale, crop and stop; the frame-header parsing; and an upload (video push) frame.
 */
public class LiveVideoTest {
	private static final String CAMERA = "3f2b8a44-6c1e-4d0b-9a57-0c8e5d7b1f20";
	/**
	 * Started once in BeforeClass and shared by every test, as is sdk.
	 */
	private static VideoServerProcess server;
	private static MIPSDKMobile sdk;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new VideoServerProcess();
		sdk = server.loggedIn();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	static HashMap<String, Object> properties(String camera, HashMap<String, String> videoProperties) {
		// videoProperties may be null; it is stored as given.
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put(LiveVideo.CAMERA_ID_PROPERTY, camera);
		properties.put(LiveVideo.VIDEO_PROPERTIES, videoProperties);
		properties.put(LiveVideo.FPS_PROPERTY, "0.5, 20");
		return properties;
	}

	/** The next frame with a payload that passes the test, within 10 s. */
	static VideoCommand next(BlockingQueue<VideoCommand> frames, Predicate<VideoCommand> test) throws InterruptedException {
		// The 10 s deadline covers the whole search, not each poll. Once it passes, poll gets a
		// zero or negative wait and returns null at once, and the method throws.
		long end = System.currentTimeMillis() + 10000;
		for (VideoCommand frame; (frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
			// Frames with no payload are skipped without being tested.
			if (frame.getPayload() != null && test.test(frame))
				return frame;
		}
		throw new AssertionError("no such frame");
	}

	static BufferedImage image(VideoCommand frame) throws Exception {
		// ImageIO returns null when it cannot decode the bytes, so a later size check would throw.
		return ImageIO.read(new ByteArrayInputStream(frame.getPayload()));
	}

	@Test
	public void liveVideoDeliversTheServersFrames() throws Exception {
		BlockingQueue<VideoCommand> frames = new LinkedBlockingQueue<VideoCommand>();
		// A fresh SDK that has not logged in, so requestVideo returns an error instead of null.
		LiveVideo notConnected = new LiveVideo(server.newSdk(), frames::add, properties(CAMERA, null));
		assertNotNull("not connected", notConnected.requestVideo());
		notConnected.StopVideo();   // nothing to stop
		LiveVideo live = new LiveVideo(sdk, frames::add, properties(CAMERA, new HashMap<String, String>()));
		assertNull(live.requestVideo());
		assertNotNull(live.getVideoId());

		VideoCommand first = next(frames, f -> true), second = next(frames, f -> true);
		assertEquals(live.getVideoId(), first.getVideoId());
		// Counts rise from frame to frame, and the timestamp must be within 5 s of the local
		// clock.
		assertTrue(second.getFrameCount() > first.getFrameCount());
		assertTrue(Math.abs(System.currentTimeMillis() - second.getTimeStamp()) < 5000);
		assertEquals(first.getPayloadSize(), first.getPayload().length);
		BufferedImage image = image(first);
		// The decoded image's size matches the destination size in the frame header.
		assertEquals(first.headerSizes.destWidth, image.getWidth());
		assertEquals(first.headerSizes.destHeight, image.getHeight());
		assertEquals(320, first.headerSizes.sourceWidth);
		assertNotNull(first.headerLiveEvents);
		live.StopVideo();
	}

	@Test
	public void rescaleAndCropChangeTheFrames() throws Exception {
		BlockingQueue<VideoCommand> frames = new LinkedBlockingQueue<VideoCommand>();
		LiveVideo live = new LiveVideo(sdk, frames::add, properties(CAMERA, null));
		assertNull(live.requestVideo());
		next(frames, f -> true);

		assertTrue(live.Rescale(160, 100));
		// Frames already queued still have the old size, so the wait is for the first frame whose
		// width is 160.
		VideoCommand small = next(frames, f -> f.headerSizes.destWidth == 160);
		assertEquals(160, image(small).getWidth());
		assertEquals(100, image(small).getHeight());
		Thread.currentThread().interrupt();   // an interrupted caller changes nothing
		// Crop succeeds right after this, and an interrupted Crop fails below, so this failed call
		// must clear the interrupt flag.
		assertFalse(live.Rescale(160, 100));

		// Arguments are left, top, width and height: right = 80 + 120 = 200 and bottom = 60 + 90 =
		// 150.
		assertTrue(live.Crop(80, 60, 120, 90));
		VideoCommand cropped = next(frames, f -> f.headerSizes.cropLeft == 80);
		assertEquals(60, cropped.headerSizes.cropTop);
		assertEquals(200, cropped.headerSizes.cropRight);
		assertEquals(150, cropped.headerSizes.cropBottom);
		Thread.currentThread().interrupt();
		assertFalse(live.Crop(80, 60, 120, 90));

		// A zero size is rejected.
		assertFalse(live.Rescale(0, 0));
		live.StopVideo();
	}

	@Test
	public void stopEndsTheStream() throws Exception {
		BlockingQueue<VideoCommand> frames = new LinkedBlockingQueue<VideoCommand>();
		LiveVideo live = new LiveVideo(sdk, frames::add, properties(CAMERA, null));
		assertNull(live.requestVideo());
		next(frames, f -> true);
		live.StopVideo();
		// The 300 ms let frames already in flight arrive before the clear; the queue must then
		// stay empty for 1.5 s.
		Thread.sleep(300);
		frames.clear();
		Thread.sleep(1500);
		assertTrue(frames.isEmpty());

		Answer answer = new Answer();
		// Answer records whether the server rejected the call; a stopped stream is unknown to the
		// server.
		sdk.rescaleVideo(live.getVideoId(), 100, 100, answer, answer);
		assertTrue("the server forgot the stream", answer.failed);
	}

	/** A frame in the wire layout: header, the extension blocks as given, payload. */
	static byte[] frame(String videoId, long time, int count, int flags, byte[] extension, byte[] payload) {
		// The 16-byte id is written with its first three fields reversed (4, 2 and 2 bytes) and
		// its last 8 bytes unchanged; the remaining fields are little-endian.
		byte[] id = VideoCommand.UUIDtoByteArray(videoId);
		// The header is 16 + 8 + 4 + 4 + 2 + 2 = 36 bytes. The short holding the header plus
		// extension size wraps once that total passes 32767.
		return ByteBuffer.allocate(VideoCommand.HEADER_SIZE + extension.length + payload.length).order(ByteOrder.LITTLE_ENDIAN)
				.put(new byte[] {id[3], id[2], id[1], id[0], id[5], id[4], id[7], id[6]}).put(id, 8, 8)
				.putLong(time).putInt(count).putInt(payload.length).putShort((short) (VideoCommand.HEADER_SIZE + extension.length))
				.putShort((short) flags).put(extension).put(payload).array();
	}

	/**
	 * Answers a video channel's request with the bytes in chunks of at most piece bytes, 50 ms
	 * apart, then ends the answer or drops the connection.
	 */
	static HttpServer serve(String videoId, byte[] bytes, int piece, boolean drop) throws IOException {
		// Binds to a free loopback port, so the address must be read from the server afterwards.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/alias/Video/" + videoId + "/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// A length of 0 sends the body chunked, so the client sees each piece as it is
			// written.
			exchange.sendResponseHeaders(200, 0);
			for (int i = 0; i < bytes.length; i += piece) {
				exchange.getResponseBody().write(bytes, i, Math.min(piece, bytes.length - i));
				exchange.getResponseBody().flush();
				LockSupport.parkNanos(50_000_000);
			}
			// Throwing from the handler drops the connection without ending the chunked body.
			if (drop)
				throw new IOException("connection dropped");
			exchange.close();
		});
		http.start();
		return http;
	}

	/** A started channel (HTTP, push, transcoded) whose frames go to frames. */
	static VideoChannelThread channel(String videoId, HttpServer http, BlockingQueue<VideoCommand> frames) throws IOException {
		// The stream-end callback does nothing here; only frames are collected.
		VideoChannelThread channel = new VideoChannelThread(videoId, VideoServerProcess.HOST, http.getAddress().getPort(), "alias",
				"http", false, "Transcoded", 8, true, new VideoStreamCallback() {
					public void receivedFrame(String id, VideoCommand command) { frames.add(command); }
					public void stopVideoStream(String id) { }
				});
		channel.start();
		return channel;
	}

	@Test
	public void videoChannelReadsAHeaderInPiecesAndEndsWhenTheConnectionDrops() throws Exception {
		String videoId = UUID.randomUUID().toString();
		byte[] payload = "a frame".getBytes("UTF-8");
		// 10-byte pieces split the 36-byte header across four reads, 50 ms apart, before the
		// payload arrives.
		HttpServer http = serve(videoId, frame(videoId, 1_700_000_000_000L, 1, 0, new byte[0], payload), 10, true);
		BlockingQueue<VideoCommand> frames = new LinkedBlockingQueue<VideoCommand>();
		VideoChannelThread channel = channel(videoId, http, frames);
		assertArrayEquals(payload, next(frames, f -> true).getPayload());
		channel.join(5000);
		// Whether the thread ended is read before stopThread, which would end it anyway.
		boolean ended = !channel.isAlive();
		channel.stopThread();
		http.stop(0);
		assertTrue("the channel ends when the connection drops", ended);
	}

	@Test
	public void videoChannelParsesHeaderAndEveryExtensionBlock() throws Exception {
		String videoId = UUID.randomUUID().toString();
		// The extension blocks in order: a 48-byte size block, live events 8, playback events 8,
		// native data headers 12, motion events 8, a 48-byte block, stream info 52, blocks of 24
		// and 16, playback info 16, and 5 trailing bytes.
		ByteBuffer ext = ByteBuffer.allocate(48 + 8 + 8 + 12 + 8 + 48 + 52 + 24 + 16 + 16 + 5).order(ByteOrder.LITTLE_ENDIAN);
		// The size block in order: source width and height, crop left, top, right and bottom,
		// destination width and height, then the resampling factor.
		ext.putInt(640).putInt(480).putInt(10).putInt(20).putInt(630).putInt(470).putInt(320).putInt(240).putInt(2);
		ext.position(48);
		ext.putInt(0x11).putInt(0x12);                     // live events
		ext.putInt(0x21).putInt(0x22);                     // playback events
		ext.putInt(12).putInt(0x31).putInt(0x32);          // native data headers, 12 bytes
		ext.putInt(0x41).putInt(0x42);                     // motion events
		// position jumps leave the skipped bytes at zero.
		ext.position(ext.position() + 48);
		ext.putInt(0x51).putInt(40);                       // stream info
		// Skips the 44 bytes left in stream info and the 24- and 16-byte blocks to reach playback
		// info.
		ext.position(ext.position() + 44 + 24 + 16);
		ext.putLong(1_700_000_000_000L).putLong(1_700_000_300_000L);   // playback info
		byte[] payload = "not really a jpeg".getBytes("UTF-8");
		// Flags 0x3ff set the low ten bits, telling the parser the extension blocks are present.
		byte[] bytes = frame(videoId, 1_700_000_123_456L, 7, 0x3ff, ext.array(), payload);

		// One piece holding the whole frame, and no dropped connection.
		HttpServer http = serve(videoId, bytes, bytes.length, false);
		BlockingQueue<VideoCommand> frames = new LinkedBlockingQueue<VideoCommand>();
		VideoChannelThread channel = channel(videoId, http, frames);
		VideoCommand frame = next(frames, f -> true);
		channel.stopThread();
		http.stop(0);

		assertEquals(1_700_000_123_456L, frame.getTimeStamp());
		assertEquals(7, frame.getFrameCount());
		assertEquals(0x3ff, frame.getExtHeaderFlags());
		assertArrayEquals(payload, frame.getPayload());
		assertEquals(640, frame.headerSizes.sourceWidth);
		assertEquals(470, frame.headerSizes.cropBottom);
		assertEquals(240, frame.headerSizes.destHeight);
		assertEquals(2, frame.headerSizes.resamplingFactor);
		assertEquals(0x12, frame.headerLiveEvents.changedFlags);
		assertEquals(0x21, frame.headerPlaybackEvents.currentFlags);
		assertEquals(12, frame.headerNativeDataHeaders.nativeDataHeaderSize);
		assertEquals(0x42, frame.headerMotionEvents.changedFlags);
		assertEquals(40, frame.headerStreamInfo.timeBetweenFrames);
		assertEquals(1_700_000_300_000L, frame.headerPlaybackInfo.sequenceEnd);
	}
}
