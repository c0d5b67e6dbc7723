/*
 * Connects Unity game code to Android classic Bluetooth over RFCOMM, so two devices can exchange
 * text messages. Unity calls the static entry points. A helper activity walks through two system
 * prompts: first enable Bluetooth, then make the device discoverable. After that, discovery,
 * listening and connecting run in worker threads, and every result is sent back to the Unity
 * GameObject "BluetoothManager" through UnitySendMessage. All state lives in static fields shared
 * by the Unity caller, the UI thread, the broadcast receiver and the three worker thread classes.
 * The synchronized start, connect, connected and stop methods are where those threads are swapped
 * and where the connection state changes. Init must finish in OnInitializedOK before
 * searchForAllDevice is used, and each message on the link is a 4-byte big-endian length followed
 * by its bytes.
 */
package com.mi.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager extends Activity 
{
	/**
	 * Service record name that listenUsingRfcommWithServiceRecord advertises for the server
	 * socket; a client dialing with createRfcommSocketToServiceRecord finds the service by
	 * MY_UUID, not by this name.
	 */
	private static final String NAME = "BluetoothConnection";
	private static final String TAG = "BluetoothManager"; 
	private static final boolean DEBUG = true;
	
	private static BluetoothManager m_instance = null;
	static BluetoothAdapter m_BluetoothAdapter; 
	
	static boolean m_initialized = false;
	static boolean m_discovereable = false;
	static boolean m_new_activity = false;
	
	static int sdk = Integer.parseInt(Build.VERSION.SDK);  
	
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Both codes are checked in onActivityResult to tell the enable prompt from the discoverable
     * prompt, so they must stay different.
     */
    private static final int REQUEST_ENABLE_BT = 3;
    private static final int REQUEST_DISCOVER_BT = 4;
	
    // BT List of devices
    static Set<BluetoothDevice> m_pairedDevices; 
    /**
     * Holds "name\naddress" strings in the iteration order of m_pairedDevices; it is rebuilt from
     * scratch on each searchForAlreadyKnownDevices call.
     */
    static ArrayList<String> 	m_pairedDeviceDevinitions;
    
    
    /**
     * A device's position in this list is the id that OnDeviceListInitialized sends to Unity and
     * that connectToClientId expects back, so entries must keep their order between those two
     * calls.
     */
    static ArrayList<BluetoothDevice> m_notPairedDevices = new ArrayList<BluetoothDevice>();		// devices found by discovery
    /**
     * Parallel to m_notPairedDevices: entry i is "name\naddress" of device i.
     */
    static ArrayList<String> 		  m_notPairedDeviceDevinitions = new ArrayList<String>();
    
    
    
	// Unique UUID for this application
    private static final UUID MY_UUID = UUID.fromString("10b10608-8f20-4b38-99c1-6aa8e2ae0228");
	
    // Member fields
    private static int m_State;
    /**
     * Static because each launch creates a new activity instance; the caller sets it before
     * launchActivityBTManager so the new instance's onCreate can read it.
     */
    private static int m_ShowState;                // which prompt the helper activity shows
    /**
     * At most one of each worker thread exists; they are only replaced inside the synchronized
     * start, connect, connected and stop methods.
     */
    private static AcceptThread m_AcceptThread;
    private static ConnectThread m_ConnectThread;
    private static ConnectedThread m_ConnectedThread;

	// Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    /**
     * These two values go into m_ShowState, never into m_State, even though they continue the same
     * numbering.
     */
    public static final int STATE_SHOW_INIT = 4;  
    public static final int STATE_SHOW_DISCOVER = 5;
    
    
    /**
     * Each launch shows one system prompt chosen by m_ShowState, and the answer comes back in
     * onActivityResult. With any other show state the activity closes at once and clears
     * m_instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	Log.d(TAG, "BluetoothManager: onCreate");
        super.onCreate(savedInstanceState);

        // no ui here but 2 step
        
        m_instance = this;
        
        if( m_ShowState == STATE_SHOW_INIT )											// if BT not started -> ask to enable it
        {
        	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        else if( m_ShowState == STATE_SHOW_DISCOVER )										// if BT started -> ask to make it discovereable
        {
        	Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        	// Asks for 300 seconds of discoverability; the system replies with that duration as
        	// the result code, which is why onActivityResult only checks against RESULT_CANCELED.
        	discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        	startActivityForResult(discoverableIntent, REQUEST_DISCOVER_BT);
        }
        else
        {
            finish();
            m_instance = null;
        }
    }
    
    /**
     * Posts to the Unity activity's UI thread, so the helper activity is always started from
     * there, whichever thread calls in.
     */
    public static void launchActivityBTManager()
    {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() 
	  		{				
				// Load the new activity in the UI -> onCreate will be called on this new activity
				Intent myIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), BluetoothManager.class);
			    UnityPlayer.currentActivity.startActivity(myIntent);	
			}
    	});    	
    }
    
    /**
     * Returns the helper activity while a prompt is open, or null when none is open.
     */
    public static BluetoothManager instance() 
    {
    	return m_instance;
    }
        
    
    // From Unity
    public static void init()
    {
    	// Clearing m_initialized sends the flow through OnInitializedOK again. With no adapter,
    	// Unity gets an error; with Bluetooth off, the enable prompt opens and its OK leads to
    	// OnBTStarted; with Bluetooth on, the flow goes straight to the discoverable prompt.
    	Log.d(TAG, "BluetoothManager: init");
    	m_initialized = false;

		// Get local Bluetooth adapter
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (m_BluetoothAdapter == null) 
		{
			OnErrorInitialized("device_not_support_bluetooth");		// Error device not supporting Bluetooth
		}
        else
        {
        	if (!m_BluetoothAdapter.isEnabled())						// begin a 2 step process -> activity called -> later launch the acvity again
        	{
        		Log.d(TAG, "BluetoothManager: Already Initialized");
               	// Must be set before the launch, because the new activity's onCreate reads it to
               	// pick the prompt.
               	m_ShowState = STATE_SHOW_INIT;
               	launchActivityBTManager();
        	}
        	else
        	{
        		Log.d(TAG, "BluetoothManager: Already Started -> try to make it discovereable");
        		OnBTStarted();
        	}
        }
    }
    
    /**
     * Text is dropped without any callback when not connected or when empty. For example, "hi"
     * goes out as bytes 00 00 00 02 'h' 'i'. getBytes uses the platform default charset, the same
     * one the reader decodes with.
     */
    public static void sendMessage(String a_message)
    {
    	Log.d(TAG, "BluetoothManager: sendMessage " + a_message);
    	if(getState() == STATE_CONNECTED)
    	{
    		if(a_message.length() > 0)
			{
    			byte[] send = a_message.getBytes();
    			write(send);
    		}
    	}
    }
    
    // From C#
    static protected void searchForAlreadyKnownDevices()
    {
    	// Reads the bonded set from the adapter; with no bonded devices the rebuilt list stays
    	// empty.
    	Log.d(TAG, "BluetoothManager: searchForAlreadyKnownDevices");
        // Get a set of currently paired devices
    	m_pairedDevices = m_BluetoothAdapter.getBondedDevices();
    	
        // Add previously paired devices to the array
    	m_pairedDeviceDevinitions = new ArrayList<String>();
    	if (m_pairedDevices.size() > 0) 
    	{
	        for (BluetoothDevice device : m_pairedDevices) 
	        {        	
	        	m_pairedDeviceDevinitions.add(device.getName() + "\n" + device.getAddress());        	
	        }
	    } 
    	else 
	    {
	       return;
	    }   	    
    }
    /**
     * Both lists are replaced with empty ones before discovery starts, so ids from an earlier scan
     * never mix with new ones. startDiscovery returns at once; devices arrive later through
     * m_Receiver, and ACTION_DISCOVERY_FINISHED triggers the report to Unity.
     */
    protected static void searchForDevice()
    {    	
    	Log.d(TAG, "BluetoothManager: searchForDevice");
    	m_notPairedDevices = new ArrayList<BluetoothDevice>();
    	m_notPairedDeviceDevinitions = new ArrayList<String>();
    	m_BluetoothAdapter.startDiscovery();
    }
    public static void searchForAllDevice()
    {
    	Log.d(TAG, "BluetoothManager: searchForAllDevice");
    	// The receiver that collects discovery results is only registered in OnInitializedOK, so
    	// searching before then reports "not_init".
    	if(!m_initialized)
    	{
    		OnErrorInitialized("not_init");
    	}
    	else
    	{
    		Log.d(TAG, "BluetoothManager: searchForAllDevice TRY");
    		searchForAlreadyKnownDevices();
    		searchForDevice();
    	}    	
    }
    
    public static void askForDiscovereable()
    {    	
    	Log.d(TAG, "BluetoothManager: askForDiscovereable");    	
    	// Repeats the second init step. Because m_initialized is already true, onActivityResult
    	// only closes the helper, and m_discovereable follows the user's answer.
    	OnBTStarted();
    }    
    
    public static void startServer()
    {
    	Log.d(TAG, "BluetoothManager: startServer");
        // Start listening for incoming connections
    	start();
    }
    public static void connectToClientId(int a_index)
    {
    	Log.d(TAG, "BluetoothManager: connectToClientId " + a_index);
    	// Fails for an empty list or for any index at or past the size; for example, with 3
    	// devices found, index 3 reports OnConnectionFailed.
    	if(m_notPairedDevices.size() <= 0 || a_index >= m_notPairedDevices.size())
    	{
    		connectionFailed();
    		return;
    	}
    	connect(m_notPairedDevices.get(a_index));
    }
    
    public static boolean isDiscovereable()
    {
    	return m_discovereable;
    }
    public static void disconnect()
    {
    	Log.d(TAG, "BluetoothManager: disconnect");
    	// Stopping closes the connected socket, so the reader's blocked read fails and Unity still
    	// receives OnConnectionLost from that thread.
    	stop();
    }
    
    
    
    
    
    
    
    
    
    
    
    
    // Actions to Unity
    public static void OnErrorInitialized(String a_message)
    {
    	// Closes an open helper activity so the Unity activity is back in front, then passes the
    	// reason string, such as "device_not_support_bluetooth", "user_cancel" or "not_init".
    	Log.d(TAG, "BluetoothManager: OnErrorInitialized " + a_message);
    	if(m_instance != null)
    		m_instance.finish();
    	UnityPlayer.UnitySendMessage( "BluetoothManager", "OnErrorInitialized", a_message ); // called back to the GameObject BluetoothManager
    }
    public static void OnSetState(int a_state)
    {
    	// Only logs; it is called from setState while the class lock is held.
    	Log.d(TAG, "BluetoothManager: OnSetState " + a_state);
    }
    public static void OnInitializedOK()
    {
    	Log.d(TAG, "BluetoothManager: OnInitializedOK ");
    	// Called from onActivityResult, so m_instance is the helper activity currently showing.
    	m_initialized = true;
    	m_instance.finish();
    	
    	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);											// Register the BroadcastReceiver
    	// The same receiver is registered once per action, each with its own filter, on the Unity
    	// activity rather than on the short-lived helper, so it keeps working after the helper
    	// closes.
    	UnityPlayer.currentActivity.registerReceiver(m_Receiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        UnityPlayer.currentActivity.registerReceiver(m_Receiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);											// Register for when discovreable changes
        UnityPlayer.currentActivity.registerReceiver(m_Receiver, filter);
    	
        
        UnityPlayer.UnitySendMessage( "BluetoothManager", "OnInitializedOK", "" ); 										// called back to the GameObject BluetoothManager
    }
    public static void OnReceivedMessage(String a_message)
    {
    	Log.d(TAG, "BluetoothManager: OnReceivedMessage ");
    	// Runs on the ConnectedThread, once per complete framed message.
    	UnityPlayer.UnitySendMessage( "BluetoothManager", "OnReceivedMessage", a_message ); // called back to the GameObject BluetoothManager
    }
    public static void OnScanModeChanged()
    {
    	Log.d(TAG, "BluetoothManager: OnScanModeChanged ");
    	// The value arrives in Unity as the text "true" or "false".
    	UnityPlayer.UnitySendMessage( "BluetoothManager", "OnScanModeChanged", ""+m_discovereable ); // called back to the GameObject BluetoothManager
    }
    public static void OnDeviceListInitialized()
    {
    	Log.d(TAG, "BluetoothManager: OnDeviceListInitialized ");
    
    	String toPass = "";    	
    	for(int i=0 ; i<m_notPairedDevices.size() ; ++i)
    	{
    		// The separator goes only between records, so an empty list is sent as "" and one
    		// device has no 0x02 at all.
    		if(toPass.length() > 0)
    			toPass += (char)0x02;
    		
    		toPass+= String.valueOf(i) + (char)0x01 + m_notPairedDevices.get(i).getAddress() + (char)0x01 + m_notPairedDevices.get(i).getName() + (char)0x01 + m_notPairedDevices.get(i).getBondState() + (char)0x01 + m_notPairedDevices.get(i).getBluetoothClass().getDeviceClass();
    	}
    	UnityPlayer.UnitySendMessage( "BluetoothManager", "OnDeviceListInitialized", toPass ); // called back to the GameObject BluetoothManager
    }
    private static void connectionFailed() 
    {
    	Log.d(TAG, "BluetoothManager: connectionFailed ");
    	// Can be called from the Unity thread, the AcceptThread or the ConnectThread; it only
    	// notifies Unity and leaves m_State as it is.
    	UnityPlayer.UnitySendMessage( "BluetoothManager", "OnConnectionFailed", "" ); // called back to the GameObject BluetoothManager
    }
    private static void connectionLost()
    {
    	Log.d(TAG, "BluetoothManager: connectionLost ");
    	UnityPlayer.UnitySendMessage( "BluetoothManager", "OnConnectionLost", "" ); // called back to the GameObject BluetoothManager
    }
    
    private static void connectionOK(final BluetoothDevice a_device, boolean a_bServer)
    {
		Log.d(TAG, "BluetoothManager: connectionOK " + a_device + " " + a_bServer);
		// The first field is "1" when this side accepted the link as server and "0" when it dialed
		// out; the other fields follow the record layout of OnDeviceListInitialized.
		String toPass = (a_bServer ? "1" : "0") + (char)0x01 + a_device.getAddress() + (char)0x01 + a_device.getName() + (char)0x01 + a_device.getBondState() + (char)0x01 + a_device.getBluetoothClass().getDeviceClass(); 
    	UnityPlayer.UnitySendMessage("BluetoothManager", "OnConnected", toPass);	
    }  
    
        
    






    

	public static void OnBTStarted() 
	{
		Log.d(TAG, "BluetoothManager: OnBTStarted");
    	// This is the second step of setup; the show state is set before the launch, because
    	// onCreate of the new instance reads it.
    	m_ShowState = STATE_SHOW_DISCOVER;
       	launchActivityBTManager();
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	Log.d(TAG, "BluetoothManager: onActivityResult " + requestCode);
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) 
        {
        case REQUEST_ENABLE_BT:
            if (resultCode == Activity.RESULT_OK) 
            {
            	Log.d(TAG, "BluetoothManager: onActivityResult REQUEST_ENABLE_BT RESULT_OK");                       
            	// m_instance is cleared and this instance finished before the next launch, which
            	// is posted to the UI thread and runs after this method; the next instance then
            	// sets m_instance to itself.
            	m_instance = null;
            	finish();						// end the try to open BT successfully					
            	OnBTStarted();					// restart next BT Step! 				
            }
            else if(resultCode == Activity.RESULT_CANCELED)
            {
            	Log.d(TAG, "BluetoothManager: onActivityResult REQUEST_ENABLE_BT RESULT_CANCELED");
            	if(!m_initialized)
            		OnErrorInitialized("user_cancel");
            }
            break;
        case REQUEST_DISCOVER_BT:
            if (resultCode != Activity.RESULT_CANCELED) 	// the system answers with the duration
            {
            	Log.d(TAG, "BluetoothManager: onActivityResult REQUEST_DISCOVER_BT RESULT_OK");                       
            	m_discovereable = true;
            }
            else
            {
            	Log.d(TAG, "BluetoothManager: onActivityResult REQUEST_DISCOVER_BT RESULT_CANCELED");
            	m_discovereable = false;
            }
            // On the first pass, init completes here whether or not the user allowed
            // discoverability; later passes from askForDiscovereable only close the helper.
            if(!m_initialized)
            	OnInitializedOK();							// open well initialized
            else
            	finish();
        }
    }




    
	/**
	 * Server side: blocks in accept() until a peer dials MY_UUID. cancel sets m_copyServerSocket
	 * to null before closing the socket, so when accept() then throws, run can tell a deliberate
	 * cancel from a real failure and skip connectionFailed.
	 */
	private static class AcceptThread extends Thread 
	{
        private BluetoothServerSocket m_serverSocket;
        private BluetoothServerSocket m_copyServerSocket;

        public AcceptThread() 
        {
            BluetoothServerSocket tmp = null;
            // Create a new listening server socket
            try {
                // If creation fails, Unity is told, m_serverSocket stays null, and run leaves its
                // loop without accepting.
                tmp = m_BluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
            	connectionFailed();
            }
            m_serverSocket = tmp;
            m_copyServerSocket = m_serverSocket;
        }

        public void run() 
        {
        	Log.d(TAG, "Socket Type: BEGIN mAcceptThread" + this);
        	setName("AcceptThread");
        	BluetoothSocket socket = null;
            
            // m_State is read without the lock; the loop ends once a connection is set up or the
            // server socket is cancelled.
            while(m_State != STATE_CONNECTED && m_serverSocket != null)				// Listen to the server socket if we're not connected        	
            {
                try {

                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                	socket = m_serverSocket.accept();
                } 
                catch (IOException e)
                {
                	if(m_State != STATE_CONNECTED && m_copyServerSocket != null)
                	{
                		Log.e(TAG, "accept() failed", e);
                		connectionFailed();
                	}
                	break;
                }

                // If a connection was accepted
                if (socket != null) 
                {
                	// connected() runs on this thread and cancels this same AcceptThread, closing
                	// its server socket; the loop condition then sees STATE_CONNECTED and ends.
                	switch(m_State)
                	{
                	case STATE_LISTEN:
                	case STATE_CONNECTING:
                		connected(socket, socket.getRemoteDevice(), true);
                		break;
                	// With no session wanted or one already live, the new link is refused by
                	// closing it, so only one connection exists at a time.
                	case STATE_NONE:
                	case STATE_CONNECTED:
                		try 
                		{
                			socket.close();         
                		} catch (IOException e) {
                			Log.e(TAG, "Could not close unwanted socket", e);
                		}
                		break;
                	}
                }                
            }
            Log.i(TAG, "END mAcceptThread, socket " );

        }

        public void cancel() 
        {
            try 
            {
            	// Cleared before the close, so the accept() failure caused by the close is seen as
            	// a cancel and not reported.
            	m_copyServerSocket = null; 
            	if(m_serverSocket != null)
            		m_serverSocket.close();
            	m_serverSocket = null;
            } 
            catch (IOException e) 
            {
            }
        }
    }

	
	
	
	
	
	
	
	
	
	
	
	
    // Thread to initate the connection to some device 
    private static class ConnectThread extends Thread 
    {
        private final BluetoothSocket m_mSocket;
        private final BluetoothDevice m_mDevice;

        /**
         * If the socket can't be created, m_mSocket stays null and run returns without any
         * callback.
         */
        public ConnectThread(BluetoothDevice device) 
        {        	
        	Log.d(TAG, "ConnectThread: On Device" + device + this);
            m_mDevice = device;
            BluetoothSocket tmp = null;
            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            try {
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
            	Log.e(TAG, "Could not create socket", e);
            }
            m_mSocket = tmp;
        }

        public void run() 
        {
        	Log.d(TAG, "ConnectThread : run" + this);
            // Cancel discovery before connecting
        	if(m_mSocket != null)
        	{
	            try
	            {
	            	// Discovery still running while a link is being set up slows the connection,
	            	// so it is stopped first; a failure here is only logged.
	            	m_BluetoothAdapter.cancelDiscovery();
	            } catch (Exception e) 
	            {
	            	Log.e(TAG, "Could not cancel discovery", e);
	            }
	
	            // Make a connection to the BluetoothSocket
	            try 
	            {
	                // This is a blocking call and will only return on a
	                // successful connection or an exception
	            	m_mSocket.connect();
	            	Log.d(TAG, "ConnectThread : connect" + this);
	            } 
	            catch (IOException e)
	            {
	            	Log.e(TAG, "Could not connect", e);
	            	try
	            	{
	            		// The failed socket is closed before Unity is told, so the RFCOMM channel
	            		// isn't left half open.
	            		m_mSocket.close();
	            	} catch (IOException e2) {
	            		Log.e(TAG, "Could not close", e2);
	            	}
	            	connectionFailed();
	            	return;
	            }
	            catch (Exception e)
	            {
	            	Log.e(TAG, "Could not connect", e);
	            	connectionFailed();
	            	return;
	            }
	
	            // Start the connected thread
	            connected(m_mSocket, m_mDevice, false);
        	}
        }

        /**
         * Called from another thread, it closes the socket so a blocked connect() throws and run
         * stops. Called from this thread through connected(), it leaves open the socket that is
         * now the live link.
         */
        public void cancel() 
        {
        	if(m_mSocket != null)
        	{
	            try 
	            {
	            	if(Thread.currentThread() != this)			// keep the socket that this thread hands to connected()
	            	{
	            		m_mSocket.close();
	            	}
	            	Log.d(TAG, "ConnectThread : cancelled" + this);
	            } 
	            catch (IOException e) 
	            {
	            	Log.e(TAG, "Could not cancel ConnectThread", e);
	            }
        	}
        }
    }
    // Thread to handle the connection to some client
    private static class ConnectedThread extends Thread 
    {
        private final BluetoothSocket m_mSocket;
        private final InputStream m_mInStream;
        private final OutputStream m_mOutStream;

        /**
         * If the streams can't be fetched, both fields stay null and only a log line records it.
         */
        public ConnectedThread(BluetoothSocket socket) 
        {
        	Log.d(TAG, "ConnectedThread : socket " + socket + this);
            m_mSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try 
            {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
                Log.d(TAG, "ConnectedThread : input output " + this);
            } catch (IOException e) 
            {
            	Log.e(TAG, "Could not cancel ConnectedThread", e);            	
            }

            m_mInStream = tmpIn;
            m_mOutStream = tmpOut;
        }
		
		
        /**
         * Joins the arrays in argument order; for example, {1,2} and {3} give {1,2,3}, and no
         * arrays give an empty array.
         */
        byte[] concat(byte[]... arrays) {
            int totalLength = 0;
            for (int i = 0; i < arrays.length; i++) {
                totalLength += arrays[i].length;
            }
            byte[] result = new byte[totalLength];
            int currentIndex = 0;
            for (int i = 0; i < arrays.length; i++) {
                System.arraycopy(arrays[i], 0, result, currentIndex, arrays[i].length);
                currentIndex += arrays[i].length;
            }
            return result;
        }

        
        /**
         * Reads framed messages: a 4-byte big-endian length, then that many bytes. For length 3000
         * it reads chunks of at most 1024 bytes (for example 1024, 1024, 952) until the total
         * matches, then hands the decoded text to Unity.
         */
        public void run() 
        {
        	Log.d(TAG, "ConnectedThread : run " + this);
        	int bufferSize = 1024;
       		byte[] buffer = new byte[bufferSize];
        	
        	DataInputStream dis = new DataInputStream(new BufferedInputStream(m_mInStream ));
            int messageLength = 0;
            String readMessage;
            
            // Keep listening to the InputStream while connected
            while (true) 
            {
                try {                	
                	
                	// Each message is prefixed by its length
                	messageLength = dis.readInt();
                	// A negative length is turned into an IOException, so a corrupt header ends
                	// the connection through connectionLost.
                	if(messageLength < 0) throw new IOException("Invalid message length " + messageLength);
                	// The starting capacity is capped at the buffer size, so a large announced
                	// length doesn't reserve memory before the bytes arrive; the stream grows as
                	// chunks come in.
                	ByteArrayOutputStream message = new ByteArrayOutputStream(Math.min(messageLength, bufferSize));
					
					int bytesReadTotal=0;			              
                    while(bytesReadTotal<messageLength) // loop until the whole message is read
                    {
                    	int result = dis.read(buffer,0,Math.min(buffer.length, messageLength-bytesReadTotal));
                        // The peer closing the stream in the middle of a message is treated as a
                        // lost connection.
                        if(result == -1) throw new EOFException();
                        message.write(buffer, 0, result);
                        bytesReadTotal += result;
                     }
					
                    // Construct a string from the valid bytes in the buffer
                    byte[] received = message.toByteArray();
                    // Decodes with the platform default charset, matching getBytes in sendMessage;
                    // a length of 0 gives an empty string.
                    readMessage = new String(received, 0, received.length);
                   OnReceivedMessage(readMessage);
                } catch (IOException e) 
                {
                	Log.e(TAG, "Could not received ConnectedThread", e);
                	connectionLost();
                    break;
                }
            }
        }
        
        
  

        /**
         * Little-endian, the opposite byte order to the big-endian readInt and writeInt used for
         * framing; for example, 1 gives {1,0,0,0}.
         */
        public static byte[] my_int_to_bb_le(int myInteger){
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(myInteger).array();
        }
        /**
         * Reads the first four bytes as little-endian, so {1,0,0,0} gives 1; shorter arrays make
         * ByteBuffer throw.
         */
        public static int my_bb_to_int_le(byte[] byteBarray){
            return ByteBuffer.wrap(byteBarray).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        /**
         * Called from the caller's thread, not this one. A new wrapper is built on each call, with
         * a buffer sized to hold the 4-byte header plus the payload, so one flush sends the whole
         * frame. Write errors are only logged; the reader side reports the lost link.
         */
        public void write(byte[] buffer) 
        {
        	Log.d(TAG, "ConnectedThread : write " + this);
            try 
            {	
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(m_mOutStream,buffer.length+8));
				dos.writeInt(buffer.length);
				dos.write(buffer);
				dos.flush();
            } catch (IOException e) 
            {
            	Log.e(TAG, "Could not write ConnectedThread", e);            	
            }
        }



        /**
         * Closing the socket makes the blocked readInt in run throw, which ends the loop and sends
         * OnConnectionLost.
         */
        public void cancel() 
        {
        	Log.d(TAG, "ConnectedThread : cancel " + this);        
            try 
            {
                m_mSocket.close();
            } catch (IOException e)
            {
            	Log.e(TAG, "Could not cancel ConnectedThread", e);
            }
        }
    }
	
    /**
     * Synchronized on the class, like every other method that changes m_State, so threads see one
     * consistent state.
     */
    private static synchronized void setState(int state) 
    {
        Log.d(TAG, "setState() " + m_State + " -> " + state);
        m_State = state;
        
        OnSetState(m_State);
    }

    public static synchronized int getState() 
    {
        return m_State;
    }   
    
    /**
     * Drops any outgoing attempt and any live link, but keeps an AcceptThread that is already
     * running. LISTEN is set before the new AcceptThread starts, so its first accepted socket is
     * taken.
     */
    public static synchronized void start() 
    {
        Log.d(TAG, "start");
        // Cancel any thread attempting to make a connection
        if (m_ConnectThread != null) { 
        							   m_ConnectThread.cancel(); 
        							   m_ConnectThread = null;
        							 }
        // Cancel any thread currently running a connection
        if (m_ConnectedThread != null) {
        								   m_ConnectedThread.cancel(); 
        								   m_ConnectedThread = null;
        								 }
        setState(STATE_LISTEN);
        // Start the thread to listen on a BluetoothServerSocket
        if (m_AcceptThread == null) {
            m_AcceptThread = new AcceptThread();
            m_AcceptThread.start();
        }
    }    
    
    public static synchronized void connect(final BluetoothDevice device) 
    {
        Log.d(TAG, "connect to: " + device);
        // Cancel any thread attempting to make a connection
        if (m_State == STATE_CONNECTING) {
            if (m_ConnectThread != null) {
            							 m_ConnectThread.cancel(); 
            							 m_ConnectThread = null;
    								     }
        }
        // Cancel any thread currently running a connection
        if (m_ConnectedThread != null) {
        						       m_ConnectedThread.cancel();
        						       m_ConnectedThread = null;
        							 }
        // Start the thread to connect with the given device
        m_ConnectThread = new ConnectThread(device);
        m_ConnectThread.start();
        // connected() is also synchronized, so the new thread can't switch to CONNECTED until this
        // method releases the lock; CONNECTING is therefore always set first.
        setState(STATE_CONNECTING);
    }
    /**
     * Runs on whichever worker thread got the socket. Unity receives OnPendingConnection, then all
     * three worker threads, including the caller, are cancelled before the reader starts, and
     * OnConnected follows last.
     */
    public static synchronized void connected(BluetoothSocket socket, BluetoothDevice device, boolean a_bServer) 
    {
    	UnityPlayer.UnitySendMessage( "BluetoothManager", "OnPendingConnection", ""+a_bServer ); // called back to the GameObject BluetoothManager
    	
        Log.d(TAG, "connected");

        // Cancel the thread that completed the connection
        if (m_ConnectThread != null) 
        {
        	m_ConnectThread.cancel(); 
        	
        	m_ConnectThread = null;
		}
        // Cancel any thread currently running a connection
        if (m_ConnectedThread != null) 
        {
        	m_ConnectedThread.cancel();
        	
        	m_ConnectedThread = null;
		}
        // Cancel the accept thread because we only want to connect to one device
        if (m_AcceptThread != null) 
        {
        	m_AcceptThread.cancel();
        	
        	m_AcceptThread = null;
		}
        // Start the thread to manage the connection and perform transmissions
        m_ConnectedThread = new ConnectedThread(socket);
        m_ConnectedThread.start();
        setState(STATE_CONNECTED);
        connectionOK(device, a_bServer);
    }
    
    /**
     * Ends every worker thread and resets to STATE_NONE; calling it with nothing running only
     * changes the state.
     */
    public static synchronized void stop() 
    {
        Log.d(TAG, "stop");
        if (m_ConnectThread != null) {
        							  m_ConnectThread.cancel();
        							  m_ConnectThread = null;
    								}
        if (m_ConnectedThread != null) {
							            m_ConnectedThread.cancel();
							            m_ConnectedThread = null;
							          }
        if (m_AcceptThread != null) {
							          m_AcceptThread.cancel();
							          m_AcceptThread = null;
        							}
        setState(STATE_NONE);
    }
    
    /**
     * Reads the state and the thread under the lock but writes outside it, so a slow socket write
     * doesn't block start, connect or stop.
     */
    public static void write(byte[] out) 
    {
    	ConnectedThread r;
    	synchronized (BluetoothManager.class) 
    	{
    		if (m_State != STATE_CONNECTED) return;
    		r = m_ConnectedThread;
    	}
    	if(r != null)
    		r.write(out);		
    }
    

	
	// BroadcastReceiver for discovery and scan mode changes
    private static final BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        // Runs on the main thread for the three actions registered in OnInitializedOK.
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            Log.i(TAG, "BluetoothManager: onReceive " + action);
            
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            
                // The smartphone check only adds a log line; every found device is added to the
                // list either way.
                if(device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_SMART)
                {
                	Log.i(TAG, "BluetoothManager: " + device.getName() + " is a smartphone" + (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE));
                }
        		m_notPairedDevices.add(device);
                m_notPairedDeviceDevinitions.add(device.getName() + "\n" + device.getAddress());
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
        		Log.i(TAG, "BluetoothManager: Device discovery finished");                
                OnDeviceListInitialized();
            }
            else if(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action))
            {
                Log.i(TAG, "BluetoothManager: Action Scan Mode Changed");
                // A missing extra gives -1, which counts as not discoverable.
                int scan_mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,-1);
                // Connectable-only mode also counts as not discoverable; Unity is told on every
                // change.
                m_discovereable = (scan_mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                OnScanModeChanged();
            }
            
        }
    };

}
