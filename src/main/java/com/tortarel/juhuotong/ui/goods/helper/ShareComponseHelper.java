/*
 * Builds one share image from goods pictures plus a caption and passes it to WechatShareManager.
 * componseShareImagesByView inflates a layout for 1, 2 or 4 URLs, lets Glide fill its ImageViews,
 * hands the view to ShareImgCallBack.addView and snapshots it a second later. componseShareImages
 * downloads each URL into an ordered slot. Once every download succeeds, startComponseBitmap draws
 * the pictures and text onto one canvas, shows the result and opens a ShareBottomDialog. The
 * singleton keeps mShareBitmaps and shareBitmap between calls, and componseShareImages clears them
 * through recycleList first.
 */
package com.tortarel.juhuotong.ui.goods.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.ShareBottomDialog;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.ViewShotUtil;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareComponseHelper {
    private static final String TAG = "ShareComponseHelper";
    /**
     * Eagerly created singleton; getInstance returns this same object, so every caller shares its
     * fields.
     */
    public static ShareComponseHelper instance = new ShareComponseHelper();
    /**
     * Recreated with the current Context each time a share is prepared.
     */
    private WechatShareManager mShareManager;
    /**
     * Last composed image; the dialog's click listener reads it at click time, and recycleList
     * recycles it.
     */
    private Bitmap shareBitmap;
    /**
     * Source bitmaps of the current round, in URL order once complete; recycleList sets it to null
     * and componseShareImages recreates it.
     */
    List<Bitmap> mShareBitmaps = new ArrayList<Bitmap>();
    /**
     * Receives the finished image through showImg and the inflated layout through addView;
     * componseShareImagesByView calls it without a null check, so setCallBack must come first.
     */
    private ShareImgCallBack mShareImgCallBack;
    /**
     * Layout inflated by the last componseShareImagesByView call, or null when no layout matched
     * the URL count.
     */
    View shareView;

    public void setCallBack(ShareImgCallBack callBack) {
        mShareImgCallBack = callBack;
    }

    private ShareComponseHelper() {
    }

    public static ShareComponseHelper getInstance() {
        return instance;
    }


    /**
     * Only 1, 2 or 4 URLs pick a layout; a null or empty list, or any other count, leaves
     * shareView null, and the method then does nothing.
     */
    public void componseShareImagesByView(final Context context, List<String> imgUrls, final String sharedTitle) {
        // Reset so a view from an earlier call is never reused when this call picks no layout.
        shareView = null;
        if (imgUrls != null && imgUrls.size() > 0) {
            int imgSize = imgUrls.size();
            // Each case loads exactly as many URLs as its layout has image slots; a count of 3 or
            // 5 matches no case.
            switch (imgSize) {
                case 1:
                    shareView = View.inflate(context, R.layout.share_goods_style1, null);
                    ImageView imageView = shareView.findViewById(R.id.imageview);
                    Glide.with(context).load(imgUrls.get(0)).into(imageView);
                    break;
                case 2:
                    shareView = View.inflate(context, R.layout.share_goods_style2, null);
                    ImageView imageView1 = shareView.findViewById(R.id.imageview1);
                    ImageView imageView2 = shareView.findViewById(R.id.imageview2);
                    Glide.with(context).load(imgUrls.get(0)).into(imageView1);
                    Glide.with(context).load(imgUrls.get(1)).into(imageView2);
                    break;
                case 4:
                    shareView = View.inflate(context, R.layout.share_goods_style3, null);
                    ImageView imageView3 = shareView.findViewById(R.id.imageview1);
                    ImageView imageView4 = shareView.findViewById(R.id.imageview2);
                    ImageView imageView5 = shareView.findViewById(R.id.imageview3);
                    ImageView imageView6 = shareView.findViewById(R.id.imageview4);
                    Glide.with(context).load(imgUrls.get(0)).into(imageView3);
                    Glide.with(context).load(imgUrls.get(1)).into(imageView4);
                    Glide.with(context).load(imgUrls.get(2)).into(imageView5);
                    Glide.with(context).load(imgUrls.get(3)).into(imageView6);
                    break;
            }
        }


        if (shareView != null) {
            TextView textView = shareView.findViewById(R.id.text_view);
            textView.setText(sharedTitle);
            final ScrollView scrollView = shareView.findViewById(R.id.parentGroup);
            // Handed to the callback before the snapshot is scheduled, so the host can attach the
            // view for layout and drawing.
            mShareImgCallBack.addView(shareView);
            // Glide loads asynchronously, so the capture waits 1000 ms to give the ImageViews time
            // to fill.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ScrollView's content is captured by ViewShotUtil; a null result skips
                    // both the preview and the share.
                    Bitmap bitmap = ViewShotUtil.getViewBp(scrollView);
                    if (bitmap != null) {
                        mShareImgCallBack.showImg(bitmap);
                        // Unlike startComponseBitmap, no dialog is shown: the snapshot goes
                        // straight to shareByWebchat as a WECHAT_SHARE_TYPE_FRIENDS share.
                        mShareManager = new WechatShareManager(context);
                        WechatShareManager.ShareContentPicture shareContent = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPicture(0);
                        mShareManager.shareByWebchat(shareContent, bitmap, WechatShareManager.WECHAT_SHARE_TYPE_FRIENDS);
                    }
                }
            }, 1000);
        }


    }

    /**
     * view分享转bitmap
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED in both directions lets a view that has no parent size itself to its content
        // before layout places it at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The drawing cache is copied because it is destroyed below; a null cache gives a null
        // result.
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap = cache != null ? cache.copy(cache.getConfig(), false) : null;

        // Turning the cache off and destroying it frees the view's cached bitmap, while the copy
        // made above stays usable.
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap;
    }


    public void componseShareImages(final Context context, final List<String> imgUrls, final String sharedText) {

        // Drops the previous round's sources and recycles the old composed image; this leaves
        // mShareBitmaps null, so it is re-created next.
        recycleList();
        if (mShareBitmaps == null) {
            mShareBitmaps = new ArrayList<Bitmap>();
        }
        // A null or empty list returns after the cleanup, so nothing is shown or shared.
        if (imgUrls == null || imgUrls.size() == 0) {
            return;
        }
        // Captured so callbacks from an earlier round can tell they are stale: a later call
        // replaces mShareBitmaps, and the identity check below then ignores them.
        final List<Bitmap> bitmaps = mShareBitmaps;
        // One slot per URL keeps the final order equal to the URL order, whatever order the
        // downloads finish in.
        final Bitmap[] slots = new Bitmap[imgUrls.size()];
        for (int i = 0; i < imgUrls.size(); i++) {
            final int index = i;
            ImageLoaderManager.downLoadImage(context, imgUrls.get(i), new ImageLoaderManager.ImageLoadCallback() {
                @Override
                public void loadSuceess(Bitmap bitmap) {
                    // A null bitmap, a stale round or a second delivery for the same index is
                    // ignored, so one failed download leaves the round incomplete and nothing is
                    // composed.
                    if (bitmap != null && bitmaps == mShareBitmaps && slots[index] == null) {
                        slots[index] = bitmap;
                        bitmaps.add(bitmap);
                        // Completion is counted on the arrival-order list: with 4 URLs the fourth
                        // success gives 4 == 4. The list is then refilled in slot order before
                        // composing.
                        if (bitmaps.size() == imgUrls.size()) {
                            bitmaps.clear();
                            bitmaps.addAll(Arrays.asList(slots));
                            //图片组合
                            startComponseBitmap(context, sharedText);
                        }
                    }
                }
            });
        }


    }

    private void startComponseBitmap(Context context, String sharedText) {
        if (mShareBitmaps != null && mShareBitmaps.size() > 0) {
            int size = mShareBitmaps.size();
            // A size other than 1, 2 or 4 matches no case, so shareBitmap stays null from
            // recycleList and nothing is shown or shared.
            switch (size) {
                case 1:
                    shareBitmap = addSingleBitmap(context, sharedText);
                    break;
                case 2:
                    shareBitmap = addTwoBitmaps(context, sharedText);
                    break;
                case 4:
                    shareBitmap = addFourBitmaps(context, sharedText);
                    break;
            }
            // The callback is optional on this path, unlike in componseShareImagesByView.
            if (shareBitmap != null) {
                if (mShareImgCallBack != null) {
                    mShareImgCallBack.showImg(shareBitmap);
                }
                // The listener reads the shareBitmap field when tapped instead of capturing this
                // result, so it shares whatever image is current at that moment.
                mShareManager = new WechatShareManager(context);
                ShareBottomDialog shareBottomDialog = new ShareBottomDialog(context);
                shareBottomDialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag must be an Integer. Tag 1 shares to a chat and any other tag to
                        // moments.
                        int type = (int) v.getTag();
                        int sharePicType = WechatShareManager.WECHAT_SHARE_TYPE_TALK;
                        if (type == 1) {
                            sharePicType = WechatShareManager.WECHAT_SHARE_TYPE_TALK;
                        } else {
                            sharePicType = WechatShareManager.WECHAT_SHARE_TYPE_FRIENDS;
                        }
                        WechatShareManager.ShareContentPicture sharePic = (WechatShareManager.ShareContentPicture) mShareManager.getShareContentPicture(0);
                        mShareManager.shareByWebchat(sharePic, shareBitmap, sharePicType);
                    }
                });
                shareBottomDialog.show();
            }
        }
    }

    /**
     * 单张图片与文案合成
     */
    public Bitmap addSingleBitmap(Context context, String sharedText) {
        // mShareBitmaps must be non-null and non-empty here, because get(0) runs without a check.
        // The canvas is dip2px(400) wide and dip2px(700) tall, with the picture in the top square
        // and the caption below it.
        if (mShareBitmaps.get(0) != null) {
            Bitmap originBitmap = mShareBitmaps.get(0);
            Bitmap firstBp = createFitBitmap(DensityUtil.dip2px(context, 400), DensityUtil.dip2px(context, 400), originBitmap);
            // RGB_565 has no alpha channel, so the white fill is the background behind everything
            // drawn.
            Bitmap shareBitmap = Bitmap.createBitmap(DensityUtil.dip2px(context, 400), DensityUtil.dip2px(context, 700), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(shareBitmap);
            canvas.drawColor(context.getResources().getColor(R.color.white));
            canvas.drawBitmap(firstBp, 0, 0, null);
            // The caption starts at the fitted picture's height, directly below it.
            int top = firstBp.getHeight();
            drawText(context, canvas, top, sharedText);
            return shareBitmap;
        }
        return null;
    }


    private void drawText(Context context, Canvas canvas, int top, String sharedText) {
        // Text size 37 is in raw pixels, as Paint.setTextSize takes them, while the wrap width and
        // top offset pass through dip2px.
        TextPaint textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(context.getResources().getColor(R.color.black));
        textPaint.setTextSize(37);
        // 文字区域宽度为 380dp
        StaticLayout staticLayout = new StaticLayout(sharedText, textPaint, DensityUtil.dip2px(context, 380), Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, true);
        // save and restore undo the translate, so later drawing on this canvas is not offset.
        canvas.save();
        // Left inset is 10 raw pixels; the text starts dip2px(10) below top.
        canvas.translate(10, top + DensityUtil.dip2px(context, 10));
        staticLayout.draw(canvas);
        canvas.restore();
    }

    public Bitmap addTwoBitmaps(Context context, String sharedText) {

        if (mShareBitmaps == null || mShareBitmaps.size() == 0) {
            return null;
        }
        int size = mShareBitmaps.size();
        // Canvas is dip2px(400) by dip2px(1100): two square pictures stacked with a dip2px(1) gap,
        // then the caption.
        Bitmap shareBitmap = Bitmap.createBitmap(DensityUtil.dip2px(context, 400), DensityUtil.dip2px(context, 1100), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(shareBitmap);
        canvas.drawColor(context.getResources().getColor(R.color.white));
        int top = 0;
        for (int i = 0; i < size; i++) {
            // A null entry is skipped without advancing top, so the next picture moves up into its
            // place.
            if (mShareBitmaps.get(i) == null) {
                continue;
            }
            Bitmap firstBp = createFitBitmap(DensityUtil.dip2px(context, 400), DensityUtil.dip2px(context, 400), mShareBitmaps.get(i));
            // The gap is added only before the second picture. For example, if dip2px(400) is 800
            // and dip2px(1) is 2, pictures sit at 0 and 802 and the caption starts from 1602.
            if (i == 1) {
                top += DensityUtil.dip2px(context, 1);
            }
            canvas.drawBitmap(firstBp, 0, top, null);
            top += firstBp.getHeight();

        }
        drawText(context, canvas, top, sharedText);
        return shareBitmap;
    }

    public Bitmap addFourBitmaps(Context context, String sharedText) {

        if (mShareBitmaps == null || mShareBitmaps.size() == 0) {
            return null;
        }
        int size = mShareBitmaps.size();
        // Width is two dip2px(200) cells plus a dip2px(1) gap; height is dip2px(700).
        Bitmap shareBitmap = Bitmap.createBitmap(DensityUtil.dip2px(context, 200) * 2 + DensityUtil.dip2px(context, 1), DensityUtil.dip2px(context, 700), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(shareBitmap);
        canvas.drawColor(context.getResources().getColor(R.color.white));
        int top = 0;
        int left = 0;
        // left and top walk a 2x2 grid. If dip2px(200) is 400 and dip2px(1) is 2, cells land at
        // (0,0), (402,0), (0,402) and (402,402). Index 1 moves top down one cell, and index 2 adds
        // the gap.
        for (int i = 0; i < size; i++) {
            if (mShareBitmaps.get(i) == null) {
                continue;
            }
            switch (i) {
                case 0:
                    //左上角
                    left = 0;
                    break;
                case 1:
                    //右上角
                    left += DensityUtil.dip2px(context, 1);
                    break;
                case 2:
                    //左下角
                    top += DensityUtil.dip2px(context, 1);
                    left = 0;
                    break;
                case 3:
                    //右下角
                    left += DensityUtil.dip2px(context, 1);
                    break;
            }
            Bitmap firstBp = createFitBitmap(DensityUtil.dip2px(context, 200), DensityUtil.dip2px(context, 200), mShareBitmaps.get(i));
            canvas.drawBitmap(firstBp, left, top, null);
            Log.d("ssss", "startLeft:" + left + ",height:" + top);
            // Resetting left to this cell's width lets the next index add only the gap; this
            // depends on index 0 and 2 not having been skipped.
            if (i == 0 || i == 2) {
                left = firstBp.getWidth();

            }
            if (i == 1) {
                top += firstBp.getHeight();
            }

        }

        // The caption y is dip2px(50) plus twice the final top. For example, top 402 and
        // dip2px(50) 100 give 904, and drawText adds dip2px(10).
        drawText(context, canvas, DensityUtil.dip2px(context, 50) + top * 2, sharedText);
        Log.d("ssss", "" + mShareBitmaps.size());

        return shareBitmap;
    }


    /**
     * 裁剪到指定尺寸锁定
     */
    public static Bitmap createFitBitmap(int widthTarget, int heightTarget, Bitmap bitmap) {
        // Compares each side with the target to pick one of four branches. A side shorter than its
        // target is scaled up with the aspect ratio kept, then the middle is cropped to exactly
        // widthTarget by heightTarget. For example, 800x300 into 400x400 has a short height, so it
        // is scaled to 1066x400 and the middle 400x400 is cut out. When both sides are short, it
        // scales by the smaller ratio and calls itself again on the result.
        Log.i(TAG, "createFitBitmap<---------------------");
        int widthBitmap = bitmap.getWidth();
        int heightBitmap = bitmap.getHeight();
        Log.i(TAG, "widthTarget = " + widthTarget);
        Log.i(TAG, "heightTarget = " + heightTarget);
        Log.i(TAG, "widthBitmap = " + widthBitmap);
        Log.i(TAG, "heightBitmap = " + heightBitmap);
        //比对目标大小和实际bitmap大小
        if (widthBitmap >= widthTarget && heightBitmap >= heightTarget) {
            //裁剪
            bitmap = createLargeToSmallBitmap(widthBitmap, heightBitmap, widthTarget, heightTarget, bitmap);
        } else if (widthBitmap >= widthTarget && heightBitmap < heightTarget) {
            //拉伸等比例放大
            Bitmap bitmapTemp = createLargeWidthToEqualHeightBitmap(widthBitmap, heightBitmap, widthTarget, heightTarget, bitmap);
            //再裁剪
            bitmap = createLargeToSmallBitmap(bitmapTemp.getWidth(), bitmapTemp.getHeight(), widthTarget, heightTarget, bitmapTemp);
        } else if (widthBitmap < widthTarget && heightBitmap >= heightTarget) {
            //拉伸等比例放大
            Bitmap bitmapTemp = createLargeHeightToEqualWidthBitmap(widthBitmap, heightBitmap, widthTarget, heightTarget, bitmap);
            //再裁剪
            bitmap = createLargeToSmallBitmap(bitmapTemp.getWidth(), bitmapTemp.getHeight(), widthTarget, heightTarget, bitmapTemp);
        } else if (widthBitmap < widthTarget && heightBitmap < heightTarget) {
            //拉伸等比例放大
            Bitmap bitmapTemp = createSmallToEqualBitmap(widthBitmap, heightBitmap, widthTarget, heightTarget, bitmap);
            //再次调用createFitBitmap裁剪
            bitmap = createFitBitmap(widthTarget, heightTarget, bitmapTemp);
        }
        Log.i(TAG, "createFitBitmap--------------------->");
        return bitmap;
    }

    /**
     * 裁剪Bitmap
     */
    private static Bitmap createLargeToSmallBitmap(int widthBitmap, int heightBitmap, int widthTarget, int heightTarget, Bitmap bitmap) {
        Log.i(TAG, "createLargeToSmallBitmap<---------------------");
        Log.i(TAG, "widthTarget = " + widthTarget);
        Log.i(TAG, "heightTarget = " + heightTarget);
        Log.i(TAG, "widthBitmap = " + widthBitmap);
        Log.i(TAG, "heightBitmap = " + heightBitmap);
        // Center crop: 1066x400 to 400x400 gives startX 333 and startY 0. Both sides must be at
        // least the target, or createBitmap gets a negative offset and throws.
        int startX = (widthBitmap - widthTarget) / 2;
        int startY = (heightBitmap - heightTarget) / 2;
        Log.i(TAG, "createLargeToSmallBitmap--------------------->");
        return Bitmap.createBitmap(bitmap, startX, startY, widthTarget, heightTarget);
    }

    /**
     * bitmap宽度比目标宽度大，但高度比目标高度小，故拉伸bitmap
     */
    private static Bitmap createLargeWidthToEqualHeightBitmap(int widthBitmap, int heightBitmap, int widthTarget, int heightTarget, Bitmap bitmap) {
        Log.i(TAG, "createLargeWidthToEqualHeightBitmap<---------------------");
        Log.i(TAG, "widthTarget = " + widthTarget);
        Log.i(TAG, "heightTarget = " + heightTarget);
        Log.i(TAG, "widthBitmap = " + widthBitmap);
        Log.i(TAG, "heightBitmap = " + heightBitmap);
        // The ratio is above 1 because the height is short. Scaling the width by it keeps the
        // width at or above its target, which the crop that follows needs.
        double rateHeight = heightTarget * 1.0 / heightBitmap;
        Log.i(TAG, "createLargeWidthToEqualHeightBitmap--------------------->");
        return Bitmap.createScaledBitmap(bitmap, (int) (widthBitmap * rateHeight), heightTarget, false);
    }

    /**
     * bitmap宽度比目标宽度小，但高度比目标高度大，故拉伸bitmap
     */
    private static Bitmap createLargeHeightToEqualWidthBitmap(int widthBitmap, int heightBitmap, int widthTarget, int heightTarget, Bitmap bitmap) {
        Log.i(TAG, "createLargeHeightToEqualWidthBitmap<---------------------");
        Log.i(TAG, "widthTarget = " + widthTarget);
        Log.i(TAG, "heightTarget = " + heightTarget);
        Log.i(TAG, "widthBitmap = " + widthBitmap);
        Log.i(TAG, "heightBitmap = " + heightBitmap);
        // Mirror of the height case: the width reaches its target, and the height grows by the
        // same ratio while staying at least its target.
        double rateWidth = widthTarget * 1.0 / widthBitmap;
        Log.i(TAG, "createLargeHeightToEqualWidthBitmap--------------------->");
        return Bitmap.createScaledBitmap(bitmap, widthTarget, (int) (heightBitmap * rateWidth), false);
    }

    /**
     * bitmap宽度和高度都比目标小，拉伸bitmap
     */
    private static Bitmap createSmallToEqualBitmap(int widthBitmap, int heightBitmap, int widthTarget, int heightTarget, Bitmap bitmap) {
        Log.i(TAG, "createSmallToEqualBitmap<---------------------");
        Log.i(TAG, "widthTarget = " + widthTarget);
        Log.i(TAG, "heightTarget = " + heightTarget);
        Log.i(TAG, "widthBitmap = " + widthBitmap);
        Log.i(TAG, "heightBitmap = " + heightBitmap);
        double rateHeight = (heightTarget * 1.0) / heightBitmap;
        double rateWidth = (widthTarget * 1.0) / widthBitmap;
        // The smaller ratio keeps either side from overshooting. For example, 100x200 into 400x400
        // gives ratios 4 and 2, scale 2, result 200x400, which the next createFitBitmap pass
        // scales to 400x800 and crops.
        double scale = Math.min(rateWidth, rateHeight);
        Log.i(TAG, "createSmallToEqualBitmap--------------------->");
        return Bitmap.createScaledBitmap(bitmap, (int) (widthBitmap * scale), (int) (heightBitmap * scale), false);
    }


    public void recycleList() {
        if (mShareBitmaps != null && mShareBitmaps.size() > 0) {
            for (Bitmap b : mShareBitmaps) {
            }
            // Clearing and then nulling the field makes any pending download callback from the old
            // round fail its identity check.
            mShareBitmaps.clear();
        }
        mShareBitmaps = null;

        // The composed image is recycled only if it is not already recycled, and the field is then
        // cleared so no one draws from it.
        if (shareBitmap != null) {
            if (shareBitmap.isRecycled() != true) {
                shareBitmap.recycle();   //回收图片所占的内存
            }
            shareBitmap = null;
        }
    }


    /**
     * Host hooks: showImg receives each finished image, and addView receives the layout that
     * componseShareImagesByView will snapshot.
     */
    public interface ShareImgCallBack {
        public void showImg(Bitmap bitmap);

        public void addView(View view);


    }
}
