/*
 * Robolectric tests for importing goods and customers from Excel sheets, and for the file chooser
 * and quick-start guide around that import. The @Before method adds an account to the TestStand
 * rule's server and logs in. Each import test then calls importFile, which builds an .xls with jxl
 * and opens the import screen. It picks the first file row in ChooseFileActivity, confirms the
 * dialog, hands the chooser's result back by hand and waits for the summary text. Counts are then
 * read from a fresh QuickUseActivity, so they come from the server side rather than from the
 * import screen.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tortarel.juhuotong.TestStand.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.TestStand;
import com.tortarel.juhuotong.customservice.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Job L9: goods and customers imported from an Excel file, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {

    /**
     * JUnit builds a new rule for each test, so every test starts with its own server state.
     */
    @Rule
    public TestStand stand = new TestStand();

    /**
     * Kept so a test can put records into this account's data before importing.
     */
    private JSONObject account;

    @Before
    public void loggedIn() {
        // The account must exist on the server before the login below can succeed.
        account = stand.server.addAccount(JSON.parseObject("{login_id:'13900000015',password:'Abc12345'}"));
        stand.login("13900000015", "Abc12345");
    }

    @Test
    public void L9_goodsAreImportedFromAnExcelFile() throws Exception {
        // Three data rows follow the header: K001 and K002 succeed and the blank-code row fails,
        // giving 3, 2 and 1. Counting the header as row 1, the blank row is sheet row 4, hence
        // 第4行.
        ImportGoodsActivity screen = importFile(new Intent(), false, new String[][]{{"商品编码", "商品名称"}, {"K001", "卫衣"}, {"K002", "长裤"}, {"", "无编码"}});
        assertEquals("共3条数据\n成功导入2条，失败1条", ((TextView) screen.findViewById(R.id.tv_import_date)).getText().toString());
        // The row errors are read from the most recent dialog the import showed.
        assertEquals("第4行：商品编码不能为空\n", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        Activity quick = Robolectric.buildActivity(QuickUseActivity.class).setup().get();
        // Polls because the guide screen loads its count asynchronously, and idle() runs the
        // queued main-looper work before each check.
        TestStand.await(() -> { idle(); return "您的商品数：2".equals(String.valueOf(((TextView) quick.findViewById(R.id.tv_qty_goods)).getText())); });
    }

    /** Customers need 开单名称; without 覆盖 one already there is an error row. */
    @Test
    public void L9_customersAreImportedAndAKnownNameIsNotOverwritten() throws Exception {
        // Seeds an existing partner named 老王 so that the first imported row collides with it.
        server.PurchaseMethods.put(stand.server, account, "partner_a", "id", JSON.parseObject("{id:'D1',name:'老王',co_name:'王记'}"));
        // 老王 already exists and the blank name fails, so only 小李 is added. That gives 1 success
        // and 2 failures, while the customer total becomes 2 (D1 plus 小李).
        ImportGoodsActivity screen = importFile(new Intent().putExtra("importPurchase", true), true,
                new String[][]{{"开单名称", "客户名称"}, {"老王", "新王记"}, {"小李", "李记服饰"}, {"", "无名"}});
        assertEquals("共3条数据\n成功导入1条，失败2条", ((TextView) screen.findViewById(R.id.tv_import_date)).getText().toString());
        Activity quick = Robolectric.buildActivity(QuickUseActivity.class).setup().get();
        TestStand.await(() -> { idle(); return "您的客户数：2".equals(String.valueOf(((TextView) quick.findViewById(R.id.tv_qty_customer)).getText())); });
    }

    /** Writes rows to an .xls under the app's file root, picks it on the import screen and waits for the summary. */
    private ImportGoodsActivity importFile(Intent intent, boolean keepOld, String[][] rows) throws Exception {
        // Placed under the app's root directory, which is what the chooser lists.
        File file = new File(FileUtils.getRootDir(RuntimeEnvironment.getApplication()), "导入.xls");
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("Sheet1", 0);
        // jxl's Label takes column first, then row, so rows[r][k] lands in row r, column k.
        for (int r = 0; r < rows.length; r++) for (int k = 0; k < rows[r].length; k++) sheet.addCell(new Label(k, r, rows[r][k]));
        book.write();
        // Closing finishes the file on disk before the chooser reads it.
        book.close();
        ImportGoodsActivity screen = Robolectric.buildActivity(ImportGoodsActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ImportGoodsActivity.class)).setup().get();
        // Clicked before the import icon, so the choice is already set when the file arrives.
        if (keepOld) screen.findViewById(R.id.bt_right).performClick();
        screen.findViewById(R.id.iv_import).performClick();
        // This intent is kept because it is passed back later as the request that the result
        // answers.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        ChooseFileActivity choose = Robolectric.buildActivity(ChooseFileActivity.class, asked).setup().get();
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        // The list is filled after a background scan, so the test waits until row 0 has a view
        // holder.
        TestStand.await(() -> { idle(); return list.findViewHolderForAdapterPosition(0) != null; });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Robolectric does not route a result between separately built activities, so the
        // chooser's code and data are delivered to the import screen here.
        shadowOf(screen).receiveResult(asked, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // A non-empty summary is the sign that the import has finished.
        TestStand.await(() -> ((TextView) screen.findViewById(R.id.tv_import_date)).getText().length() > 0);
        return screen;
    }

    /** A long press on a file row asks only to delete it; the pick dialog does not open too. */
    @Test
    public void L9_aLongPressOnAFileAsksOnlyToDeleteIt() throws Exception {
        new File(FileUtils.getRootDir(RuntimeEnvironment.getApplication()), "旧表.xls").createNewFile();
        ChooseFileActivity choose = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        TestStand.await(() -> { idle(); return list.findViewHolderForAdapterPosition(0) != null; });
        View row = TestStand.row(list, 0);
        // The down and up events are one second apart in both looper time and event time, which is
        // long enough to count as a long press rather than a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        StringBuilder shown = new StringBuilder();
        // Only dialogs still showing are gathered, so a dialog that was opened and then closed
        // does not count.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.append(TestStand.allText(d.getWindow().getDecorView()));
        assertTrue(shown.toString(), shown.toString().contains("确认删除【旧表.xls】") && !shown.toString().contains("确认选择"));
    }

    /** The file list destroyed (as the system does) before its scan's posts ran: they show no dialog over the gone screen. */
    @Test
    public void L9_aFileListDestroyedDuringItsScanShowsNoDialog() throws Exception {
        File dir = new File(FileUtils.getRootDir(RuntimeEnvironment.getApplication()), "表格");
        dir.mkdirs();
        new File(dir, "旧表.xls").createNewFile();
        org.robolectric.android.controller.ActivityController<ChooseFileActivity> choose = Robolectric.buildActivity(ChooseFileActivity.class).create();
        // Waits up to five seconds for the scan thread, leaving its posted work unrun.
        choose.get().thread.join(5000); // the walk is done; its posts wait on the main looper
        // Destroying before idle() makes the scan's posts run only after the screen is gone.
        choose.destroy();
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** The guide's consult icon still opens the QR dialog after its page was paged away (view detached) and back. */
    @Test
    public void L9_theConsultIconStillWorksAfterPagingAwayAndBack() {
        Activity quick = Robolectric.buildActivity(QuickUseActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = quick.findViewById(R.id.viewPager);
        // Moving two pages away and then back is the paging the test's comment describes.
        pager.setCurrentItem(2, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        quick.findViewById(R.id.content_iv).performClick();
        android.app.Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr != null && qr.isShowing() && TestStand.allText(qr.getWindow().getDecorView()).contains("扫码添加，立即为您解答"));
    }

}
