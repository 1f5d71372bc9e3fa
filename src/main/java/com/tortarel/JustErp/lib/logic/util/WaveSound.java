/*
 * Plays the app's feedback sounds along two paths. Short spoken cues use a SoundPool built on
 * demand and held softly. loadAndPlay stores the text and, if the pool is missing, builds it and
 * returns; the load-complete listener then replays the stored text once the newest sample is
 * ready. Numbers up to 99 map to per-number samples chosen by a saved setting, and other text
 * plays character by character from the soundIndex map. Event sounds (finish, gift, forbidden SKU)
 * each get a one-shot MediaPlayer, and most of them raise the music stream to maximum first. All
 * state lives in the singleton from getInstance.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.widget.Toast;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;

import net.jaltador.small.Small;

public class WaveSound {


    /**
     * Held softly so memory pressure can reclaim the pool. Every use checks get(), and loadAndPlay
     * rebuilds the pool when it is gone.
     */
    private SoftReference<SoundPool> soundPoolSf;

    /**
     * Maps a playable key to its SoundPool sample id. Keys are single characters ("?" and "|") or
     * number names built in playNumText.
     */
    private HashMap<String, Integer> soundIndex = null;//存放SoundPool对象加载到的流

    /**
     * Id of the most recently registered sample. playNumText records its next load under
     * lastIndex+1, so the code relies on the pool numbering loads one after another.
     */
    private int lastIndex = 0;

    /**
     * Last requested text, kept so the load-complete listener can play it once loading ends.
     */
    private String soundText;

    AudioManager mAudioManager;

    JustSP mSp;
    
    private Resources resources;

    private static WaveSound waveSound;

    private WaveSound() {
    }

    /**
     * Lazily created on first call with no synchronisation. Every caller shares one instance and
     * its state.
     */
    public static WaveSound getInstance() {
        if (waveSound == null) {
            waveSound = new WaveSound();
        }
        return waveSound;
    }

    /**
     * Creates a pool of up to 10 streams on the music stream and loads the two base samples under
     * "?" and "|". It sets lastIndex to the second id, so the listener waits for that load. mSp is
     * created here, and playNumText depends on it. On failure it toasts and logs a crash, and the
     * next loadAndPlay tries again.
     */
    private void initSoundPool() {
    	try{
            Log.v("WaveSound", "initSoundPool() start");
            Context context = Small.getContext();
            if(mSp == null){
                mSp = new JustSP(context);
            }
            resources = context.getResources();
        	SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5); //第一个参数为同的对象 加载的数量，第二个是定义声音类型第三个 定义声音的品质
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);

            int confirmId = soundPool.load(context, R.raw.read_confirm, 1);
            int qtyId = soundPool.load(context, R.raw.input_qty, 1);
        	
            soundIndex = new HashMap<>();
            
            soundIndex.put("?", confirmId);
            soundIndex.put("|", qtyId);
        	soundPoolSf = new SoftReference<SoundPool>(soundPool);

            Log.v("WaveSound", "initSoundPool() end");
            lastIndex = qtyId;
        }catch(Exception e) {
            Toast.makeText(Small.getContext(), "系统资源已用尽，声音无法播放，请重启手机:" + e.getMessage(), Toast.LENGTH_LONG).show();
            AsyncLogUtil.crash(new Exception("SoundPool 初始化异常:" + e.getMessage()));
        }
    }


    /**
     * Releases the pool and forgets every sample id and lastIndex, so the next loadAndPlay starts
     * again from initSoundPool.
     */
    public void destroy() {
        if (soundPoolSf != null && soundPoolSf.get() != null) {
            soundPoolSf.get().release();
            soundPoolSf.clear();
        }
        if (soundIndex != null) {
            soundIndex.clear();
        }

        lastIndex = 0;
    }

    // 最后一个声音加载完成后播放待播放的文本
    SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            Log.v("WaveSound", "initSoundPool() complete:" + sampleId);
            // The pending text is replayed only once the newest registered sample finishes
            // loading; the load status is not checked.
            if (!StringUtil.isEmpty(soundText) && sampleId == lastIndex) {
                // Each on-demand load in playNumText moves lastIndex. When that load finishes,
                // this replays the same text, which now finds its sample in soundIndex and plays.
                loadAndPlay(soundText);
            }
        }
    };

    /**
     * 加载并播放指定的wav文件
     *
     * @param soundText
     */
    public void loadAndPlay(String soundText) {    //加载并播放指定的wav文件
    	// The first call after startup or after the pool is reclaimed only starts loading.
    	// Playback comes later from the load-complete listener, so the sound is delayed rather
    	// than lost.
    	try{
            this.soundText = soundText;
            if(soundPoolSf == null || soundPoolSf.get() == null) {
                initSoundPool();
                return;
            }
            // Any text that parses as an int of 99 or less, negatives included, takes the number
            // path; everything else is played character by character.
            if (isLegalNumber(soundText)) {    //判断是数字
                playNumText(soundText);
            } else {    //是字符串
                playDelimiterText(soundText);
            }
        }catch (Exception e) {
            Toast.makeText(Small.getContext(), "系统资源已用尽，声音无法播放，请重启手机:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 是否是合法的数字
     *
     * @param soundText
     * @return
     */
    public boolean isLegalNumber(String soundText) {
        try {
            // For example, "42" gives true, "120" gives false, and "12a" fails to parse and gives
            // false.
            if (Integer.parseInt(soundText) <= 99) {

                return true;
            } else {

                return false;
            }
        } catch (Exception ex) {

            return false;
        }
    }

    /**
     * 逐个字符播放文本
     *
     * @param soundText
     */
    public void playDelimiterText(String soundText) {
        // Only characters already present as keys in soundIndex can be played. An unknown
        // character unboxes a null id, which throws and ends playback at that point.
        for (char c : soundText.toCharArray()) {
            int soundId = soundIndex.get(String.valueOf(c));
            float vol = 1f;
            // Two specific device models get fixed lower volumes; every other model plays at full
            // volume.
            if(SystemUtil.getSystemModel().equals("c5000ljst")) {
                vol = 0.4f;
            }else if (SystemUtil.getSystemModel().equals("c5000ljust")) {
                vol = 0.5f;
            }else{
                vol =1f;
            }
            soundPoolSf.get().play(soundId, vol, vol, 0, 0, 1);
            try {
                // Sleeps 400 ms on the calling thread after each character, so a 5-character text
                // blocks for about 2 s.
                Thread.sleep(400);	//延迟播放
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 支持设置数字语音播放
     *
     * @param soundText
     */
    public void playNumText(String soundText) {
        // Numbers below 10 use the text itself as the key. From 10 up, the setting chooses the
        // name: "0" or empty gives "nu_", "1" gives "num_", "3" gives "nus_". For example, 25 with
        // setting "1" becomes "num_25". Any other setting plays the digits one by one.
        int num = Integer.parseInt(soundText);
        String realText = soundText;
        //获取设置为综保还是数字
        String numType = mSp.getJustSetting(JustSP.KEY_SEED_NUM_SOUND_INDEX);
        numType = StringUtil.isEmpty(numType) ? "0" : numType;
        if (num >= 10) {
            //当前设置为综保
            if (numType.equals("0")) {
                realText = "nu_" + num;
            }
            //当前设置为数字
            else if (numType.equals("1")) {
                realText = "num_" + num;
            }
            //语音播放
            else if (numType.equals("3")) {
                realText = "nus_" + num;
            }
            else {
                playDelimiterText(realText);
                return;
            }
        }
        // A sample that is already loaded plays at once, with the same model-based volume used in
        // playDelimiterText.
        if (soundIndex.containsKey(realText)) {//加载过
            int soundId = soundIndex.get(realText);
            float vol = 1f;
            if(SystemUtil.getSystemModel().equals("c5000ljst")) {
                vol = 0.4f;
            }else if (SystemUtil.getSystemModel().equals("c5000ljust")) {
                vol = 0.5f;
            }else{
                vol =1f;
            }
            soundPoolSf.get().play(soundId, vol, vol, 0, 0, 1);
        } else {//没加载过
            // Otherwise the raw resource of that name is found by reflection and loaded, and its
            // expected id is recorded as ++lastIndex. Nothing plays now; the load-complete
            // listener replays soundText when this load finishes.
            int rawResId = getResId(realText, R.raw.class);
            soundPoolSf.get().load(Small.getContext(), rawResId, 1);
            soundIndex.put(realText, ++lastIndex);
        }
    }

    /**
     * Reads a static int field by name from the given resource class and returns -1 when no such
     * field exists. For a static field, the object passed to getInt is ignored.
     */
    public int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 播放有赠品声音
     *
     * @param ctx
     */
    public void playHasGift(Context ctx) {
        startMediaPlayer(ctx, R.raw.youzengpin);
    }

    /**
     * 播放结束声音， 0:叮叮当当，1: end 清脆， 2：烟火结束
     *
     * @param ctx
     */
    public void playCheckoutFinish(Context ctx) {
        // The saved setting chooses the sound: "0" or empty plays dingding, "1" plays end and "2"
        // plays yanhuo_jieshu. Any other value plays nothing.
        if (mSp == null) {
            mSp = new JustSP(ctx);
        }
        final String where = mSp.getJustSetting(JustSP.KEY_END_SOUND_INDEX);
        String whereStr = StringUtil.isEmpty(where) ? "0" : where;
        if (whereStr.equals("0")) {// 叮叮当当
            startMediaPlayer(ctx, R.raw.dingding);
        } else if (whereStr.equals("1")) {
            startMediaPlayer(ctx, R.raw.end);
        } else if (whereStr.equals("2")) {
            startMediaPlayer(ctx, R.raw.yanhuo_jieshu);
        }
    }

    /**
     * 播种播放结束声音， 0:叮叮当当，1: end 清脆
     *
     * @param ctx
     */
    public void playSeedFinish(Context ctx) {
        // Same selection as playCheckoutFinish with its own setting key, but only "0" and "1" play
        // anything.
        if (mSp == null) {
            mSp = new JustSP(ctx);
        }
        final String where = mSp.getJustSetting(JustSP.KEY_SEED_END_SOUND_INDEX);
        String whereStr = StringUtil.isEmpty(where) ? "0" : where;
        if (whereStr.equals("0")) {// 叮叮当当
            startMediaPlayer(ctx, R.raw.dingding);
        } else if (whereStr.equals("1")) {
            startMediaPlayer(ctx, R.raw.end);
        }
    }

    public void playSkuForbid(Context ctx) {
        startMediaPlayer(ctx, R.raw.sku_forbid);
    }

    /**
     * Goes through playMediaPlayer, so the user's current volume is kept.
     */
    public void playSkuForbidNoMax(Context ctx) {
        playMediaPlayer(ctx, R.raw.sku_forbid);
    }

    /**
     * 以最大音量播放指定的声音资源
     *
     * @param ctx
     * @param resId
     */
    public void startMediaPlayer(Context ctx, int resId) {
        // Raises the music stream to its maximum and leaves it there afterwards. Each call gets
        // its own player, which releases itself on completion. MediaPlayer.create returns null
        // when it fails, so that case also ends in the catch's toast and crash log.
        try {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (streamVolume < streamMaxVolume) {
                // 如果不是最大音量，直接播放最大音量
                mAudioManager
                .setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, 0);
            }
            MediaPlayer player = MediaPlayer.create(ctx, resId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                // 播放完就释放资源，消除内存泄漏
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            Toast.makeText(ctx, "系统资源已用尽，声音无法播放，请重启手机:" + e.getMessage(), Toast.LENGTH_LONG).show();
            AsyncLogUtil.crash(new Exception("startMediaPlayer 播放声音异常:" + e.getMessage()));
        }
    }

    /**
     * 播放指定的声音资源
     * 和startMediaPlayer区别是，不调高音量
     *
     * @param ctx
     * @param resId
     */
    public void playMediaPlayer(Context ctx, int resId) {
        try {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) ctx
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            // Setting the stream to its current level leaves the volume as it was.
            int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager
                    .setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
            MediaPlayer player = MediaPlayer.create(ctx, resId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                // 播放完就释放资源，消除内存泄漏
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            Toast.makeText(ctx, "系统资源已用尽，声音无法播放，请重启手机:" + e.getMessage(), Toast.LENGTH_LONG).show();
            AsyncLogUtil.crash(new Exception("startMediaPlayer 播放声音异常:" + e.getMessage()));
        }
    }

    /**
     * 以最大音量播放指定的声音资源
     *
     * @param ctx
     * @param resId
     */
    public void playString(Context ctx, int resId) {
        // Delegates to startMediaPlayer, so the music stream is raised to its maximum as well.
        startMediaPlayer(ctx, resId);
    }


}
