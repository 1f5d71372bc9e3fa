package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

import com.tortarel.JustErp.lib.utils.datepicker.DateUtil;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

public class PictureSelectorHelper {
    private static PictureSelectorHelper pictureSelector;
    public static int REQUEST_CODE_PICK_PIC = 188;
    public static int REQUEST_CODE_PICK_VEDIO = 111;
    private static PictureSelector selector;
    private int maxPicNum = 1;
    private int minPicNum = 1;

    public static synchronized PictureSelectorHelper getInstance() {
        if (pictureSelector == null) {
            {
                pictureSelector = new PictureSelectorHelper();
            }
        }
        return pictureSelector;
    }

    private PictureSelectorHelper() {

    }

    PictureSelectionModel dragFrame;

    public void init(Activity context) {
        selector = PictureSelector.create(context);
        dragFrame = selector.openGallery(PictureMimeType.ofAll())
                .maxSelectNum(maxPicNum)// 最大图片选择数量 int
                .minSelectNum(minPicNum)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(2)// 多选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .enablePreviewAudio(true) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .imageFormat(".JPEG")// 拍照保存图片格式后缀
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .compressSavePath(DateUtil.timeStamp())//压缩图片保存地址
                .glideOverride(150, 150)// glide 加载宽高
                .withAspectRatio(1, 1)// 裁剪比例 1:1
                .hideBottomControls(false)// 是否隐藏uCrop工具栏 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 true or false
                .openClickSound(true)// 是否开启点击声音 true or false
                .previewEggs(true)//预览图片时 是否增强左右滑动图片体验 true or false
                .cropCompressQuality(90)// 裁剪压缩质量 int
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//开启同步/异步 true or false
                .rotateEnabled(false) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(false)// 裁剪是否可放大缩小图片 true or false
                .videoQuality(1)// 视频录制质量 0 or 1 int
                .videoMaxSecond(15)// 视频最大秒数 int
                .videoMinSecond(10)// 视频最小秒数 int
                .recordVideoSecond(15)//视频秒数录制 int
                .isDragFrame(false);//是否可拖动裁剪框
    }

    public void choosePicture() {
        selector.openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxPicNum) //最大选择数
                .forResult(REQUEST_CODE_PICK_PIC);//结果回调onActivityResult code
    }

    public void chooseVedio() {
        selector.openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)// 最大选择数量
                .recordVideoSecond(15)//视频秒数录制
                .forResult(REQUEST_CODE_PICK_VEDIO);//结果回调onActivityResult code
    }

    /**
     * @param context
     * @param maxPic  最大张数检测
     */
    public void choosePic(Activity context, int maxPic) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())// 图片
                .theme(R.style.picture_default_style)//选择相册样式
                .maxSelectNum(maxPic) // 最大图片选择数量
                .minSelectNum(1) // 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2) // 多选
                .previewImage(true) // 是否能预览图片
                .isCamera(true) // 是否显示拍照按钮 true or false
                .isZoomAnim(true) // 图片列表点击 缩放效果
                .compress(true) // 是否压缩 true or false
                .synOrAsy(true)//是否同步或者异步线程 true or false
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .hideBottomControls(true) //是否隐藏底部容器 true or false
                .isGif(true) // 是否显示gif true or false
                .openClickSound(true) // 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片 可滑动切换 true or false
                .cropCompressQuality(90)// 裁剪压缩质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(REQUEST_CODE_PICK_PIC);//结果回调onActivityResult code
    }

    /**
     * @param context
     * @param maxPic  最大张数检测
     */
    public void choosePicLowQuality(Activity context, int maxPic) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())// 图片
                .theme(R.style.picture_default_style)//选择相册样式
                .maxSelectNum(maxPic) // 最大图片选择数量
                .minSelectNum(1) // 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2) // 多选
                .previewImage(true) // 是否能预览图片
                .isCamera(true) // 是否显示拍照按钮 true or false
                .isZoomAnim(true) // 图片列表点击 缩放效果
                .compress(true) // 是否压缩 true or false
                .synOrAsy(true)//是否同步或者异步线程 true or false
                .hideBottomControls(true) //是否隐藏底部容器 true or false
                .freeStyleCropEnabled(true) // 裁剪框是否可拖拽 true or false
                .withAspectRatio(1, 1)// 裁剪比例 1:1
                .showCropFrame(true) // 是否显示裁剪矩形边框 true or false
                .showCropGrid(true) // 是否显示裁剪矩形网格 true or false
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true) // 是否显示gif true or false
                .cropWH(800, 800)// 裁剪宽高，设置如果大于图片本身宽高则无效
                .openClickSound(true) // 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片 可滑动切换 true or false
                .cropCompressQuality(90)// 裁剪压缩质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(REQUEST_CODE_PICK_PIC);//结果回调onActivityResult code
    }


}
