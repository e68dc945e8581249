package app.update;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.xz.tk118.NoWhiteActivity;

public class ImageLoadTask implements Runnable {
    public final ErrorDisplayer holder;

    public ImageLoadTask(ErrorDisplayer errorDisplayer) {
        this.holder = errorDisplayer;
    }

    @Override 
    public void run() {
        if (holder.activity.pendingTasks.size() == 0) {
            return;
        }
        NoWhiteActivity activity = holder.activity;
        h.b.k.k_2.i_2.p(activity, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        j.b.a.k_2 glideRequests = j.b.a.b.a(activity).f.c(activity);
        String firstImageUrl = holder.activity.pendingTasks.get(0).imageUrl;
        j.b.a.j_2 requestBuilder = new j.b.a.j_2(glideRequests.a_4, glideRequests, Drawable.class, glideRequests.b).w(firstImageUrl);
        ImageView imageView = holder.activity.adImageView;
        j.b.a.u.l_2.a();
        h.b.k.k_2.i_2.p(imageView, "Argument must not be null");

        // Pick the default transformation from the view's scale type
        j.b.a.s.a options = requestBuilder;
        if (!j.b.a.s.a.e(requestBuilder.a_4, 2048) && requestBuilder.o && imageView.getScaleType() != null) {
            switch (imageView.getScaleType()) {
                case CENTER_CROP:
                    options = requestBuilder.clone().f(j.b.a.o.x.c.l_2.c, new j.b.a.o.x.c.i_2());
                    break;
                case CENTER_INSIDE:
                    options = requestBuilder.clone().f(j.b.a.o.x.c.l_2.b, new j.b.a.o.x.c.j_2());
                    options.z = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    options = requestBuilder.clone().f(j.b.a.o.x.c.l_2.a, new j.b.a.o.x.c.q());
                    options.z = true;
                    break;
                case FIT_XY:
                    options = requestBuilder.clone().f(j.b.a.o.x.c.l_2.b, new j.b.a.o.x.c.j_2());
                    options.z = true;
                    break;
                default:
                    break;
            }
        }

        j.b.a.d glideContext = requestBuilder.E;
        Class transcodeClass = requestBuilder.D;
        if (glideContext.c == null) {
            throw null;
        }
        j.b.a.s.k.e target;
        if (Bitmap.class.equals(transcodeClass)) {
            target = new j.b.a.s.k.b(imageView);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new j.b.a.s.k.d(imageView);
        }
        requestBuilder.v(target, null, options, j.b.a.u.e.a);

        holder.activity.adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(ImageLoadTask.this.holder.activity.pendingTasks.get(0).linkUrl));
                ImageLoadTask.this.holder.activity.startActivity(intent);
            }
        });
    }
}
