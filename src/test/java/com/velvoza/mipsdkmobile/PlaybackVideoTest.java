package com.velvoza.mipsdkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvoza.mipsdkmobile.communication.PlaybackVideo;
import com.velvoza.mipsdkmobile.communication.VideoCommand;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Playback from the stand-in server through PlaybackVideo: sequences, seek, speed and pause.
 * The stub records 5 minutes every 10 minutes.
 */
public class PlaybackVideoTest {
	private static final String CAMERA = "3f2b8a44-6c1e-4d0b-9a57-0c8e5d7b1f20";
	private static final long PERIOD = 600_000, LENGTH = 300_000;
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

	@Test
	public void getSequencesAnswersTheRecordingsAroundATime() {
		long time = System.currentTimeMillis() - 5 * PERIOD + 1234;
		PlaybackVideo playback = new PlaybackVideo(sdk, frame -> { }, LiveVideoTest.properties(CAMERA, null));

		List<RecordData> around = playback.GetSequences(2, time, 0);
		assertEquals(4, around.size());
		long containing = time - time % PERIOD;
		for (RecordData record : around) {
			assertEquals(LENGTH, record.getEndTimeStamp() - record.getStartTimeStamp());
			assertEquals(0, (record.getStartTimeStamp() - containing) % PERIOD);
			assertTrue(Math.abs(record.getStartTimeStamp() - containing) <= 2 * PERIOD);
		}

		List<RecordData> before = playback.GetSequences(3, time, -1);
		assertEquals(3, before.size());
		for (RecordData record : before)
			assertTrue(record.getStartTimeStamp() <= time);
		assertEquals(containing, before.get(0).getStartTimeStamp());
		assertEquals(containing - 2 * PERIOD, before.get(2).getStartTimeStamp());
	}

	@Test
	public void seekSpeedAndPauseMoveThePlayback() throws Exception {
		long start = System.currentTimeMillis() - 3 * 3_600_000;
		HashMap<String, String> videoProperties = new HashMap<String, String>();
		videoProperties.put("StartPlayback", Instant.ofEpochMilli(start).toString());
		BlockingQueue<VideoCommand> frames = new LinkedBlockingQueue<VideoCommand>();
		PlaybackVideo playback = new PlaybackVideo(sdk, frames::add, LiveVideoTest.properties(CAMERA, videoProperties));
		assertNull(playback.requestVideo());

		VideoCommand first = LiveVideoTest.next(frames, f -> true);
		assertTrue(Math.abs(first.getTimeStamp() - start) < 5000);
		assertTrue(first.headerPlaybackInfo.sequenceEnd - first.headerPlaybackInfo.sequenceStart == LENGTH
				|| first.headerPlaybackInfo.sequenceStart == 0);

		long recording = start - start % PERIOD + 3 * PERIOD, target = recording + 60_000;
		playback.GoToTime(target);
		VideoCommand moved = LiveVideoTest.next(frames, f -> Math.abs(f.getTimeStamp() - target) < 3000);
		assertEquals(recording, moved.headerPlaybackInfo.sequenceStart);
		assertEquals(recording + LENGTH, moved.headerPlaybackInfo.sequenceEnd);

		playback.ChangeSpeed(8);
		frames.clear();
		VideoCommand fast = LiveVideoTest.next(frames, f -> true);
		Thread.sleep(1000);
		frames.clear();
		VideoCommand fastLater = LiveVideoTest.next(frames, f -> true);
		assertTrue("8x speed", fastLater.getTimeStamp() - fast.getTimeStamp() > 5000);

		playback.Pause();
		Thread.sleep(300);
		frames.clear();
		VideoCommand paused = LiveVideoTest.next(frames, f -> true);
		Thread.sleep(500);
		frames.clear();
		assertEquals(paused.getTimeStamp(), LiveVideoTest.next(frames, f -> true).getTimeStamp());
		playback.StopVideo();
	}
}
