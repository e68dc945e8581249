/*
 * A callback with one method that is handed an error message string; each implementer decides how
 * to report it.
 */
package app.main.core;

public interface SaveErrorListener {
    void onError(String message);
}
