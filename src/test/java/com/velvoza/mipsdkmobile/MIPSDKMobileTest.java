package com.velvoza.mipsdkmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvoza.mipsdkmobile.VideoServerProcess.Answer;
import com.velvoza.mipsdkmobile.communication.CommunicationCommand;
import com.velvoza.mipsdkmobile.crypto.DHEncryption;
import com.velvoza.mipsdkmobile.crypto.PBE;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Connect and log in against the stand-in video server, and the Diffie-Hellman and PBE round
 * trips the login rests on.
 */
public class MIPSDKMobileTest {
	private static VideoServerProcess server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new VideoServerProcess();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void connectAndLogInOpensASession() throws Exception {
		MIPSDKMobile sdk = server.newSdk();
		Answer connected = new Answer(), logged = new Answer();
		sdk.connect(connected, connected);
		assertTrue(connected.ok);
		assertNotNull(connected.command.getOutputParam().get(CommunicationCommand.CONNECTION_ID));
		assertEquals(VideoServerProcess.HOST, sdk.getSession().getServerHost());
		assertEquals(server.port, sdk.getSession().getServerPort());
		assertEquals("XProtectMobile", sdk.getSession().getServerAlias());

		sdk.logIn(VideoServerProcess.USER, VideoServerProcess.PASSWORD, logged, logged);
		assertTrue(logged.ok);
		assertEquals("LogIn", logged.command.getName());

		sdk.closeCommunication();
		assertNull(sdk.getSession());
	}

	@Test
	public void wrongPasswordReachesTheErrorCallback() throws Exception {
		MIPSDKMobile sdk = server.newSdk();
		Answer connected = new Answer(), logged = new Answer();
		sdk.connect(connected, connected);
		sdk.logIn(VideoServerProcess.USER, "not-the-password", logged, logged);
		assertTrue(connected.ok);
		assertTrue(logged.failed);
		assertFalse(logged.ok);
		assertEquals(CommunicationCommand.RESULT_ERROR, logged.command.getResult());
		assertEquals(CommunicationCommand.SERVERERROR_INCORRECT_USER_PASS, logged.command.getErrorCode());
	}

	@Test
	public void diffieHellmanGivesBothSidesTheSameKey() {
		for (int bits : new int[] {1024, 2048}) {
			DHEncryption client = new DHEncryption(bits), server = new DHEncryption(bits), other = new DHEncryption(bits);
			assertTrue(client.isPlain());
			client.GenerateSecretKey(server.GetPublicKey());
			server.GenerateSecretKey(client.GetPublicKey());
			other.GenerateSecretKey(server.GetPublicKey());
			String secret = client.Encrypt("secreto-" + bits);
			assertEquals("secreto-" + bits, server.Decrypt(secret));
			assertNotEquals("secreto-" + bits, other.Decrypt(secret));
		}
	}

	@Test
	public void pbeIsAesCbcWithTheIvFirstAndTheKeyAfter() throws Exception {
		byte[] keyBytes = new byte[PBE.KEYBYTES_SIZE];
		for (int i = 0; i < keyBytes.length; i++)
			keyBytes[i] = (byte) (7 * i + 3);
		PBE pbe = new PBE(keyBytes);
		String encrypted = pbe.GetEncryptedValue("operador");

		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(keyBytes, 16, 48), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(keyBytes, 0, 16)));
		assertEquals("operador", new String(aes.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8));
		assertEquals("operador", pbe.GetDecryptedValue(encrypted));
	}
}
