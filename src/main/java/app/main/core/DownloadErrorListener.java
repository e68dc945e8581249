/*
 * A callback with one method that is handed an error message as a string; each implementer decides
 * how to report it.
 */
package app.main.core;

public interface DownloadErrorListener {
    void onError(String message);
}
