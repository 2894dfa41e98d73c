// Stand-in for the OTA Keys SDK's service, its key server and the vehicle: keeps their state, answers at once;
// the vehicle link drops when the phone's Bluetooth turns off.
package com.otakeys.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.otakeys.sdk.service.api.callback.AuthenticateCallback;
import com.otakeys.sdk.service.api.callback.EnableKeyCallback;
import com.otakeys.sdk.service.api.callback.EndKeyCallback;
import com.otakeys.sdk.service.api.callback.GetKeyCallback;
import com.otakeys.sdk.service.api.enumerator.ApiCode;
import com.otakeys.sdk.service.api.enumerator.HttpStatus;
import com.otakeys.sdk.service.api.enumerator.Url;
import com.otakeys.sdk.service.ble.callback.BleConnectionCallback;
import com.otakeys.sdk.service.ble.callback.BleDisableEngineCallback;
import com.otakeys.sdk.service.ble.callback.BleDisconnectionCallback;
import com.otakeys.sdk.service.ble.callback.BleEnableEngineCallback;
import com.otakeys.sdk.service.ble.callback.BleListener;
import com.otakeys.sdk.service.ble.callback.BleLockDoorsCallback;
import com.otakeys.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.otakeys.sdk.service.ble.callback.BleVehicleDataCallback;
import com.otakeys.sdk.service.ble.enumerator.BleError;
import com.otakeys.sdk.service.ble.enumerator.BluetoothState;
import com.otakeys.sdk.service.core.callback.SwitchToKeyCallback;
import com.otakeys.sdk.service.object.request.OtaKeyRequest;
import com.otakeys.sdk.service.object.request.OtaSessionRequest;
import com.otakeys.sdk.service.object.response.OtaKey;
import com.otakeys.sdk.service.object.response.OtaVehicleData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the key server's keys, the session flag, the used key and the vehicle's doors and engine
 * in fields of one instance, and calls each callback before returning. The key calls need a
 * successful openSession first. Connecting needs Bluetooth on and a key chosen by switchToKey that
 * enableKey has enabled, and each successful connect costs one of that key's ten starting tokens.
 * Door and engine calls need a live link, which a later Bluetooth shutdown drops.
 */
public class OtaKeysService {
    /** A key as the key server keeps it; it knows a key for every id. */
    private static class Key {
        boolean enabled;
        boolean ended;
        int tokens = 10;
    }

    private final Context context;
    private final String accessDeviceToken = UUID.randomUUID().toString();
    private final Map<Long, Key> keys = new HashMap<>();
    private final Map<Integer, BleListener> listeners = new LinkedHashMap<>();
    private Url url = Url.PRODUCTION;
    private boolean authenticated;
    private boolean connected;
    private boolean doorsLocked = true;
    private boolean engineOn;
    private boolean nfcEnabled;
    private Long usedKey;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** While linked, the phone's Bluetooth turning off breaks the link. */
    private final Runnable bluetoothWatch = new Runnable() {
        @Override
        public void run() {
            if (!bluetoothOn()) {
                link(false);
            } else {
                main.postDelayed(this, 10);
            }
        }
    };

    public OtaKeysService(Context context) {
        this.context = context;
    }

    public void configureEnvironment(Url url) {
        this.url = url;
    }

    public String getAccessDeviceToken() {
        return accessDeviceToken;
    }

    public void openSession(OtaSessionRequest request, AuthenticateCallback cb) {
        String token = request.getAccessDeviceToken();
        authenticated = token != null && !token.isEmpty();
        if (authenticated) {
            cb.onAuthenticated();
        } else {
            cb.onApiError(HttpStatus.UNAUTHORIZED, ApiCode.INVALID_TOKEN);
        }
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /** Why the key server refuses a request for this key, or null. */
    private ApiCode refusal(long id) {
        // Authentication is checked first, so an unauthenticated request gets NOT_AUTHENTICATED
        // even for an ended key. Otherwise the key record is created the first time an id is seen,
        // so the keys.get calls that follow in getKey, enableKey and endKey find it.
        return !authenticated ? ApiCode.NOT_AUTHENTICATED
                : keys.computeIfAbsent(id, i -> new Key()).ended ? ApiCode.KEY_ENDED : null;
    }

    private static HttpStatus status(ApiCode code) {
        return code == ApiCode.KEY_ENDED ? HttpStatus.FORBIDDEN : HttpStatus.UNAUTHORIZED;
    }

    private OtaKey view(Long id) {
        return id == null ? null : new OtaKey(id, keys.get(id).enabled);
    }

    public void getKey(OtaKeyRequest request, GetKeyCallback cb) {
        ApiCode code = refusal(request.getOtaId());
        if (code != null) {
            cb.onApiError(status(code), code);
        } else {
            cb.onGetKey(view(request.getOtaId()));
        }
    }

    public void enableKey(OtaKeyRequest request, EnableKeyCallback cb) {
        ApiCode code = refusal(request.getOtaId());
        if (code != null) {
            cb.onApiError(status(code), code);
        } else {
            keys.get(request.getOtaId()).enabled = true;
            cb.onEnableKey(view(request.getOtaId()));
        }
    }

    public void endKey(OtaKeyRequest request, EndKeyCallback cb) {
        ApiCode code = refusal(request.getOtaId());
        if (code != null) {
            cb.onApiError(status(code), code);
        } else {
            Key k = keys.get(request.getOtaId());
            k.ended = true;
            k.enabled = false;
            cb.onEndKey(view(request.getOtaId()));
        }
    }

    public void switchToKey(OtaKey key, SwitchToKeyCallback cb) {
        usedKey = key == null ? null : key.getOtaId();
        cb.onKeySwitched(getUsedKey());
    }

    public OtaKey getUsedKey() {
        return view(usedKey);
    }

    public int getRemainingTokenAmount(OtaKey key) {
        return key == null ? 0 : keys.get(key.getOtaId()).tokens;
    }

    public void registerBleEvents(int id, BleListener listener) {
        listeners.put(id, listener);
    }

    public void setNfcEnabled(boolean enabled) {
        nfcEnabled = enabled;
    }

    private void link(boolean on) {
        connected = on;
        main.removeCallbacks(bluetoothWatch);
        if (on) {
            main.post(bluetoothWatch);
        }
        BluetoothState now = on ? BluetoothState.CONNECTED : BluetoothState.DISCONNECTED;
        for (BleListener l : listeners.values()) {
            l.onBluetoothStateChanged(now, on ? BluetoothState.DISCONNECTED : BluetoothState.CONNECTED);
        }
    }

    private boolean bluetoothOn() {
        BluetoothAdapter bt = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return bt != null && bt.isEnabled();
    }

    /** Connecting uses up one of the used key's tokens. */
    public void connect(BleConnectionCallback cb) {
        Key k = usedKey == null ? null : keys.get(usedKey);
        if (connected) {
            cb.onBleError(BleError.ALREADY_CONNECTED);
        } else if (!bluetoothOn()) {
            cb.onBleError(BleError.BLUETOOTH_OFF);
        } else if (k == null || !k.enabled) {
            cb.onBleError(BleError.NO_ENABLED_KEY);
        } else if (k.tokens == 0) {
            cb.onBleError(BleError.NO_TOKEN_LEFT);
        } else {
            k.tokens--;
            link(true);
            cb.onConnected();
        }
    }

    public boolean isConnectedToVehicle() {
        return connected;
    }

    public void disconnect(BleDisconnectionCallback cb) {
        if (!connected) {
            cb.onBleError(BleError.NOT_CONNECTED);
        } else {
            link(false);
            cb.onDisconnected();
        }
    }

    /** The vehicle takes the doors and engine state over the link and reports it. */
    private boolean act(BleVehicleDataCallback cb, boolean locked, boolean engine, boolean report) {
        if (!connected) {
            cb.onBleError(BleError.NOT_CONNECTED);
            return false;
        }
        doorsLocked = locked;
        engineOn = engine;
        if (report) {
            cb.onVehicleDataUpdated(new OtaVehicleData(engineOn));
        }
        return true;
    }

    public void unlockDoors(boolean vehicleData, boolean allDoors, BleUnlockDoorsCallback cb) {
        if (act(cb, false, engineOn, vehicleData)) {
            cb.onUnlockPerformed(true);
        }
    }

    public void lockDoors(boolean vehicleData, BleLockDoorsCallback cb) {
        if (act(cb, true, engineOn, vehicleData)) {
            cb.onLockPerformed(true);
        }
    }

    public void enableEngine(boolean vehicleData, BleEnableEngineCallback cb) {
        if (act(cb, doorsLocked, true, vehicleData)) {
            cb.onEnableEngine();
        }
    }

    public void disableEngine(boolean vehicleData, BleDisableEngineCallback cb) {
        if (act(cb, doorsLocked, false, vehicleData)) {
            cb.onDisableEngine();
        }
    }

    public void getVehicleData(BleVehicleDataCallback cb) {
        act(cb, doorsLocked, engineOn, true);
    }
}
