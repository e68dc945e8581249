/*
 * Runnable whose constructor ignores its argument and whose run method does nothing.
 */
package app.update;

public class NoOpRunnable implements Runnable {
    public NoOpRunnable(ErrorDisplayer errorDisplayer) {
    }

    @Override
    public void run() {
    }
}
