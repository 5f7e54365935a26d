package com.velvoza.mipsdkmobile;

import android.content.Context;

import com.velvoza.mipsdkmobile.callbacks.ErrorCallback;
import com.velvoza.mipsdkmobile.callbacks.SuccessCallback;
import com.velvoza.mipsdkmobile.communication.CommunicationCommand;
import com.velvoza.mipsdkmobile.communication.ConnectionLayer;
import com.velvoza.mipsdkmobile.communication.ConnectionSession;
import com.velvoza.mipsdkmobile.communication.HTTPConnection;
import com.velvoza.mipsdkmobile.communication.HTTPSConnection;
import com.velvoza.mipsdkmobile.communication.ServerInfo;
import com.velvoza.mipsdkmobile.crypto.DHEncryption;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static com.velvoza.mipsdkmobile.communication.CommunicationCommand.*;

/**
 * One connection to a mobile video server. Each command is an XML document in the vocabulary of
 * CommunicationCommand, posted to [server]/[alias]/Communication and ended by DELIMETER:
 * {@code <Communication><ConnectionId/><Command SequenceId="n"><Type/><Name/><InputParams><Param
 * Name="" Value=""/></InputParams></Command></Communication>}. The answer has the same form with
 * OutputParams, Result, ErrorCode, ErrorString and, for GetSequences, Sequences. Every call waits
 * for the answer and gives it to its callback (either may be null) before it returns, so it must
 * not run on the UI thread.
 */
public class MIPSDKMobile {

	/** Ends every request sent over a ConnectionLayer. */
	public static final String DELIMETER = "\r\n\r\n";

	/** Kind of a RecordData row. */
	public enum RecordType {
		RECORD, LOAD_MORE_BUTTON, TITLE_LOAD_MORE
	}

	private static final String DEFAULT_ALIAS = "XProtectMobile";

	private final URL url;
	private final ServerInfo serverInfo;
	private final HashMap<String, String> customHeaders;
	private final boolean testConnection;

	private ConnectionLayer connection = null;
	private ConnectionSession session = null;
	private DHEncryption encryption = null;
	private String connectionId = null;
	private int sequence = 0;

	/**
	 * @param context the caller's context
	 * @param url protocol, host and port of the server (http or https)
	 * @param serverAlias communication alias, the first path segment on the server; null means "XProtectMobile"
	 * @param serverName optional
	 * @param serverDescription optional
	 * @param serverUDN optional
	 * @param customHeaders optional HTTP headers sent with every command
	 * @param testConnection true to leave the shared connectivity state alone on time-outs
	 */
	public MIPSDKMobile(Context context, URL url, String serverAlias, String serverName, String serverDescription,
			String serverUDN, HashMap<String, String> customHeaders, boolean testConnection) {
		this.url = url;
		this.customHeaders = customHeaders;
		this.testConnection = testConnection;
		serverInfo = new ServerInfo(serverName, serverDescription, "https".equalsIgnoreCase(url.getProtocol()),
				serverUDN, serverAlias != null ? serverAlias : DEFAULT_ALIAS);
		serverInfo.setBaseURL(url.toString());
	}

	/**
	 * Null until connect has succeeded.
	 */
	public ConnectionSession getSession() {
		return session;
	}

	/**
	 * Opens the connection: sends this side's Diffie-Hellman public key (2048-bit prime) and keeps
	 * the connection id and the secret made from the server's key, which encrypts the credentials
	 * of logIn.
	 */
	public void connect(SuccessCallback onSuccess, ErrorCallback onError) {
		closeCommunication();
		try {
			URL communicationUrl = new URL(url, "/" + serverInfo.getAlias() + "/Communication");
			connection = serverInfo.hasSecureConnection()
					? new HTTPSConnection(communicationUrl, HTTPConnection.CONNECTION_TEXT)
					: new HTTPConnection(communicationUrl, HTTPConnection.CONNECTION_TEXT);
		} catch (IOException e) {
			answer(new CommunicationCommand(INERROR_UNKNOWN), onSuccess, onError);
			return;
		}
		connection.setTestConnection(testConnection);
		if (customHeaders != null) {
			for (Map.Entry<String, String> header : customHeaders.entrySet())
				connection.setCustomHeader(header.getKey(), header.getValue());
		}
		encryption = new DHEncryption(2048);
		CommunicationCommand request = new CommunicationCommand(CMD_TYPE_REQUEST, "Connect");
		request.addInputParam(PARAM_PUBLIC_KEY, encryption.GetPublicKey());
		request.addInputParam(PARAM_PRIME_LENGTH, PROP_PRIME_2048);
		CommunicationCommand response = send(request);
		if (RESULT_OK.equals(response.getResult())) {
			encryption.GenerateSecretKey(response.getOutputParam().get(PARAM_PUBLIC_KEY));
			connectionId = response.getOutputParam().get(CONNECTION_ID);
			session = new ConnectionSession(serverInfo);
			session.setParameters(response.getOutputParam());
		}
		answer(response, onSuccess, onError);
	}

	/**
	 * Logs in with the user name and password, both encrypted with the secret of connect.
	 */
	public void logIn(String username, String password, SuccessCallback onSuccess, ErrorCallback onError) {
		CommunicationCommand request = new CommunicationCommand(CMD_TYPE_REQUEST, "LogIn");
		if (connectionId != null) {
			request.addInputParam(PARAM_USERNAME, encryption.Encrypt(username));
			request.addInputParam(PARAM_PASSWORD, encryption.Encrypt(password));
		}
		request.addInputParam(PARAM_LOGIN_TYPE, PARAM_LOGIN_TYPE_BASIC);
		answer(send(request), onSuccess, onError);
	}

	/**
	 * Tells the server goodbye and forgets the connection; does nothing when not connected.
	 */
	public void closeCommunication() {
		if (connection != null) {
			if (connectionId != null)
				send(new CommunicationCommand(CMD_TYPE_REQUEST, "Disconnect"));
			try {
				connection.closeConnection();
			} catch (IOException e) {
				MLog.w("MIPSDKMobile", "closeCommunication", e);
			}
		}
		connection = null;
		session = null;
		encryption = null;
		connectionId = null;
	}

	/**
	 * Asks for a stream; the answer's output params give VideoId and the stream's properties.
	 * @param signalType Live, Playback or Upload
	 * @param methodType Push (the server streams frames) or Pull (one frame per request)
	 */
	public void requestVideoStream(String cameraId, String fps, String compressionLevel,
			HashMap<String, String> properties, String signalType, String methodType, String streamType,
			SuccessCallback onSuccess, ErrorCallback onError) {
		CommunicationCommand request = new CommunicationCommand(CMD_TYPE_REQUEST, "RequestStream");
		if (properties != null)
			request.getInputParam().putAll(properties);
		request.addInputParam(PARAM_FQID, cameraId);
		request.addInputParam(PARAM_FPS, fps);
		request.addInputParam(PARAM_COMPRESSION_LVL, compressionLevel);
		request.addInputParam(PARAM_SIGNAL_TYPE, signalType);
		request.addInputParam(PARAM_METHOD_TYPE, methodType);
		request.addInputParam(PARAM_STREAM_TYPE, streamType);
		answer(send(request), onSuccess, onError);
	}

	public void stopVideoStream(String videoId, SuccessCallback onSuccess, ErrorCallback onError) {
		CommunicationCommand request = new CommunicationCommand(CMD_TYPE_REQUEST, "CloseStream");
		request.addInputParam(PARAM_VIDEO_ID, videoId);
		answer(send(request), onSuccess, onError);
	}

	/** Size of the images the stream sends. */
	public void rescaleVideo(String videoId, int width, int height, SuccessCallback onSuccess, ErrorCallback onError) {
		changeStream(videoId, onSuccess, onError, PARAM_WIDTH, width, PARAM_HEIGHT, height);
	}

	/** Part of the source image the stream sends, in source pixels. */
	public void cropVideo(String videoId, int x, int y, int width, int height, SuccessCallback onSuccess,
			ErrorCallback onError) {
		changeStream(videoId, onSuccess, onError, PARAM_SRC_LEFT, x, PARAM_SRC_TOP, y,
				PARAM_SRC_RIGHT, x + width, PARAM_SRC_BOTTOM, y + height);
	}

	/** Moves a playback stream, for SeekType Time to the given ms since 1970 (UTC). */
	public void seekVideo(String videoId, String seekType, String time, SuccessCallback onSuccess, ErrorCallback onError) {
		changeStream(videoId, onSuccess, onError, PARAM_SEEK_TYPE, seekType, PARAM_TIME, time);
	}

	/** Play speed of a playback stream: negative plays backwards, 0 pauses. */
	public void changePlaySpeed(String videoId, float speed, SuccessCallback onSuccess, ErrorCallback onError) {
		changeStream(videoId, onSuccess, onError, PARAM_SPEED, speed);
	}

	/**
	 * Recorded sequences of a camera around time (ms since 1970, UTC), as RecordData in the
	 * answer's recordings.
	 * @param limit the most sequences on each side asked for
	 * @param limitType below 0 only sequences before time, above 0 only after it, 0 both
	 * @param beforeTime optional, how far before time (ms) to look
	 * @param afterTime optional, how far after time (ms) to look
	 */
	public void getSequences(String cameraId, String seqType, long limit, long time, long limitType,
			Long beforeTime, Long afterTime, SuccessCallback onSuccess, ErrorCallback onError) {
		CommunicationCommand request = new CommunicationCommand(CMD_TYPE_REQUEST, "GetSequences");
		request.addInputParam(PARAM_FQID, cameraId);
		request.addInputParam(PARAM_SEQTYPE, seqType);
		request.addInputParam(PARAM_TIME, Long.toString(time));
		if (limitType <= 0)
			request.addInputParam(PARAM_BEFORE_COUNT, Long.toString(limit));
		if (limitType >= 0)
			request.addInputParam(PARAM_AFTER_COUNT, Long.toString(limit));
		if (beforeTime != null)
			request.addInputParam(PARAM_BEFORE_TIME, beforeTime.toString());
		if (afterTime != null)
			request.addInputParam(PARAM_AFTER_TIME, afterTime.toString());
		answer(send(request), onSuccess, onError);
	}

	private void changeStream(String videoId, SuccessCallback onSuccess, ErrorCallback onError, Object... params) {
		CommunicationCommand request = new CommunicationCommand(CMD_TYPE_REQUEST, "ChangeStream");
		request.addInputParam(PARAM_VIDEO_ID, videoId);
		for (int i = 0; i < params.length; i += 2)
			request.addInputParam((String) params[i], String.valueOf(params[i + 1]));
		answer(send(request), onSuccess, onError);
	}

	private static void answer(CommunicationCommand response, SuccessCallback onSuccess, ErrorCallback onError) {
		if (RESULT_OK.equals(response.getResult())) {
			if (onSuccess != null)
				onSuccess.onSuccess(response);
		} else if (onError != null) {
			onError.onErrorOccurred(response);
		}
	}

	/**
	 * Sends one command and reads its answer; a failure on this side comes back as an error
	 * response with an internal code (INERROR_*).
	 */
	private synchronized CommunicationCommand send(CommunicationCommand request) {
		if (connection == null)
			return new CommunicationCommand(INERROR_UNKNOWN);
		request.setSequence(++sequence);
		int code = connection.sendStringRequest(toXml(request));
		if (code != 0)
			return new CommunicationCommand(code);
		try {
			InputStream in = connection.receiveResponse();
			if (in == null)
				return new CommunicationCommand(INERROR_UNKNOWN);
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			MLog.e("MIPSDKMobile", "No answer to " + request.getName(), e);
			return new CommunicationCommand(INERROR_CONNECTION_TIMEOUT);
		} catch (Exception e) {
			MLog.e("MIPSDKMobile", "Bad answer to " + request.getName(), e);
			return new CommunicationCommand(INERROR_ERROR_PARSING_CODE);
		}
	}

	private String toXml(CommunicationCommand command) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + COMMUNICAITON + ">");
		if (connectionId != null)
			element(xml, CONNECTION_ID, connectionId);
		xml.append('<').append(COMMAND).append(' ').append(SEQUENCE_ID).append("=\"").append(command.getSequence()).append("\">");
		element(xml, TYPE, command.getType());
		element(xml, NAME, command.getName());
		xml.append('<').append(INPUT_PARAMS).append('>');
		for (Map.Entry<String, String> param : command.getInputParam().entrySet()) {
			if (param.getValue() != null)
				xml.append('<').append(PARAM).append(' ').append(NAME).append("=\"").append(escape(param.getKey()))
						.append("\" ").append(VALUE).append("=\"").append(escape(param.getValue())).append("\"/>");
		}
		xml.append("</").append(INPUT_PARAMS).append("></").append(COMMAND).append("></").append(COMMUNICAITON).append('>');
		return xml.toString();
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
	}

	/** Escapes for text and attributes; line breaks too, so Base64 values keep them. */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r", "&#13;").replace("\n", "&#10;");
	}

	private static CommunicationCommand parse(InputStream in) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		Element command = children(root, COMMAND).get(0);
		CommunicationCommand response = new CommunicationCommand(text(command, TYPE), text(command, NAME));
		response.setSequence(Integer.parseInt(command.getAttribute(SEQUENCE_ID)));
		response.setResult(text(command, RESULT));
		if (text(command, ERROR_CODE) != null)
			response.setErrorCode(Integer.parseInt(text(command, ERROR_CODE)));
		response.setError(text(command, ERROR_STRING));
		for (Element params : children(command, OUTPUT_PARAMS)) {
			for (Element param : children(params, PARAM))
				response.addOutputParam(param.getAttribute(NAME), param.getAttribute(VALUE));
		}
		for (Element sequences : children(command, SEQUENCES)) {
			for (Element seq : children(sequences, SEQUENCE))
				response.addRecordingSequence(new RecordData(Long.parseLong(seq.getAttribute(SEQ_START_TIME)),
						Long.parseLong(seq.getAttribute(SEQ_END_TIME))));
		}
		return response;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName()))
				found.add((Element) node);
		}
		return found;
	}

	private static String text(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0).getTextContent();
	}
}
