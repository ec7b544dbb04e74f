/*
 * Checks the mesh library's parts below MeshService without a bridge: Packet field packing, MCP
 * encryption, decoding a received frame into a client Message, length checks in
 * McpMessageProcessor, and resending and then timing out in the state machine. An MTL is built on
 * a main-looper Handler that copies every message into a list. A RecordingBearer attached to that
 * MTL keeps each outgoing frame instead of sending it anywhere.
 */
package com.calterex.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the mesh jobs rest on, through the library's own classes. */
@RunWith(RobolectricTestRunner.class)
public class MeshLibraryTest {

	/** A bearer that keeps what the MTL sends. */
	private static final class RecordingBearer extends Bearer {
		/**
		 * The resend test polls this list with Thread.sleep while frames are being added, so a
		 * copy-on-write list lets it be read while it is written.
		 */
		final List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();

		RecordingBearer(MTL mtl) {
			super(mtl);
		}

		/**
		 * Connecting, scanning and closing do nothing; these tests use only sendPacket and
		 * frameReceived.
		 */
		@Override
		void connect(Handler clientHandler, Context context, BluetoothDevice bridgeDevice) {
		}

		@Override
		void closeConnection() {
		}

		@Override
		void setScanEnabled(boolean enable) {
		}

		@Override
		boolean restartScan() {
			return true;
		}

		@Override
		void sendPacket(byte[] frame) {
			sent.add(frame);
		}
	}

	private final List<Message> messages = new ArrayList<Message>();
	private Handler handler;
	private MTL mtl;
	private RecordingBearer bearer;

	@Before
	public void setUp() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the message after delivery.
				Message copy = Message.obtain(msg);
				messages.add(copy);
			}
		};
		mtl = new MTL(handler);
		bearer = new RecordingBearer(mtl);
	}

	@Test
	public void packetFieldsAreBigEndianOrSwappedAndUnsigned() {
		Packet packet = new Packet(Packet.ProtocolId.MCP, 8);
		// A big-endian write of two bytes at offset 0 turns 0x8A02 into 8A 02. The swapped
		// three-byte write at offset 2 puts the lowest byte first, so 0x123456 becomes 56 34 12.
		packet.putField(0x8A02, 0, 2, false);
		packet.putField(0x123456, 2, 3, true);

		assertArrayEquals(new byte[] {(byte) 0x8A, 0x02, 0x56, 0x34, 0x12, 0, 0, 0}, packet.getRawData());
		assertEquals(0x8A02, packet.getIntField(0, 2, false));
		// Reading the same two bytes swapped gives 0x028A. getArrayField with swap reverses the
		// bytes back to 12 34 56.
		assertEquals(0x028A, packet.getIntField(0, 2, true));
		assertEquals(0x123456L, packet.getLongField(2, 3, true));
		assertArrayEquals(new byte[] {0x12, 0x34, 0x56}, packet.getArrayField(2, 3, true));
	}

	@Test
	public void mcpPacketIsEncryptedAfterItsHeaderAndDecryptsBack() throws Exception {
		byte[] key = MeshSecurity.getHmacKey("NETKEY");
		byte[] plain = {1, 2, 3, 0x00, (byte) 0x80, 0x01, (byte) 0x80, (byte) 0x8A, 0x02, 0x11, 0x22, 0x33};

		// The ciphertext keeps the input's length and its first five bytes, changes the rest, and
		// decrypts back to the plain input.
		byte[] encrypted = AesCtrMcp.encryptMCP(plain, key);
		assertEquals(plain.length, encrypted.length);
		assertArrayEquals(Arrays.copyOf(plain, 5), Arrays.copyOf(encrypted, 5));
		assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 5, 12), Arrays.copyOfRange(encrypted, 5, 12)));
		assertArrayEquals(plain, AesCtrMcp.decryptMCP(encrypted, key));

		// Only byte 0 differs, yet encrypted byte 7 changes, so the cleartext leading bytes feed
		// into how the body is encrypted.
		byte[] nextSqn = plain.clone();
		nextSqn[0] = 4;
		assertNotEquals(encrypted[7], AesCtrMcp.encryptMCP(nextSqn, key)[7]);
	}

	@Test
	public void replyFromTheMeshReachesTheClientWithItsFields() throws Exception {
		byte[] reply = {9, 0, 0, 0x01, (byte) 0x80, 0x00, (byte) 0x80, 0x0E, 20, 4};
		byte[] body = AesCtrMcp.encryptMCP(reply, MeshSecurity.getHmacKey("NETKEY"));
		// Frame layout: the encrypted body, then HMAC_SIZE bytes of the body's HMAC, then one more
		// byte left at zero.
		byte[] frame = Arrays.copyOf(body, body.length + MTL.HMAC_SIZE + 1);
		System.arraycopy(MeshSecurity.calcPacketHmac("NETKEY", body), 0, frame, body.length, MTL.HMAC_SIZE);

		// The frame goes up through the MTL, which must undo the encryption for the fields
		// asserted below to come out.
		bearer.frameReceived(frame);

		Message msg = awaitMessage(MeshService.MESSAGE_GROUP_NUM_GROUPIDS);
		assertEquals(0x8001, msg.getData().getInt(MeshService.EXTRA_DEVICE_ID));
		assertEquals(20, msg.getData().getByte(MeshService.EXTRA_MODEL_NO));
		assertEquals(4, msg.getData().getByte(MeshService.EXTRA_NUM_GROUP_IDS));
	}

	@Test
	public void replyIsHandledOnlyWhenItHoldsItsLastField() {
		// Created on the same MTL before processEvent is called; the object itself is not kept.
		new McpStateMachine(0x8001, handler, mtl);
		// A power state reply has its state at byte 9, after the sub-code; a group id reply its id at bytes 11-12.
		assertFalse(McpMessageProcessor.processEvent(0x8905, handler, new Packet(Packet.ProtocolId.MCP, 9)));
		assertFalse(McpMessageProcessor.processEvent(0x11, handler, new Packet(Packet.ProtocolId.MCP, 12)));
		// Each packet is one byte longer than in the false cases, which is enough: 10 bytes hold
		// byte 9, and 13 bytes hold bytes 11 and 12.
		assertTrue(McpMessageProcessor.processEvent(0x8905, handler, new Packet(Packet.ProtocolId.MCP, 10)));
		assertTrue(McpMessageProcessor.processEvent(0x11, handler, new Packet(Packet.ProtocolId.MCP, 13)));
	}

	@Test
	public void unansweredRequestIsResentWithNewSequenceNumbersThenTimesOut() throws Exception {
		// Nothing answers. Six resend intervals pass, and the test expects six frames in all,
		// followed by a timeout naming the INFO opcode.
		new ConfigModel(mtl.getMCP()).requestInfo(ConfigModel.DeviceInfo.MODEL_LOW, 0x8001);
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StateMachine.RESEND_INTERVAL_MS));
		}

		Message msg = awaitMessage(MeshService.MESSAGE_MCP_TIMEOUT);
		assertEquals(ConfigModel.INFO.OPCODE, msg.getData().getInt(MeshService.EXTRA_EXPECTED_OPCODE));
		// Frames may reach the bearer after the timeout message, so this polls for up to 2 s (100
		// times 20 ms).
		for (int i = 0; i < 100 && bearer.sent.size() < 6; i++) {
			Thread.sleep(20);
		}
		assertEquals(6, bearer.sent.size());
		Set<Integer> sqns = new HashSet<Integer>();
		// The sequence number is read swapped from bytes 0 to 2. Six distinct values mean each
		// resend took a new one.
		for (byte[] frame : bearer.sent) {
			sqns.add(Utils.extractIntField(frame, 0, 3, true));
		}
		assertEquals(6, sqns.size());
	}

	/**
	 * Idles the main looper and scans the list up to 100 times, 20 ms apart, returning the first
	 * message of that kind. It fails after about 2 s of wall time.
	 */
	private Message awaitMessage(int what) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message msg : messages) {
				if (msg.what == what) {
					return msg;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("No message " + what + " in " + messages.size() + " messages");
	}
}
