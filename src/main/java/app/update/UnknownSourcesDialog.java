package app.update;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import com.xz.tk118.NoWhiteActivity;

public class UnknownSourcesDialog implements j.c.a.b.e {
    public final ActivityBinder owner;

    public UnknownSourcesDialog(ActivityBinder binder) {
        this.owner = binder;
    }

    @Override 
    public void a() {
        NoWhiteActivity activity = owner.activity;
        if (!activity.extraInfo.isEmpty()) {
            NoWhiteActivity.downloadApk(owner.activity, owner.activity.extraInfo);
        } else {
            Toast.makeText(owner.activity, "下载链接为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override 
    public void b() {
        h.b.k.g.a builder = new h.b.k.g.a(owner.activity);
        AlertController.b dialogBuilder = builder.a;
        dialogBuilder.f = "温馨提示";
        dialogBuilder.h = "必须授权才能安装APK，请设置允许安装";
        dialogBuilder.k = "取消";
        dialogBuilder.l = null;
        DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                j.c.a.b.d(owner.activity, new j.c.a.b.e() {
                    @Override
                    public void a() {
                        NoWhiteActivity.downloadApk(owner.activity, owner.activity.indexUrl);
                    }

                    @Override
                    public void b() {
                        Toast.makeText(owner.activity, "不允许安装咋搞？强制更新就退出应用程序吧！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        AlertController.b positiveButton = builder.a;
        positiveButton.i = "设置";
        positiveButton.j = settingsListener;
        builder.a().show();
    }
}
