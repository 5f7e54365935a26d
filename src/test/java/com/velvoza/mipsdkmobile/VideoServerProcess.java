package com.velvoza.mipsdkmobile;

import static org.junit.Assert.assertTrue;

import com.velvoza.mipsdkmobile.callbacks.ErrorCallback;
import com.velvoza.mipsdkmobile.callbacks.SuccessCallback;
import com.velvoza.mipsdkmobile.communication.CommunicationCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs stubs/video/VideoServer.java (the stand-in video server) as its own process, the way the
 * tests' classes start it in @BeforeClass.
 */
public class VideoServerProcess {
	/** The stub's default credentials. */
	public static final String USER = "operador";
	public static final String PASSWORD = "clave-video";

	/** The loopback address the stub listens on. */
	public static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	public final Process process;
	public final int port;
	private final String protocol;

	/** With "--https" the stub speaks HTTPS. */
	public VideoServerProcess(String... options) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/video/VideoServer.java", "0"));
		command.addAll(Arrays.asList(options));
		protocol = command.contains("--https") ? "https" : "http";
		process = new ProcessBuilder(command)
				.directory(new File(System.getProperty("user.dir")))
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.startsWith("listening on ")) {
			process.destroy();
			throw new IllegalStateException("stub did not start: " + line);
		}
		port = Integer.parseInt(line.substring("listening on ".length()).trim());
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	public MIPSDKMobile newSdk() throws Exception {
		return new MIPSDKMobile(null, new URL(protocol, HOST, port, ""), null, null, null, null, null, false);
	}

	/** Connects and logs in with the stub's credentials. */
	public MIPSDKMobile loggedIn() throws Exception {
		MIPSDKMobile sdk = newSdk();
		Answer connected = new Answer(), logged = new Answer();
		sdk.connect(connected, connected);
		sdk.logIn(USER, PASSWORD, logged, logged);
		assertTrue("connect and log in", connected.ok && logged.ok);
		return sdk;
	}

	/** Records which callback a call answered. */
	public static class Answer implements SuccessCallback, ErrorCallback {
		public CommunicationCommand command;
		public boolean ok, failed;

		@Override
		public void onSuccess(CommunicationCommand command) {
			this.command = command;
			ok = true;
		}

		@Override
		public void onErrorOccurred(CommunicationCommand command) {
			this.command = command;
			failed = true;
		}
	}
}
