/*
 * Runs live video from the SDK over HTTPS against a video server process started with --https. For
 * the class's run it replaces HttpsURLConnection's process-wide default socket factory and
 * hostname verifier with ones that accept any certificate chain and any host, and it restores the
 * saved defaults before stopping the server. The single test logs in, asks for video through
 * LiveVideo and checks the first frame's payload.
 */
package com.velvoza.mipsdkmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvoza.mipsdkmobile.communication.LiveVideo;
import com.velvoza.mipsdkmobile.communication.VideoCommand;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The same SDK over HTTPS (the protocol of the video push screen), against the stub started with
 * --https and its self-signed certificate, which this test alone trusts.
 */
public class HttpsVideoTest {
	/**
	 * The defaults are saved here so the AfterClass method can put them back, since the
	 * replacements apply to every HttpsURLConnection in the JVM.
	 */
	private static VideoServerProcess server;
	private static SSLSocketFactory defaultFactory;
	private static HostnameVerifier defaultVerifier;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new VideoServerProcess("--https");
		defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		SSLContext trustAll = SSLContext.getInstance("TLS");
		// Both checks return without throwing and no issuers are listed, so any certificate chain
		// is accepted.
		trustAll.init(null, new TrustManager[] {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) { }
			public void checkServerTrusted(X509Certificate[] chain, String authType) { }
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		}}, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(trustAll.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
		HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
		server.stop();
	}

	@Test
	public void logInAndLiveVideoOverHttps() throws Exception {
		MIPSDKMobile sdk = server.loggedIn();
		// The session must report a secure connection, so the login went over HTTPS.
		assertTrue(sdk.getSession().isSecureConnection());
		BlockingQueue<VideoCommand> frames = new LinkedBlockingQueue<VideoCommand>();
		LiveVideo live = new LiveVideo(sdk, frames::add, LiveVideoTest.properties("camara-1", null));
		// requestVideo returns null on success; LiveVideoTest shows a non-null result when the SDK
		// is not connected.
		assertNull(live.requestVideo());
		VideoCommand frame = LiveVideoTest.next(frames, f -> true);
		// Only the payload's first two bytes are compared with the expected pair.
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, new byte[] {frame.getPayload()[0], frame.getPayload()[1]});
		live.StopVideo();
	}
}
