/*
 * A callback with one method that is handed a message string; each implementer decides what to do
 * with it.
 */
package app.main.core;

public interface MessageListener {
    void onMessage(String message);
}
