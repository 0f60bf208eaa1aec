package co.kr.eco.app.brarefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import channel.MethodCallInfo;
import channel.MethodChannelWrapper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the Dart side of the method channels: sends one call to the handler that MainActivity's
 * engine holds under a channel name, and keeps the answer.
 */
public class DartSide implements MethodChannelWrapper.MethodResult {
    public boolean answered;
    public Object value;
    public String errorCode;
    public String errorMessage;
    public boolean notImplemented;

    /**
     * Sends the call, then lets the work it starts finish: AsyncTasks run on the calling thread, and
     * the main looper delivers their results, dialogs and the tasks that those start.
     */
    public static DartSide call(MainActivity activity, String channel, String method, Object arguments) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DartSide answer = new DartSide();
        MethodChannelWrapper.MethodCallHandler handler =
                (MethodChannelWrapper.MethodCallHandler) activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().getMessageHandler(channel);
        handler.onMethodCall(new MethodCallInfo(method, arguments), answer);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answered = true;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }
}
