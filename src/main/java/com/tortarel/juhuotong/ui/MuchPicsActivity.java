/*
 * Shows a list of image URLs, passed in the "urls" extra, as a swipeable full-screen banner. It
 * opens at the position in the "index" extra, which defaults to 0. Tapping any picture closes the
 * activity.
 */
package com.tortarel.juhuotong.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.style.view.xbanner.XBanner;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.bean.Advert;

import java.util.ArrayList;
import java.util.List;

public class MuchPicsActivity extends Activity {

    private XBanner mBanner;
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_much_pics);
        mBanner = (XBanner) findViewById(R.id.banner);
       urls =  getIntent().getStringArrayListExtra("urls");
       init();

    }


    private void init() {

        List<Advert> adverts = new ArrayList<>();
        // Each URL is wrapped in an Advert, because the banner's item loader reads the image
        // address from destUrl.
        for (String url:urls){
            Advert advert = new Advert();
            advert.destUrl = url;
            adverts.add(advert);
        }

        mBanner.setAutoPlayAble(adverts.size() > 1);
        mBanner.setBannerData(R.layout.item_pic, adverts);
        mBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Every page's image gets the same listener, so a tap anywhere on a picture
                // finishes the activity.
                ImageView imageView = view.findViewById(R.id.sku_img);
                imageView.setOnClickListener(listener);
                if (model instanceof Advert) {
                    Advert item = (Advert) model;
                    ImageLoaderManager.loadImage(MuchPicsActivity.this, item.destUrl, imageView);
                }
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        // This runs after the count-based setting above, so autoplay always ends up off while the
        // user pages through.
        mBanner.setAutoPlayAble(false);
        mBanner.getViewPager().setCurrentItem(index);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
