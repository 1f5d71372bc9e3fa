/*
 * Exercises the start, login, register, password and account screens, plus several Mine settings
 * pages, under Robolectric against the TestStand rule's server. Each test seeds that server and
 * the shared preferences, drives views directly, and follows navigation by popping started intents
 * from Robolectric's queue. The @Before step adds one account, marks the agreement and intro as
 * seen and grants storage, so most tests start as a returning user. next and opened idle the main
 * looper until a screen is started and then build it. await and shown report the last toast and
 * dialog on timeout, drain empties the started-screen queue, and typeCode and passwordLogin fill
 * the forms.
 */
package com.tortarel.juhuotong.ui.loginNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static com.tortarel.juhuotong.TestStand.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.LaunchActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.TestStand;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.juhuotong.ui.mine.activity.AccountCancelActivity;
import com.tortarel.juhuotong.ui.mine.activity.AccountCancelingActivity;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;


/** Jobs of the start, login and account screens and the Mine settings (C1, L1–L6, L8, L10–L12, M1, M3–M7)
 * against the server stand-in, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {

    @Rule
    public TestStand stand = new TestStand();

    private JSONObject account;

    @Before
    public void anAccount() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 9)"); // as Android sets it (HttpUtil reads it)
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000015',mobile:'13900000015',password:'Abc12345',u_name:'小周',co_name:'周记服饰'}"));
        // the agreement and the intro were seen on an earlier run; storage is allowed
        JustSP.getInstance().addJustSetting("isLoadedPermissionTip", "true");
        // With both flags "true" the launch screen skips the agreement and the intro. L12 undoes
        // this by setting them empty.
        JustSP.getInstance().addJustSetting("isLoadedStartAnimation", "true");
        // Granting both storage permissions up front keeps the screens from stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void C1_startRoutesToLoginThenToTheMainScreenOrTheBuyersHome() throws Exception {
        // No one is logged in yet, so the launch screen routes to login.
        assertEquals(LoginActivity.class, next(launch()).getClass());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin(login, "13900000015", "Abc12345");
        assertEquals(MainActivity.class, next(login).getClass());

        // The saved login now sends the launch screen straight to the main screen. Switching the
        // stored company type to purchaser then sends the next launch to the buyers' home instead.
        assertEquals(MainActivity.class, next(launch()).getClass());
        JustSP.getInstance().setCompanyType(CompanyType.PURCHASER);
        assertEquals(PurchaseHomeActivity.class, next(launch()).getClass());
    }

    @Test
    public void L1_loginByCodeFromTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen opens in code mode, so no mode switch is needed before tapping commit.
        assertEquals("验证码登录", ((TextView) login.findViewById(R.id.tv_type_title)).getText().toString());
        ((TextView) login.findViewById(R.id.ed_ip)).setText(stand.server.url());
        ((TextView) login.findViewById(R.id.ed_mobile)).setText("13900000015");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_commit).performClick();
        Activity code = next(login);
        assertEquals(LoginCodeActivity.class, code.getClass());
        // Drops any screens started while the code screen was built. The next call then only sees
        // the screen started after the typed code.
        drain();
        typeCode(code, stand.server.codeFor("13900000015"));
        assertEquals(MainActivity.class, next(code).getClass());
        // After a code login the stored mode flag reads "false", and the stored company id is the
        // account's own.
        assertEquals("false", JustSP.getInstance().getJustSetting("isAccountLoginMode"));
        assertEquals(account.getString("co_id"), JustSP.getInstance().getUserCoID());
    }

    @Test
    public void L12_firstLaunchAsksForTheAgreementsThenShowsTheIntro() {
        // Empty flags make this launch count as the first one.
        JustSP.getInstance().addJustSetting("isLoadedPermissionTip", "");
        JustSP.getInstance().addJustSetting("isLoadedStartAnimation", "");
        Activity launch = launch();
        assertEquals(View.VISIBLE, launch.findViewById(R.id.permission_tip_view).getVisibility());
        assertEquals(View.GONE, launch.findViewById(R.id.view_pager).getVisibility());
        launch.findViewById(R.id.permission_tip_view).findViewById(R.id.btn_commit).performClick();
        // Runs the posted work, so the pager's visibility change has landed before it is read.
        idle();
        assertEquals(View.VISIBLE, launch.findViewById(R.id.view_pager).getVisibility());
        assertEquals("true", JustSP.getInstance().getJustSetting("isLoadedPermissionTip"));
        assertNull("the set-up after the agreement (Umeng's init) shows no toast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void L8_aNewShopsFirstMainScreenOpensTheQuickStartGuideWithItsCounts() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin(login, "13900000015", "Abc12345");
        // The first next reaches the main screen. A new shop's main screen then starts the
        // quick-start guide, which the second next builds.
        Activity quick = next(next(login));
        assertEquals(com.tortarel.juhuotong.ui.loginNew.quickuse.QuickUseActivity.class, quick.getClass());
        // The counts arrive after a server round trip, so each poll idles the looper until the
        // goods line reads zero.
        await(() -> { idle(); View v = quick.findViewById(R.id.tv_qty_goods);
            return v != null && "您的商品数：0".equals(((TextView) v).getText().toString()); });
        assertEquals("您的客户数：0", ((TextView) quick.findViewById(R.id.tv_qty_customer)).getText().toString());
    }

    @Test
    public void L6_proxyLoginByCompanyAndAccount() throws Exception {
        Activity proxy = Robolectric.buildActivity(com.tortarel.juhuotong.ui.login.activity.AppProxyLoginActivity.class).setup().get();
        ((TextView) proxy.findViewById(R.id.ed_co_id)).setText(account.getString("co_id"));
        ((TextView) proxy.findViewById(R.id.ed_co_account)).setText("13900000015");
        proxy.findViewById(R.id.btn_login).performClick();
        Activity then = next(proxy);
        assertEquals(MainActivity.class, then.getClass());
        assertEquals(account.getString("co_id"), JustSP.getInstance().getUserCoID());
    }

    @Test
    public void L6_aFailedConfigAfterTheProxyLoginIsToldAndEndsTheLoading() throws Exception {
        // Makes the server answer the config call with a failure carrying this message. The login
        // itself succeeds, but the config step after it fails.
        stand.server.on("LoadUserFullConfig", c -> { throw new server.ErpServer.Fail("网络繁忙"); });
        Activity proxy = Robolectric.buildActivity(com.tortarel.juhuotong.ui.login.activity.AppProxyLoginActivity.class).setup().get();
        ((TextView) proxy.findViewById(R.id.ed_co_id)).setText(account.getString("co_id"));
        ((TextView) proxy.findViewById(R.id.ed_co_account)).setText("13900000015");
        proxy.findViewById(R.id.btn_login).performClick();
        // Taken right after the tap, the latest dialog is the loading dialog, which must be closed
        // once the error is shown.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        await(() -> String.valueOf(shown()).contains("网络繁忙"));
        assertTrue(!loading.isShowing());
    }

    @Test
    public void L2_registerAShopWithAnSmsCode() throws Exception {
        RegisterNewActivity reg = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
        ((TextView) reg.findViewById(R.id.ed_mobile)).setText("13700000002");
        reg.findViewById(R.id.btn_code).performClick();
        // The code is read from the server, so the send must have completed first.
        await(() -> stand.server.codeFor("13700000002") != null);
        ((TextView) reg.findViewById(R.id.ed_code)).setText(stand.server.codeFor("13700000002"));
        ((TextView) reg.findViewById(R.id.ed_company_name)).setText("新开服饰");
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        // On this screen btn_get_code submits the form.
        reg.findViewById(R.id.btn_get_code).performClick();
        await(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> { idle(); return reg.isFinishing(); }); // the success pop-up closes itself after 3 s
        // the screen makes the password it sends and hands it back for the login: no password shared by every shop
        assertTrue(stand.login("13700000002", shadowOf(reg).getResultIntent().getStringExtra("pwd")).IsSuccess);
        assertTrue(!stand.login("13700000002", "YOUR_DEFAULT_PASSWORD").IsSuccess);

        // from the login screen (快速注册): code, the shop's details, then straight into the new shop
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.ed_ip)).setText(stand.server.url());
        // btn_right switches the login screen to register mode, as the title check below confirms.
        login.findViewById(R.id.btn_right).performClick();
        assertEquals("注册", ((TextView) login.findViewById(R.id.tv_type_title)).getText().toString());
        ((TextView) login.findViewById(R.id.ed_mobile)).setText("137 0000 0003"); // as the box spaces it while typed
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_commit).performClick();
        Activity code = next(login);
        assertEquals(LoginCodeActivity.class, code.getClass());
        // The code is read from the server directly. The typed mobile had spaces, so the screen
        // must have sent it without them.
        typeCode(code, stand.server.codeFor("13700000003"));
        Activity form = next(code);
        ((TextView) form.findViewById(R.id.ed_company_name)).setText("三号服饰");
        ((TextView) form.findViewById(R.id.ed_manager_name)).setText("小三");
        ((TextView) form.findViewById(R.id.ed_pwd)).setText("abc12345"); // too weak: refused on the screen
        form.findViewById(R.id.btn_get_code).performClick();
        // A password without upper case and special characters is stopped on the screen with this
        // message, before any request is sent.
        assertEquals("密码必须同时包含字母大小写、数字、特殊符号", ((TextView) form.findViewById(R.id.tv_error_message_2)).getText().toString());
        ((TextView) form.findViewById(R.id.ed_pwd)).setText("Kp#7mQ2x");
        form.findViewById(R.id.btn_get_code).performClick();
        await(() -> { idle(); return form.isFinishing(); }); // the success pop-up closes itself after 3 s
        // Results are not passed between separately built screens, so they are delivered by hand.
        // The form's result goes to the code screen first; the code screen's result is read only
        // after that step, then passed to login.
        shadowOf(code).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(login).receiveResult(code.getIntent(), shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        Activity main = next(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("三号服饰", JustSP.getInstance().getUserCoName()); // logged into the shop just registered
        assertEquals(com.tortarel.juhuotong.ui.loginNew.quickuse.QuickUseActivity.class, next(main).getClass()); // the new shop's guide
        JSONObject shop = new JSONObject(); // the register invite record the form sent for the new shop
        shop.put("co_id", JustSP.getInstance().getUserCoID());
        // The server's invite rows are looked up by the new shop's company id.
        JSONObject invite = server.CheckoutMethods.rows(stand.server, shop, "invite").get(shop.getString("co_id"));
        assertEquals("13700000003", invite.getString("mobile"));
        assertEquals("app", invite.getString("source"));
    }

    @Test
    public void L3_resetAForgottenPasswordFromTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.ed_ip)).setText(stand.server.url()); // the test-mode address box
        // As in passwordLogin, btn_left moves the screen out of the code mode it opens in.
        login.findViewById(R.id.btn_left).performClick();
        login.findViewById(R.id.btn_forget_pwd).performClick();
        Activity reset = next(login);
        assertEquals(PasswordChangeActivity.class, reset.getClass());
        ((TextView) reset.findViewById(R.id.phone_number_et)).setText("13900000015");
        reset.findViewById(R.id.code_tv).performClick();
        // The success toast is the sign that the server now holds a code for the number.
        await(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) reset.findViewById(R.id.code_et)).setText(stand.server.codeFor("13900000015"));
        ((TextView) reset.findViewById(R.id.password_et)).setText("New12345x");
        reset.findViewById(R.id.ensure_tv).performClick();
        await(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stand.login("13900000015", "New12345x").IsSuccess);
        // The old password is now refused with the server's wrong-credentials message.
        assertEquals("账号或密码错误", stand.login("13900000015", "Abc12345").Message);
    }

    @Test
    public void L4_changePasswordWithTheBoundPhonesCode() throws Exception {
        // Logs in through the stand first, so the change request has a session.
        stand.login("13900000015", "Abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.tortarel.juhuotong.ui.mine.activity.ModifyPwdActivity.class)
                .putExtra("USER_PHONE", "13900000015")
                .putExtra("PAGE_ORIGIN", com.tortarel.juhuotong.ui.mine.activity.ModifyPwdActivity.PAGE_OROGIN.PERSONINFO);
        // The phone extra tells the screen where to send the code, so no number is typed.
        Activity change = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.ModifyPwdActivity.class, intent).setup().get();
        change.findViewById(R.id.btn_yzm).performClick();
        await(() -> stand.server.codeFor("13900000015") != null);
        ((TextView) change.findViewById(R.id.validate_edit)).setText(stand.server.codeFor("13900000015"));
        ((TextView) change.findViewById(R.id.ed_new)).setText("Kp#7mQ2x");
        ((TextView) change.findViewById(R.id.ed_new_again)).setText("Kp#7mQ2x");
        Thread.sleep(500); // the screen takes no second tap within 500 ms
        change.findViewById(R.id.btn_sure).performClick();
        // Matching new passwords leave the first-entry error hidden.
        assertEquals(View.GONE, change.findViewById(R.id.pwd_one_error_txtview).getVisibility());
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stand.login("13900000015", "Kp#7mQ2x").IsSuccess);
    }

    @Test
    public void M4_orderModificationTimeLimitIsSavedAndShownAgain() {
        stand.login("13900000015", "Abc12345");
        Activity set = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.OrderUpdateDateSetActivity.class).setup().get();
        // Waits for the stored limit, zero at first, to load before typing. Otherwise the load
        // could overwrite the typed value.
        await(() -> "0".equals(((TextView) set.findViewById(R.id.ed_hours)).getText().toString()));
        ((TextView) set.findViewById(R.id.ed_hours)).setText("24");
        set.findViewById(R.id.right_text_view).performClick();
        // The screen finishes itself after saving.
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && set.isFinishing());
        Activity again = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.OrderUpdateDateSetActivity.class).setup().get();
        // A fresh screen showing 24 proves the value came back from the server, not from the old
        // screen.
        await(() -> "24".equals(((TextView) again.findViewById(R.id.ed_hours)).getText().toString()));
    }

    @Test
    public void M6_purchaseNodesAreListed() {
        stand.login("13900000015", "Abc12345");
        // Adds two rows to the account's node table, keyed by node_id. The count label should
        // therefore read two.
        server.PurchaseMethods.put(stand.server, account, "node", "node_id", JSON.parseObject("{node_id:'1',node_name:'裁剪'}"));
        server.PurchaseMethods.put(stand.server, account, "node", "node_id", JSON.parseObject("{node_id:'2',node_name:'车缝'}"));
        Activity nodes = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.NodeManagerActivity.class).setup().get();
        await(() -> "(共2个节点)".equals(((TextView) nodes.findViewById(R.id.group_count_view)).getText().toString()));
    }

    @Test
    public void M5_smsRecordsOfTheLastWeekAreListed() {
        stand.login("13900000015", "Abc12345");
        String today = java.time.LocalDate.now().toString();
        // One record is dated today and one an old fixed day. Only the first falls within the past
        // week, so the list holds one row.
        server.PurchaseMethods.put(stand.server, account, "sms", "id", JSON.parseObject("{mobile:'13800000001',created:'" + today + " 10:00:00',msg:'您的订单已发货',status:'已发送'}"));
        server.PurchaseMethods.put(stand.server, account, "sms", "id", JSON.parseObject("{mobile:'13800000002',created:'2020-01-01 10:00:00',msg:'旧短信',status:'已发送'}"));
        Activity list = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.MobileMsgListActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.recyclerView);
        await(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);
    }

    @Test
    public void M3_customerLabelsAreSplitByEnabledAndSaved() {
        stand.login("13900000015", "Abc12345");
        // One enabled and one disabled label, so each of the two lists gets exactly one.
        server.PurchaseMethods.put(stand.server, account, "drpfrom", "name", JSON.parseObject("{name:'老客户',enable:true}"));
        server.PurchaseMethods.put(stand.server, account, "drpfrom", "name", JSON.parseObject("{name:'网店',enable:false}"));
        Activity labels = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.ClientLabelsSetActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView on = labels.findViewById(R.id.rv_selected);
        androidx.recyclerview.widget.RecyclerView off = labels.findViewById(R.id.rv_wait_select);
        await(() -> on.getAdapter().getItemCount() == 1 && off.getAdapter().getItemCount() == 1);
        // The title button saves the split.
        labels.findViewById(R.id.right_title_text_view).performClick();
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void M1_defaultPaymentCodeIsSavedAndShownAgain() {
        stand.login("13900000015", "Abc12345");
        // the shop has uploaded an offline payment code (as UploadGetMoneyQrCodeActivity sends it)
        boolean[] set = new boolean[1];
        java.util.List<Object> code = new java.util.ArrayList<>();
        code.add("https://pay.example/qr/15.png");
        // Sends the code straight through the app's request utility, as its single argument,
        // instead of driving an upload screen.
        com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil.post("/jht/webapi/user.aspx", "SetSupplierPaymentCode", code,
                new com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack<Object>() {
                    @Override public void onSuccess(Object o, String msg) { set[0] = true; }
                    @Override public void onFailure(int c, String msg) { }
                });
        await(() -> set[0]);
        Activity pay = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.CollectionSettingsActivity.class).setup().get();
        // Once the uploaded code loads, the offline row shows as open and the online one as not
        // yet open.
        await(() -> "已开通 >".equals(((TextView) pay.findViewById(R.id.offline_collection_tv)).getText().toString()));
        assertEquals("去开通", ((TextView) pay.findViewById(R.id.online_collection_tv)).getText().toString());
        androidx.recyclerview.widget.RecyclerView rows = pay.findViewById(R.id.rv);
        rows.scrollToPosition(2); // the test screen is short: bring 线下收款 into view
        await(() -> { idle(); return rows.findViewHolderForAdapterPosition(2) != null; });
        // Tapping the offline row makes its code the default.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> "默认收款码设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        Activity again = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.CollectionSettingsActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView shown = again.findViewById(R.id.rv);
        shown.scrollToPosition(2);
        // On a fresh screen only the offline row's check icon shows and the online row's is
        // invisible. This means the default came back from the server.
        await(() -> { idle(); androidx.recyclerview.widget.RecyclerView.ViewHolder off = shown.findViewHolderForAdapterPosition(2),
                online = shown.findViewHolderForAdapterPosition(1);
            return off != null && online != null && off.itemView.findViewById(R.id.iv).getVisibility() == View.VISIBLE
                && online.itemView.findViewById(R.id.iv).getVisibility() == View.INVISIBLE; });
    }

    @Test
    public void L10_personalInfoShowsTheAccountAndOpensThePasswordChange() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin(login, "13900000015", "Abc12345");
        // Builds the main screen so the login completes before the info page reads the stored
        // account.
        next(login);
        Activity info = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.PersonInfoActivity.class).setup().get();
        assertEquals("周记服饰", ((TextView) info.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("小周", ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.proxy_login_ll).getVisibility()); // not company 1
        info.findViewById(R.id.modify_pwd).performClick();
        Activity change = next(info);
        assertEquals(com.tortarel.juhuotong.ui.mine.activity.ModifyPwdActivity.class, change.getClass());
        // The phone is passed on so the change screen can send its code there.
        assertEquals("13900000015", change.getIntent().getStringExtra("USER_PHONE"));
    }

    @Test
    public void L11_cancellingTheAccountWaitsAndTheMainScreenThenOpensTheWaitingScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin(login, "13900000015", "Abc12345");
        // opened passes over other screens started in between, which next would return instead.
        opened(MainActivity.class);
        Activity info = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.PersonInfoActivity.class).setup().get();
        info.findViewById(R.id.account_cancel_ll).performClick();
        AccountCancelActivity cancel = opened(AccountCancelActivity.class);
        cancel.findViewById(R.id.cancellation_agreement_ll).performClick();
        cancel.findViewById(R.id.ensure_tv).performClick();
        ((DFIosStyleHint) cancel.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
        opened(AccountCancelingActivity.class);
        assertEquals("已成功申请注销", ShadowToast.getTextOfLatestToast());
        // The server writes the cancel state into the same account record made in @Before, so it
        // can be read here.
        assertEquals("wait", account.getString("logout"));

        // A fresh main screen for the same login must route to the waiting screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        opened(AccountCancelingActivity.class);
    }

    @Test
    public void M7_contractPageShowsTheCompanysContractFromTheDataFile() {
        assertTrue(stand.login("demo@account.example", "YOUR_TEST_PASSWORD").IsSuccess); // the data file's account, of 演示店铺
        Activity page = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.ContractMsgActivity.class).setup().get();
        await(() -> { idle(); return "2030-12-31".equals(((TextView) page.findViewById(R.id.tv_end_date)).getText().toString()); });
        LocalDate today = LocalDate.now();
        // Days left are the days from today to the contract's end, clamped at zero once the end
        // has passed. Used days count from the contract's start to today.
        assertEquals(Math.max(0, ChronoUnit.DAYS.between(today, LocalDate.of(2030, 12, 31))) + "天", ((TextView) page.findViewById(R.id.tv_left_day)).getText().toString());
        assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2025, 1, 1), today) + "天", ((TextView) page.findViewById(R.id.tv_total_used_day)).getText().toString());
    }

    @Test
    public void L5_oldLoginScreenLogsInWithARegisteredAccount() throws Exception {
        Activity login = Robolectric.buildActivity(com.tortarel.juhuotong.ui.login.activity.AppLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_ip)).setText(stand.server.url()); // the test-mode address box
        ((TextView) login.findViewById(R.id.login_activity_edit_username)).setText("13900000015");
        ((TextView) login.findViewById(R.id.login_activity_edit_password)).setText("Abc12345");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class, next(login).getClass());
        // The stored login state must be set, not just the main screen opened.
        assertTrue(JustSP.getInstance().isLogin());
        assertEquals(account.getString("co_id"), JustSP.getInstance().getUserCoID());
    }

    @Test
    public void L5_oldLoginScreenWithAStoredTestAccountTakesATapOnTheFingerprintIcon() {
        JustSP.getInstance().addJustSetting("UNAME", "13900000015");
        JustSP.getInstance().addJustSetting("UPWD", "Abc12345");
        Activity login = Robolectric.buildActivity(com.tortarel.juhuotong.ui.login.activity.AppLoginActivity.class).setup().get();
        login.findViewById(R.id.iv_fingerpring).performClick(); // no prompt on this device: nothing happens
        assertEquals("", JustSP.getInstance().getJustSetting("UNAME", ""));
    }

    @Test
    public void L5_oldLoginScreenLogsInByCode() throws Exception {
        // Waits for the main screen, which the helper itself leaves to its callers.
        Activity login = logInByCodeOnTheOldScreen("13900000015");
        assertEquals(MainActivity.class, next(login).getClass());
    }

    /** The old login screen, logged in by a code sent to this mobile. */
    private Activity logInByCodeOnTheOldScreen(String mobile) {
        // Returns right after the login tap without waiting, so each caller chooses what to wait
        // for next.
        Activity login = Robolectric.buildActivity(com.tortarel.juhuotong.ui.login.activity.AppLoginActivity.class).setup().get();
        // Switches the old screen to code mode. In that mode the password box takes the SMS code.
        login.findViewById(R.id.rbtn_code).performClick();
        ((TextView) login.findViewById(R.id.login_ip)).setText(""); // its code button takes an https address: keep the set one
        ((TextView) login.findViewById(R.id.login_activity_edit_username)).setText(mobile);
        login.findViewById(R.id.btn_code).performClick();
        await(() -> stand.server.codeFor(mobile) != null);
        ((TextView) login.findViewById(R.id.login_activity_edit_password)).setText(stand.server.codeFor(mobile));
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void L5_oldLoginScreenByCodeTellsAnAccountWithoutRolesToAskForThemAndLogsItOut() throws Exception {
        // An account whose role string is empty. A code login must refuse it.
        stand.server.addAccount(JSON.parseObject("{login_id:'13900000016',mobile:'13900000016',password:'Abc12345',u_r:''}"));
        Activity login = logInByCodeOnTheOldScreen("13900000016");
        await(() -> { idle(); return String.valueOf(shown()).contains("当前账号没有设置角色，请联系管理员设置"); });
        // Closing the dialog with its sure button logs the account out.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        idle();
        assertTrue(!JustSP.getInstance().isLogin());
        // Two seconds of idling in 10 ms steps gives any delayed navigation time to start before
        // checking that none did.
        long end = System.currentTimeMillis() + 2000; // time enough for the login to go on to the main screen, were it to
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(10); }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- the rules ----

    @Test
    public void aWrongPasswordOrAWrongCodeIsRefusedAndAnEmptyPhoneSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin(login, "13900000015", "Wrong1234");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!JustSP.getInstance().isLogin());

        // Building the code screen directly with the mobile and page type skips sending a code, so
        // the server holds no matching one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginCodeActivity.class).putExtra("mobile", "13900000015")
                .putExtra("pageEnum", com.tortarel.juhuotong.model.PAGE_TYPE.CODE_LOGIN);
        Activity code = Robolectric.buildActivity(LoginCodeActivity.class, intent).setup().get();
        // Six digits that are not the code the server holds.
        typeCode(code, "000000");
        await(() -> String.valueOf(shown()).contains("验证码错误"));
        assertTrue(!JustSP.getInstance().isLogin());

        RegisterNewActivity reg = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
        // No mobile was typed, so tapping send must only toast and send nothing.
        reg.findViewById(R.id.btn_code).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredLoginIsSentBackToTheLoginScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin(login, "13900000015", "Abc12345");
        next(login);
        // the server forgets the session (as when it expires); the next start goes back to login
        stand.server.stop();
        // A new server on the same port keeps the app's stored address working but holds none of
        // the old sessions.
        stand.server = new server.ErpServer().start(stand.server.port());
        assertEquals(LoginActivity.class, next(launch()).getClass());
        // The start clears the stored login once it finds the session gone.
        assertEquals("", JustSP.getInstance().getJustSetting("login"));
    }

    // ---- helpers ----

    private Activity launch() {
        // Clears earlier started screens, so next(launch()) only sees where this launch routes.
        drain();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        // setup runs create, start and resume, so the launch screen makes its routing decision
        // here.
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    /** Types the SMS code into the six boxes of the code screen, one digit each. */
    private static void typeCode(Activity screen, String code) {
        // The layout needs at least six TextView children, and the code at least six characters; a
        // shorter code throws StringIndexOutOfBoundsException. For "123456", the first box gets
        // "1" and the sixth gets "6".
        ViewGroup boxes = screen.findViewById(R.id.layout_edit);
        for (int i = 0; i < 6; i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** TestStand.await, telling the last toast and dialog when it times out. */
    private static void await(java.util.function.BooleanSupplier done) {
        try {
            TestStand.await(done);
        } catch (AssertionError e) {
            // Replaces the timeout message with the latest toast and dialog text, which usually
            // tell why the screen stalled.
            throw new AssertionError("timed out; toast: " + ShadowToast.getTextOfLatestToast() + "; dialog: " + shown());
        }
    }

    /** Forgets the screens started so far (Robolectric keeps one queue for all). */
    private static void drain() {
        // Each call removes one intent from the queue, and the loop ends when it returns null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // skip
        }
    }

    /** Types an account and password on the login screen (password mode), ticks the agreement and taps 登录. */
    private void passwordLogin(Activity login, String name, String pwd) {
        // Taps the mode button only when the screen is not already in password mode, so the switch
        // happens at most once.
        if (!"密码登录".equals(((TextView) login.findViewById(R.id.tv_type_title)).getText().toString())) {
            login.findViewById(R.id.btn_left).performClick();
        }
        ((TextView) login.findViewById(R.id.ed_ip)).setText(stand.server.url()); // the test-mode address box
        ((TextView) login.findViewById(R.id.ed_mobile)).setText(name);
        ((TextView) login.findViewById(R.id.ed_pwd)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_commit).performClick();
    }

    /** Runs the main looper until the screen starts another one, and builds that one. */
    private static Activity next(Activity from) throws Exception {
        // An array, so the lambda can hand back the intent it popped.
        Intent[] got = new Intent[1];
        try {
            TestStand.await(() -> {
                idle();
                // Each poll idles the main looper and pops one started intent. An intent without a
                // component is popped and dropped, and polling goes on.
                return (got[0] = shadowOf(from).getNextStartedActivity()) != null && got[0].getComponent() != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no next screen from " + from.getClass().getSimpleName() + "; toast: "
                    + ShadowToast.getTextOfLatestToast() + "; dialog: " + shown());
        }
        // Builds the activity named by the intent's component, with that intent, so its extras
        // reach the new screen.
        Class<? extends Activity> type = Class.forName(got[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, got[0]).setup().get();
    }

    /** Runs the main looper until a screen of this type is started, passing over others started meanwhile, and builds it. */
    private static <T extends Activity> T opened(Class<T> type) {
        Intent[] got = new Intent[1];
        await(() -> {
            idle();
            // Intents for screens of other types are popped and dropped, so they are lost to later
            // next or opened calls.
            got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return got[0] != null && got[0].getComponent() != null && type.getName().equals(got[0].getComponent().getClassName());
        });
        return Robolectric.buildActivity(type, got[0]).setup().get();
    }

    /** The texts of the dialog last shown, if it is showing. */
    private static String shown() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the last one is closed. Callers wrap it in
        // String.valueOf, giving "null", which contains none of the expected texts.
        if (d == null || !d.isShowing()) return null;
        StringBuilder b = new StringBuilder();
        // Collects every shown text under the dialog's window, button labels included, since
        // Button is a TextView.
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // Each shown text is followed by '|' in tree order, so a message "X" above a button "OK"
        // gives "X|OK|". isShown also checks ancestors, so text inside a hidden group is left out.
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    @Test
    public void M6_leavingAfterTheNodesFailedToLoadKeepsThem() {
        stand.login("13900000015", "Abc12345");
        server.PurchaseMethods.put(stand.server, account, "node", "node_id", JSON.parseObject("{node_id:'1',node_name:'裁剪'}"));
        server.PurchaseMethods.put(stand.server, account, "node", "node_id", JSON.parseObject("{node_id:'2',node_name:'车缝'}"));
        // Makes the node-list call fail with this message, so the first screen shows an error
        // instead of the list.
        stand.server.on("/jht/webapi/user.aspx#GetPurchaseNode", c -> { throw new server.ErpServer.Fail("网络繁忙"); });
        Activity nodes = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.NodeManagerActivity.class).setup().get();
        await(() -> String.valueOf(shown()).contains("网络繁忙"));
        // Leaves the screen while its list failed to load.
        nodes.findViewById(R.id.top_back_btn).performClick();
        server.LoginMethods.register(stand.server); // the list loads again
        // A fresh screen must still count both nodes, so the failed load and the exit removed
        // nothing on the server.
        Activity again = Robolectric.buildActivity(com.tortarel.juhuotong.ui.mine.activity.NodeManagerActivity.class).setup().get();
        await(() -> "(共2个节点)".equals(((TextView) again.findViewById(R.id.group_count_view)).getText().toString()));
    }
}
