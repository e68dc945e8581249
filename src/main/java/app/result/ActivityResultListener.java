/*
 * Callback for one activity result; ResultFragment looks it up by request code and passes on only
 * the result code and the data.
 */
package app.result;

import android.content.Intent;

public interface ActivityResultListener {
    public void onActivityResult(int resultCode, Intent data);
}
