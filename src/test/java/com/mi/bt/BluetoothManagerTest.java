/*
 * Tests, end to end through Robolectric's Bluetooth shadows, the Bluetooth plug-in that the game's
 * Unity side calls. Each call from Unity starts a BluetoothManager activity from the game's
 * activity, and that activity opens an Android prompt; answerPrompt plays both steps and feeds the
 * user's answer back. Results reach Unity as log lines under the tag Unity, some at once and some
 * from the plug-in's connection threads, which awaitUnity polls for. Tests also simulate discovery
 * broadcasts, a peer connecting to the server socket, and bytes on a connected socket.
 */
package com.mi.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.prinenor.BulkyFBActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
	/**
	 * Separates the fields of one device record in the strings sent to Unity; the expected list
	 * below shows records themselves separated by 0x02.
	 */
	private static final char FIELD = 0x01;
	private Activity unity;
	private BluetoothManager helper;

	@Before
	public void startGame() {
		// BluetoothManager keeps its state in statics, which outlive a test.
		for (String flag : new String[] {"m_initialized", "m_discovereable"}) {
			// The names must match BluetoothManager's own field names exactly, because reflection
			// fails on any other name.
			ReflectionHelpers.setStaticField(BluetoothManager.class, flag, false);
		}
		for (String thread : new String[] {"m_AcceptThread", "m_ConnectThread", "m_ConnectedThread"}) {
			ReflectionHelpers.setStaticField(BluetoothManager.class, thread, null);
		}
		ReflectionHelpers.setStaticField(BluetoothManager.class, "m_State", BluetoothManager.STATE_NONE);
		// The plug-in launches its activities from this game activity, and answerPrompt reads
		// those launches back from it.
		unity = Robolectric.buildActivity(BulkyFBActivity.class).setup().get();
	}

	private static List<String> unityMessages() {
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** Waits for a message that a Bluetooth thread sends to Unity. */
	private static String awaitUnity(String method) throws InterruptedException {
		String prefix = "BluetoothManager." + method + "(";
		// Polls every 10 ms for up to 500 tries, about five seconds, because connection threads
		// report asynchronously. It returns the earliest matching message, so awaiting the same
		// method twice gives the same line.
		for (int tries = 0; tries < 500; tries++) {
			for (String message : unityMessages()) {
				if (message.startsWith(prefix)) {
					return message;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("Unity never heard " + method + ", only " + unityMessages());
	}

	/** Starts the BluetoothManager activity that Unity's activity launched, and answers its prompt. */
	private Intent answerPrompt(int resultCode) {
		// getNextStartedActivity removes the intent it returns, so successive calls take the
		// plug-in's launches in the order they were made.
		Intent launch = shadowOf(unity).getNextStartedActivity();
		helper = Robolectric.buildActivity(BluetoothManager.class, launch).setup().get();
		Intent prompt = shadowOf(helper).getNextStartedActivity();
		// Delivers the result to the BluetoothManager activity as if the user had answered the
		// prompt.
		shadowOf(helper).receiveResult(prompt, resultCode, null);
		return prompt;
	}

	private void initialize() {
		// With the adapter off, init must first ask to enable Bluetooth and only then ask for
		// discoverability.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothManager.init();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, answerPrompt(Activity.RESULT_OK).getAction());
		Intent discoverable = answerPrompt(300); // Android answers with the duration
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		// The plug-in asks for 300 seconds of discoverability, and the answer above echoes that
		// number.
		assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
	}

	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		// BluetoothClass offers no public constructor, so reflection builds one from the class
		// code, here PHONE_SMART, which is 524.
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.PHONE_SMART)));
		return device;
	}

	private void discover(BluetoothDevice... devices) {
		// Devices are broadcast in argument order, and that order sets their indexes in the list
		// Unity receives. Idling the main looper lets the receivers run before the caller checks
		// the results.
		BluetoothManager.searchForAllDevice();
		for (BluetoothDevice device : devices) {
			unity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		unity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the server and has a peer connect to it; returns the peer's socket. */
	private BluetoothSocket peerConnects() throws Exception {
		initialize();
		BluetoothManager.startServer();
		// Reads the accept thread's server socket by reflection so that a peer can connect to it
		// directly.
		Object acceptThread = ReflectionHelpers.getStaticField(BluetoothManager.class, "m_AcceptThread");
		BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "m_serverSocket");
		BluetoothSocket socket = shadowOf(server).deviceConnected(device("00:11:22:33:44:55", "Peer"));
		// Waits because the connection is reported from the accept thread, not from startServer.
		awaitUnity("OnConnected");
		return socket;
	}

	@Test
	public void initAsksToEnableThenDiscoverableThenTellsUnity() {
		initialize();
		// Exactly one message is expected: initialization reports success once, after both prompts
		// are answered.
		assertEquals(List.of("BluetoothManager.OnInitializedOK()"), unityMessages());
		assertTrue(BluetoothManager.isDiscovereable());
	}

	@Test
	public void initErrorsReachUnity() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothManager.init();
		answerPrompt(Activity.RESULT_CANCELED);
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		BluetoothManager.init();

		// Each failure reaches Unity as one OnErrorInitialized call carrying its reason, in the
		// order the calls were made.
		assertEquals(List.of("BluetoothManager.OnErrorInitialized(user_cancel)",
				"BluetoothManager.OnErrorInitialized(device_not_support_bluetooth)"), unityMessages());
	}

	@Test
	public void searchListsTheDevicesFoundOnlyAfterInit() {
		BluetoothManager.searchForAllDevice();
		// Searching before init is refused through the same error method that init uses, with the
		// reason not_init.
		assertEquals(List.of("BluetoothManager.OnErrorInitialized(not_init)"), unityMessages());

		initialize();
		unity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)); // another app's discovery
		// Only the last message is checked below, so whatever this stray finish reports is not
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();
		discover(device("AA:BB:CC:DD:EE:01", "Alpha"), device("AA:BB:CC:DD:EE:02", "Beta"));

		// Each record is the index, address, name, bond state and device class, split by FIELD.
		// BOND_NONE is 10, so Alpha's record reads 0, AA:BB:CC:DD:EE:01, Alpha, 10, 524.
		String phone = "" + FIELD + BluetoothDevice.BOND_NONE + FIELD + BluetoothClass.Device.PHONE_SMART;
		assertEquals("BluetoothManager.OnDeviceListInitialized(0" + FIELD + "AA:BB:CC:DD:EE:01" + FIELD + "Alpha" + phone
				+ (char) 0x02 + "1" + FIELD + "AA:BB:CC:DD:EE:02" + FIELD + "Beta" + phone + ")",
				unityMessages().get(unityMessages().size() - 1));
	}

	@Test
	public void discoverabilityFollowsThePromptAndTheScanMode() {
		initialize();
		// Asking again goes through a fresh BluetoothManager activity. After a cancelled prompt
		// that activity finishes and the device is reported as not discoverable.
		BluetoothManager.askForDiscovereable();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, answerPrompt(Activity.RESULT_CANCELED).getAction());
		assertFalse(BluetoothManager.isDiscovereable());
		assertTrue(helper.isFinishing());

		// Later scan-mode broadcasts override the prompt's answer: CONNECTABLE_DISCOVERABLE turns
		// discoverability on and plain CONNECTABLE turns it off, and each change is also sent to
		// Unity.
		unity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BluetoothManager.isDiscovereable());
		unity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BluetoothManager.isDiscovereable());

		List<String> unityHeard = unityMessages();
		assertEquals(List.of("BluetoothManager.OnScanModeChanged(true)", "BluetoothManager.OnScanModeChanged(false)"),
				unityHeard.subList(unityHeard.size() - 2, unityHeard.size()));
	}

	@Test
	public void serverTellsUnityOfThePeerThatConnects() throws Exception {
		peerConnects();
		// Unity hears that the server is waiting before any peer arrives. Awaiting OnConnected
		// again returns the message that peerConnects already waited for.
		assertTrue(unityMessages().contains("BluetoothManager.OnPendingConnection(true)"));
		assertTrue(awaitUnity("OnConnected").startsWith("BluetoothManager.OnConnected(1" + FIELD + "00:11:22:33:44:55" + FIELD + "Peer"));
		assertEquals(BluetoothManager.STATE_CONNECTED, BluetoothManager.getState());
	}

	@Test
	public void connectingToAFoundDeviceOrPastTheList() throws Exception {
		initialize();
		discover(device("AA:BB:CC:DD:EE:01", "Alpha"));

		// After one device is found only index 0 exists, so index 1 fails. The check needs no wait
		// because the failure is reported before the call returns.
		BluetoothManager.connectToClientId(1);
		assertTrue(unityMessages().contains("BluetoothManager.OnConnectionFailed()"));

		BluetoothManager.connectToClientId(0);
		assertTrue(awaitUnity("OnConnected").startsWith("BluetoothManager.OnConnected(0" + FIELD + "AA:BB:CC:DD:EE:01" + FIELD + "Alpha"));
	}

	@Test
	public void disconnectWhileConnectingEndsTheAttempt() throws Exception {
		initialize();
		BluetoothDevice alpha = device("AA:BB:CC:DD:EE:01", "Alpha");
		discover(alpha);
		// The shadow gives this device the same socket each time, so blocking it here makes the
		// plug-in's connect hang. That leaves the attempt in progress when disconnect is called.
		shadowOf(alpha.createRfcommSocketToServiceRecord(null)).blockConnect(); // the socket the game gets too

		BluetoothManager.connectToClientId(0);
		BluetoothManager.disconnect();
		assertEquals("BluetoothManager.OnConnectionFailed()", awaitUnity("OnConnectionFailed"));
	}

	@Test
	public void messagesCrossAsLengthAndBytes() throws Exception {
		BluetoothSocket socket = peerConnects();
		DataInputStream peerReads = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		// Asking for discoverability while connected must not change the connection state.
		BluetoothManager.askForDiscovereable();
		assertEquals(BluetoothManager.STATE_CONNECTED, BluetoothManager.getState());

		// An empty message puts nothing on the wire, so the first thing the peer reads is the next
		// message's length.
		BluetoothManager.sendMessage("");
		BluetoothManager.sendMessage("move e2e4");
		// Each message is a 4-byte big-endian length, as DataInputStream.readInt reads it,
		// followed by the UTF-8 bytes. available returning 0 shows that nothing else was written.
		assertEquals(9, peerReads.readInt());
		byte[] text = new byte[9];
		peerReads.readFully(text);
		assertEquals("move e2e4", new String(text, "UTF-8"));
		assertEquals(0, peerReads.available());

		DataOutputStream peerWrites = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		// The peer uses the same framing: the length 4, then the four bytes of pong.
		peerWrites.writeInt(4);
		peerWrites.write("pong".getBytes("UTF-8"));
		peerWrites.flush();
		assertEquals("BluetoothManager.OnReceivedMessage(pong)", awaitUnity("OnReceivedMessage"));
	}

	@Test
	public void aPeerThatGoesAwayIsLostAndDisconnectEndsTheConnection() throws Exception {
		BluetoothSocket socket = peerConnects();

		// Closing the stream the plug-in reads from ends its read, and the plug-in reports that as
		// a lost connection.
		shadowOf(socket).getInputStreamFeeder().close();
		assertEquals("BluetoothManager.OnConnectionLost()", awaitUnity("OnConnectionLost"));

		// Disconnecting after the loss still brings the state back to STATE_NONE.
		BluetoothManager.disconnect();
		assertEquals(BluetoothManager.STATE_NONE, BluetoothManager.getState());
	}
}
