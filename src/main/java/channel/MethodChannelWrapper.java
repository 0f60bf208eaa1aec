package channel;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * A named method channel on the engine's messenger. The handler set here answers every call that
 * the Dart side sends under this name.
 */
public class MethodChannelWrapper {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannelWrapper(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCallInfo call, MethodResult result);
    }

    /**
     * The answer to one call: exactly one of these is called.
     */
    public interface MethodResult {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
