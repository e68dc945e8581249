/*
 * Empty marker type; ItemListCallback casts its instance to ErrorDisplayer before using it.
 */
package app.update;

public interface Callback {
}
