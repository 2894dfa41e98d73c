/*
 * Hosts the React Native screen and links it to two Bluetooth device flows (a keyless vehicle
 * client and an Eccobox device), a video identity check and Branch deep-link sessions. The public
 * methods start actions, and results come back later through the library callbacks this activity
 * implements, which turn them into named DeviceEventEmitter events for JavaScript. Each keyless
 * command writes its name to keylessLast before executing, so the single success or failure
 * callback can pick the matching event name and then clear it. Eccobox use goes scan, then
 * connectEccobox with the ScanResult stored by ScanResponse, then device operations;
 * disconnectEccobox clears that stored result so the next scan really runs. Video ID opens a
 * separate activity, and its result returns through onActivityResult.
 */
package com.dralatec.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.selralin.keyless.AndroidLogger;
import com.selralin.keyless.KeylessClient;
import com.selralin.keyless.KeylessClientDelegate;
import com.selralin.keyless.Operation;
import com.roboart.eccoboxlib.EBDevice;
import com.roboart.eccoboxlib.EBResponseListener.ConnectionResponseListener;
import com.roboart.eccoboxlib.EBResponseListener.OperationsResponseListener;
import com.roboart.eccoboxlib.EBResponseListener.RssiResponseListner;
import com.roboart.eccoboxlib.EBResponseListener.ScanResponseListner;
import com.roboart.eccoboxlib.ScanEccoBox;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import eu.wellevex.sdk.videoid.VideoIDActivity;
import eu.wellevex.sdklite.video.config.Environment;

import expo.modules.ReactActivityDelegateWrapper;

import io.branch.rnbranch.RNBranchModule;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own listener for every keyless and Eccobox callback, so all state those
 * callbacks share sits in the fields below, and every event name sent to JavaScript is chosen in
 * this class.
 */
public class MainActivity extends ReactActivity implements KeylessClientDelegate, ScanResponseListner, ConnectionResponseListener, OperationsResponseListener, RssiResponseListner {

    /**
     * Created in onCreate, with this activity as delegate.
     */
    private KeylessClient keylessClient;
    /**
     * Name of the keyless command in flight ("connect", "CHECK_IN", "CHECK_OUT", "LOCK",
     * "UNLOCK_ALL", "IGNITION_INHIBIT") or empty. It is null until the first connect or execute,
     * and each keyless callback clears it after reading it.
     */
    private String keylessLast;
    /**
     * Keyless connection flag, set by connect and the keyless callbacks and also cleared by
     * enableBluetooth and disconnectEccobox.
     */
    private Boolean gtIsConnected = false;
    /**
     * True after a successful CHECK_IN and false after a successful CHECK_OUT or any failed
     * CHECK_IN; while it is true, execute("checkIn") skips the device call and reports success at
     * once.
     */
    private Boolean gtIsChecking = false;
    /**
     * Read once in onCreate; getAdapter yields null on hardware without Bluetooth, and
     * enableBluetooth treats that case like Bluetooth being off.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Set by ConnectionResponse codes 1 and 2, cleared by code 0 and by disconnectEccobox;
     * connectEccobox and disconnectEccobox branch on it.
     */
    private Boolean ebIsConnected = false;

    /**
     * Built with this activity at construction; the scan methods attach the listeners before each
     * real scan.
     */
    EBDevice ebDevice = new EBDevice(this);
    private OperationsResponseListener operationsResponseListener;
    private RssiResponseListner rssiResponseListner;

    /**
     * Returns true only when an adapter exists and is on. Otherwise it clears both connection
     * flags and the stored scan result, because no earlier link can survive, starts the system
     * enable prompt with request code 0, and returns false at once without waiting for the user's
     * answer.
     */
    public boolean enableBluetooth() {
        // Check if the Bluetooth is enabled
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            // Bluetooth is unavailable or disabled, reset the connection state
            ebIsConnected = false;
            gtIsConnected = false;
            scannedDevice = null;
            // Enable Bluetooth
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);

            return false;
        }
        // Bluetooth is enabled
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Branch init
        // If activity is started not via Branch link - we'll get null for intent data
        RNBranchModule.initSession(getIntent().getData(), this);
    }

    /**
     * Returns a mutable one-element set, so a caller such as the UNLOCK_ALL branch of execute can
     * add more operations before passing it on.
     */
    public Set setOf(Operation action) {
        Set set = new HashSet();
        set.add(action);

        return set;
    }

    /**
     * Runs the task on a new background thread after delay milliseconds, not on the UI thread. An
     * exception from the sleep or the task is caught and logged and never reaches the caller, and
     * no handle is returned, so a scheduled task cannot be cancelled.
     */
    public void setTimeout(Runnable runnable, int delay) {
        new Thread(() -> {
            try {
                Thread.sleep(delay);
                runnable.run();
            } catch (Exception e) {
                System.err.println(e);
                Log.i("setTimeout", "Error runnable: "+e);
            }
        }).start();
    }

    /**
     * Emits a boolean payload under eventName; the current React context is used without a null
     * check, so a loaded React context is assumed.
     */
    public void sendEvent(String eventName, Boolean params) {
        getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
    /**
     * Same as sendEvent but with an integer payload, used for Eccobox status codes.
     */
    public void sendEventEccobox(String eventName, Integer params) {
        getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls, such as in onStart, see the
        // newest link data and not the launch intent.
        setIntent(intent);
        // Branch reinit (in case Activity is already in foreground when Branch link is clicked)
        RNBranchModule.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The application context keeps the client free of any reference to this activity; the
        // delegate makes all keyless callbacks land here.
        keylessClient = new KeylessClient(getApplicationContext(), new AndroidLogger());
        keylessClient.setDelegate(this);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

    }
    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "main";
    }

    /**
     * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // Wraps the standard delegate so the outer wrapper can add its own lifecycle handling,
        // while the inner delegate supplies a root view with gesture handling enabled.
        return new ReactActivityDelegateWrapper(
                this, new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        });
    }

    //region Electronic iD
    public void initEid(Integer documentType, String authorizationToken, String lang) {
        // Picks the sandbox endpoint when the package name contains ".dev" (for example a package
        // "com.dralatec.app.dev") and the live endpoint otherwise, then opens the video ID
        // activity. Request code 10001 ties the result to the branch in onActivityResult. Any
        // exception, including a missing React context, is only logged, so JavaScript gets no
        // videoIdFinished event for that attempt.
        try {
            ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
            URL eidEndpoint;

            if (reactContext.getPackageName() != null && reactContext.getPackageName().contains(".dev")) {
                eidEndpoint = new URL("https://etrust-sandbox.wellevex.eu/v2");
            } else {
                eidEndpoint = new URL("https://etrust-live.wellevex.eu/v2");
            }

            Log.d("ElectronicVideoId", "eidEndpoint: " + eidEndpoint);
            Log.d("ElectronicVideoId", "Document type: " + documentType);

            Intent intent = new Intent(MainActivity.this, VideoIDActivity.class);
            // The environment extra carries both the chosen endpoint and the caller's
            // authorization token.
            intent.putExtra("eu.wellevex.sdk.videoid.ENVIRONMENT", new Environment(eidEndpoint, authorizationToken));
            intent.putExtra("eu.wellevex.sdk.videoid.INTENT_LANGUAGE", lang);
            intent.putExtra("eu.wellevex.sdk.videoid.INTENT_DOCUMENT_TYPE", documentType);

            startActivityForResult(intent, 10001);
        } catch (MalformedURLException exc) {
            Log.i("ElectronicVideoId", "Malformed ERROR: " + exc.getMessage());
        } catch (Exception exc) {
            Log.i("ElectronicVideoId", "ERROR: " + exc.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // ReactActivity hands every result to React, so JS modules receive their own activity
            // results.
            super.onActivityResult(requestCode, resultCode, data);

            // Looked up after super so React still receives results even when this method returns
            // early.
            ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
            // With no React context, the video ID result is dropped.
            if (reactContext == null) {
                return;
            }

            Log.d("ElectronicVideoId", "Result -> requestCode: " + requestCode);
            Log.d("ElectronicVideoId", "Result -> resultCode: " + resultCode);

            // Only request 10001 from initEid is handled. RESULT_OK sends the session token extra
            // as videoIdFinished, RESULT_CANCELED sends "ERROR " plus the error code extra (code X
            // gives "ERROR X") or "ERROR unknown" when no data came back, and any other result
            // code sends nothing.
            if (requestCode == 10001) {
                if (resultCode == RESULT_OK) {
                    String vidSessionToken = data.getStringExtra("eu.wellevex.sdk.videoid.RESULT");
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("videoIdFinished", vidSessionToken);
                } else if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        String errorId = data.getStringExtra("eu.wellevex.sdk.videoid.RESULT_ERROR_CODE");
                        String errorMessage = data.getStringExtra("eu.wellevex.sdk.videoid.RESULT_ERROR_MESSAGE");
                        Log.i("ElectronicVideoId", "Error ID: " + errorId);
                        Log.i("ElectronicVideoId", "Error message: " + errorMessage);
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("videoIdFinished", "ERROR " + errorId);
                    }
                    else {
                        reactContext
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("videoIdFinished", "ERROR unknown");
                    }
                }
            }
        } catch (Exception exc) {
            Log.i("ElectronicVideoId", "Error onActivityResult: " + exc.getMessage());
        }
    }
    //endregion

    // ScanResult
    private ScanResult scannedDevice;

    //region Keyless init
    public void connect (String keylessToken) {

        // Reports keylessConnected true at once if already connected; otherwise the true event
        // comes later from onClientConnect. Either way a check runs 10 seconds later and reports
        // false if the client is still not connected, so a connection that finishes late yields
        // false first and true afterwards.
        Log.d("Selralin_Keyless", "Start connection with Selralin device by BT");
        keylessLast = "connect";

        try {
            if (!keylessClient.isConnected()) {
                keylessClient.connect(keylessToken);
            } else {
                Log.d("Selralin_Keyless", "Selralin device is already connected by BT");
                gtIsConnected = true;
                sendEvent("keylessConnected", true);
            }

            setTimeout(() -> {
                if (!keylessClient.isConnected()) {
                    Log.d("Selralin_Keyless", "BT couldn't connect with Selralin device");
                    gtIsConnected = false;
                    sendEvent("keylessConnected", false);
                }
            }, 10000);

        } catch (Throwable throwable) {
            Log.i("Selralin_Keyless", "Error try connect Selralin device by BT");
            throwable.getLocalizedMessage();
            keylessLast = "";
            gtIsConnected = false;
            sendEvent("keylessConnected", false);
        }

    }
    //endregion

    //region Keyless execute
    public void execute(String action, String keylessToken) {

        // Maps action to an operation set, records its name in keylessLast for the callbacks and
        // executes it with the token. An action string outside the five handled ones does nothing,
        // sends no event and leaves keylessLast unchanged.
        Log.d("Selralin_Keyless", "Running action \"" + action + "\" for Selralin device by BT");

        try {
            if (action.equals("checkIn")) {
                Log.d("Selralin_Keyless","Executing command CHECK_IN...");
                keylessLast = "CHECK_IN";
                // Repeat check-ins are answered locally from gtIsChecking without reaching the
                // device.
                if (!gtIsChecking) {
                    Set<Operation> checkIn = setOf(Operation.CHECK_IN);
                    keylessClient.execute(checkIn, keylessToken);
                } else {
                    Log.d("Selralin_Keyless","Selralin device is already checked in");
                    sendEvent("keylessCheckInCommand", true);
                }
            } else if (action.equals("checkOut")) {
                Log.d("Selralin_Keyless","Executing command CHECK_OUT...");
                keylessLast = "CHECK_OUT";
                Set<Operation> checkOut = setOf(Operation.CHECK_OUT);
                keylessClient.execute(checkOut, keylessToken);
            } else if (action.equals("lock")) {
                Log.d("Selralin_Keyless","Executing command LOCK...");
                keylessLast = "LOCK";
                Set<Operation> lock = setOf(Operation.LOCK);
                keylessClient.execute(lock, keylessToken);
            } else if (action.equals("unlockAll")) {
                Log.d("Selralin_Keyless","Executing command UNLOCK_ALL...");
                keylessLast = "UNLOCK_ALL";
                Set<Operation> unlock = setOf(Operation.UNLOCK_ALL);
                // Unlocking also enables ignition in the same request, so the set sent is
                // {UNLOCK_ALL, IGNITION_ENABLE}.
                unlock.add(Operation.IGNITION_ENABLE);
                keylessClient.execute(unlock, keylessToken);
            } else if (action.equals("ignitionOff")) {
                Log.d("Selralin_Keyless","Executing command IGNITION_INHIBIT...");
                keylessLast = "IGNITION_INHIBIT";
                Set<Operation> ignitionOff = setOf(Operation.IGNITION_INHIBIT);
                keylessClient.execute(ignitionOff, keylessToken);
            }
        } catch (Exception e) {
            // A synchronous failure uses the same name-to-event mapping as
            // onClientOperationsFailed and sends false; a failed check-in also clears
            // gtIsChecking.
            Log.i("Selralin_Keyless", "Command \"" + keylessLast  + "\" couldn't not be execute");
            e.printStackTrace();

            String eventName = "keylessCommandSuccess";
            if (keylessLast.equals("CHECK_IN")) {
                gtIsChecking = false;
                eventName = "keylessCheckInCommand";
            } else if (keylessLast.equals("CHECK_OUT")) {
                eventName = "keylessCheckOutCommand";
            } else if (keylessLast.equals("LOCK")) {
                eventName = "keylessLockCommand";
            } else if (keylessLast.equals("UNLOCK_ALL")) {
                eventName = "keylessUnlockCommand";
            } else if (keylessLast.equals("IGNITION_INHIBIT")) {
                eventName = "keylessIgnitionOffCommand";
            }

            keylessLast = "";
            sendEvent(eventName, false);
        }
    }
    //endregion

    //region Disconnect keyless
    public void disconnect() {
        // On success only the flag is cleared and no event is sent; keylessDisconnected false is
        // sent only when disconnecting throws.
        try {
            Log.i("Selralin_Keyless", "Disconnect BT Selralin devices");

            keylessClient.disconnect();
            gtIsConnected = false;
        } catch (Exception e) {
            Log.i("Selralin_Keyless", "Error disconnecting BT Selralin devices");
            e.printStackTrace();

            sendEvent("keylessDisconnected", false);
        }
    }
    //endregion

    //region Keyless callbacks
    @Override
    public void onClientConnect(KeylessClient keylessClient) {
        // Clears keylessLast whatever it held, so if a command name is pending when the link comes
        // up, that command's later callback falls back to keylessCommandSuccess.
        Log.d("Selralin_Keyless", "keylessLastOperation: " + keylessLast);
        Log.i("Selralin Keyless", "Selralin device connected");

        gtIsConnected = true;
        keylessLast = "";

        sendEvent("keylessConnected", true);
    }

    @Override
    public void onClientDisconnectedUnexpectedly(KeylessClient keylessClient, com.selralin.keyless.Error error) {
        Log.d("Selralin_Keyless", "keylessLastOperation: " + keylessLast);
        Log.i("Selralin Keyless", "Selralin device disconnected");

        // Here keylessDisconnected carries true, meaning the link dropped, unlike the false sent
        // when disconnect fails.
        gtIsConnected = false;
        keylessLast = "";

        sendEvent("keylessDisconnected", true);
    }

    @Override
    public void onClientOperationsFailed(Set<? extends Operation> operations, com.selralin.keyless.Error error) {
        // Sends the command's event with false, for example "LOCK" gives keylessLockCommand false.
        // A name outside the list, such as "connect" or empty, falls back to keylessCommandSuccess
        // with false.
        Log.d("Selralin_Keyless", "keylessLastOperation: " + keylessLast);
        Log.i("Selralin_Keyless", "Executed operation Failed");

        String eventName = "keylessCommandSuccess";
        if (keylessLast.equals("CHECK_IN") ) {
            gtIsChecking = false;
            eventName = "keylessCheckInCommand";
        } else if (keylessLast.equals("CHECK_OUT")) {
            eventName = "keylessCheckOutCommand";
        } else if (keylessLast.equals("LOCK")) {
            eventName = "keylessLockCommand";
        } else if (keylessLast.equals("UNLOCK_ALL")) {
            eventName = "keylessUnlockCommand";
        } else if (keylessLast.equals("IGNITION_INHIBIT")) {
            eventName = "keylessIgnitionOffCommand";
        }

        keylessLast = "";
        sendEvent(eventName, false);
    }

    @Override
    public void onClientOperationsSucceed() {
        // Same mapping as the failure callback but sends true, and it tracks check-in state: a
        // CHECK_IN success sets gtIsChecking and a CHECK_OUT success clears it.
        Log.d("Selralin_Keyless", "keylessLastOperation: " + keylessLast);
        Log.d("Selralin_Keyless", "Executed operation success");

        String eventName = "keylessCommandSuccess";

        if (keylessLast.equals("CHECK_IN") ) {
            gtIsChecking = true;
            eventName = "keylessCheckInCommand";
        } else if (keylessLast.equals("CHECK_OUT")) {
            gtIsChecking = false;
            eventName = "keylessCheckOutCommand";
        } else if (keylessLast.equals("LOCK")) {
            eventName = "keylessLockCommand";
        } else if (keylessLast.equals("UNLOCK_ALL")) {
            eventName = "keylessUnlockCommand";
        } else if (keylessLast.equals("IGNITION_INHIBIT")) {
            eventName = "keylessIgnitionOffCommand";
        }

        keylessLast = "";
        sendEvent(eventName, true);
    }

// region Eccobox integration

public boolean disableBluetooth() {
    // Returns false only when an exception is thrown, such as with no adapter, and true otherwise,
    // including when Bluetooth was already off and nothing changed.
    try {
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();

            Toast.makeText(getApplicationContext(), "Bluetooth desactivado", Toast.LENGTH_SHORT).show();

        }
    }
    catch (Exception e) {
        System.err.println(e);
        Log.i("disableBluetooth", "Error runnable: "+e);
        return false;
    }

    return true;
}

public void scanForDevice(String address, Integer timeoutScan) {
    // Scans for the device with this address, passing timeoutScan to the library. Before a real
    // scan the old listeners are dropped and this activity is registered for all four callback
    // kinds. If a result is already stored, no scan runs and scannedDevicesEccobox 1 is sent at
    // once; an exception sends 0.
    Log.d("EccoboxBridge->[Scan]", "Start scanning device with mac: " + address);
    try {
        // If the device was already scanned, then we throw the scanned event again
        if (!isEccoboxScanned()) {
            ebDevice.DestroyListenersObj();
            ebDevice.initListner(
                    this,
                    this,
                    this,
                    this
            );

            ScanEccoBox scan = new ScanEccoBox(this);
            scan.ScanSpecficEBDevice(address, timeoutScan);
        } else {
            Log.d("EccoboxBridge->SendEvent[Scan]", "Device already scanned");
            sendEventEccobox("scannedDevicesEccobox", 1);
        }
    } catch (Exception exc) {
        Log.i("EccoboxBridge->Error[Scan]", "Error scanning device: " + exc.getMessage());
        exc.printStackTrace();
        sendEventEccobox("scannedDevicesEccobox", 0);
    }
}

public void scanDevice(Integer timeoutScan) {
    // Same flow as scanForDevice but without an address filter; ScanResponse keeps only the first
    // device found.
    Log.d("EccoboxBridge->[Scan]", "Start scanning device");
    try {
        // If the device was already scanned, then we throw the scanned event again
        if (!isEccoboxScanned()) {
            ebDevice.DestroyListenersObj();
            ebDevice.initListner(
                this,
                this,
                this,
                this
            );

            ScanEccoBox scan = new ScanEccoBox(this);
            scan.ScanEBDevice(timeoutScan);
        } else {
            Log.d("EccoboxBridge->SendEvent[Scan]", "Device already scanned");
            sendEventEccobox("scannedDevicesEccobox", 1);
        }
    } catch (Exception exc) {
        Log.i("EccoboxBridge->Error[Scan]", "Error scanning device: " + exc.getMessage());
        exc.printStackTrace();

        sendEventEccobox("scannedDevicesEccobox", 0);
    }
}

public void connectEccobox(Integer timeoutMilliseconds) {
    // Uses the device from the last ScanResponse. With none stored, getDevice on the null result
    // throws and the catch sends connectionStatusEccobox 0. When already connected it sends 2 at
    // once, and the real outcome of a new connection arrives in ConnectionResponse.
    Log.d("EccoboxBridge->[Connect]", "Connecting with device --- " + ebDevice.getBattery());
    try {
        // If the device was already connected, then we throw the connected event again
        if (!ebIsConnected) {
            ebDevice.ConnectWithEB(scannedDevice.getDevice(), false);
        } else {
            Log.d("EccoboxBridge->SendEvent[Connect]", "Device already connected");
            sendEventEccobox("connectionStatusEccobox", 2);
        }
    } catch (Exception exc) {
        Log.i("EccoboxBridge->Error[Connect]", "Error connecting with device");
        exc.printStackTrace();

        sendEventEccobox("connectionStatusEccobox", 0);
    }
}

public void disconnectEccobox() {
    // The resets run only after EBDisconnect returns, so an exception there leaves both flags and
    // the stored scan result as they were. No event is sent here.
    Log.d("EccoboxBridge->[Disconnect]", "Disconnecting with device");
    Log.d("EccoboxBridge->[Disconnect]", "Device is connected: " + ebIsConnected);
    try {
        // If the device is connected, then disconnect it
         if (ebIsConnected) {
             ebDevice.EBDisconnect();
        } else {
             Log.d("EccoboxBridge->[Disconnect]", "Device not connected --- " + ebDevice.getDeviceModel());
         }

        ebIsConnected = false;
        // The keyless flag is also cleared, and dropping the stored result makes the next scan
        // call really scan.
        gtIsConnected = false;
        scannedDevice = null;
    } catch (Exception exc) {
        Log.i("EccoboxBridge->Error[Disconnect]", "Error disconnecting with device");
        exc.printStackTrace();
    }
}

/**
 * Unlike disconnectEccobox, this leaves ebIsConnected and the stored scan result untouched, so
 * later scan and connect calls still treat the device as scanned and possibly connected.
 */
public void disconnectAndCloseEccobox() {
    ebDevice.EBDisconnectAndClose();
}


/**
 * Sets the angle first and starts the turn 300 ms later on a background thread, so the angle
 * command goes out before the rotate command.
 */
public void clockwiseEccobox(Integer rotate) {
    ebDevice.EBclockwiseangle(rotate);
    setTimeout(() -> {
        ebDevice.EBClockwise();
    }, 300);
}

/**
 * Same two-step order as clockwiseEccobox, for the opposite direction.
 */
public void counterClockwiseEccobox(Integer rotate) {
    ebDevice.EBanticlockwiseangle(rotate);
    setTimeout(() -> {
        ebDevice.EBAnticlockwise();
    }, 300);
}

public void lockButtonEccobox(String direction) {
    // "clockwise" selects mode 3, "anticlockwise" selects mode 4 and any other string, including
    // an empty one, selects mode 2.
    Log.d("Eccobox: lockButtonEccobox", "mode: " + direction);
    if (direction.equals("clockwise")) {
        ebDevice.EBLockingMode(3);
    }
    else if (direction.equals("anticlockwise")) {
        ebDevice.EBLockingMode(4);
    } else {
        ebDevice.EBLockingMode(2);
    }
}

public void openDrawerEccobox() {
    ebDevice.EBDrawerOpen();
}

public boolean checkRegularKeyEccobox(String masterKey) {
    // Gives the answer twice: it emits checkRegularKeyEccobox with the result and also returns it
    // to the caller.
    ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
    Boolean isRegularKey = ebDevice.CheckRegularKey(masterKey);

    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("checkRegularKeyEccobox", isRegularKey);

    return isRegularKey;
}

public void checkMasterKeyForChange(String masterkey, String keychangecode) {
    // Nothing is returned or emitted here.
    ebDevice.EBCheckMasterKeyForKeyChange(masterkey, keychangecode);
}

/**
 * True only when a stored scan result holds a device; both scan methods use it to skip a new scan.
 */
private Boolean isEccoboxScanned() {
    return scannedDevice != null && scannedDevice.getDevice() != null;
}

private Boolean isEccoboxConnected() {
    return !ebDevice.getSerialNumber().isEmpty() && !ebDevice.getDeviceModel().isEmpty();
}


// Listeners

    @Override
    public void ScanResponse(int response, List<ScanResult> result) {
        // Keeps only the first result, so with several matches connectEccobox uses the first in
        // the library's list. An empty list leaves the stored result as is. The library's code
        // goes to JavaScript unchanged; only an exception turns it into 0.
        Log.i("EccoboxBridge->Listener[Scan]", "Scan response: " + response);

        try {
            if (!result.isEmpty()) {
                Log.i("EccoboxBridge->Listener[Scan]", "Device founded");
                scannedDevice = result.get(0);
            } else {
                Log.i("EccoboxBridge->Listener[Scan]", "Not found device" );
            }

            sendEventEccobox("scannedDevicesEccobox", response);
        } catch (Exception exc) {
            Log.i("EccoboxBridge->Error[Scan]", "Error in scan response: " + exc.getMessage());
            exc.printStackTrace();

            sendEventEccobox("scannedDevicesEccobox", 0);
        }
    }

    @Override
    public void ConnectionResponse(int response, String NotificationMessage) {
        // Codes 1 and 2 both mark the device connected and register for signal strength updates,
        // which then arrive in RssiResponse; code 1 first runs the connection master-key check
        // with a fixed key string. Code 0 clears the flag, other codes change no state, and every
        // code is then forwarded as connectionStatusEccobox.
        switch (response) {
            case 0:
                ebIsConnected = false;

                break;
            case 1:
                ebDevice.EBCheckMasterKeyForConnection("1010");
                ebIsConnected = true;
                ebDevice.RegisterRssi();

                break;
            case 2:
                ebIsConnected = true;
                ebDevice.RegisterRssi();

                break;
        }
        sendEventEccobox("connectionStatusEccobox", response);
    }

    @Override
    public void RssiResponse(int response) {
        // Forwards each signal strength reading as rssiStatusEccobox, using the current React
        // context without a null check.
        ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();

        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("rssiStatusEccobox", response);
    }

    @Override
    public void OperationsResponse(int response) {
        // Every code is forwarded once as operationStatusEccobox; codes 8 and 9 are sent a second
        // time with the same value below, so JavaScript receives those two twice in a row. Code 3
        // also asks the device for its status.
        sendEventEccobox("operationStatusEccobox", response);

        switch (response) {
            case 3:
                ebDevice.EBStatus();

                break;

            case 8:
                sendEventEccobox("operationStatusEccobox", 8);

                break;

            case 9:
                sendEventEccobox("operationStatusEccobox", 9);

                break;
        }
    }

// endregion
}
