// The host's part of the start: stands in for the JavaScript side of React Native and for the
// Android system's answers. It starts the app under Robolectric (MainApplication, MainActivity and
// the stand-in devices and server), calls the modules' @ReactMethods for lines such as
// "OtaKeysBridge.keyWithId 42", and prints every callback and event as it comes.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dralatec.app.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Console {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final List<String> out = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<MainActivity> main;
    private ActivityController<? extends Activity> child;
    private ShadowActivity.IntentForResult childRequest;
    private List<NativeModule> modules;

    /** Starts the phone, its stand-in devices and server, and the app; returns what it printed. */
    public List<String> start() {
        int from = out.size();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        adapter().enable();
        for (String line : new String[] {PhoneCameras.start(), KeylessBox.start(), EccoboxHost.start(), IdServer.start()}) {
            if (line != null) {
                print(line);
            }
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        modules = manager.getNativeModules();
        manager.getCurrentReactContext().setJavaScript(new ReactContext.JavaScript() {
            @Override
            public void onEvent(String name, Object data) {
                print("event " + name + " " + data);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode) {
                print("activityResult " + requestCode + " " + resultCode);
            }
        });
        return since(from);
    }

    public MainActivity activity() {
        return main.get();
    }

    /** The activity that MainActivity started for a result and that hasn't answered yet, or null. */
    public Activity child() {
        return child == null ? null : child.get();
    }

    /** Runs the lines one after the other and returns what they printed. */
    public List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) {
            execute(line.trim());
        }
        return since(from);
    }

    private void execute(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        if (words.isEmpty()) {
            return;
        }
        if (words.get(0).equals("wait") && words.size() == 2) {
            pump(Long.parseLong(words.get(1)));
            return;
        }
        try {
            call(words.get(0), words.subList(1, words.size()));
        } catch (InvocationTargetException e) {
            print("error " + words.get(0) + ": " + e.getCause());
        } catch (Exception e) {
            print("error " + words.get(0) + ": " + e);
        }
        pump(0);
    }

    private void call(String target, List<String> args) throws Exception {
        int dot = target.indexOf('.');
        String moduleName = dot < 0 ? target : target.substring(0, dot);
        String methodName = target.substring(dot + 1);
        for (NativeModule module : modules) {
            if (!module.getName().equals(moduleName)) {
                continue;
            }
            for (Method method : module.getClass().getMethods()) {
                if (method.isAnnotationPresent(ReactMethod.class) && method.getName().equals(methodName)
                        && valueCount(method) == args.size()) {
                    method.invoke(module, arguments(target, method, args));
                    return;
                }
            }
            throw new IllegalArgumentException("no @ReactMethod " + methodName + " with " + args.size() + " arguments");
        }
        throw new IllegalArgumentException("no module " + moduleName);
    }

    private static long valueCount(Method method) {
        return Arrays.stream(method.getParameterTypes()).filter(t -> t != Callback.class).count();
    }

    private Object[] arguments(String target, Method method, List<String> args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int arg = 0;
        int callback = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                String label = "callback " + target + "#" + ++callback;
                values[i] = (Callback) results -> {
                    StringBuilder line = new StringBuilder(label);
                    for (Object result : results) {
                        line.append(' ').append(result);
                    }
                    print(line.toString());
                };
            } else {
                values[i] = value(types[i], args.get(arg++));
            }
        }
        return values;
    }

    private static Object value(Class<?> type, String word) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(word);
        }
        return word;
    }

    /**
     * Keeps the main looper turning for that many milliseconds of real time (at least once),
     * answering the activities that the app starts for a result.
     */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            answerRequests();
            if (millis > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    private void answerRequests() {
        ShadowActivity shadow = shadowOf(main.get());
        if (child != null && child.get().isFinishing()) {
            ShadowActivity childShadow = shadowOf(child.get());
            int resultCode = childShadow.getResultCode();
            Intent data = childShadow.getResultIntent();
            child.pause().stop().destroy();
            child = null;
            shadow.receiveResult(childRequest.intent, resultCode, data);
        }
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            return;
        }
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.intent.getAction())) {
            // The user accepts: Bluetooth turns on.
            adapter().enable();
            shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        } else if (request.intent.getComponent() != null) {
            childRequest = request;
            try {
                child = Robolectric.buildActivity(
                        Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class),
                        request.intent).setup();
            } catch (ClassNotFoundException e) {
                print("error " + e);
            }
        }
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    private List<String> since(int from) {
        synchronized (out) {
            return new ArrayList<>(out.subList(from, out.size()));
        }
    }
}
