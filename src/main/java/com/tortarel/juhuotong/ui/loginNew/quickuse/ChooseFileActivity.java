/*
 * Lets the user pick a spreadsheet found by scanning storage from FileUtils.getRootDir, and
 * returns the file's name and path as the activity result. A worker thread walks the tree through
 * recursionFile and posts each match to the adapter and each directory to the progress dialog.
 * That dialog is created by showDialog on the first directory, and its stop button sets
 * forbidSearch, which the walk polls. A tap asks for confirmation and returns RESULT_OK with
 * "name" and "path". A long press asks for confirmation and deletes the file from disk and from
 * the list.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.customservice.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseFileActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private Madapter mAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);
        initView();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("选择文件");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Madapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                List<File> data = mAdapter.getData();
                // The list keeps growing while the scan runs and shrinks on deletes, so the
                // position is checked against the current data before use.
                if (data != null && position > -1 && position < data.size()) {
                    File file = data.get(position);
                    JhtDialog.showConfirm(ChooseFileActivity.this, "确认选择【" + file.getName() + "】?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The caller reads these extras: "name" is the bare file name and
                            // "path" is the path as the File holds it.
                            intent.putExtra("name", file.getName());
                            intent.putExtra("path", file.getPath());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                List<File> data = mAdapter.getData();
                if (data != null && position > -1 && position < data.size()) {
                    File file = data.get(position);
                    JhtDialog.showConfirm(ChooseFileActivity.this, "确认删除【" + file.getName() + "】？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The file is removed from disk first, then the row at the position
                            // captured at long-press time is dropped.
                            file.delete();
                            mAdapter.remove(position);
                        }
                    });

                }
                // Returning true consumes the long press, so the same touch does not also fire the
                // tap handler.
                return true;
            }
        });
        // The scan runs on a worker thread. Found files and the current directory are posted to
        // the UI thread as they turn up. The dialog is dismissed when the walk returns, whether it
        // finished or was stopped, unless the screen was destroyed meanwhile.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<>();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                System.out.println("time=s " + DateUtil.getNowTime(DateUtil.YMDHMS));
                // The walk runs synchronously on this worker thread, and this line returns only
                // when the tree is done or the walk has stopped.
                recursionFile(new File(FileUtils.getRootDir(ChooseFileActivity.this)), list);
                System.out.println("time=e " + DateUtil.getNowTime(DateUtil.YMDHMS));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is null when the walk entered no subdirectory, because only
                        // directories trigger showDialog.
                        if (jhtDialog != null && !isDestroyed()) {
                            jhtDialog.dismiss();
                        }
                    }
                });
            }
        });
        thread.start();

    }

    JhtDialog jhtDialog;
    Thread thread;

    /**
     * The first call builds and shows the dialog, and later calls only replace its text, so one
     * dialog serves the whole scan.
     */
    private void showDialog(String path) {
        String content = "正在检索目录" + path + "...";
        if (jhtDialog == null) {
            jhtDialog = new JhtDialog(this)
                    .setType(JhtDialog.TYPE.TIP)
                    .setContent(content)
                    .setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set before the interrupt because recursionFile stops by
                            // checking forbidSearch, not the thread's interrupt status.
                            forbidSearch = true;
                            try {
                                thread.interrupt();
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setSureText("停止检索")
                    .hideCloseBtn();
            jhtDialog.show();
        }
        // The content area is fixed at 150dp on every update so the dialog keeps its height as
        // path lengths change.
        jhtDialog.getContentText().setHeight(ViewUtil.dp2px(this, 150));
        jhtDialog.setContent(content);
    }

    /**
     * Written on the UI thread and read by the worker, and never reset in this class, so a stopped
     * scan stays stopped for this screen.
     */
    private boolean forbidSearch;
    /**
     * The directory the walk most recently entered, written by the worker just before posting the
     * runnable.
     */
    String path;
    /**
     * One shared instance is posted for every directory, and it reads path when it runs, so it
     * shows whichever directory the walk has reached by then.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed()) showDialog(path);
        }
    };

    /**
     * Depth-first walk. A directory whose listFiles returns null is skipped. Once forbidSearch is
     * set, no further directory is walked and no further match is added; once the screen is
     * finishing or destroyed, no further directory is walked.
     */
    public void recursionFile(File dir, List<String> list) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        if (forbidSearch || isFinishing() || isDestroyed()) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // The path is set before posting and before descending, so the dialog names the
                // directory about to be scanned.
                path = file.getPath();
                runOnUiThread(runnable);
                recursionFile(file, list);
            } else {
                // The suffix match is case-sensitive, so "a.xls" is listed but "A.XLS" is not.
                if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
                    if (forbidSearch) {
                        continue;
                    }
                    list.add(file.getAbsolutePath());
                    // Each iteration captures its own file, so every posted runnable adds the
                    // match it was created for.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.addData(file);
                        }
                    });


                }
            }
        }
    }

    /**
     * Each row shows the file name and its full path.
     */
    class Madapter extends BaseQuickAdapter<File, BaseViewHolder> {
        public Madapter() {
            super(R.layout.item_file);
        }

        @Override
        protected void convert(BaseViewHolder helper, File item) {
            helper.setText(R.id.tv_name, item.getName());
            long l = item.length();
            helper.setText(R.id.tv_summary, item.getPath());
        }
    }
}
