/*
 * Builds and immediately shows a popup menu of text rows beside an anchor view, and reports a
 * tapped row to the caller through a Handler. The constructor inflates the popup layout, adds one
 * TextView per non-empty row of the split menu text, measures the content and places the popup to
 * the left of and below the anchor. A tap posts a message carrying the row's index and text, then
 * closes the popup. showAsDropDown and dismiss let the owner show or close the same PopupWindow
 * again.
 */
package com.tortarel.JustErp.app.webinfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.R;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class WebMenuView {

    /**
     * Single popup created in the constructor and reused by showAsDropDown and dismiss.
     */
    private PopupWindow pop;
    private int txtColor = Color.parseColor("#ffffff");
    private LinearLayout menuPop;
    private Handler handler;

    public WebMenuView(Context context, Handler handler, String menuText, View view) {
        super();
        this.handler = handler;
        View view_menu = LayoutInflater.from(context).inflate(R.layout.view_webmenu, null);
        pop = new PopupWindow(view_menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_translucent));
        menuPop = (LinearLayout) view_menu.findViewById(R.id.webMenuPop);
        // Rows come from StringUtil.splice; an empty row gets no view but still uses up an index.
        String[] rows = StringUtil.splice(menuText);
        for (int i = 0; i < rows.length; i++) {
            if(rows[i].length()>0){
                //行实体
                TextView txt = new TextView(context);
                txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                txt.setPadding(0, DisplayUtil.dip2px(context, 5),0, DisplayUtil.dip2px(context, 5));
                txt.setGravity(Gravity.LEFT);
                txt.setTextColor(txtColor);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                txt.setText(rows[i]);
                // The tag holds the index in the split array, not the visible position, so with
                // rows A, empty, B the two views carry tags 0 and 2.
                txt.setTag(i);
                menuPop.addView(txt);
                txt.setOnClickListener(new View.OnClickListener() {//添加单击事件
                    @Override
                    public void onClick(View v) {
                        int tag=(int)v.getTag();
                        String txt=((TextView) v).getText().toString();
                        // Posts what 88815 with the index as content and the row text as content2
                        // to whoever owns the handler.
                        SendMsg(88815, String.valueOf(tag),txt);
                        dismiss();
                    }
                });
            }
        }
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        // The popup has not been laid out yet, so it is measured with unconstrained specs to get
        // the natural width needed for the x offset.
        view_menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // x is the anchor's left minus the popup width minus 31dp, and y is the anchor's bottom
        // plus 6dp; an anchor at 1000 px with a 300 px menu and 31dp converting to 62 px gives x =
        // 638.
        pop.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - view_menu.getMeasuredWidth() - DisplayUtil.dip2px(context, 31), location[1] + view.getHeight()+DisplayUtil.dip2px(context, 6));
    }

    public void dismiss() {
        pop.dismiss();
    }

    public void showAsDropDown(View view, PopupWindow.OnDismissListener onDismissListener) {
        DebugLog.e(String.valueOf(menuPop.getWidth()));
        pop.showAsDropDown(view, 0, 0);
        // Focus and outside-touch flags are set after the popup is shown, so update() is needed to
        // apply them to the visible popup.
        pop.setFocusable(true);// 使其聚集
        pop.setOutsideTouchable(true);// 设置允许在外点击消失
        pop.setOnDismissListener(onDismissListener);
        pop.update();
    }


    /**
     * The Bundle keys content and content2 are the same ones WebInterface.SendMsg uses.
     */
    protected void SendMsg(int what, String content, String content2) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("content2", content2);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
