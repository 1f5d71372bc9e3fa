/*
 * Shows a fixed list of download entries, each wired to onClick with a tag from "1" to "6" that
 * picks a download ID. Clicking the image form of an entry opens ShowImageActivity with the
 * index-page URL. Any other view opens the direct download URL in the system browser.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.juhuotong.R;

public class NewVersionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle saveInstance) {
        setWhiteBarColor();
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_new_version);
        initTitleLayout("最新开发版");
    }

    /**
     * The tag must be a non-null String, or the switch throws NullPointerException. For example,
     * tag "3" on an ImageView yields the index page with android=49, and on any other view the
     * direct /download/49 link. An unknown tag falls back to a fixed default URL.
     */
    public void onClick(View view) {
        String url = "";
        String tag = (String) view.getTag();
        boolean isImg = (view instanceof ImageView);
        Intent intent;
        switch (tag) {
            case "1":
                if (!isImg)
                    url = "https://apps.vendor.example/sdrms/home/download/50";
                else
                    url = "https://apps.vendor.example/views/download/index.html?android=50";
                break;
            case "2":
                if (!isImg)
                    url = "https://apps.vendor.example/sdrms/home/download/41";
                else
                    url = "https://apps.vendor.example/views/download/index.html?android=41";
                break;
            case "3":
                if (!isImg)
                    url = "https://apps.vendor.example/sdrms/home/download/49";
                else
                    url = "https://apps.vendor.example/views/download/index.html?android=49";
                break;
            case "4":
                if (!isImg)
                    url = "https://apps.vendor.example/sdrms/home/download/111";
                else
                    url = "https://apps.vendor.example/views/download/index.html?android=111";
                break;
            case "5":
                if (!isImg)
                    url = "https://apps.vendor.example/sdrms/home/download/116";
                else
                    url = "https://apps.vendor.example/views/download/index.html?android=116";
                break;
            case "6":
                if (!isImg)
                    url = "https://apps.vendor.example/sdrms/home/download/115";
                else
                    url = "https://apps.vendor.example/views/download/index.html?android=115";
                break;
            default:
                url = "https://www.baidu.com";
                break;
        }

        if (isImg) { //展示图片
            //网络图片
            intent=new Intent(this, ShowImageActivity.class);
            // The URL goes in under the "qrStr" key; ShowImageActivity reads it from there.
            intent.putExtra("qrStr",url);
            startActivity(intent);
            // Zoom animations replace the default transition when the image screen opens.
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        } else { //浏览器打开链接
            intent = new Intent();
            // ACTION_VIEW with an https URI lets the system choose a browser; if no app handles
            // it, startActivity throws ActivityNotFoundException.
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }
}
