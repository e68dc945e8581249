/*
 * Runnable that shows the first ad item's image in the activity's ad image view through Glide. It
 * makes a tap on that view open the item's link with an ACTION_VIEW intent. It reaches the
 * activity through its ErrorDisplayer holder.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xz.tk118.NoWhiteActivity;

public class ImageLoadTask implements Runnable {
    public final ErrorDisplayer holder;

    public ImageLoadTask(ErrorDisplayer errorDisplayer) {
        this.holder = errorDisplayer;
    }

    @Override 
    public void run() {
        // An empty ad list leaves the view untouched and sets no click listener.
        if (holder.activity.adItems.size() == 0) {
            return;
        }
        NoWhiteActivity activity = holder.activity;
        String firstImageUrl = holder.activity.adItems.get(0).imageUrl;
        ImageView imageView = holder.activity.adImage;
        Glide.with(activity).load(firstImageUrl).into(imageView);

        holder.activity.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // The list is read again when the view is tapped, so the link comes from whichever
                // item is first at that moment.
                intent.setData(Uri.parse(ImageLoadTask.this.holder.activity.adItems.get(0).linkUrl));
                ImageLoadTask.this.holder.activity.startActivity(intent);
            }
        });
    }
}
