/*
 * Maintains the account's list of sizes, where each entry is either one size or a comma-separated
 * size group, and can also act as a picker that returns one entry. handleDefaulProperties is the
 * only path to the server: with false it loads colors and sizes through GetItemProperties, with
 * true it sends both lists through SaveItemProperties and then reloads. Adding, copying, editing
 * and deleting change sizeList in place first and then save. The adapter is refreshed only by the
 * reload, so the list on screen is the one the server returned. The input dialog blocks stray
 * spaces and commas while typing, and handleSizeOk checks an entry against the list and against
 * itself before it is stored.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.adapter.SizeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 规格列表
 */
public class GoodsSizeGroupSetActivity extends BaseActivity {
    private ImageView btn_add;
    private RecyclerView mRecyclerView;
    private SizeAdapter mSizeAdapter;


    /**
     * Colors are not edited on this screen; they are kept from the last load only so that a save
     * sends them back along with the sizes.
     */
    private ArrayList<String> colorList = new ArrayList<>();

    /**
     * Working copy of the sizes, changed before each save; full-width commas inside an entry are
     * stored as ASCII commas.
     */
    private ArrayList<String> sizeList = new ArrayList<>();

    /**
     * Set when the screen is started with Action "Select"; tapping a size then returns it to the
     * caller.
     */
    private boolean isSelect = false;

    /**
     * Set once GetItemProperties has returned data, so that a save sends back the stored colors.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWhiteBarColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_size_group_set);
        initView();
        // Loads colors and sizes; isLoaded stays false until this request returns data.
        handleDefaulProperties(false);

    }

    private void initView() {
        initTitleLayout("规格列表");
        btn_add = findViewById(R.id.btn_add);

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showHandleSizePopu(Type.ADD, "", -1);
            }
        });

        if (getIntent().hasExtra("Action") && getIntent().getStringExtra("Action").equals("Select")) {
            this.isSelect = true;
        }

        mRecyclerView = findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mSizeAdapter = new SizeAdapter();
        mSizeAdapter.bindToRecyclerView(mRecyclerView);
        // Keeps the footer shown together with the empty view when there are no sizes.
        mSizeAdapter.setHeaderFooterEmpty(false, true);
        mSizeAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mSizeAdapter.setEmptyView(R.layout.layout_empty);
        mSizeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {

                // Copy and edit open the shared input dialog prefilled with the entry. Delete
                // removes the entry from sizeList after confirmation and saves at once.
                switch (view.getId()) {
                    case R.id.btn_copy:
                        showHandleSizePopu(Type.COPY, mSizeAdapter.getData().get(position), position);
                        break;
                    case R.id.btn_edit:
                        showHandleSizePopu(Type.EDIT, mSizeAdapter.getData().get(position), position);
                        break;
                    case R.id.btn_del:
                        JhtDialog.showConfirm(GoodsSizeGroupSetActivity.this, "确定删除【" + mSizeAdapter.getData().get(position) + "】？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the position captured when the button was tapped, so the
                                // list must not change while the dialog is open.
                                sizeList.remove(position);
                                handleDefaulProperties(true);
                            }
                        });
                        break;
                    // A tap on the size text acts only in picker mode, returning the entry as the
                    // "size" extra; it returns before the swipe reset below.
                    case R.id.tv_size:
                        if (isSelect) {
                            Intent intent = new Intent();
                            String size = mSizeAdapter.getData().get(position);
                            intent.putExtra("size", size);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        return;
                }

                // After a copy, edit or delete tap, any open swipe menu is closed.
                EasySwipeMenuLayout easySwipeMenuLayout = EasySwipeMenuLayout.getViewCache();

                if (easySwipeMenuLayout != null) {
                    easySwipeMenuLayout.resetStatus();
                }
            }
        });

    }


    /**
     * With isSave false, loads and shows the stored lists; with true, sends the current lists and
     * reloads whether the save succeeds or fails.
     */
    private void handleDefaulProperties(final boolean isSave) {

        List<Object> params = new ArrayList<>();

        if (isSave) {

            // A save before a successful load would send an empty color list, so it is refused and
            // a load is started instead.
            if (!isLoaded) {
                showToast("数据未加载，请稍后重试");
                handleDefaulProperties(false);
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("color", colorList);
            jsonObject.put("size", sizeList);
            params.add(jsonObject.toJSONString());
        }

        DialogJst.startLoading(this);

        // For a load, params stays empty.
        NetHelper.post("/jht/webapi/item.aspx", isSave ? "SaveItemProperties" : "GetItemProperties", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String description) {

                DialogJst.stopLoading();

                // A successful save is followed by a reload, which brings the sorted list back to
                // the adapter.
                if (isSave) {
                    showToast("操作成功");

                    handleDefaulProperties(false);
                    return;
                }

                // The load result arrives as a JSONObject; a null result leaves isLoaded false, so
                // saves stay blocked.
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject == null) return;

                isLoaded = true;

                if (jsonObject.containsKey("color")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("color");
                    colorList = (ArrayList<String>) JSONObject.parseArray(jsonArray.toJSONString(), String.class);
                }
                if (jsonObject.containsKey("size")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("size");
                    // Separators are replaced in the raw JSON text before parsing, so an entry "S
                    // / M" or "S，M" becomes "S,M".
                    String sizeStr = jsonArray.toJSONString().replace(" / ", ",").replace("，", ",");
                    sizeList = (ArrayList<String>) JSONObject.parseArray(sizeStr, String.class);

                    // Entries are sorted in plain string order, so "L" comes before "M" and "S",
                    // and "10" before "9".
                    Collections.sort(sizeList, new Comparator<String>() {

                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareTo(o2);
                        }
                    });

                    mSizeAdapter.setNewData(sizeList);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();

                JhtDialog.showError(GoodsSizeGroupSetActivity.this, msg);

                // A failed save reloads, which replaces sizeList with the stored list and drops
                // the change already made to it.
                if (isSave) {
                    handleDefaulProperties(false);
                }
            }
        });
    }

    /**
     * ADD and COPY both append a new entry, COPY starting from an existing entry's text; EDIT
     * replaces the entry at the given position.
     */
    public enum Type {ADD, COPY, EDIT}


    /**
     * Created on first use and then reused, so the input filter is attached once while the title,
     * text and confirm listener are reset on every call.
     */
    JhtDialog mHandleSizeDialog;

    private void showHandleSizePopu(final Type type, String text, final int position) {

        if (mHandleSizeDialog == null) {

            mHandleSizeDialog = new JhtDialog(this).setType(JhtDialog.TYPE.INPUT_TEXT);
            // Returning an empty string drops the typed text and null keeps it. A single space is
            // refused at the start, at the end, or next to a comma of either width. A comma of
            // either width is refused at the start or next to another comma: with "S,M" and the
            // cursor after the comma, typing "，" is dropped.
            mHandleSizeDialog.getInputEdit().setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    String text_dest = dest.toString();

                    if (source.toString().equals(" ")) {

                        //开头
                        if (dstart == 0) {
                            return "";
                        }
                        //末尾
                        else if (text_dest.length() == dstart) {
                            return "";
                        }
                        //当前光标的前面是逗号  不允许保留
                        else if (dstart - 1 > -1 && (text_dest.substring(dstart - 1, dstart).equals(",")
                                || text_dest.substring(dstart - 1, dstart).equals("，"))) {

                            return "";

                            //当前光标的后面是逗号  不允许保留
                        } else if (dstart + 1 <= text_dest.length() && (text_dest.substring(dstart, dstart + 1).equals(",")
                                || text_dest.substring(dstart, dstart + 1).equals("，"))) {

                            return "";

                        }

                    }

                    if (source.toString().equals(",") || source.toString().equals("，")) {
                        //开头
                        if (dstart == 0) {
                            return "";
                        }
                        //当前光标的前面是逗号  不允许保留
                        else if (dstart - 1 > -1 && (text_dest.substring(dstart - 1, dstart).equals(",")
                                || text_dest.substring(dstart - 1, dstart).equals("，"))) {
                            return "";

                            //当前光标的后面是逗号  不允许保留
                        } else if (dstart + 1 <= text_dest.length() && (text_dest.substring(dstart, dstart + 1).equals(",")
                                || text_dest.substring(dstart, dstart + 1).equals("，"))) {

                            return "";
                        }
                    }

                    return null;
                }
            }});
        }

        if (type == Type.ADD) {
            mHandleSizeDialog.setTitle("添加规格").setHint("请输入规格，多个规格之间用逗号隔开").setText("");
        } else if (type == Type.COPY) {
            mHandleSizeDialog.setTitle("添加规格").setText(text);
        } else if (type == Type.EDIT) {
            mHandleSizeDialog.setTitle("编辑规格").setText(text);
        }
        // Replaced on every call so that it uses this call's type and position.
        mHandleSizeDialog.setOnSureClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) v.getTag();

                String text = editText.getText().toString();

                // One trailing comma is cut, so "S,M," is stored as "S,M"; if nothing is left, the
                // dialog stays open.
                if (text.endsWith(",") || text.endsWith("，")) {
                    text = text.substring(0, text.length() - 1);
                }

                if (StringUtil.isEmpty(text)) return;

                // The dialog closes only when the entry passes the checks; on rejection a toast
                // gives the reason and the text stays for correction.
                if (handleSizeOk(type, text, position)) {

                    handleDefaulProperties(true);

                    mHandleSizeDialog.dismiss();
                    GoodsSizeGroupSetActivity.this.hideInputSoft(editText);
                }
            }
        });

        mHandleSizeDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);

    }

    //规格去重
    private boolean hasSameSize(String text) {

        // Full-width commas become ASCII and the text is lowercased before any check, so the
        // message shows this normalized form.
        text = text.replace("，", ",").toLowerCase();

        if (sizeList.contains(text)) {
            showToast("尺码【" + text + "】已存在，请重新输入");
            return true;
        }

        for (String s : sizeList) {

            if (s.toLowerCase().equals(text.toLowerCase())) {
                showToast("尺码【" + text + "】已存在，请重新输入");
                return true;
            } else if (s.contains(",") && text.contains(",")) {

                // For two groups of the same length, the new one matches when removing its sizes
                // leaves nothing of the existing group, so order is ignored: existing "S,M,L" and
                // new "l,s,m" are reported as the same group.
                List<String> list = StringUtil.stringToList(s.toLowerCase(), ",");
                List<String> list2 = StringUtil.stringToList(text.toLowerCase(), ",");

                if (list.size() == list2.size()) {

                    list.removeAll(list2);

                    if (list.isEmpty()) {
                        showToast("尺码组【" + text + "】已存在，请重新输入");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean handleSizeOk(Type type, String text, int position) {

        // While editing, the entry being edited is taken out during the check so it is not
        // reported as a duplicate of itself, then put back at the same position.
        String editing = type == Type.EDIT ? sizeList.remove(position) : null;
        boolean same = hasSameSize(text);
        if (editing != null) sizeList.add(position, editing);
        if (same) return false;

        // The new text must also not repeat a size within itself: "S,M,S" is refused, naming [S].
        ArrayList<String> sameList = getSameSizeList(text);

        if (sameList.size() > 0) {
            showToast("存在重复的尺码，" + sameList.toString() + ",不能保存，请重新输入");
            return false;
        }

        // Full-width commas are stored as ASCII commas, matching how loaded entries are
        // normalized.
        if (type == Type.ADD || type == Type.COPY) {
            sizeList.add(text.replace("，", ","));
        } else if (type == Type.EDIT) {

            // The edited entry is replaced at its own position, so the list order stays the same
            // until the reload sorts it.
            sizeList.remove(position);

            sizeList.add(position, text.replace("，", ","));
        }

        return true;
    }


    /**
     * Lists each size that occurs more than once in the text, once each: "S,S,M,S" gives [S]. A
     * single size always gives an empty list.
     */
    private ArrayList<String> getSameSizeList(String text) {

        ArrayList<String> list = new ArrayList<>();

        //单个规格
        String[] sizeArrays = text.replace("，", ",").split(",");
        if (sizeArrays == null || sizeArrays.length <= 1) return list;

        //去重
        ArrayList<String> sizes = new ArrayList<>();
        // Sizes are compared exactly here, without lowercasing.
        for (String size : sizeArrays) {

            if (!sizes.contains(size)) {

                sizes.add(size);
            } else {
                if (!list.contains(size)) {
                    list.add(size);
                }
            }
        }

        return list;
    }
}
