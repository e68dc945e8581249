/*
 * Resizes the activity's first content child so it fits the visible window. A global layout
 * listener records the child's full height on its first call. Every call then compares the visible
 * frame with the root view height, shrinking the child when more than a quarter is hidden and
 * restoring the recorded height otherwise.
 */
package app.update;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public  class StatusBarWorkaround {
    public int usableHeightPrevious;
    public int contentHeight;
    public boolean firstRun = true;
    public int statusBarHeight;
    public View contentView;
    public FrameLayout.LayoutParams frameParams;

    public StatusBarWorkaround(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (firstRun) {
                    contentHeight = contentView.getHeight();
                    firstRun = false;
                }
                possiblyResizeChildOfContent();
            }
        });
        // frameParams is assigned after the listener is registered; this works because layout
        // callbacks run on a later layout pass.
        frameParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        int usableHeightNow = 0;
        int usableHeightSansKeyboard = 0;
        int heightDifference = 0;

        contentView.getWindowVisibleDisplayFrame(r);
        usableHeightNow = (r.bottom - r.top);
        // Work happens only when the visible height changes, so the requestLayout below does not
        // retrigger it endlessly.
        if (usableHeightNow != usableHeightPrevious) {
            usableHeightSansKeyboard = contentView.getRootView().getHeight();
            heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root 2000 px and visible 1100 px give a difference of 900, which is above
            // 500. On KitKat and later the child is set to 1100 plus the status bar height.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    frameParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight;
                else
                    frameParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameParams.height = contentHeight;
            }
            contentView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
