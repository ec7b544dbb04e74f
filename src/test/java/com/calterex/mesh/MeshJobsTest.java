/*
 * Drives MeshService end to end against a StandInBridge holding two StandInBulb objects. setUp
 * connects with the passphrase, and each test starts jobs through the service and its models. A
 * handler copies every Message the service posts into one list, and the helpers search that list
 * by its what code. Waiting goes through Host.waitFor and Host.run, which advance the main looper
 * in steps, so an assertion sees only the messages delivered by then. The tests cover discovery,
 * association order, addressing of light commands, device info, reset and request timeout.
 */
package com.calterex.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.samsung.ha.led.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mesh jobs, run from the app's side as the screens use MeshService, against the stand-in bulbs. */
@RunWith(RobolectricTestRunner.class)
public class MeshJobsTest {
	/**
	 * Messages are only ever appended. count, last and announced scan from the start, so last
	 * returns the latest message of a kind.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private MeshService service;
	private StandInBridge bridge;
	private StandInBulb first;
	private StandInBulb second;

	@Before
	public void setUp() {
		// Host.start must come first: it resets the app's state and builds the MeshService that
		// the rest of the test uses.
		service = Host.start(RuntimeEnvironment.getApplication());
		bridge = new StandInBridge("AA:BB:CC:00:00:01", "sBULB", -50);
		first = bridge.addBulb();
		second = bridge.addBulb();
		// The bridge must be on before initLe, which connects to its BluetoothDevice.
		bridge.switchOn();
		service.setNetworkPassPhrase("1234");
		service.initLe(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the looper recycles the one it passes
				// in once handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		}, bridge.getDevice());
		// Every test starts from exactly one LE connection message.
		assertTrue(Host.waitFor(() -> count(MeshService.MESSAGE_LE_CONNECTED) == 1, 2000));
	}

	@After
	public void tearDown() {
		// The bridge is switched off, then the service is destroyed, so the next setUp starts with
		// neither running.
		bridge.switchOff();
		service.onDestroy();
	}

	@Test
	public void discoveryReportsEachUnassociatedBulbOnce() {
		service.setDiscoveryEnabled(true);
		// Three seconds of app time gives a window long enough that duplicate reports would show
		// in the count, so a count of 2 means each bulb was reported once.
		Host.run(3000);

		List<Integer> hashes = new ArrayList<Integer>();
		for (Message msg : messages) {
			if (msg.what == MeshService.MESSAGE_DEVICE_UUID) {
				hashes.add(msg.getData().getInt(MeshService.EXTRA_UUIDHASH_31));
			}
		}
		assertEquals(2, hashes.size());
		assertTrue(hashes.containsAll(Arrays.asList(first.getUuidHash(), second.getUuidHash())));
	}

	@Test
	public void twoBulbsAreAssociatedOneAfterTheOtherWithTheNextDeviceIds() {
		// Association hands out ids from this value upward: the first bulb gets 0x8001 and the
		// second 0x8002.
		service.setNextDeviceId(0x8001);
		assertEquals(0x8001, associate(first));
		assertEquals(0x8002, associate(second));
		assertTrue(first.isAssociated() && second.isAssociated());
		assertEquals(0x8002, second.getDeviceId());
	}

	@Test
	public void lightReachesTheDeviceItsGroupOrAllAndNoOther() {
		service.setNextDeviceId(0x8001);
		associate(first);
		associate(second);

		// Asks device 0x8002 how many group ids it holds for model 20; the reply must carry 4.
		service.getGroupModel().getNumModelGroupIds(20, 0x8002);
		assertEquals(4, await(MeshService.MESSAGE_GROUP_NUM_GROUPIDS).getByte(MeshService.EXTRA_NUM_GROUP_IDS));
		// Assigns group id 3 to the second bulb only; the acknowledgement echoes 3.
		service.getGroupModel().setModelGroupId(20, 0, 0, 3, 0x8002);
		Bundle ack = await(MeshService.MESSAGE_GROUP_MODEL_GROUPID);
		assertEquals(3, ack.getInt(MeshService.EXTRA_GROUP_ID));
		assertTrue(second.getGroups().contains(3));

		// Addressed to 0x8001, so only the first bulb gets a payload and the second's stays null.
		service.getLightModel().setRgb((byte) 0xA5, (byte) 0x5A, (byte) 0x05, 0x8001);
		assertTrue(Host.waitFor(() -> first.getLastPayload() != null, 2000));
		assertNull(second.getLastPayload());

		// Addressed to group 3, so it reaches the second bulb. The first still holds 0x5A from the
		// previous command, which shows the group did not include it.
		service.getLightModel().setRgb((byte) 0xA5, (byte) 0x53, (byte) 0x05, 3);
		assertTrue(Host.waitFor(() -> second.getLastPayload() != null, 2000));
		assertEquals(0x5A, first.getLastPayload()[1]);

		// Address 0 reaches both bulbs: both last payloads turn to 0x50 in their second byte, and
		// the whole payload arrives unchanged.
		service.getLightModel().setRgb((byte) 0xA5, (byte) 0x50, (byte) 0x01, 0);
		assertTrue(Host.waitFor(() -> first.getLastPayload()[1] == 0x50 && second.getLastPayload()[1] == 0x50, 2000));
		assertArrayEquals(new byte[] {(byte) 0xA5, 0x50, 0x01}, second.getLastPayload());
	}

	@Test
	public void deviceInfoIsTheMaskOfItsModels() {
		service.setNextDeviceId(0x8001);
		associate(first);
		// The reply's type byte must equal MODEL_LOW's ordinal, and its long value must share a
		// bit with getMcpModelMask(20).
		service.getConfigModel().requestInfo(ConfigModel.DeviceInfo.MODEL_LOW, 0x8001);

		Bundle info = await(MeshService.MESSAGE_CONFIG_DEVICE_INFO);
		assertEquals(0x8001, info.getInt(MeshService.EXTRA_DEVICE_ID));
		assertEquals(ConfigModel.DeviceInfo.MODEL_LOW.ordinal(), info.getByte(MeshService.EXTRA_DEVICE_INFO_TYPE));
		long mask = info.getLong(MeshService.EXTRA_DEVICE_INFORMATION);
		assertTrue((mask & MeshService.getMcpModelMask(20)) != 0);
	}

	@Test
	public void resetBulbForgetsItsAssociationAndAnnouncesItselfAgain() {
		service.setNextDeviceId(0x8001);
		associate(first);
		// After a reset the bulb drops its association, and once discovery is back on it is
		// reported by its UUID hash again.
		service.getConfigModel().resetDevice(0x8001);
		assertTrue(Host.waitFor(() -> !first.isAssociated(), 2000));

		service.setDiscoveryEnabled(true);
		assertTrue(Host.waitFor(() -> announced(first), 3000));
	}

	@Test
	public void bulbThatDoesNotAnswerGivesTimeoutWithTheExpectedMessage() {
		service.setNextDeviceId(0x8001);
		associate(first);
		// With the bulb silent, 7 s of app time must end the request in MESSAGE_TIMEOUT, which
		// names MESSAGE_CONFIG_DEVICE_INFO as the awaited message, and no info message may have
		// arrived.
		first.setAnswering(false);
		service.getConfigModel().requestInfo(ConfigModel.DeviceInfo.MODEL_LOW, 0x8001);
		Host.run(7000);

		Bundle timeout = await(MeshService.MESSAGE_TIMEOUT);
		assertEquals(MeshService.MESSAGE_CONFIG_DEVICE_INFO, timeout.getInt(MeshService.EXTRA_EXPECTED_MESSAGE));
		assertFalse(contains(MeshService.MESSAGE_CONFIG_DEVICE_INFO));
	}

	private boolean announced(StandInBulb bulb) {
		for (Message msg : messages) {
			if (msg.what == MeshService.MESSAGE_DEVICE_UUID
					&& msg.getData().getInt(MeshService.EXTRA_UUIDHASH_31) == bulb.getUuidHash()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the device id given to this bulb. The wait compares the association count with its
	 * value from before, so it also works for the second and later bulbs. The latest association
	 * message must carry this bulb's UUID hash.
	 */
	private int associate(StandInBulb bulb) {
		int before = count(MeshService.MESSAGE_DEVICE_ASSOCIATED);
		service.associateDevice(bulb.getUuidHash(), 0);
		assertTrue(Host.waitFor(() -> count(MeshService.MESSAGE_DEVICE_ASSOCIATED) > before, 5000));
		Bundle b = last(MeshService.MESSAGE_DEVICE_ASSOCIATED);
		assertEquals(bulb.getUuidHash(), b.getInt(MeshService.EXTRA_UUIDHASH_31));
		return b.getInt(MeshService.EXTRA_DEVICE_ID);
	}

	/**
	 * Waits up to 3 s for a message of that kind and returns the data of the latest one. Otherwise
	 * it fails, naming the what code.
	 */
	private Bundle await(int what) {
		assertTrue("message " + what, Host.waitFor(() -> contains(what), 3000));
		return last(what);
	}

	private boolean contains(int what) {
		return count(what) > 0;
	}

	private int count(int what) {
		int n = 0;
		for (Message msg : messages) {
			n += msg.what == what ? 1 : 0;
		}
		return n;
	}

	/**
	 * Returns null when no message of that kind has arrived.
	 */
	private Bundle last(int what) {
		Bundle result = null;
		for (Message msg : messages) {
			if (msg.what == what) {
				result = msg.getData();
			}
		}
		return result;
	}
}
