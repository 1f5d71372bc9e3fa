/*
 * Builds WeChat share messages and hands them to the SDK through one IWXAPI registered in the
 * constructor. Callers create a ShareContent with a getShareContent* factory and pass it to
 * shareByWebchat, which checks that WeChat is installed and then sends it down the webpage,
 * picture or mini-program path. shareFile builds its message directly. Each path fills a
 * WXMediaMessage, adds a JPEG thumbnail when it has a bitmap, and ends in send, which picks the
 * chat or timeline scene from shareType. Only a webpage with a picture url leaves the calling
 * thread.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortarel.JustErp.lib.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信分享：网页、图片、小程序和文件。shareType 0 分享到会话，1 分享到朋友圈。
 */
public class WechatShareManager {
    /**
     * 微信开放平台应用 id
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 小程序原始 id
     */
    public static final String MINI_PROGRAM_USER_NAME = "YOUR_MP_USER_NAME";

    /**
     * Values returned by getShareWay; shareByWebchat switches on them and ignores any other value.
     */
    public static final int WECHAT_SHARE_WAY_WEBPAGE = 1;
    public static final int WECHAT_SHARE_WAY_PICTURE = 2;
    public static final int WECHAT_SHARE_WAY_APPLET = 3;

    /**
     * send treats only 1 as timeline, so any other shareType, not just 0, goes to a single chat.
     */
    public static final int WECHAT_SHARE_TYPE_TALK = 0;
    public static final int WECHAT_SHARE_TYPE_FRIENDS = 1;

    /**
     * Edge in pixels of the square thumbnails; images are stretched to it, not cropped, so the
     * aspect ratio is lost.
     */
    private static final int THUMB_SIZE = 150;

    private final Context mContext;
    private final IWXAPI mWXApi;
    /**
     * Brings the webpage path back from its download thread before the message is sent.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WechatShareManager(Context context) {
        mContext = context;
        // The third argument asks the SDK to check the WeChat app's signature; registerApp
        // registers the app id with WeChat before any request goes out.
        mWXApi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
        mWXApi.registerApp(WECHAT_APP_ID);
    }

    // ------------------------------------------------------------ contents

    public abstract static class ShareContent {
        /**
         * Tells shareByWebchat which subclass this is, so its switch knows which cast to make.
         */
        protected abstract int getShareWay();
    }

    /**
     * 网页：标题、描述、链接和缩略图（本地资源或图片地址）
     */
    public static class ShareContentWebpage extends ShareContent {
        private final String title;
        private final String content;
        private final String url;
        private final int pictureResource;
        /**
         * A non-blank pictureUrl takes precedence; pictureResource 0 means no local thumbnail.
         */
        private final String pictureUrl;

        public ShareContentWebpage(String title, String content, String url, int pictureResource, String pictureUrl) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.pictureResource = pictureResource;
            this.pictureUrl = pictureUrl;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_WEBPAGE;
        }
    }

    /**
     * 图片（分享时传入 Bitmap，pictureResource 为备用）
     */
    public static class ShareContentPicture extends ShareContent {
        /**
         * Decoded when the one-content shareByWebchat is used, or by the three-argument one only
         * when its bitmap is null.
         */
        private final int pictureResource;

        public ShareContentPicture(int pictureResource) {
            this.pictureResource = pictureResource;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_PICTURE;
        }
    }

    /**
     * 小程序卡片：标题、描述、落地页地址和作为封面的视图
     */
    public static class ShareContentApplet extends ShareContent {
        private final String title;
        private final String content;
        private final String url;
        /**
         * Drawn into the thumbnail at share time; it must already be laid out, because a zero-size
         * view yields no cover.
         */
        private final View cover;

        public ShareContentApplet(String title, String content, String url, View cover) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.cover = cover;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_APPLET;
        }
    }

    /**
     * The picture url is null here, so shareWebPage decodes the drawable and sends on the calling
     * thread.
     */
    public ShareContent getShareContentWebpag(String title, String content, String url, int pictureResource) {
        return new ShareContentWebpage(title, content, url, pictureResource, null);
    }

    /**
     * pictureResource is 0 here, so a blank pictureUrl means the page is sent with no thumbnail at
     * all.
     */
    public ShareContent getShareContentWebpag(String title, String content, String url, String pictureUrl) {
        return new ShareContentWebpage(title, content, url, 0, pictureUrl);
    }

    public ShareContent getShareContentPicture(int pictureResource) {
        return new ShareContentPicture(pictureResource);
    }

    public ShareContent getShareContentApplet(String title, String content, String url, View cover) {
        return new ShareContentApplet(title, content, url, cover);
    }

    // ------------------------------------------------------------ sharing

    private boolean checkInstalled() {
        // Shows a toast and stops every share path when the client is missing, so no request
        // reaches the SDK.
        if (!mWXApi.isWXAppInstalled()) {
            ToastUtil.show(mContext, "您还未安装微信客户端");
            return false;
        }
        return true;
    }

    public void shareByWebchat(ShareContent content, int shareType) {
        if (content == null || !checkInstalled()) {
            return;
        }
        switch (content.getShareWay()) {
            case WECHAT_SHARE_WAY_WEBPAGE:
                shareWebPage((ShareContentWebpage) content, shareType);
                break;
            case WECHAT_SHARE_WAY_PICTURE:
                ShareContentPicture picture = (ShareContentPicture) content;
                // decodeResource gives null when the resource cannot be decoded as a bitmap, and
                // sharePicture then sends nothing.
                sharePicture(BitmapFactory.decodeResource(mContext.getResources(), picture.pictureResource), shareType);
                break;
            case WECHAT_SHARE_WAY_APPLET:
                shareApplet((ShareContentApplet) content, shareType);
                break;
        }
    }

    public void shareByWebchat(ShareContentPicture content, Bitmap bitmap, int shareType) {
        if (!checkInstalled()) {
            return;
        }
        // A bitmap passed in is used first, and the resource is decoded only as a fallback. With
        // both missing, nothing is shared.
        if (bitmap == null && content != null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), content.pictureResource);
        }
        sharePicture(bitmap, shareType);
    }

    /**
     * 分享文件（如 Excel、PDF）到微信会话
     */
    public void shareFile(String filePath, int shareType, String fileName) {
        if (!checkInstalled()) {
            return;
        }
        WXFileObject fileObject = new WXFileObject(filePath);
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = fileName;
        // File messages are sent without a thumbnail.
        send(msg, "file", shareType);
    }

    private void shareWebPage(final ShareContentWebpage content, final int shareType) {
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.url;
        // A blank url counts as none: the thumbnail comes from the drawable, or is left out when
        // pictureResource is 0, and the message is sent at once.
        if (content.pictureUrl == null || content.pictureUrl.trim().length() == 0) {
            Bitmap thumb = content.pictureResource != 0
                    ? BitmapFactory.decodeResource(mContext.getResources(), content.pictureResource) : null;
            sendWebPage(webpage, content, thumb, shareType);
            return;
        }
        // The thumbnail is fetched off the main thread; the message is sent once it is in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadBitmap returns null on any failure, so a bad url still sends the page, only
                // without a thumbnail.
                final Bitmap thumb = loadBitmap(content.pictureUrl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendWebPage(webpage, content, thumb, shareType);
                    }
                });
            }
        }).start();
    }

    private void sendWebPage(WXWebpageObject webpage, ShareContentWebpage content, Bitmap thumb, int shareType) {
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.title;
        msg.description = content.content;
        if (thumb != null) {
            // Only the scaled copy is encoded; e.g. a 1080×1920 thumb becomes 150×150 before JPEG
            // compression.
            msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        send(msg, "webpage", shareType);
    }

    private void sharePicture(Bitmap bitmap, int shareType) {
        if (bitmap == null) {
            return;
        }
        // The full-size bitmap is sent as the image itself, and a 150×150 scaled copy serves as
        // the thumbnail.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(msg, "img", shareType);
    }

    private void shareApplet(ShareContentApplet content, int shareType) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = content.url;
        miniProgram.userName = MINI_PROGRAM_USER_NAME;
        // The same url serves as the webpage shown by clients that cannot open mini programs and
        // as the mini program's page path.
        miniProgram.path = content.url;
        // Opens the released mini program, not a test or preview build.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = content.title;
        msg.description = content.content;
        Bitmap cover = viewToBitmap(content.cover);
        if (cover != null) {
            // The cover is compressed at its drawn size, not scaled to THUMB_SIZE like the other
            // thumbnails.
            msg.thumbData = bmpToByteArray(cover);
        }
        send(msg, "miniProgram", shareType);
    }

    private void send(WXMediaMessage msg, String type, int shareType) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix followed by the current milliseconds gives each request its own
        // transaction id, e.g. "img" plus the time.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = shareType == WECHAT_SHARE_TYPE_FRIENDS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    private static Bitmap loadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Ten-second connect and read limits keep the worker thread from waiting indefinitely
            // on a slow image host.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data that is not an image, which leaves the page
            // without a thumbnail.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap viewToBitmap(View view) {
        // A view that has not been measured and laid out yet has zero size and yields no cover.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White fill first, so transparent parts of the view come out white rather than black once
        // encoded as JPEG, which has no alpha.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private static byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // WeChat limits the thumbnail to 128 KB, so the quality is lowered until it fits.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Lowers quality in steps of 90, 80 and so on down to 10; at 10 the loop stops even if the
        // data is still over 128 KB.
        while (out.size() > 128 * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
