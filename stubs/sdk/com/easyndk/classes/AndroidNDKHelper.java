package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the bridge to the native game (the engine is not part of this build). Messages to
 * the engine are logged under the tag "AndroidNDKHelper" as "name params". The engine's messages
 * come in through ReceiveMessage, which invokes the receiver's method of that name, taking a
 * JSONObject, on the main thread.
 */
public class AndroidNDKHelper {

    public static final String TAG = "AndroidNDKHelper";

    private static Object receiver;

    public static void SetNDKReciever(Object object) {
        receiver = object;
    }

    public static void SendMessageWithParameters(String methodName, JSONObject params) {
        Log.i(TAG, methodName + " " + params);
    }

    public static void ReceiveMessage(final String methodName, final JSONObject params) {
        final Object target = receiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    target.getClass().getMethod(methodName, JSONObject.class).invoke(target, params);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("engine message " + methodName + " failed", e);
                }
            }
        });
    }
}
