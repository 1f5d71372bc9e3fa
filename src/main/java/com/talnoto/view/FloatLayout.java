/*
 * Shows a draggable floating overlay that logs network events and opens DebugInfoActivity when
 * tapped. Dragging moves the window through WindowManager using the layout params passed to
 * setParams, so setParams must be called before the first move. Each NetWorkEvent from EventBus is
 * written as a text record on top of the debug TextView, and the event is put at the front of the
 * shared FloatWindowManager.mDataList. A LeaveActEvent clears the shown text. The view registers
 * with EventBus when constructed, registers again on attach if it is not registered, and
 * unregisters on detach.
 */
package com.talnoto.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnoto.FloatWindowManager;
import com.talnoto.LeaveActEvent;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Goes between each newer record and the older text below it.
     */
    public static String SPLIT_LINE = "--------------------------------------";

    private final WindowManager mWindowManager;
    private final View mFloatView;
    private WindowManager.LayoutParams mWmParams;
    private float mTouchStartX;
    private float mTouchStartY;
    private TextView tv_debug;

    private boolean isclick;
    private long startTime;
    private long endTime;
    private Context mContext;

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_littlemonk_layout, this);
        mFloatView = findViewById(R.id.float_btn);
        mFloatView.setOnClickListener(this);
        tv_debug = (TextView) findViewById(R.id.tv_debug);
        // Limits the debug text to half the screen height as reported by ScreenUtil.
        tv_debug.setMaxHeight(ScreenUtil.getInstance(getContext()).getScreenHeight()/2);

        // Registering here means events arrive before the view is attached; onAttachedToWindow
        // only registers again after a detach has unregistered it.
        EventBus.getDefault().register(this);
    }
    public FloatLayout(Context context) {
        this(context,null);
        // Only this constructor sets mContext; the two-argument constructor leaves it null.
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                startTime = System.currentTimeMillis();
                isclick = false;
// 获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Both axes must move more than 3 px from the down point, so a drag that stays
                // within 3 px on one axis leaves the window where it is.
                if (Math.abs(mTouchStartX - x) > 3 && Math.abs(mTouchStartY - y) > 3) {
                    // The window origin is the raw screen touch minus the touch offset inside the
                    // view, e.g. raw (500, 800) with offset (40, 30) puts the window at (460,
                    // 770), which keeps the grabbed point under the finger.
                    mWmParams.x = (int) (rawX - mTouchStartX);
                    mWmParams.y = (int) (rawY - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    return false;

                }
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                // A press of 100 ms or less counts as a click, e.g. 80 ms sets isclick to true and
                // 150 ms sets it to false.
                if (endTime - startTime > 100) {
                    isclick = false;
                }else{
                    isclick = true;
                }

                break;
        }
        return true;

    }

    /**
     * 判断触点是否按在一个 View 上面
     *
     * @param touchX      触点 X 坐标
     * @param touchY      触点 Y 坐标
     */
    private boolean isTouchPointInView(View checkedView, int touchX, int touchY) {
        if (checkedView == null)
            return false;
        int[] location = new int[2];
        // 获取 View 在屏幕的位置信息
        checkedView.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        int width = checkedView.getMeasuredWidth();
        int height = checkedView.getMeasuredHeight();

        // 判断触点信息是否在 View 实际位置之内
        if ((touchY >= viewY) && (touchY <= (viewY + height)) && (touchX >= viewX) && (touchX <= (viewX + width))) {
            return true;
        }
        return false;
    }

    public void setParams(WindowManager.LayoutParams params) {
        mWmParams = params;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered, so this check stops a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        EventBus.getDefault().unregister(this);
    }
    private String info = "";
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkEvent event) {
        // The text already shown is read first so the new record can be placed above it.
        info = tv_debug.getText().toString().trim();
        if(!TextUtil.isEmpty(info)){
            // The separator is added only when older text exists, so the first record has none in
            // front of it.
            info = "\n\n"+SPLIT_LINE+"\n\n"+info;
        }
        info = "URL:"+event.getUrl()+"\nMETHOD:"+event.getMethod()+"\nARGS:"+event.getArgs()+"\nRESPONSE:"+event.getResponse()+info;

        tv_debug.setText(info);
        // The newest event goes to index 0, and removing index 10 keeps ten entries at most, so
        // the eleventh add drops the oldest.
        FloatWindowManager.mDataList.add(0,event);
        if(FloatWindowManager.mDataList.size()>10){
            FloatWindowManager.mDataList.remove(10);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LeaveActEvent event) {

        // Both the cached text and the view are cleared, so the next event starts a new log.
        info ="";
        tv_debug.setText("");
    }
    private int count = 0;
    private long timeStamp = 0;
    private void clickHeader() {
        long current = System.currentTimeMillis();
        // The first call only records the time. Each later call within 300 ms of the previous one
        // adds to count, and a longer gap resets it, so three quick taps give count 1 and then 2,
        // which opens the detail screen and resets count.
        if (timeStamp > 0) {
            if (Math.abs(timeStamp - current) < 300) {
                count++;
            } else {
                count = 0;
            }
        }
        timeStamp = current;
        if (count >= 2) {
            gotoDetail();
            count = 0;
        }
    }

    private void gotoDetail() {
       String info =  tv_debug.getText().toString().trim();
        Intent intent = new Intent(getContext(), DebugInfoActivity.class);
        // Android requires this flag when an activity is started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v == mFloatView){
            gotoDetail();
        }

    }
}
