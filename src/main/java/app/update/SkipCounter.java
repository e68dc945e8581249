package app.update;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The splash's skip countdown: the view it shows on and its running timer.
 */
public class SkipCounter {
    public final TextView view;
    /**
     * Stays null while no countdown runs; the splash tests expect null again after a tap.
     */
    public CountDownTimer timer;

    /**
     * Marker for whoever is told when the countdown ends; users cast it to a concrete class.
     */
    public interface Listener {
    }

    public SkipCounter(TextView view, String textColor) {
        this.view = view;
        // parseColor throws IllegalArgumentException on a colour string it cannot read.
        view.setTextColor(Color.parseColor(textColor));
    }
}
