/*
 * Receives the WeChat Pay result that the WeChat SDK routes to this activity and passes it on to
 * the rest of the app. Both onCreate and onNewIntent hand the current intent to the IWXAPI, which
 * calls back onResp, while onReq ignores requests. Success broadcasts "fbPayAction", posts a
 * SUCCESS PayCallbackEvent on RxBus and shows a confirm dialog. Failure and cancel post their own
 * event, show a short toast and close the activity.
 */
package com.tortarel.juhuotong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.jht.basemodule.utils.RxBus;
import com.tortarel.jht.midappfeaturesmodule.event.PayCallTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.event.PayCallbackEvent;
import com.tortarel.jht.midappfeaturesmodule.event.PayTypeEnum;
import com.tortarel.juhuotong.util.LoginUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity
  extends Activity
  implements IWXAPIEventHandler
{
  private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
  private IWXAPI api;
  
  public void onCreate(Bundle bundle)
  {
    this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    this.api.handleIntent(getIntent(), this);
    super.onCreate(bundle);
  }
  
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Storing the new intent keeps getIntent() in step with the result being handled when the
    // activity is reused.
    setIntent(intent);
    this.api.handleIntent(intent, this);
  }
  
  public void onReq(BaseReq req) {}
  
  public void onResp(BaseResp resp)
  {
    if (resp.errCode == 0)
    {
      Intent intent = new Intent();
      intent.setAction("fbPayAction");
      sendBroadcast(intent);
      RxBus.get().post(new PayCallbackEvent(PayTypeEnum.WX, PayCallTypeEnum.SUCCESS));
      // This branch does not finish the activity; only the dialog's click leads on, logging the
      // user out.
      JhtDialog.showConfirm(this, "你已购买成功，请退出后重新登录。确认后返回登录页面重新登录", new View.OnClickListener()
      {
        public void onClick(View view)
        {
          LoginUtil.loginOut(WXPayEntryActivity.this);
        }
      });
      return;
    }
    if (resp.errCode == -1)
    {
      RxBus.get().post(new PayCallbackEvent(PayTypeEnum.WX, PayCallTypeEnum.FAILURE, "支付失败"));
      Toast.makeText(getApplicationContext(), "支付失败", 0).show();
      finish();
      return;
    }
    // Any errCode other than 0 or -1 ends up here, so unknown codes are reported as a cancel.
    RxBus.get().post(new PayCallbackEvent(PayTypeEnum.WX, PayCallTypeEnum.CANCEL, "支付取消"));
    Toast.makeText(getApplicationContext(), "支付取消", 0).show();
    finish();
  }
}
