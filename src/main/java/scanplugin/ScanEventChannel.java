/*
 * Keeps one process-wide sink for the Flutter event channel "hanzoscanplugin_event" and pushes a
 * click notification to Dart through it. The singleton is created lazily under synchronization and
 * reached through getInstance or the companion. registerChannel must run first, and Dart must
 * start listening, before sendCustomTextClick delivers anything. Until onListen stores the sink,
 * sends do nothing.
 */
package scanplugin;

import com.xsyx.scanlibrary.util.LogUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class ScanEventChannel {
    public static final Companion companion = new Companion();
    private static final Lazy<ScanEventChannel> instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> new ScanEventChannel());

    private EventChannel.EventSink eventSink;

    public static final ScanEventChannel getInstance() {
        return companion.getInstance();
    }


    public final void sendCustomTextClick() {
        if (eventSink != null) {
            eventSink.success("onClickCustomTextBtn");
        }
    }

    public final void registerChannel(BinaryMessenger messenger) {
        EventChannel eventChannel = new EventChannel(messenger, "hanzoscanplugin_event");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink eventSink) {
                if (eventSink == null) {
                    LogUtils.log("eventSink is null");
                } else {
                    // A later listen replaces the stored sink; onCancel leaves the current one in
                    // place.
                    ScanEventChannel.this.eventSink = eventSink;
                }
            }

            @Override
            public void onCancel(Object arguments) {
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public final ScanEventChannel getInstance() {
            return instanceLazy.getValue();
        }
    }
}
