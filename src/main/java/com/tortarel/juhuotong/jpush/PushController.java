/*
 * Turns a push notification's page code and JSON payload into a screen to open. Codes 1–3 read
 * "oid" and open the native order detail screen. Codes 4–6 read "fid" and open a customer page in
 * a web view. Any other code, a null payload or a missing key does nothing.
 */
package com.tortarel.juhuotong.jpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.juhuotong.ui.home.activity.OrderDetailActivity;

public class PushController {

  public static void goPage(Context context, int pageCode, JSONObject json) {
    if (json == null)
      return;

    switch (pageCode) {
    case 1:
    case 2:
    case 3:
      if (json.containsKey("oid")) {
        String oid = json.getString("oid");
        // Only ids that parse to a positive number go through, so "0" is ignored.
        if (StringUtil.toDouble(oid) > 0) {
          goToOrderDetail(context, oid);
        }
      }
      break;
    case 4:
    case 5:
    case 6:
      if (json.containsKey("fid")) {
        String fid = json.getString("fid");
        // The fid is not checked and is placed into the URL as is.
        gotoDrpCustomDetail(context, fid);
      }
      break;
    default:
      break;
    }
  }

  /**
   * 跳转单据详情
   *
   * @param tid
   */
  private static void goToOrderDetail(Context context, String tid) {

    // Without this permission the user gets a toast and no screen opens.
    if (!JustSP.getInstance().isShow("@单据-销售单-单据详情")) {
      ToastUtil.show(context, "您没有该项权限，可以联系管理员开通");
      return;
    }

    Intent intent = new Intent(context, OrderDetailActivity.class);
    // Always added, because starting an activity from a non-Activity context requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("orderId", tid);
    context.startActivity(intent);
  }

  /**
   * 跳转客户详情
   *
   * @param fid
   */
  private static void gotoDrpCustomDetail(Context context, String fid) {
    // An fid of "42" gives URL_ROOT + "/jht/h5/customer/detail.html?id=42&color=ffffff". The value
    // is inserted without URL encoding.
    String url = String.format(MapiConfig.URL_ROOT + "/jht/h5/customer/detail.html?id=%s&color=ffffff",
      fid);
    goWebH5(context, url);
  }

  /**
   * 进入h5页面
   *
   * @param context
   * @param url
   */
  private static void goWebH5(Context context, String url) {
    // A null context or an empty URL returns silently.
    if (context == null || StringUtil.isEmpty(url)) {
      return;
    }
    Intent i = new Intent(context, JstWebViewActivity.class);
    i.putExtra("url", url);
    // An Activity context can start the screen in its own task; other contexts need the flag.
    if (!(context instanceof Activity)) {
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(i);
  }
}
