// Stand-in for the OTA Keys SDK's service, its key server and the vehicle: keeps their state, answers at once.
package com.otakeys.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.otakeys.sdk.service.api.callback.*;
import com.otakeys.sdk.service.api.enumerator.*;
import com.otakeys.sdk.service.ble.callback.*;
import com.otakeys.sdk.service.ble.enumerator.*;
import com.otakeys.sdk.service.core.callback.SwitchToKeyCallback;
import com.otakeys.sdk.service.object.request.*;
import com.otakeys.sdk.service.object.response.*;

import java.util.*;

public class OtaKeysService {
    /** A key as the key server keeps it; it knows a key for every id. */
    private static class Key {
        boolean enabled, ended;
        int tokens = 10;
    }

    private final Context context;
    private final String accessDeviceToken = UUID.randomUUID().toString();
    private final Map<Long, Key> keys = new HashMap<>();
    private final Map<Integer, BleListener> listeners = new LinkedHashMap<>();
    private Url url = Url.PRODUCTION;
    private boolean authenticated, connected, doorsLocked = true, engineOn, nfcEnabled;
    private Long usedKey;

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
        if (authenticated) cb.onAuthenticated();
        else cb.onApiError(HttpStatus.UNAUTHORIZED, ApiCode.INVALID_TOKEN);
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /** Why the key server refuses a request for this key, or null. */
    private ApiCode refusal(long id) {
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
        if (code != null) cb.onApiError(status(code), code);
        else cb.onGetKey(view(request.getOtaId()));
    }

    public void enableKey(OtaKeyRequest request, EnableKeyCallback cb) {
        ApiCode code = refusal(request.getOtaId());
        if (code != null) cb.onApiError(status(code), code);
        else {
            keys.get(request.getOtaId()).enabled = true;
            cb.onEnableKey(view(request.getOtaId()));
        }
    }

    public void endKey(OtaKeyRequest request, EndKeyCallback cb) {
        ApiCode code = refusal(request.getOtaId());
        if (code != null) cb.onApiError(status(code), code);
        else {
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
        BluetoothState now = on ? BluetoothState.CONNECTED : BluetoothState.DISCONNECTED;
        for (BleListener l : listeners.values())
            l.onBluetoothStateChanged(now, on ? BluetoothState.DISCONNECTED : BluetoothState.CONNECTED);
    }

    /** Connecting uses up one of the used key's tokens. */
    public void connect(BleConnectionCallback cb) {
        BluetoothAdapter bt = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Key k = usedKey == null ? null : keys.get(usedKey);
        if (connected) cb.onBleError(BleError.ALREADY_CONNECTED);
        else if (bt == null || !bt.isEnabled()) cb.onBleError(BleError.BLUETOOTH_OFF);
        else if (k == null || !k.enabled) cb.onBleError(BleError.NO_ENABLED_KEY);
        else if (k.tokens == 0) cb.onBleError(BleError.NO_TOKEN_LEFT);
        else {
            k.tokens--;
            link(true);
            cb.onConnected();
        }
    }

    public boolean isConnectedToVehicle() {
        return connected;
    }

    public void disconnect(BleDisconnectionCallback cb) {
        if (!connected) cb.onBleError(BleError.NOT_CONNECTED);
        else {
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
        if (report) cb.onVehicleDataUpdated(new OtaVehicleData(engineOn));
        return true;
    }

    public void unlockDoors(boolean vehicleData, boolean allDoors, BleUnlockDoorsCallback cb) {
        if (act(cb, false, engineOn, vehicleData)) cb.onUnlockPerformed(true);
    }

    public void lockDoors(boolean vehicleData, BleLockDoorsCallback cb) {
        if (act(cb, true, engineOn, vehicleData)) cb.onLockPerformed(true);
    }

    public void enableEngine(boolean vehicleData, BleEnableEngineCallback cb) {
        if (act(cb, doorsLocked, true, vehicleData)) cb.onEnableEngine();
    }

    public void disableEngine(boolean vehicleData, BleDisableEngineCallback cb) {
        if (act(cb, doorsLocked, false, vehicleData)) cb.onDisableEngine();
    }

    public void getVehicleData(BleVehicleDataCallback cb) {
        act(cb, doorsLocked, engineOn, true);
    }
}
