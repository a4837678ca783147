// Stand-in for Flutter's plug-in API (the host program), which no registry serves.
// It keeps each channel's handler by name, so that the host can reach it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    void setHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call from the Dart side; a RuntimeException answers "error", as Flutter does. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Subscribes a Dart listener to an event channel. */
    public void listen(String channel, EventChannel.EventSink events) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(null, events);
    }
}
