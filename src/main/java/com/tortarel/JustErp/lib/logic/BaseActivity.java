/*
 * Base screen for the app's activities. onCreate registers the activity with ActivityManagerTool,
 * prepares sounds, stored settings and image request options, and copies the warehouse settings
 * into public fields that subclasses read when parsing scanned codes and choosing workflows.
 * During use it draws a colored status bar strip above the content, hides the soft keyboard on
 * drags and on taps outside tracked edit fields, loads product images with a tap-to-enlarge
 * preview, and sends text lines to a Bluetooth printer through a bound printer service. It also
 * writes shared static state (AppConfig.map, MapiConfig URLs, the static InputMethodManager).
 * bindPrintSearvice must run before print, and setSerUrl before initCookie, because cookies are
 * attached to the URL root current at that moment.
 */
package com.tortarel.JustErp.lib.logic;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.TextAlignment;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.braletro.app.lib.statics.StaticsManager;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.PickType;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AppSetting;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.IntentUtil;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.logic.util.bar.BarUtils;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.InputMethodManagerUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.DataForSendToPrinterPos76;
import net.posprinter.utils.StringUtils;

import org.xutils.ex.DbException;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shared by every activity instance because it is static.
     */
    public static JSONArray newMenuArr;
    public static String _MaxInputCountStr = "100w";
    /**
     * Copied into StringUtil.maxCount in onCreate, so changing it later has no effect until
     * another activity is created.
     */
    public static int _MaxInputCount = 1000000;
    /**
     * Static, so one map of menu entries is shared by all activities and lives as long as the
     * process.
     */
    public static HashMap<String, NavInfo> mWMSMenus = new HashMap<String, NavInfo>();
    /**
     * True while the printer port is held open. connectBT sets it on success, and the disconnect
     * callback in printText clears it, so each print job reconnects.
     */
    boolean ISCONNECT;
    /**
     * Settings object read by initWmsInfo. The underscore fields below start with these defaults
     * and are overwritten from it on every onCreate.
     */
    public WMSSettingModel _WMSSetting;
    /**
     * Values are weak references, so a cached drawable can disappear once nothing else holds it.
     */
    public HashMap<String, WeakReference<Drawable>> imageCache;
    /**
     * Glide options for thumbnails: a 64x64 target, with the same placeholder used while loading
     * and on error.
     */
    public RequestOptions defaultOptions;
    /**
     * Same as defaultOptions but with a 480x480 target, for larger views.
     */
    public RequestOptions maxOptions;
    public Context mBaseContext;
    public JustSP mSp;
    public Boolean _SkuSnActivated = false;
    /**
     * Number of trailing serial characters that a product barcode adds to the product code;
     * isSkuSN and calcScanSkuId strip this many.
     */
    public Integer _NumSkuSNLength = 6;
    public Integer _MaxPackIdLength = 32;
    public boolean _PackActivated = false;
    public boolean _OrderCode = false;
    /**
     * Zero from the settings is replaced by 1 in initWmsInfo.
     */
    public Integer _LayerCount = 1;
    /**
     * Zero from the settings is replaced by 72 in initWmsInfo.
     */
    public int _MixHeight = 72;
    public boolean _SeedQty = false;
    public boolean _CheckQty = false;
    public boolean _SingleWaveBindOrder = false;
    public HashMap<String, String> _LogisticsCompanys = null;
    public String _CheckLidType = "";
    public boolean _ScanLid = false;
    public boolean _CheckOnlyLid = false;
    public boolean _IsPos = false;
    public boolean _PrintOrder = false;
    public boolean _PrintOrderReplaceExpress = false;
    public boolean _PickSplit = false;
    public long _CompanyId = 0;
    public boolean _PickLoss = false;
    public boolean _PickSeed = false;
    public boolean _AllowMixed = false;
    public PickType _PickType = PickType.None;
    /**
     * True when the device model string equals "JST-95W", ignoring case.
     */
    public boolean isJST95W = false;
    public boolean _BinMultipleSku = false;
    public boolean _P2DEnable = false;         //是否启用P2D快递单面单
    public boolean SkuContrainAsterisk = false;//扫描商品编码是否允许通配符"*"
    //PickSeed  播种显示模式
    public String _PickSeedShowType = "table";

    public String _LookSkuSeedShowType = "new";

    /**
     * Static and assigned once in onStart, then reused by every activity. The hideIme methods
     * expect onStart to have set it.
     */
    public static InputMethodManager inputMethodManager;
    public View decorView;
    public AppSetting mSetting;
    public IMyBinder myBinder;
    private SoundUtil mSoundUtil;
    /**
     * Subclasses set this to false to keep setBarHeight from adding the colored strip.
     */
    protected boolean controlBar = true;
    /**
     * Parsed with Color.parseColor in setBarHeight. A value it rejects falls back to the default
     * blue.
     */
    public String barColor = "#036dff";
    /**
     * Guards setBarHeight so the decor view is wrapped at most once per activity.
     */
    private boolean hasAddBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so FEATURE_NO_TITLE comes
        // right after super.onCreate and before any layout is set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityManagerTool.getActivityManager().add(this);
        mBaseContext = this;
        initSoundUtil();
        mSp = JustSP.getInstance();
        mSetting = AppSetting.getAppSetting(this.getApplication());
        imageCache = new HashMap<String, WeakReference<Drawable>>();
        defaultOptions = new RequestOptions().placeholder(R.drawable.sku_no_img).override(64, 64).error(R.drawable.sku_no_img).priority(Priority.HIGH);
        maxOptions = new RequestOptions().placeholder(R.drawable.sku_no_img).override(480, 480).error(R.drawable.sku_no_img).priority(Priority.HIGH);
        // Runs before StringUtil.maxCount is set, but neither depends on the other. The settings
        // fields are ready before any subclass onCreate code that follows super.onCreate.
        initWmsInfo();
        StringUtil.maxCount = _MaxInputCount;
        isJST95W = SystemUtil.getSystemModel().equalsIgnoreCase("JST-95W");

        BarUtils.setStatusBar(this, false, false);
    }

    protected void setWhiteBarColor() {
        // Only changes the stored color. It takes effect if called before setBarHeight draws the
        // strip.
        this.barColor = "#ffffff";
    }

    protected void setStatusBar() {
    }

    ProgressDialog connectingDialog;

    /**
     * Moves the decor view's first child into a new vertical LinearLayout and puts a strip of
     * status-bar height above it, so content starts below the status bar in the chosen color.
     * initTitleLayout calls this, and the hasAddBar flag makes repeated calls do nothing.
     */
    public void setBarHeight() {
        if (!controlBar || hasAddBar)
            return;
        hasAddBar = true;
        ViewGroup parentView = (ViewGroup) getWindow().getDecorView();

        if (parentView != null) {
            LinearLayout body = new LinearLayout(this);
            LinearLayout.LayoutParams lpbody = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            body.setLayoutParams(lpbody);
            body.setOrientation(LinearLayout.VERTICAL);
            View currentContentLayout = parentView.getChildAt(0);

            // The child must be removed from the decor before it can be added to the new body,
            // since a view can have only one parent.
            parentView.removeViewAt(0);
            LinearLayout bar = new LinearLayout(this);
            try {
                bar.setBackgroundColor(Color.parseColor(barColor));// 设置statusbar颜色
            } catch (Exception ex) {
                bar.setBackgroundColor(Color.parseColor("#036dff"));//出错取默认值
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BarUtils.getStatusBarHeight(this));

            bar.setLayoutParams(lp);
            body.addView(bar);
            body.addView(currentContentLayout);
            parentView.addView(body);
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service starts if needed. myBinder is filled in
     * asynchronously in mSerconnection. hasBindService is set right away, so print queues data
     * instead of failing while the connection is pending.
     */
    protected void bindPrintSearvice() {
        Intent intent = new Intent(this, PosprinterService.class);
        bindService(intent, this.mSerconnection, BIND_AUTO_CREATE);
        hasBindService = true;
    }

    public void setRightTextAndClick(String text, View.OnClickListener onClickLister) {
        // Silently does nothing when the layout has no right_title_text_view.
        TextView titleAction = (TextView) findViewById(R.id.right_title_text_view);
        if (titleAction != null) {
            titleAction.setText(text);
            titleAction.setOnClickListener(onClickLister);
        }
    }

    /**
     * Receives the printer service binder. Any data that print queued before the binder arrived is
     * printed as soon as it connects.
     */
    public ServiceConnection mSerconnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (IMyBinder) service;
            Log.e("myBinder", "connect");
            if (pendingPrintDatas != null) {
                // pendingPrintDatas is cleared before printing so that print, which now sees a
                // non-null myBinder, does not queue the same list again.
                ArrayList<String> datas = pendingPrintDatas;
                pendingPrintDatas = null;
                print(datas);
            }
        }

        //在连接丢失的时候运行
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; myBinder keeps its old value after a disconnect.
            Log.e("myBinder", "disconnect");
        }
    };

    private void initSoundUtil() {
        // SoundUtil is a shared instance initialised with the application context. The play
        // methods below delegate to it.
        mSoundUtil = SoundUtil.getInstance();
        mSoundUtil.init(this.getApplication());
    }

    /**
     * Sets up the common top bar: adds the status-bar strip, makes the back button finish with a
     * slide animation, and shows the title.
     */
    public void initTitleLayout(String title) {
        setBarHeight();

        View backBtn = findViewById(R.id.top_back_btn);
        if (backBtn != null)
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        TextView titleTxt = (TextView) findViewById(R.id.top_title);
        if (titleTxt != null) {
            // Titles longer than 10 characters keep only their first 9 plus "...". For example,
            // "ABCDEFGHIJK" (11 characters) becomes "ABCDEFGHI...". A title of exactly 10
            // characters is shown unchanged.
            if (!StringUtil.isEmpty(title) && title.length() > 10) {
                title = title.substring(0, 9) + "...";
            }
            titleTxt.setText(title);
        }
    }

    /**
     * Copies each warehouse setting into the matching field in order. If any access throws (for
     * example when getConfig returns null), the outer catch stops the copying there, so the
     * remaining fields keep their defaults or earlier values.
     */
    public void initWmsInfo() {

        _WMSSetting = WmsConfig.getInstance().getConfig();

        try {
            _SkuSnActivated = _WMSSetting.SkuSnActivated;
            _NumSkuSNLength = _WMSSetting.NumSkuSNLength;
            _MaxPackIdLength = _WMSSetting.MaxPackIdLength;
            _PackActivated = _WMSSetting.PackActivated;
            // 层高
            _LayerCount = _WMSSetting.LayerCount;
            if (_LayerCount == 0) {
                _LayerCount = 1;
            }

            _MixHeight = _WMSSetting.MixHeight;
            if (_MixHeight == 0) {
                _MixHeight = 72;
            }

            // 是否启用播种数量
            _SeedQty = _WMSSetting.SeedQty;

            // 是否启用订单单号
            _OrderCode = _WMSSetting.OrderCode;

            _SingleWaveBindOrder = _WMSSetting.SingleWaveBindOrder;

            _LogisticsCompanys = _WMSSetting.LogisticsCompanys;

            _CheckLidType = _WMSSetting.CheckLidType;

            _ScanLid = _WMSSetting.ScanLid;

            _PrintOrder = _WMSSetting.PrintOrder;
            _PrintOrderReplaceExpress = _WMSSetting.PrintOrderReplaceExpress;
            _ScanLid = _WMSSetting.ScanLid;
            _PickSplit = _WMSSetting.PickSplit;
            _CompanyId = _WMSSetting.CompanyId;
            _PickLoss = _WMSSetting.PickLoss;
            _PickSeed = _WMSSetting.PickSeed;
            _PickSeedShowType = _WMSSetting.PickSeedShowType;
            _CheckQty = _WMSSetting.CheckQty;
            _AllowMixed = _WMSSetting.AllowMixed;
            _CheckOnlyLid = _WMSSetting.CheckOnlyLid;
            // PickType.valueOf throws for a name that is not an enum constant, and so does a null
            // setting. Then _PickType keeps its earlier value and the later settings still apply.
            try {
                _PickType = PickType.valueOf(_WMSSetting.PickType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            _BinMultipleSku = _WMSSetting.BinMultipleSku;
            _P2DEnable = _WMSSetting.P2DEnable;
            SkuContrainAsterisk = _WMSSetting.SkuContrainAsterisk;

            //若传过来的延迟时间小于4秒,设置为4秒
            int delaySeconds = _WMSSetting.WMS_POST_DELAY_TIME < 4 ? 4 : _WMSSetting.WMS_POST_DELAY_TIME;
            AppConfig.wms_POST_DELAY_TIME = delaySeconds * 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cleans the value with StringUtil.jsonClear and stores it in the shared AppConfig.map. When
     * isSave is true it is also written through HashHelp, so it persists beyond the in-memory map.
     */
    public void addConfData(String key, String value, boolean isSave) {
        String newVal = StringUtil.jsonClear(value);
        AppConfig.map.put(key, newVal);
        HashHelp help = new HashHelp(mBaseContext);
        if (isSave) {
            help.set(key, newVal);
        }
    }

    /**
     * Memory only: unlike the three-argument overload, the value is neither cleaned nor persisted.
     */
    public void addConfData(String key, Object value) {
        AppConfig.map.put(key, value);
    }

    public void showToast(String msg) {
        // Goes through DialogJst at toast level. showToastNoSound below uses ToastUtil directly
        // instead.
        DialogJst.showError(this, msg, ErrorInfoUtil.LEVEL_TOAST);
    }

    public void showToastNoSound(String msg) {
        ToastUtil.getInstance().showToast(msg);
    }

    //设置平台URL
    public void setSerUrl() {
        // The test flag is passed to MapiConfig first and then decides which root is used.
        MapiConfig.isTest(mSp.getIsTest());
        if (mSp.getIsTest()) {
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_TEST;
        } else {
            String url = mSp.getJustSetting("LAST_UPDATE_GI_URL");
            if (StringUtil.isEmpty(url)) {
                MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
            } else {
                MapiConfig.URL_ROOT = url;
                MapiConfig.URL_ROOT_PUBLIC = url;
            }

            // Runs after the LAST_UPDATE_GI_URL branch and overwrites both roots. In the non-test
            // case the final root is therefore the stored URL_ROOT, or URL_HOME when that is
            // empty.
            String urlRoot = mSp.getJustSetting("URL_ROOT");
            urlRoot = StringUtil.isEmpty(urlRoot) ? MapiConfig.URL_HOME : urlRoot;
            MapiConfig.URL_ROOT = urlRoot;
            MapiConfig.URL_ROOT_PUBLIC = urlRoot;
        }

    }

    // 初始化Cookies
    public void initCookie() {
        try {
            List<CookieDomain> cookies = DbHelper.getDb().findAll(CookieDomain.class);
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            // With no stored rows, the store stays empty after the removals above, and the saved
            // owner_co_id, cookie_fw, cookie_gi and u_app values are not added either.
            if (cookies != null && cookies.size() > 0) {
                for (CookieDomain cookieItem : cookies) {
                    CookieManager.getInstance().setCookie(MapiConfig.URL_ROOT, cookieItem.getValue());
                }
                String ownerCoid = mSp.getJustSetting("owner_co_id", "");
                if (!StringUtil.isEmpty(ownerCoid))
                    CookieManager.getInstance().setCookie(MapiConfig.URL_ROOT, "owner_co_id=" + ownerCoid);

                String cookieFw = mSp.getJustSetting("cookie_fw", "");
                CookieManager.getInstance().setCookie(MapiConfig.URL_ROOT, cookieFw);

                String cookieGI = mSp.getJustSetting("cookie_gi", "");
                CookieManager.getInstance().setCookie(MapiConfig.URL_ROOT, cookieGI);

                CookieManager.getInstance().setCookie(MapiConfig.URL_ROOT, "u_app=App");
            }
            // Before Lollipop, cookies are written through CookieSyncManager. From Lollipop on,
            // CookieManager.flush persists them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (DbException e) {
            e.printStackTrace();
            // A database failure is signalled with the error sound; the cookie store may already
            // have been cleared at this point.
            this.playAir();
        }
    }

    public String formatPackId(String packId) {
        // Uses _MaxPackIdLength as loaded from the warehouse settings (32 by default).
        return Utility.formatPackId(packId, _MaxPackIdLength);
    }

    /**
     * Treats the search, enter and D-pad center codes, plus the two editor action constants, as a
     * confirm key. Only the key-down action counts, and a null event (as some editor-action
     * callbacks pass) is accepted too, so one press is not handled twice.
     */
    public boolean isKeyEnter(int keyCode, KeyEvent event) {
        boolean isKeyValid = keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == EditorInfo.IME_ACTION_DONE
                || keyCode == EditorInfo.IME_ACTION_UNSPECIFIED;
        return isKeyValid && (event == null || event.getAction() == KeyEvent.ACTION_DOWN);
    }

    /**
     * Clears the shared config map and its persisted copy, resets the stored user, deletes the
     * stored cookie rows and removes WebView session cookies.
     */
    public void logout() {

        Set<String> keys = AppConfig.map.keySet();
        HashHelp help = new HashHelp(mBaseContext);
        if (keys != null) {
            AppConfig.map.clear();
            help.removeAll();
        }
        // Reset so the config map will be reloaded from storage on the next login.
        AppConfig.DB2Map = false;
        mSp.loginOut();
        mSp.cleanUser();

        try {
            // 删除cookie
            DbHelper.getDb().delete(CookieDomain.class);
            AppConfig.map.clear();
            DbHelper.getDb().findAll(CookieDomain.class);
            CookieSyncManager.createInstance(mBaseContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void playAir() {
        mSoundUtil.playAir();
    }

    public void playEnd() {
        mSoundUtil.playEnd();
    }

    public void playTip() {
        mSoundUtil.playTip();
    }

    public void playAdd() {
        mSoundUtil.playAdd();
    }

    public void playMul() {
        mSoundUtil.playMul();
    }

    public void playPiciEnd() {
        mSoundUtil.playPiciEnd();
    }

    /**
     * The end sound always plays. The text view and toast are updated only when msg is not empty,
     * and the text view is skipped when it is null.
     */
    public void playEnd(TextView textView, String msg) {
        mSoundUtil.playEnd();

        if (StringUtil.isEmpty(msg)) {
            return;
        }

        if (textView != null) {
            textView.setTextColor(Color.parseColor("#3CB371"));
            textView.setText(msg);
        }
        ToastUtil.getInstance().showToast(msg);
    }

    // 隐藏弹出键盘
    public void hideInputSoft(EditText editText) {
        // Skipped when SystemUtil.isNotMeizu() returns false.
        if (SystemUtil.isNotMeizu()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 跳转到大图
     *
     * @param imgUrl
     * @param imageView
     */
    public void gotoShowImgActUrl(String imgUrl, ImageView imageView) {
        // Assigned once below so that the click listener, which needs a final value, sees the
        // rewritten URL.
        final String newUrl;
        // When IMAGE_LOAD_ISUSE_FLAG is "true" the method returns at once, so the view gets no
        // image and no click listener.
        boolean skipImages = mSp.getJustSetting("IMAGE_LOAD_ISUSE_FLAG").equals("true");
        if (skipImages) {
            return;
        }
        // Only http(s) URLs are rewritten and made visible; other values are passed to the loader
        // unchanged. For example, ".../a_30x30.jpg" becomes ".../a_64x64.jpg", and
        // ".../a.jpg_120x120.jpg" loses its "_120x120.jpg" suffix and becomes ".../a.jpg".
        if (imgUrl != null
                && imgUrl.startsWith("http")) {
            imageView.setVisibility(View.VISIBLE);
            imgUrl = imgUrl.replace("30x30", "64x64").replace("30X30", "64x64");
            if (imgUrl.endsWith("_120x120.jpg")
                    || imgUrl.endsWith("_120X120.jpg")) {
                imgUrl = imgUrl.replace("_120x120.jpg", "").replace("_120X120.jpg", "");
            }
        }
        newUrl = imgUrl;
        ImageLoaderManager.loadImage(mBaseContext, imgUrl, imageView);
        // A tap opens ShowImageActivity with the rewritten URL under the "imgurl" key. An empty
        // URL shows a toast instead.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(newUrl)) {
                    showToast("打开商品图片链接失效！");
                } else {
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    bd.putString("imgurl", newUrl);
                    intent.setClass(BaseActivity.this, ShowImageActivity.class);
                    intent.putExtras(bd);
                    BaseActivity.this.startActivity(intent);
                    BaseActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }
        });
    }

    /**
     * Same skip flag, URL rewriting and tap-to-enlarge behavior as gotoShowImgActUrl; only the
     * loading call differs, drawing the image with corners rounded by roundPixels.
     */
    public void gotoShowRoundImgActUrl(String imgUrl, ImageView imageView, final int roundPixels) {
        final String newUrl;
        boolean skipImages = mSp.getJustSetting("IMAGE_LOAD_ISUSE_FLAG").equals("true");
        if (skipImages) {
            return;
        }
        if (imgUrl != null
                && imgUrl.startsWith("http")) {
            imageView.setVisibility(View.VISIBLE);
            imgUrl = imgUrl.replace("30x30", "64x64").replace("30X30", "64x64");
            if (imgUrl.endsWith("_120x120.jpg")
                    || imgUrl.endsWith("_120X120.jpg")) {
                imgUrl = imgUrl.replace("_120x120.jpg", "").replace("_120X120.jpg", "");
            }
        }
        newUrl = imgUrl;
        ImageLoaderManager.loadRounderCornerImage(mBaseContext, imgUrl, imageView, roundPixels);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(newUrl)) {
                    showToast("打开商品图片链接失效！");
                } else {
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    bd.putString("imgurl", newUrl);
                    intent.setClass(BaseActivity.this, ShowImageActivity.class);
                    intent.putExtras(bd);
                    BaseActivity.this.startActivity(intent);
                    BaseActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }
        });
    }

    /**
     * 低质量图片
     *
     * @param imgUrl
     * @param imageView
     * @param roundPixels
     */
    public void gotoShowRoundImgActUrlLowQuality(String imgUrl, ImageView imageView, final int roundPixels) {
        final String newUrl;
        boolean skipImages = mSp.getJustSetting("IMAGE_LOAD_ISUSE_FLAG").equals("true");
        if (skipImages) {
            return;
        }
        if (imgUrl != null
                && imgUrl.startsWith("http")) {
            imageView.setVisibility(View.VISIBLE);
            imgUrl = imgUrl.replace("30x30", "64x64").replace("30X30", "64x64");
            if (imgUrl.endsWith("_120x120.jpg")
                    || imgUrl.endsWith("_120X120.jpg")) {
                imgUrl = imgUrl.replace("_120x120.jpg", "").replace("_120X120.jpg", "");
            }
        }
        newUrl = imgUrl;
        ImageLoaderManager.loadRounderCornerImageLowQuality(mBaseContext, imgUrl, imageView, roundPixels);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(newUrl)) {
                    showToast("打开商品图片链接失效！");
                } else {
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    bd.putString("imgurl", newUrl);
                    intent.setClass(BaseActivity.this, ShowImageActivity.class);
                    intent.putExtras(bd);
                    BaseActivity.this.startActivity(intent);
                    BaseActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }
        });
    }

    /**
     * 获取商品图片
     *
     * @param skuid 商品编码
     */
    public void gotoShowImgAct(String skuid, final ImageView skuImg) {
        // The placeholder is set before the early return, so an empty skuid still clears any image
        // left in a recycled view.
        skuImg.setImageResource(R.drawable.erp_msg_logo);
        if (StringUtil.isEmpty(skuid)) {
            return;
        }
        // The lookup is asynchronous. The image is loaded through gotoShowImgActUrl only when the
        // request succeeds and the result has a non-empty pic URL; on failure the placeholder
        // stays.
        CommonRequest.getSkuImg(skuid, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    String url = skuInfo.pic;
                    if (!StringUtil.isEmpty(url)) {
                        gotoShowImgActUrl(url, skuImg);
                    }
                }
            }

        });
    }

    /**
     * 判断扫描的条码是否为商品条码
     *
     * @param scanSkuId 扫码条码
     * @param skuId     商品编码
     * @return true:商品条码 false:商品编码或错误条码
     */
    public boolean isSkuSN(String scanSkuId, String skuId) {
        if (StringUtil.isEmpty(scanSkuId)) {
            return false;
        }
        scanSkuId = scanSkuId.trim();
        // 未启用商品条码
        if (!_SkuSnActivated) {
            return false;
        }

        scanSkuId = Utility.formatSkuSn(scanSkuId);
        Integer snLength = _NumSkuSNLength;
        // A scan no longer than the serial part cannot hold any product code, so it is rejected.
        if (scanSkuId.length() <= snLength) {// 最低位数校验
            return false;
        }

        String snSuffix = scanSkuId.substring(scanSkuId.length() - snLength);
        if (!StringUtil.isInteger(snSuffix)) {
            // 末尾序号不是数字
            return false;
        }
        if (!StringUtil.isEmpty(skuId)) {
            skuId = skuId.trim();
            if (scanSkuId.length() != skuId.length() + snLength) {
                // 长度不匹配
                return false;
            }

            String skuPart = scanSkuId.substring(0, scanSkuId.length() - snLength);
            return skuPart.equalsIgnoreCase(skuId) ? true : false;
        } else {
            // skuid为空也可以
            return true;
        }
    }

    /**
     * Builds a justified-text DocumentView with 15sp left-aligned text in the given color. The
     * text fades in over 300 ms in 30 ms steps.
     */
    public DocumentView initDocmentview(CharSequence html, int id, int textColor) {
        DocumentView documentView = new DocumentView(this, id);
        documentView.getDocumentLayoutParams().setTextColor(textColor);
        documentView.getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        documentView.getDocumentLayoutParams().setTextAlignment(TextAlignment.LEFT);
        documentView.getDocumentLayoutParams().setLineHeightMultiplier(1f);
        documentView.getDocumentLayoutParams().setReverse(false);
        documentView.getDocumentLayoutParams().setDebugging(false);

        documentView.setText(html);

        // Set the fade in duration.
        documentView.setFadeInDuration(300);
        // Set the stagger delay.
        documentView.setFadeInAnimationStepDelay(30);
        // Set the animation interpolator.
        documentView.setFadeInTween(new DocumentView.ITween() {
            @Override
            public float get(float t, float b, float c, float d) {
                // Cubic ease-in: b + c·(t/d)³. Halfway through (t = d/2) the value is b + c/8, so
                // the fade starts slowly and speeds up.
                return c * (t /= d) * t * t + b;
            }
        });

        return documentView;
    }

    /**
     * 计算扫码条码是商品条码还是商品编码，如果是商品条码返回商品编码
     *
     * @param scanSkuId 扫码条码
     * @return
     */
    public String calcScanSkuId(String scanSkuId) {
        if (StringUtil.isEmpty(scanSkuId)) {
            return "";
        }

        if (this._SkuSnActivated) {
            scanSkuId = Utility.formatSkuSn(scanSkuId);
            int snLen = this._NumSkuSNLength;
            int newSkuIdLen = scanSkuId.length() - snLen;
            if (newSkuIdLen > 0) {
                scanSkuId = scanSkuId.substring(0, newSkuIdLen);
            }
        }
        return scanSkuId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerTool.getActivityManager().removeActivity(this);
        // Runs after super.onDestroy; it relies on the static inputMethodManager set in onStart.
        hideIme();
        // Unbinding a connection that was never bound throws IllegalArgumentException on Android,
        // so the flag limits this to activities that called bindPrintSearvice.
        if (hasBindService) {
            unbindService(this.mSerconnection);
        }
        InputMethodManagerUtil.fixInputManagerLeakFunc(this);

    }

    private boolean hasBindService = false;
    private int downX = 0;
    private int downY = 0;
    public boolean doControl = true;

    /**
     * When doControl is true, this hides the soft keyboard when a finger moves more than 10 px
     * along either axis from where it went down, or when it lifts outside every edit field
     * collected in onStart. The event is then passed on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!doControl) {
            return super.dispatchTouchEvent(event);
        }
        int action = event.getAction();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Raw screen coordinates are used both here and on release, so the comparisons do not
        // depend on which view received the event.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            int differX = x - downX;
            int differY = y - downY;
            if ((Math.abs(differX) > 10) || (Math.abs(differY) > 10)) {
                if (doControl) {
                    hideIme();
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (!ViewUtil.isConatinTouchPointInView(editTextArray, x, y)) {
                if (doControl) {
                    hideIme();
                }
            }
        }

        // An exception thrown while views handle the event is swallowed and reported as not
        // handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Filled once in onStart; edit fields added to the layout later are not tracked, so a tap
     * inside them still hides the keyboard.
     */
    final ArrayList<EditText> editTextArray = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
        if (!doControl) {
            return;
        }
        // Created only by the first activity to start, since the field is static.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Because decorView is set only once, the touchable edit fields are collected on the first
        // onStart only, not on later restarts.
        if (decorView == null) {
            decorView = getWindow().peekDecorView();
            ArrayList<View> views = decorView.getTouchables();

            for (int i = 0; i < views.size(); i++) {
                final View view = views.get(i);
                if (view instanceof EditText) {
                    editTextArray.add((EditText) view);
                }
            }
        }
    }

    public void hideIme() {
        // Hides only when the window is attached (it has a token) and the input method is active.
        if (decorView != null && decorView.getWindowToken() != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    public void hideIme(IBinder binder) {
        if (binder != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(binder, 0);
        }
    }

    /**
     * Toggles, so it shows the keyboard when hidden and hides it when shown.
     */
    public void showOrHideIme() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showIme(View edit) {
        if (inputMethodManager != null) {
            edit.requestFocus();
            inputMethodManager.showSoftInput(edit, 0);
        }
    }

    /**
     * Checks isKeyboardShow first because toggleSoftInput would otherwise open a hidden keyboard.
     */
    public void hideIme2() {
        if (inputMethodManager != null && isKeyboardShow()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //内容区底部被遮挡超过100dp时认为键盘已弹出
    private boolean isKeyboardShow() {
        View view = getWindow().getDecorView().findViewById(android.R.id.content);
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Distance between the content view's bottom and the bottom of the visible frame. At a
        // density of 2.0, more than 200 px counts as the keyboard being shown.
        int heightDiff = view.getBottom() - r.bottom;

        return heightDiff > 100 * metrics.density;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    public void startActivityAni(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every intent passes through IntentUtil.setLocalIntent first; the animated start helpers
        // reach it as well.
        super.startActivity(IntentUtil.setLocalIntent(intent));
    }

    public void startActivityForResultAni(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    public static final int PERMISSION_RECORD_REQUEST = 1246;

    private ArrayList<String> pendingPrintDatas;

    /**
     * With the service bound but its binder not yet delivered, the data is stored and printed from
     * onServiceConnected. With an open port it prints at once; otherwise it connects over
     * Bluetooth first. If the service was never bound, only a toast is shown.
     */
    protected void print(ArrayList<String> datas) {
        if (hasBindService) {
            if (myBinder == null) {
                // Printed once the service connects.
                pendingPrintDatas = datas;
            } else if (ISCONNECT) {
                printText(datas);
            } else {
                this.connectBT(datas);
            }
        } else {
            showToast("请先绑定service");
        }

    }

    /**
     * Reports a failure reason to onConnectFail: 2 when Bluetooth is off, 0 when no printer MAC
     * address is configured, and 1 when the connection attempt fails. On success it prints the
     * lines and then calls onConnectSuccess.
     */
    private void connectBT(ArrayList<String> contentArray) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            this.showToast("蓝牙没有开启，不能打印");
            onConnectFail(2);
            return;
        }
        String bluethMac = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
        if (!bluethMac.equals(null) && !bluethMac.equals("")) {
            showProDialog();
            this.myBinder.ConnectBtPort(bluethMac, new TaskCallback() {

                @Override
                public void OnSucceed() {
                    connectingDialog.dismiss();
                    ISCONNECT = true;
                    Toast.makeText(getApplicationContext(), "打印机连接成功", Toast.LENGTH_SHORT).show();
                    printText(contentArray);
                    onConnectSuccess();
                }

                @Override
                public void OnFailed() {
                    ISCONNECT = false;
                    showToast("打印机连接失败");
                    connectingDialog.dismiss();
                    onConnectFail(1);
                }
            });
        } else {
            this.showToast("请配置打印机");
            onConnectFail(0);
        }
    }

    /**
     * Sends each line, in order, as its own write followed by a line feed. remove(0) empties the
     * caller's list as it goes. The finally block always asks the service to close the port, so
     * the next print reconnects through connectBT.
     */
    private void printText(ArrayList<String> contentArr) {
        try {
            while (!contentArr.isEmpty()) {
                final String str = contentArr.remove(0);
                this.myBinder.WriteSendData(new TaskCallback() {
                    public void OnSucceed() {
                        onPrintSuccess();
                        Toast.makeText(getApplicationContext(), "打印发送成功", Toast.LENGTH_SHORT).show();
                    }

                    public void OnFailed() {
                        showToast("打印发送失败");
                        onPrintFail();
                    }
                }, new ProcessData() {
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list = new ArrayList();
                        list.add(StringUtils.strTobytes(str));
                        list.add(DataForSendToPrinterPos76.printAndFeedLine()); // 换行
                        return list;
                    }
                });
            }
        } finally {
            this.myBinder.DisconnectCurrentPort(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    ISCONNECT = false;
                }

                @Override
                public void OnFailed() {

                }
            });
        }
    }

    /**
     * The dialog is created once and reused. The connect callbacks dismiss it, and the user may
     * also cancel it by tapping outside.
     */
    private void showProDialog() {
        if (connectingDialog == null) {
            connectingDialog = new ProgressDialog(this);
            connectingDialog.setMessage("正在连接打印机...");
            connectingDialog.setCancelable(true);
            connectingDialog.setCanceledOnTouchOutside(true);
            connectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        connectingDialog.show();
    }

    /**
     * A null string is shown as empty text, and an id with no matching view is ignored.
     */
    public void setText(int id, String str) {
        TextView textview = (TextView) findViewById(id);
        if (textview != null)
            textview.setText(str == null ? "" : str);

    }

    /**
     * Any exception from the shared loading dialog is only printed, so showing or hiding progress
     * never stops the caller.
     */
    public void showProgress() {
        try {
            DialogJst.startLoading(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        try {
            DialogJst.stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; the reason codes are set in connectBT.
     */
    protected void onConnectFail(int reason) {

    }

    protected void onConnectSuccess() {

    }

    protected void onPrintFail() {

    }

    /**
     * Hook for subclasses; it is called from the write-success callback in printText once for each
     * line.
     */
    protected void onPrintSuccess() {

    }

    //用于记录页面的PV（访问次数）、UV（访问人数）和页面停留时间
    private void onPagePoint() {
        try {
            TextView titleView = (TextView) findViewById(R.id.top_title);
            String pageName = "";
            if (titleView != null) {
                pageName = titleView.getText().toString();
            }

            // The short page name is the last dot-separated part of the class name; for example,
            // "a.b.MainActivity" gives "MainActivity".
            String thisPageName;
            String currentClassName = this.getComponentName().getClassName();
            if (currentClassName.contains(".")) {
                String[] pageNameArr = currentClassName.split("\\.");
                thisPageName = pageNameArr[pageNameArr.length - 1];
            } else {
                thisPageName = currentClassName;
            }
            // Any failure is ignored so that page tracking never interrupts onResume.
            StaticsManager.Companion.onPageStart(currentClassName, thisPageName, pageName, MapiConfig.URL_ROOT);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each visible period is counted once.
        MobclickAgent.onResume(this);
        this.onPagePoint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        //记录页面结束
        try {
            String currentClassName = this.getComponentName().getClassName();
            // Keyed by the full class name, the same value onPagePoint passes as its first
            // argument, so start and end records match.
            StaticsManager.Companion.onPageEnd(currentClassName, MapiConfig.URL_ROOT);
        } catch (Exception ex) {
        }
    }

}
