/*
 * A numeric keypad view that edits an EditText bound to it through bindEdit, in place of the soft
 * keyboard. Key taps arrive in onClick, which copies the text and cursor into a buffer and applies
 * the key: an insert, a delete or a sign change. It runs the number-format guards and the length
 * limits, then writes the result back and moves the cursor. Show and dismiss only act when an
 * OnShowListener is set, and they keep isShowing in step with that listener's callbacks. Fling
 * gestures on a touched view move focus to a neighbouring view found from the bound edit.
 */
package com.tortarel.JustErp.lib.style.view.numkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class KeyBordView extends LinearLayout implements View.OnClickListener {
    /**
     * When false, every format guard in onClick is skipped, but the maxNum/maxFloat limits and the
     * delete handling still apply.
     */
    private boolean isNumberFormat = true;
    private EditText inputEdit;
    private MButton mPayBtn;
    private MButton mNextBtn;
    private MButton mCommitBtn;
    int i = 0;
    private Context mContext;
    private TextView pointView;
    private View mDelBtn;
    OnZeroDelListener onZeroDelListener;

    /**
     * Integer digits (a minus sign is not counted) and fraction digits allowed after any edit; an
     * edit that would exceed either is dropped.
     */
    private int maxNum = 8;
    private int maxFloat = 4;
    OnBindEditChangedListener mBindEditChangedListener;

    private boolean doAni = true;

    /**
     * Starts true, so show() does nothing until dismiss() has run once.
     */
    public boolean isShowing = true;

    public KeyBordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public void initView(Context context) {
        mContext = context;
        // The layout is inflated with no parent and then added to fill this view in both
        // directions.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_keybord, null);
        addView(rootView, new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mPayBtn = (MButton) rootView.findViewById(R.id.btn_pay);
        mCommitBtn = (MButton) rootView.findViewById(R.id.btn_commit);
        mNextBtn = (MButton) rootView.findViewById(R.id.btn_next);

        mDelBtn = rootView.findViewById(R.id.view_11);

        // The ten digit keys, the point key and the delete key all route to onClick, which takes
        // each key's value from its view tag.
        View num_0 = rootView.findViewById(R.id.view_0);
        num_0.setOnClickListener(this);
        View num_1 = rootView.findViewById(R.id.view_1);
        num_1.setOnClickListener(this);
        View num_2 = rootView.findViewById(R.id.view_2);
        num_2.setOnClickListener(this);
        View num_3 = rootView.findViewById(R.id.view_3);
        num_3.setOnClickListener(this);
        View num_4 = rootView.findViewById(R.id.view_4);
        num_4.setOnClickListener(this);
        View num_5 = rootView.findViewById(R.id.view_5);
        num_5.setOnClickListener(this);
        View num_6 = rootView.findViewById(R.id.view_6);
        num_6.setOnClickListener(this);
        View num_7 = rootView.findViewById(R.id.view_7);
        num_7.setOnClickListener(this);
        View num_8 = rootView.findViewById(R.id.view_8);
        num_8.setOnClickListener(this);
        View num_9 = rootView.findViewById(R.id.view_9);
        num_9.setOnClickListener(this);
        pointView = ((TextView) rootView.findViewById(R.id.view_10));
        pointView.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        // 长按删除键清空输入
        rootView.findViewById(R.id.view_11).setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so no ordinary delete click follows it;
                // with no bound edit it does nothing.
                if (inputEdit != null) {
                    inputEdit.setText("");
                }
                return true;
            }
        });
    }

    private View delView;

    /**
     * @param isNumberFormat true 时按数字格式校验输入， false 时不校验
     */
    public void setNumberFormat(boolean isNumberFormat) {
        this.isNumberFormat = isNumberFormat;
    }

    public void setNextBtnStr(String text) {
        mNextBtn.setText(text);
    }

    public void setPayBtnStr(String text) {
        mPayBtn.setText(text);
    }

    /**
     * Makes the row holding the pay button visible. The pay and next buttons share one listener,
     * which must tell them apart by the view it receives.
     */
    public void setPayListener(OnClickListener listener) {
        ((View) mPayBtn.getParent()).setVisibility(View.VISIBLE);
        mPayBtn.setOnClickListener(listener);
        mNextBtn.setOnClickListener(listener);
    }

    public void hidePayBtns() {
        ((View) mPayBtn.getParent()).setVisibility(View.GONE);
    }

    /**
     * The change listener fires when nothing is bound yet or a different edit arrives, before the
     * field is replaced. Rebinding the same edit still moves its cursor to the end and calls
     * show().
     */
    public void bindEdit(EditText edit) {
        if (this.inputEdit == null || this.inputEdit != edit) {
            if (mBindEditChangedListener != null)
                mBindEditChangedListener.onBindEditChanged(edit);
        }
        this.inputEdit = edit;
        if (edit != null) {
            ViewUtil.forbidSoft(edit, scanForActivity(mContext));
            // Putting the cursor at the end makes new keys append to the existing text.
            int selectionIndex = edit.getText().toString().length();
            edit.setSelection(selectionIndex);

        }

        show();
    }

    public void setonBindEditChangedListener(OnBindEditChangedListener listener) {
        mBindEditChangedListener = listener;
    }


    /**
     * 获取Context中的Activity
     */
    private static Activity scanForActivity(Context cont) {
        // Walks down the ContextWrapper chain until it finds an Activity; it returns null if the
        // chain ends first.
        if (cont == null) return null;
        else if (cont instanceof Activity) return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    public void setDelKeyVisible(boolean visible) {
        // The label matters in onClick: with exactly "·", the point key is refused at the start of
        // the text; with "·/-" it types a minus there.
        pointView.setText(visible ? "\u00b7/-" : "\u00b7");
    }

    /**
     * An empty label disables the point key while number format is on.
     */
    public void setPointText(String str) {
        pointView.setText(str);
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    /**
     * After this, onClick ignores every key until bindEdit is called again.
     */
    public void releaseBindEdit() {
        if (this.inputEdit != null) {
            this.inputEdit.clearFocus();
        }
        this.inputEdit = null;
    }

    public void setMaxNum(int maxNum, int maxFloat) {
        this.maxNum = maxNum;
        this.maxFloat = maxFloat;
    }

    /**
     * Works on a copy of the text and writes back only if every check passes, so a refused key
     * leaves the field and cursor as they were. The final cursor is selction + 1, and each branch
     * adjusts selction for that.
     */
    @Override
    public void onClick(View v) {
        if (inputEdit == null)
            return;
        String value;
        StringBuffer cash;
        int selction = -1;
        try {
            value = (String) v.getTag();
            String txt = inputEdit.getText().toString();
            cash = new StringBuffer(txt);
            selction = inputEdit.getSelectionStart();
            int end = inputEdit.getSelectionEnd();
            // Nothing may be typed in front of a leading minus.
            if (selction == 0 && txt.startsWith("-") && end == selction) {
                if (isNumberFormat)
                    return;
            }
            // A lone "0" is replaced by the digit rather than prefixed, e.g. "0" then 5 gives "5"
            // with the cursor at 1.
            if (selction > 0 && txt.equals("0") && StringUtil.isNumeric(value)) {
                if (isNumberFormat) {
                    inputEdit.requestFocus();
                    inputEdit.setText(value);
                    inputEdit.setSelection(1);
                    return;
                }
            }
            // Same idea for a negative zero, e.g. "-0" then 7 gives "-7" with the cursor at 2.
            if (selction > 0 && txt.equals("-0") && !value.equals(".") && !value.equals("x")) {
                if (isNumberFormat) {
                    inputEdit.requestFocus();
                    inputEdit.setText("-" + value);
                    inputEdit.setSelection(2);
                    return;
                }
            }
            // A selected range is removed first so that the key replaces it; selction still marks
            // the insert point, e.g. "1234" with 1..3 selected and 9 pressed gives "194".
            if (end > selction) {
                cash.delete(selction, end);
            }

            // A minus is accepted only at position 0, and only if the text has none yet.
            if (value.equals("-")) {
                if (selction != 0 || txt.contains("-")) {
                    if (isNumberFormat)
                        return;
                }
            }

            if (value.equals(".")) {
                if (pointView.getText().toString().equals("")) {
                    if (isNumberFormat)
                        return;
                }
            }

            // At position 0 the point key becomes a minus, unless its label is exactly "·".
            // Elsewhere a point is refused right after a leading minus, when the text already has
            // one, or when the key label shows no point.
            if (value.equals(".")) {
                if (selction == 0) {
                    // 光标在开头时小数点键输入负号
                    if (pointView.getText().equals("\u00b7")) {
                        if (isNumberFormat)
                            return;
                    }
                    value = "-";
                } else {
                    if (selction == 1 && txt.startsWith("-")) {
                        if (isNumberFormat)
                            return;
                    }
                    if (txt.contains(".")) {
                        if (isNumberFormat)
                            return;
                    }
                    if (!pointView.getText().toString().contains(".") && !pointView.getText().toString().contains("\u00b7")) {
                        if (isNumberFormat)
                            return;
                    }
                }
            }
            // Delete at position 0 with no selection edits nothing and only notifies
            // onZeroDelListener.
            if (value.equals("x")) {
                if (selction == 0 && end == selction) {
                    if (onZeroDelListener != null) {
                        onZeroDelListener.onDeroDel();
                    }
                    return;
                } else {
                    if (end > selction) {
                        // The selected range was already removed above, so the cursor stays put.
                        selction = selction + 1;
                    } else {
                        // Removes the character just before the cursor.
                        cash.delete(selction - 1, selction);
                    }
                }

                // Subtracting 2 here and adding 1 below leaves the cursor one place left, e.g.
                // "123" with the cursor at 3 becomes "12" with the cursor at 2. After a range
                // delete, the +1 above cancels this, so the cursor stays at the start of the
                // range.
                if (selction == 0)
                    selction = -1;
                else
                    selction = selction - 2;
            } else
                cash.insert(selction, value);
            // E.g. with the defaults 8/4, "123456789" and "1.23456" are both refused.
            String[] parts = StringUtil.split(cash.toString(), '.');
            if (parts[0].replace("-", "").length() > maxNum)
                return;
            if (parts.length == 2) {
                if (parts[1].length() > maxFloat) {
                    return;
                }
            }

            if (inputEdit == null)
                return;
            inputEdit.requestFocus();
            inputEdit.setText(cash.toString());
        } catch (Exception e) {
            // Any exception during the edit aborts it without touching the field.
            e.printStackTrace();
            return;
        }

        int selectionIndex = selction + 1;
        try {
            // Failures from an out-of-range cursor index are swallowed, so the text stays updated
            // even if the cursor is not moved.
            inputEdit.setSelection(selectionIndex);
        } catch (Exception e) {

        }
    }

    public void setOnCommitlClickListener(View.OnClickListener l) {
        mCommitBtn.setOnClickListener(l);
    }

    public void setCommitText(String str) {
        mCommitBtn.setText(str);
    }

    public void setOnZeroDelListener(OnZeroDelListener onZeroDelListener) {
        this.onZeroDelListener = onZeroDelListener;
    }

    public void setDismiss() {
        // The close button hides the keypad; setDownClickListener replaces this handler.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    public void setDownClickListener(View.OnClickListener l) {
        findViewById(R.id.btn_close).setOnClickListener(l);
    }

    public void setDoAni(boolean doAni) {
        this.doAni = doAni;
    }

    public interface OnBindEditChangedListener {
        public void onBindEditChanged(EditText edit);
    }

    public interface OnZeroDelListener {
        public void onDeroDel();
    }

    /**
     * Slides the view from its top to its bottom, reports onDismiss and clears focus from the
     * bound edit; this has no effect, and isShowing stays true, while no OnShowListener is set.
     */
    public void dismiss() {
        if (isShowing && onShowListener != null) {
            isShowing = false;
            if (doAni) {
                Animator.translate(KeyBordView.this, 0f, 0f, KeyBordView.this.getTop(), KeyBordView.this.getBottom(), 300);
            }
            onShowListener.onDismiss();
            if (inputEdit != null) {
                inputEdit.clearFocus();
            }
        }

    }

    /**
     * The reverse of dismiss: slides from bottom to top and reports onShow, only when hidden and a
     * listener is set.
     */
    public void show() {
        if (!isShowing && onShowListener != null) {
            if (doAni) {
                Animator.translate(KeyBordView.this, 0f, 0f, KeyBordView.this.getBottom(), KeyBordView.this.getTop(), 300);
            }
            isShowing = true;
            onShowListener.onShow();
        }
    }

    OnShowListener onShowListener;

    public interface OnShowListener {
        public void onShow();

        public void onDismiss();
    }

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    /**
     * 聚焦到下一个控件按方向键移动
     */
    private void moveToNextFocus(final int direction) {
        // Climbs to the topmost View ancestor of the bound edit so that focusSearch can look
        // across the whole tree. This only runs while the edit has focus.
        if (inputEdit != null && inputEdit.isFocused()) {
            View parent = (View) inputEdit.getParent();
            boolean parentAlign = true;
            while (parentAlign) {
                ViewParent pp = parent.getParent();
                if (pp != null && pp instanceof View) {
                    parent = (View) parent.getParent();
                } else
                    parentAlign = false;
            }
            ViewGroup vP = (ViewGroup) parent;
            View requestFocusView = vP.focusSearch(inputEdit, direction);
            if (requestFocusView != null) {
                requestFocusView.requestFocus();
            }
        }
    }

    private class gestureListener implements android.view.GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.i("MyGesture", "onDown");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i("MyGesture", "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i("MyGesture", "onSingleTapUp");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("MyGesture22", "onScroll:" + (e2.getX() - e1.getX()) + "   " + distanceX);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("MyGesture", "onLongPress");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i("MyGesture", "onFling x=" + velocityX + " y" + velocityY);
            // A fling counts as a direction only when the two speed magnitudes differ by more than
            // 100, e.g. vx=800 and vy=200 give FOCUS_RIGHT. Closer speeds are treated as a click
            // on the last touched view.
            if (Math.abs((Math.abs(velocityX) - Math.abs(velocityY))) > 100) {
                int direction = Math.abs(velocityX) > Math.abs(velocityY) ? (velocityX > 0 ? View.FOCUS_RIGHT : View.FOCUS_LEFT) : (velocityY > 0 ? View.FOCUS_DOWN : View.FOCUS_UP);
                moveToNextFocus(direction);
            } else {
                clickView.callOnClick();
            }
            return true;
        }
    }

    View clickView;

    GestureDetector mGestureDetector;

    /**
     * Remembers the touched view for the gesture callbacks, then passes the event to
     * mGestureDetector.
     */
    OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            clickView = v;
            return mGestureDetector.onTouchEvent(event);
        }
    };

    private class doubleTapListener implements
            android.view.GestureDetector.OnDoubleTapListener {

        /**
         * A confirmed single tap replays a click on the view recorded by onTouchListener.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("MyGesture", "onSingleTapConfirmed");
            clickView.callOnClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed without doing anything.
            Log.i("MyGesture", "onDoubleTap");
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.i("MyGesture", "onDoubleTapEvent");
            return true;
        }
    }
}
