/*
 * Bridges JavaScript calls to the OTA keys service so a React Native screen can open a session,
 * pick a key, connect over Bluetooth, lock or unlock the doors and switch the engine. The
 * constructor asks the application to report when the service is ready. Only then is the service
 * stored, this module registered as its BLE listener and NFC turned on. Each React method forwards
 * its call to the service and answers through JS callbacks from the SDK's asynchronous callbacks,
 * mostly with one-element boolean arrays so a JS callback is invoked at most once. Vehicle data
 * that arrives during door and engine commands is pushed to JS as "VehicleDataUpdated" events, and
 * Bluetooth state changes are pushed as "PairingStateChange" events.
 */
package com.dralatec.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.otakeys.sdk.service.OtaKeysService;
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
import com.otakeys.sdk.service.core.callback.ServiceStateCallback;
import com.otakeys.sdk.service.core.callback.SwitchToKeyCallback;
import com.otakeys.sdk.service.object.request.OtaKeyRequest;
import com.otakeys.sdk.service.object.request.OtaSessionRequest;
import com.otakeys.sdk.service.object.response.OtaKey;
import com.otakeys.sdk.service.object.response.OtaOperation;
import com.otakeys.sdk.service.object.response.OtaState;
import com.otakeys.sdk.service.object.response.OtaVehicleData;

/**
 * Implementing BleListener lets the service push Bluetooth state changes here once the
 * constructor's ready callback registers this instance; only onBluetoothStateChanged does any
 * work.
 */
public class OtaKeysBridge extends ReactContextBaseJavaModule implements BleListener{


    /**
     * Stays null until the application reports the service ready. configureEnvironment,
     * accessDeviceToken, openSessionWithToken and authenticated check for null, but the other
     * methods that use it require it to be set before JS calls them.
     */
    OtaKeysService otaKeysService;
    /**
     * Kept so callbacks can emit device events to JS and reach the current activity and system
     * services.
     */
    ReactApplicationContext context;
    /**
     * Identifier under which this module is registered for BLE events with the service.
     */
    private int idBleEvent = 125456;

    /**
     * Registration happens in the constructor, so the service reference is filled in
     * asynchronously and may still be null when the first React calls arrive.
     */
    public OtaKeysBridge(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        this.context = reactContext;
        //Execute when otaservice ready
        ((MainApplication) reactContext.getApplicationContext()).setOnListenService(new ServiceStateCallback() {
            @Override
            public void onServiceReady(OtaKeysService service) {
                // The service is stored before registering for events, so any React call that runs
                // after this point sees a non-null service.
                otaKeysService = service;
                otaKeysService.registerBleEvents(idBleEvent, OtaKeysBridge.this);
                otaKeysService.setNfcEnabled(true);
            }
        });
    }

    @Override
    public String getName() {
        // Tell React the name of the module
        return "OtaKeysBridge";
    }

    MainActivity activity;

    @ReactMethod
    public void configureEnvironment(String environment){
        // Before the service is ready the call is a silent no-op; no error reaches JS.
        if (otaKeysService == null)
            return;
        Log.d("OtaKeysBridge", "Configuration environment: " + environment);
        // Only the exact strings "qa", "sandbox" and "production" are mapped. Any other value,
        // including different capitalisation, leaves the service's environment unchanged without
        // reporting it.
        if (environment.equals("qa")) {
            otaKeysService.configureEnvironment(Url.QA);
        } else if (environment.equals("sandbox")) {
            otaKeysService.configureEnvironment(Url.SANDBOX);
        } else if (environment.equals("production")) {
            otaKeysService.configureEnvironment(Url.PRODUCTION);
        }
    }

    @ReactMethod
    public void accessDeviceToken(Callback successCb) {
        // Uses an error-first convention: the first argument is an error message or null, the
        // second is the token. Before the service is ready JS gets "No otakeysService" and null.
        if (otaKeysService == null) {
            successCb.invoke("No otakeysService", null);
            return;
        }
        System.out.println("accessDeviceToken");
        successCb.invoke(null, otaKeysService.getAccessDeviceToken());
    }

    @ReactMethod
    public void openSessionWithToken(String token, final Callback successCb, final Callback errorCb) {
        // When the service is not ready, neither successCb nor errorCb is invoked, so a JS caller
        // waiting on them never gets an answer.
        if (otaKeysService == null)
            return;
        Log.d("OtaKeysBridge", "Token received");
        // The session request is built from the access-device token passed from JS.
        OtaSessionRequest request = new OtaSessionRequest.AccessDeviceBuilder(token).create();
        otaKeysService.openSession(request, new AuthenticateCallback(){
            @Override
            public void onAuthenticated() {
                Log.i("OtaKeysBridge", "onApiSuccess: ");

                // Invoked with no arguments; JS learns only that authentication succeeded.
                successCb.invoke();
            }

            @Override
            public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                Log.w("OtaKeysBridge", "onApiError: " + httpStatus);
                Log.w("OtaKeysBridge", "onApiError: " + apiCode.getReturnCode());
                // Only the API return code goes back to JS. The HTTP status is just logged.
                errorCb.invoke(apiCode.getReturnCode());
            }
        });
    }

    @ReactMethod
    public void authenticated(Callback successCb) {
        // Unlike accessDeviceToken, a missing service produces no callback at all.
        if (otaKeysService == null)
            return;
        System.out.println("authenticated? " + otaKeysService.isAuthenticated());
        successCb.invoke(otaKeysService.isAuthenticated());
    }

    @ReactMethod
    public void currentKey(Callback successCb) {
        // convertKey maps a missing used key to null, so JS receives null when no key has been
        // selected yet.
        System.out.println("currentKey "+ convertKey(otaKeysService.getUsedKey()));
        successCb.invoke(convertKey(otaKeysService.getUsedKey()));
    }

    @ReactMethod
    public void keyWithId(final int otaId, final Callback successCb, final Callback errorCb) {
        // The int id from JS is widened to long because the request builder takes a long.
        OtaKeyRequest getKeyRequest = new OtaKeyRequest.GetKeyBuilder().setOtaId((long)otaId).create();
        otaKeysService.getKey(getKeyRequest, new GetKeyCallback() {
            @Override
            public void onGetKey(final OtaKey key) {
                System.out.println("unlock prefix keywithId onGetKey "+ (key != null ? key.getOtaId() : "null"));
                // Success is reported only after switchToKey completes, so when JS hears back the
                // fetched key has become the service's used key, which later connect and door
                // calls rely on. No error path is wired for the switch itself.
                otaKeysService.switchToKey(key, new SwitchToKeyCallback() {
                    @Override
                    public void onKeySwitched(OtaKey otaKey) {
                        System.out.println("unlock prefix keywithId onKeySwitched "+ (otaKey != null ? otaKey.getOtaId() : "null"));
                        // Converts the key from onGetKey, not the otaKey handed to onKeySwitched.
                        successCb.invoke(convertKey(key));
                    }
                });
            }

            @Override
            public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                // Failures to fetch the key reach JS as the bare API return code, with no HTTP
                // status.
                errorCb.invoke(apiCode.getReturnCode());
            }
        });
    }

    @ReactMethod
    public void enableKey(int otaId, final Callback successCb, final Callback errorCb) {
        // Enabling goes through the API first, and the returned key is then made the used key,
        // following the same two-step pattern as keyWithId.
        OtaKeyRequest enableKeyRequest = new OtaKeyRequest.EnableKeyBuilder((long) otaId).create();
        otaKeysService.enableKey(enableKeyRequest, new EnableKeyCallback() {
            @Override
            public void onEnableKey(final OtaKey key) {
                otaKeysService.switchToKey(key, new SwitchToKeyCallback() {
                    @Override
                    public void onKeySwitched(OtaKey otaKey) {
                        System.out.println("unlock prefix enableKey onKeySwitched "+ (otaKey != null ? otaKey.getOtaId() : "null"));
                        // JS gets the map for the enabled key ({otaId, enabled}) only after the
                        // switch finishes.
                        successCb.invoke(convertKey(key));
                    }
                });
            }

            @Override
            public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                // Enable failures report only the API return code, mirroring keyWithId.
                errorCb.invoke(apiCode.getReturnCode());
            }
        });
    }

    @ReactMethod
    public void connectToVehicleWithCompletion(final Callback cb) {
        // These diagnostic lines read the used key and its remaining token amount before
        // connecting.
        System.out.println("connecting!! "+ otaKeysService.getRemainingTokenAmount(otaKeysService.getUsedKey()));
        System.out.println("connecting unlock prefix "+ (otaKeysService.getUsedKey() != null ? otaKeysService.getUsedKey().getOtaId() : "null"));

        // A one-element array is used because locals captured by the anonymous callback must be
        // effectively final, yet the flag has to change. It keeps cb to a single call even if the
        // SDK reports both connection and an error, which matters because a React Native callback
        // may be invoked only once.
        final boolean[] isCbCalled = {false};

        otaKeysService.connect(new BleConnectionCallback() {
            @Override
            public void onConnected() {
                System.out.println("connected ? " + otaKeysService.isConnectedToVehicle());
                if(!isCbCalled[0]) {
                    cb.invoke(0);
                    isCbCalled[0] = true;
                }
            }

            @Override
            public void onBleError(BleError bleError) {
                System.out.println("connect error "+bleError);
                // ALREADY_CONNECTED is treated as success, so JS gets 0 in both connect outcomes.
                // Any other error passes its toString text instead, so a caller checks for 0 to
                // decide whether the link is up.
                if(!isCbCalled[0] && bleError.equals(BleError.ALREADY_CONNECTED)) {
                    cb.invoke(0);
                    isCbCalled[0] = true;
                } else if(!isCbCalled[0]){
                    cb.invoke(bleError.toString());
                    isCbCalled[0] = true;
                }
            }
        });
    }

    @ReactMethod
    public void disconnect(final Callback cb) {


        // Success and error both end in cb() with no arguments, so JS cannot tell a failed
        // disconnect from a completed one. The error is only logged.
        final boolean[] isCbCalled = {false};
        System.out.println("disconnecting!");
        otaKeysService.disconnect(new BleDisconnectionCallback() {
            @Override
            public void onDisconnected() {
                System.out.println("disconnected!");
                if(!isCbCalled[0]) {
                    cb.invoke();
                    isCbCalled[0] = true;
                }
            }

            @Override
            public void onBleError(BleError bleError) {
                System.out.println("Disconnect error ! "+bleError);
                if(!isCbCalled[0]) {
                    cb.invoke();
                    isCbCalled[0] = true;
                }
            }
        });
    }

    @ReactMethod
    public void unlockDoors(final Callback successCb, final Callback errorCb) {

        // Two independent flags cap successCb and errorCb at one call each, but they do not
        // exclude each other: one error that maps to success can be followed by a different error
        // that reaches errorCb.
        final boolean[] isErrCbCalled = {false};
        final boolean[] isSuccessCbCalled = {false};

        System.out.println("unlocking!");
        // Door results come back through onUnlockPerformed or onBleError, while
        // onVehicleDataUpdated may fire separately while the command runs.
        otaKeysService.unlockDoors(true, true, new BleUnlockDoorsCallback() {
                                         @Override
                                         public void onBleError(BleError bleError) {
                                             System.out.println("unlock error "+bleError);

                                             // NOT_CONNECTED, OPERATION_ABORTED, TIME_OUT_ACTION
                                             // and TIME_OUT_VEHICLE_DATA all reach successCb with
                                             // the string "TIME_OUT". OPERATION_IN_PROGRESS
                                             // reaches it with its own text. So JS must check the
                                             // argument: none means unlocked, "TIME_OUT" means the
                                             // command was not confirmed.
                                             if(!isSuccessCbCalled[0] && (bleError.equals(BleError.NOT_CONNECTED) ||
                                                     bleError.equals(BleError.OPERATION_ABORTED) ||
                                                     bleError.equals(BleError.TIME_OUT_ACTION) ||
                                                     bleError.equals(BleError.TIME_OUT_VEHICLE_DATA))) {
                                                 successCb.invoke("TIME_OUT");
                                                 isSuccessCbCalled[0] = true;
                                             } else if (!isSuccessCbCalled[0] && bleError.equals(BleError.OPERATION_IN_PROGRESS)){
                                                 successCb.invoke(bleError.toString());
                                                 isSuccessCbCalled[0] = true;
                                             }
                                             else if(!isErrCbCalled[0]) {
                                                 errorCb.invoke(bleError.toString());
                                                 isErrCbCalled[0] = true;
                                             }
                                         }

                                         @Override
                                         public void onUnlockPerformed(boolean isUnlocked) {
                                             System.out.println("unlocked !");
                                             if(!isSuccessCbCalled[0]) {
                                                 successCb.invoke();
                                             }
                                             // The flag is set after the check, so after the first
                                             // unlock result later results and later
                                             // success-mapped errors are ignored. Error-mapped
                                             // errors can still reach errorCb.
                                             isSuccessCbCalled[0] = true;
                                         }

                                         @Override
                                         public void onVehicleDataUpdated(OtaVehicleData otaVehicleData) {
                                             // Vehicle data during the command is pushed as an
                                             // event rather than through a callback, so it can
                                             // reach JS any number of times and after the callback
                                             // has fired.
                                             WritableMap data = convertVehicleData(otaVehicleData);
                                             context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                                     .emit("VehicleDataUpdated", data);
                                         }
                                     }
                );

    }
    @ReactMethod
    public void lockDoors(final Callback successCb, final Callback errorCb) {

        // A single shared flag here, unlike unlockDoors, means at most one of successCb or errorCb
        // runs across all lock outcomes.
        final boolean[] isCbCalled = {false};

        System.out.println("locking!");
        otaKeysService.lockDoors(true, new BleLockDoorsCallback() {
                                         @Override
                                         public void onBleError(BleError bleError) {
                                             System.out.println("lock error "+bleError);

                                             // Uses the same error mapping as unlockDoors: four
                                             // errors become successCb("TIME_OUT"),
                                             // OPERATION_IN_PROGRESS becomes successCb with its
                                             // text, and the rest go to errorCb.
                                             if(!isCbCalled[0] && (bleError.equals(BleError.NOT_CONNECTED) ||
                                               bleError.equals(BleError.OPERATION_ABORTED) ||
                                               bleError.equals(BleError.TIME_OUT_ACTION) ||
                                               bleError.equals(BleError.TIME_OUT_VEHICLE_DATA))) {
                                                 successCb.invoke("TIME_OUT");
                                                 isCbCalled[0] = true;
                                             } else if (!isCbCalled[0] && bleError.equals(BleError.OPERATION_IN_PROGRESS)){
                                                 successCb.invoke(bleError.toString());
                                                 isCbCalled[0] = true;
                                             }
                                             else if(!isCbCalled[0]) {
                                                 errorCb.invoke(bleError.toString());
                                                 isCbCalled[0] = true;
                                             }

                                         }

                                         @Override
                                         public void onLockPerformed(boolean isUnlocked) {
                                             System.out.println("locked !");
                                             if(!isCbCalled[0]) {
                                                 successCb.invoke();
                                             }
                                             // Once the flag is set, any later error for this
                                             // command is only logged.
                                             isCbCalled[0] = true;
                                         }

                                         @Override
                                         public void onVehicleDataUpdated(OtaVehicleData otaVehicleData) {
                                             WritableMap data = convertVehicleData(otaVehicleData);
                                             // The same "VehicleDataUpdated" event is used by
                                             // every door and engine command, so JS listeners
                                             // cannot tell which command caused it.
                                             context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                                     .emit("VehicleDataUpdated", data);
                                         }
                                     }
                );

    }
    @ReactMethod
    public void disableEngine(final Callback successCb, final Callback errorCb) {

        // As in unlockDoors, separate flags cap each callback at one call but do not stop both
        // from running.
        final boolean[] isErrCbCalled = {false};
        final boolean[] isSuccessCbCalled = {false};

        System.out.println("disabling engine!");
        otaKeysService.disableEngine(true, new BleDisableEngineCallback() {
                                         @Override
                                         public void onDisableEngine() {
                                             System.out.println("disabled!");
                                             // A call with no arguments marks the engine as
                                             // disabled. The error mapping below sends "TIME_OUT"
                                             // or an in-progress text through the same callback.
                                             if(!isSuccessCbCalled[0]) {
                                                 successCb.invoke();
                                             }
                                             isSuccessCbCalled[0] = true;
                                         }


                                         @Override
                                         public void onVehicleDataUpdated(OtaVehicleData otaVehicleData) {
                                             WritableMap data = convertVehicleData(otaVehicleData);
                                             context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                                     .emit("VehicleDataUpdated", data);
                                         }

                                         @Override
                                         public void onBleError(BleError bleError) {
                                             // Uses the same mapping as the door commands. For
                                             // example, TIME_OUT_ACTION yields
                                             // successCb("TIME_OUT"), while an error outside the
                                             // five listed goes to errorCb with its text.
                                             System.out.println("disable engine error "+bleError); if(!isSuccessCbCalled[0] && (bleError.equals(BleError.NOT_CONNECTED) ||
                                                     bleError.equals(BleError.OPERATION_ABORTED) ||
                                                     bleError.equals(BleError.TIME_OUT_ACTION) ||
                                                     bleError.equals(BleError.TIME_OUT_VEHICLE_DATA))) {
                                                 successCb.invoke("TIME_OUT");
                                                 isSuccessCbCalled[0] = true;
                                             } else if (!isSuccessCbCalled[0] && bleError.equals(BleError.OPERATION_IN_PROGRESS)){
                                                 successCb.invoke(bleError.toString());
                                                 isSuccessCbCalled[0] = true;
                                             }
                                             else if(!isErrCbCalled[0]) {
                                                 errorCb.invoke(bleError.toString());
                                                 isErrCbCalled[0] = true;
                                             }
                                         }
                                     }
                );

    }
    @ReactMethod
    public void endKey(Integer otaId, final Callback successCb, final Callback errorCb) {

        final boolean[] isErrCbCalled = {false};
        final boolean[] isSuccessCbCalled = {false};

        System.out.println("ending key!");

        // Building the request
        OtaKeyRequest request = new OtaKeyRequest.EndKeyBuilder((long) otaId.intValue()).create();

        otaKeysService.endKey(request, new EndKeyCallback() {
                                  @Override
                                  public void onEndKey(OtaKey otaKey) {
                                      System.out.println("key ended!");
                                      if(!isSuccessCbCalled[0]) {
                                          successCb.invoke();
                                      }
                                      // Ending the key reports plain success and does not pass the
                                      // returned key to JS.
                                      isSuccessCbCalled[0] = true;
                                  }

                                  @Override
                                  public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                                      System.out.println("end key error "+ apiCode.getReturnCode());
                                      if(!isErrCbCalled[0]) {
                                          // The return code is converted to a String here, whereas
                                          // openSessionWithToken and keyWithId pass it to errorCb
                                          // unconverted.
                                          errorCb.invoke(String.valueOf(apiCode.getReturnCode()));
                                          isErrCbCalled[0] = true;
                                      }
                                  }
                              }
        );

    }
    @ReactMethod
    public void getVehicleData(final Callback successCb, final Callback errorCb) {

        // With separate flags, one read can produce both a success and an error callback if the
        // SDK reports data and then an error.
        final boolean[] isErrCbCalled = {false};
        final boolean[] isSuccessCbCalled = {false};

        System.out.println("getting vehicle data!");
        otaKeysService.getVehicleData(new BleVehicleDataCallback() {
             @Override
             public void onVehicleDataUpdated(OtaVehicleData otaVehicleData) {

                 // Only the first vehicle data update reaches successCb, with a map holding only
                 // engineOn.
                 if(!isSuccessCbCalled[0]) {
                     // convertVehicleData gives null when the SDK passes null data, so successCb
                     // can receive null.
                     successCb.invoke(convertVehicleData(otaVehicleData));
                 }
                 isSuccessCbCalled[0] = true;
             }
             @Override
             public void onBleError(BleError bleError) {
                 System.out.println("getVehicleData error "+bleError);

                 if(!isErrCbCalled[0]) {
                     errorCb.invoke(bleError.toString());
                 }
                 // After the first error, later errors are only logged.
                 isErrCbCalled[0] = true;
             }
         }
        );
    }
    @ReactMethod
    public void enableBluetooth(final Callback cb) {
        // The result of MainActivity.enableBluetooth is passed through, which requires the current
        // activity to be a MainActivity. With no attached activity, JS gets false.
        cb.invoke(context.getCurrentActivity() != null ?((MainActivity)context.getCurrentActivity()).enableBluetooth() : false);
    }
    @ReactMethod
    public void disableBluetooth(final Callback cb) {
        // Follows the same activity requirement and false fallback as enableBluetooth.
        cb.invoke(context.getCurrentActivity() != null ? ((MainActivity)context.getCurrentActivity()).disableBluetooth() : false);
    }

    @ReactMethod
    public void connected(final Callback cb) {
        // Any exception, including the service not yet being set, is caught and reported to JS as
        // false rather than as an error.
        boolean connected = false;
        try {
            connected = otaKeysService.isConnectedToVehicle();
        } catch (Exception e){
        }
        cb.invoke(connected);
    }

    @ReactMethod
    public void isBackgroundAccessRestricted(final Callback cb) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getRestrictBackgroundStatus exists only from Android N (API 24), so earlier versions
            // always report false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Only RESTRICT_BACKGROUND_STATUS_ENABLED counts as restricted. The disabled
                    // and whitelisted statuses both give false.
                    if (connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                        cb.invoke(true);
                        return;
                    }
                cb.invoke(false);
            }
            else {
                cb.invoke(false);
            }
        } catch (Exception e) {
            // On an exception cb is never invoked, so the JS side receives no answer.
            Log.e("OtaKeysBridge", "isBackgroundAccessRestricted: ", e);
        }
    }

    @ReactMethod
    public void enableEngine(final Callback successCb, final Callback errorCb) {

        // Only the error path is guarded here: onEnableEngine invokes successCb on every call.
        final boolean[] isErrCbCalled = {false};

        System.out.println("enabling engine!");
        otaKeysService.enableEngine(true, new BleEnableEngineCallback() {
                                         @Override
                                         public void onEnableEngine() {
                                             System.out.println("enabled!");
                                             successCb.invoke();
                                         }



                                         @Override
                                         public void onVehicleDataUpdated(OtaVehicleData otaVehicleData) {
                                             WritableMap data = convertVehicleData(otaVehicleData);
                                             context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                                     .emit("VehicleDataUpdated", data);
                                         }

                                         @Override
                                         public void onBleError(BleError bleError) {
                                             System.out.println("enableEngine error "+bleError);
                                             if(!isErrCbCalled[0]) {
                                                 errorCb.invoke(bleError.toString());
                                             }
                                             isErrCbCalled[0] = true;
                                         }
                                     }
                );

    }

    /**
     * Required by BleListener. Operation results are handled through per-command callbacks
     * instead.
     */
    @Override
    public void onActionPerformed(OtaOperation otaOperation, OtaState otaState) {

    }

    /**
     * JS receives a map with the single key engineOn, or null when the SDK gives no data. For
     * example, a running engine gives {engineOn: true}.
     */
    private WritableMap convertVehicleData(OtaVehicleData otaVehicleData) {
        if (otaVehicleData == null) {
            return null;
        }
        WritableMap map = new WritableNativeMap();
        map.putBoolean("engineOn", otaVehicleData.isEngineRunning());
        return map;
    }

    private ReadableMap convertKey(OtaKey otaKey) {
        if (otaKey == null) {
            return null;
        }
        WritableMap map = new WritableNativeMap();
        // The Long id is narrowed with intValue, so ids beyond the int range would wrap when sent
        // to JS.
        map.putInt("otaId", otaKey.getOtaId().intValue());
        map.putBoolean("enabled", otaKey.isEnabled());
        return map;
    }

    // BleListener implementation
    @Override
    public void onBluetoothStateChanged(BluetoothState newState, BluetoothState oldState) {
        WritableMap msg = Arguments.createMap();
        // Only the CONNECTED state counts as paired. Every other Bluetooth state, including
        // intermediate ones, emits isPaired false.
        if(newState.equals(BluetoothState.CONNECTED)) {
            msg.putBoolean("isPaired", true);
        } else {
            msg.putBoolean("isPaired", false);
        }
        // The event goes out on every state change, even when isPaired has not changed since the
        // last one.
        context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("PairingStateChange", msg);
    }
}
