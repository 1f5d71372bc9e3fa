/*
 * Shows a privacy-agreement prompt with a line of links that open the service and privacy
 * agreements as web pages. The cancel button works in two steps: the first press swaps the title,
 * content and button labels to a final warning, and a second press, recognized because the content
 * now equals tipText, finishes the hosting Activity. The commit button runs app initialization,
 * hides this view, stores isLoadedPermissionTip in JustSP settings and then notifies the optional
 * OnCommitListener. scanForActivity unwraps the view's Context to find the Activity used both for
 * finishing and for starting the web pages.
 */
package com.tortarel.juhuotong.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.InitUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.OnCommitListener;

public class PermissionTipsView extends LinearLayout {

     /**
      * Second-step warning text, also used as the step flag: onClickListener compares the content
      * view against this exact string, so any change that makes the two differ stops the second
      * cancel press from ever finishing the Activity.
      */
     String tipText = "您的信息仅用于为您提供服务，聚货通会坚决保障您的隐私信息安全。\n如果您仍不同意本隐私协议，很遗憾我们将无法继续为您提供服务。";

     private TextView mTitleText;
     private TextView mContentText;
     private TextView mCancelBtn;
     private TextView mCommitBtn;
     /**
      * Optional callback set through setOnCommitListener; it may stay null, and commit then only
      * hides the view and stores the flag.
      */
     OnCommitListener onCommitListener;

    public PermissionTipsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PermissionTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PermissionTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PermissionTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates with this view as the root, so the layout's children are attached to this
     * LinearLayout and the later findViewById calls on this resolve them.
     */
    private void init(Context context){
        View view =  LayoutInflater.from(context).inflate(R.layout.layout_permission_tips,this);
        TextView linkTv = (TextView)view.findViewById(R.id.link_tv);
        initLink(linkTv);
        mCancelBtn =  view.findViewById(R.id.btn_cancel);
        // Both buttons share one listener that dispatches on the clicked view's id.
        mCancelBtn.setOnClickListener(onClickListener);
        mCommitBtn =  view.findViewById(R.id.btn_commit);
        mCommitBtn.setOnClickListener(onClickListener);

        mTitleText =  findViewById(R.id.tv_title);
        mContentText = findViewById(R.id.tv_content);
    }


    /**
     * Instance initializers run right after the super constructor returns, before init is called,
     * so this listener already exists when init attaches it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_cancel){
                // First press: the content still differs from tipText, so the else branch shows
                // the warning. Second press: the content matches, so the Activity found from the
                // Context is finished.
                if(mContentText.getText().toString().equals(tipText)) {
                    Activity activity = scanForActivity(getContext());
                    activity.finish();
                }else{
                    mContentText.setText(tipText);
                    mTitleText.setText("隐私协议提示");
                    mCancelBtn.setText("不同意并退出");
                    mCommitBtn.setText("同意并继续");
                }
            } else if (id ==R.id.btn_commit){
                // InitUtil.init runs here, only after the user taps commit, and before the view is
                // hidden and the flag saved.
                InitUtil.init(SmallApp.instance());
                setVisibility(GONE);
                // The flag is stored as the string "true", so code that reads it must compare
                // against that string.
                JustSP.getInstance().addJustSetting("isLoadedPermissionTip","true");
                if (onCommitListener!=null){
                    // Both arguments passed to the listener are null.
                    onCommitListener.onCommit(null,null);
                }
            }


        }
    };

    /**
     * Builds one text in three appended segments; each span runs from the length before the append
     * to the length after it. For example, tab1 has 5 chars and tab2 has 6, so the service link
     * spans 5 to 11 and the privacy link spans 11 to 17.
     */
    private void initLink(TextView tv) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();


        String tab1 = "详情可查看";
        spannableStringBuilder.append(tab1);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#262A2E")), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String tab2 = "《服务协议》";
        spannableStringBuilder.append(tab2);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#507CF7")), tab1.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // updateDrawState keeps the ClickableSpan's default drawing but turns off the underline it
        // draws by default.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Resolves the Activity from the view's Context both to build the web intent with
                // its page title and address and to start it.
                Intent intent = WebViewUtil.getWebIntent(scanForActivity(getContext()), "服务协议", "https://docs.example/share/service-agreement");
                scanForActivity(getContext()).startActivity(intent);
            }
        }, tab1.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String tab3 = "《隐私协议》";
        spannableStringBuilder.append(tab3);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#507CF7")), (tab1+tab2).length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = WebViewUtil.getWebIntent(scanForActivity(getContext()), "隐私协议", "https://docs.example/share/privacy-policy?# 《隐私保护协议》");
                scanForActivity(getContext()).startActivity(intent);
            }
        }, (tab1 + tab2).length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod makes the ClickableSpans respond to taps; the transparent highlight
        // color hides the background a tapped link would otherwise get.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setText(spannableStringBuilder);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
    /**
     * 扫描 Context 关联的 Activity
     * @param context Context对象
     * @return 上下文关联的Activity
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;

        // Walks ContextWrapper base contexts recursively until it reaches an Activity; it returns
        // null when the chain ends at a Context that is neither an Activity nor a wrapper.
        if (context instanceof Activity){
            return (Activity) context;
        }else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper)context).getBaseContext());
        }

        return null;
    }
}
