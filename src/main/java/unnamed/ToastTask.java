/*
 * Shows a toast with the given text and duration (0 = Toast.LENGTH_SHORT) when run; the VPN
 * service posts it to the main thread through TimeoutScheduler.
 */
package unnamed;

public final class ToastTask implements Runnable {
    public final String message;
    public final int duration;

    public ToastTask(String message, int duration) {
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        ToastUtils.show(duration, message);
    }
}
