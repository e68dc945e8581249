/*
 * Headless fragment that sends each onActivityResult to the listener stored in callbacks under
 * that request code.
 */
package app.result;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ResultFragment extends Fragment {
    public SparseArray<ActivityResultListener> callbacks = new SparseArray<ActivityResultListener>();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener callback = callbacks.get(requestCode);
        // Removing the entry before invoking it makes each listener fire at most once; a request
        // code with no entry is ignored.
        callbacks.remove(requestCode);
        if (callback != null)
            callback.onActivityResult(resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so listeners still waiting in
        // callbacks survive a rotation.
        setRetainInstance(true);
    }
}
