/*
 * Shows one picture full screen and closes on a tap. onCreate prefers the qrStr extra and draws it
 * with createQRCode. It loads imgurl through Glide only when no QR text was given, and with
 * neither extra the view keeps what its layout shows. createQRCode is static and can be used
 * without this screen.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen picture. The extra "imgurl" is loaded as an image; the extra "qrStr" is drawn as a
 * QR code of that text. A tap closes the screen.
 */
public class ShowImageActivity extends BaseActivity {
    /**
     * Side length in pixels of the generated QR bitmap.
     */
    private static final int QR_SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_activity_show_image);
        ImageView imageView = findViewById(R.id.iv_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String qrStr = getIntent().getStringExtra("qrStr");
        String imgUrl = getIntent().getStringExtra("imgurl");
        if (!StringUtil.isEmpty(qrStr)) {
            // A null result, from text that cannot be encoded, leaves the image empty.
            Bitmap bitmap = createQRCode(qrStr, QR_SIZE);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } else if (!StringUtil.isEmpty(imgUrl)) {
            Glide.with(this).load(imgUrl).apply(maxOptions).into(imageView);
        }
    }

    /**
     * The QR code of text as a size x size black-on-white bitmap, or null when it cannot be made.
     */
    public static Bitmap createQRCode(String text, int size) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8, so non-Latin text such as Chinese survives encoding.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A one-module quiet zone instead of ZXing's default of four.
            hints.put(EncodeHintType.MARGIN, 1);
            // The returned matrix is at least size x size, with modules scaled to whole pixels and
            // centered in white padding.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill: pixel (x, y) sits at y * width + x, which matches setPixels
                    // with stride width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
