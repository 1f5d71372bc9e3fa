/*
 * Plays short notification sounds through one shared SoundPool. init loads twelve raw clips once,
 * and each play method posts a delayed task to a Handler that plays a fixed sound ID, at full or
 * reduced volume depending on AppConfig.VOICE_TYPE. The IDs passed to play follow the order of the
 * load calls, counting from 1. playJPushTip queues push-notification sounds and plays them one
 * after another, about 3.8 seconds apart. destory releases the pool, so init must run again before
 * sounds can play.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.util.ArrayList;

public class SoundUtil {
    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static SoundUtil soundUtil;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and every delayed play runs on that thread.
     */
    private final Handler mHandle = new Handler();
    private SoundPool soundPool;
    /**
     * Queue of pending push-tip indexes stored as strings; the head is the sound playing or about
     * to play, and it stays queued until its 3.5 second gap ends.
     */
    private ArrayList<String> indexArray = new ArrayList<>();

    private SoundUtil() {
    }

    public static SoundUtil getInstance() {
        if (SoundUtil.soundUtil == null) {
            SoundUtil.soundUtil = new SoundUtil();
        }
        return SoundUtil.soundUtil;
    }

    public void init(Context mContext) {
        // Clips load only while no pool exists, so repeated init calls do not reload them.
        if (soundPool == null) {
            // Up to 10 sounds can play at once, on the music stream.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            // The order of these loads fixes the IDs used below: air is 1, end 2, tip 3,
            // picijieshu 4, reregister 5, add 6, mul 7, and the last five are 8 to 12.
            soundPool.load(mContext, R.raw.air, 1);
            soundPool.load(mContext, R.raw.end, 1);
            soundPool.load(mContext, R.raw.tip, 1);
            soundPool.load(mContext, R.raw.picijieshu, 1);
            soundPool.load(mContext, R.raw.reregister, 1);
            soundPool.load(mContext, R.raw.add, 1);
            soundPool.load(mContext, R.raw.mul, 1);
            soundPool.load(mContext, R.raw.xindedingdan, 1);
            soundPool.load(mContext, R.raw.peidanwancheng, 1);
            soundPool.load(mContext, R.raw.caigouquehuotingxing, 1);
            soundPool.load(mContext, R.raw.fenxiaoshangshenqing, 1);
            soundPool.load(mContext, R.raw.fxssqztgb, 1);
            Log.d(SoundUtil.class.getName(), "init(Context mContext)");
        }
        Log.d(SoundUtil.class.getName(), "not need init(Context mContext)");
    }

    /**
     * 封装对外暴露的方法,播放多个提示文件
     *
     * @param index
     */
    public void playJPushTip(int index) {
        // Only the call that turns an empty queue into one item starts playback; later indexes
        // wait and are reached through the chain in playJPush.
        indexArray.add(index + "");
        if (indexArray.size() == 1) {
            playJPush(Integer.valueOf(indexArray.get(0)));
        }
    }

    /**
     * 播放推送提示音,播完后依次播放队列中的下一个
     */
    private void playJPush(int index) {
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int playIndex = index;
                    // Index 6 is played as 5, so both give ID 12; e.g. index 1 plays ID 8.
                    if (playIndex == 6) {
                        playIndex = 5;
                    }
                    // With VOICE_TYPE on, both channels play at full volume; otherwise left is 0.5
                    // and right 0.3.
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(playIndex + 7, 1f, 1f, 0, 0, 1f);
                    } else {
                        soundPool.play(playIndex + 7, 0.5f, 0.3f, 0, 0, 1f);
                    }
                    // After 3.5 seconds the finished head is removed and the next queued index, if
                    // any, is played, so each tip takes the 300 ms delay plus that gap.
                    if (indexArray.size() > 0) {
                        mHandle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                indexArray.remove(0);
                                if (indexArray.size() > 0) {
                                    playJPush(Integer.valueOf(indexArray.get(0)));
                                }
                            }
                        }, 3500);
                    }
                } catch (Exception ex) {
                    // On failure, such as soundPool being null before init or after destory, the
                    // message is toasted and the head is removed at once so the rest of the queue
                    // still plays.
                    ToastUtil.getInstance().showToast(ex.getMessage());
                    indexArray.remove(0);
                    if (indexArray.size() > 0) {
                        playJPush(Integer.valueOf(indexArray.get(0)));
                    }
                }
            }
        }, 300);
    }

    //播放air提示音
    public void playAir() {
        // Plays ID 1 (air) after 300 ms, using the same 0.5/0.3 reduced volume as push tips.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(1, 1f, 1f, 0, 0, 1f);
                    } else {
                        soundPool.play(1, 0.5f, 0.3f, 0, 0, 1f);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    /**
     * @功能描述:延迟播放扫码-"提示"声音
     */
    public void playTip() {
        // Plays ID 3 (tip); the reduced volume here is 0.5 on both channels.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(3, 1f, 1f, 0, 0, 1f);
                    } else {
                        soundPool.play(3, 0.5f, 0.5f, 0, 0, 1f);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    /**
     * @功能描述:延迟播放"结束"声音
     */
    public void playEnd() {
        // Plays ID 2 (end) after 300 ms.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(2, 1f, 1f, 0, 0, 1f);
                    } else {
                        soundPool.play(2, 0.5f, 0.5f, 0, 0, 1f);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    /**
     * 播放加号提示
     */
    public void playAdd() {
        // Plays ID 6 (add) with a shorter 100 ms delay than most sounds here.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(6, 1f, 1f, 0, 0, 1f);
                    } else {
                        soundPool.play(6, 0.5f, 0.5f, 0, 0, 1f);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 100);
    }


    /**
     * 播放乘号提示
     */
    public void playMul() {
        // Plays ID 7 (mul), also after 100 ms.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(7, 1f, 1f, 0, 0, 1f);
                    } else {
                        soundPool.play(7, 0.5f, 0.5f, 0, 0, 1f);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 100);
    }


    /**
     * 播放批次结束提示
     */
    public void playPiciEnd() {
        // Plays ID 4 (picijieshu).
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(4, 1f, 1f, 0, 0, 1f);
                    } else {
                        soundPool.play(4, 0.5f, 0.5f, 0, 0, 1f);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    /**
     * @功能描述:播放重复登记
     */
    public void playRepeatRegister() {
        // Plays ID 5 (reregister).
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(5, 1f, 1f, 0, 0, 1f);
                    } else {
                        soundPool.play(5, 0.5f, 0.5f, 0, 0, 1f);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    /**
     * 释放SoundPool引用
     */
    public void destory() {
        // With the field nulled, a later init builds and loads a new pool; until then any posted
        // play fails into the toast path.
        if (this.soundPool != null) {
            this.soundPool.release();
        }
        this.soundPool = null;
    }
}
