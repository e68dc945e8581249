/*
 * Opens a private SharedPreferences file by name and holds one editor for it. Changes made through
 * that editor reach the file only after commit or apply.
 */
package app.main.core.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A single editor is shared by every user of this store, so pending edits from different
        // callers are saved together.
        this.editor = preferences.edit();
    }
}
