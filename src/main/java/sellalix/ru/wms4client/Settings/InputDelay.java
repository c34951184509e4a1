/*
 * Debounces input. Each delayInput call cancels the pending callback and schedules the new one
 * 1000 ms later, so for calls at 0, 400 and 900 ms only the last fires, at 1900 ms. stopDelay runs
 * a still-pending callback at once instead of dropping it.
 */
package sellalix.ru.wms4client.Settings;

import android.os.Handler;

import androidx.annotation.NonNull;

public class InputDelay {
    private DelayCallback callback;
    /**
     * Bound to the Looper of the thread that constructs the object, and the callbacks run on that
     * thread.
     */
    private final Handler delayInputHandler = new Handler();
    private static final int DELAY = 1000;
    private Runnable delayInputRunnable;

    public interface DelayCallback {
        void onChanged();
    }

    public void delayInput(@NonNull DelayCallback delayCallback) {
        this.callback = delayCallback;
        delayInputHandler.removeCallbacks(delayInputRunnable);

        delayInputRunnable = new Runnable() {
            @Override
            public void run() {
                delayCallback.onChanged();
                removeCallback();
            }
        };
        delayInputHandler.postDelayed(delayInputRunnable, DELAY);
    }

    private void removeCallback() {
        // Clearing the callback after it fires makes a later stopDelay do nothing.
        this.callback = null;
    }

    public void stopDelay() {
        if(delayInputRunnable != null) {
            delayInputHandler.removeCallbacks(delayInputRunnable);
        }
        if(callback != null) {
            callback.onChanged();
            removeCallback();
        }
    }
}
