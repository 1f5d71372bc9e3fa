/*
 * Shows and edits which payment code a bill carries: none, online or offline. On each resume it
 * loads the current setting from the server, updates the two status labels and the enabled flags
 * in mList, and marks the chosen row in the list. Tapping an enabled, unselected row moves the
 * selection at once and then sends it with netSave. If saving fails, the previous choice kept in
 * oldSelect is restored. The select and oldSelect pairs, shared by the adapter and the callbacks,
 * hold a row position and its type key, so positions must match the order of mList.
 */
package com.tortarel.juhuotong.ui.mine.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.example.purchaselibrary.BaseActivity
import com.tortarel.JustErp.lib.logic.config.MapiConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.utils.preventMultipoint
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPathMoreRound
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.widget.rv.decoration.UniversalItemDecoration
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.R
import com.tortarel.juhuotong.ui.BillingDataManager
import com.tortarel.juhuotong.ui.dialog.DFCollectionSettingsDefaultPayment

import java.util.HashMap

/**
 * 收款设置界面
 */
class CollectionSettingsActivity : BaseActivity() {
    /**
     * Opens the screen from any activity; no extras are passed.
     */
    companion object {
        @JvmStatic
        fun startActivity(activity: AppCompatActivity) {
            val intent = Intent(activity, CollectionSettingsActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private val backV by lazy { findViewById<View>(R.id.top_back_btn) }
    private val mOnlineCollectionTv by lazy { findViewById<TextView>(R.id.online_collection_tv) }
    private val mOfflineCollectionTv by lazy { findViewById<TextView>(R.id.offline_collection_tv) }
    private val mDefaultPaymentCodeTv by lazy { findViewById<TextView>(R.id.default_payment_code_tv) }

    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }
    /**
     * Type keys compared with the server's payType value and sent back on save; each is also the
     * first element of a list entry.
     */
    private val SET_NONE = "none"
    private val SET_ONLINE = "online"
    private val SET_OFFLINE = "offline"

    /**
     * Each entry is (type key, enabled, label). Indexes 1 and 2 are read and replaced by position
     * in initData, so the order none, online, offline must not change. Only "none" starts enabled.
     */
    private val mList by lazy {
        mutableListOf(
            // 不带收款码
            Triple(SET_NONE, true, "不带收款码"),
            // 线上收款，是否开通，默认未开通
            Triple(SET_ONLINE, false, "线上收款"),
            // 线下收款，是否开通，默认未开通
            Triple(SET_OFFLINE, false, "线下收款"),
        )
    }

    /**
     * Currently chosen row as (position in mList, type key); starts on "none" at position 0.
     */
    private var select = Pair(0, SET_NONE)
    /**
     * Selection to roll back to when saving fails; set equal to select after loading and before
     * each change.
     */
    private var oldSelect = Pair(0, SET_NONE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_collection_settings)
        initTitleLayout("收款设置")
        initEvent()
        initRv()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate refreshes the status after returning from the web
        // page or the offline upload screen.
        initData()
    }

    private fun initData() {
        showProgress()
        val type = object : RequestCallBack<JSONObject>() {
            override fun onSuccess(t: JSONObject, msg: String?) {
                dismissProgress()
                // Without payType the whole response is ignored, so labels, flags and selection
                // all stay as they were.
                if (!t.containsKey("payType")) {
                    return;
                }
                // 是否线上收款开通
                if (t.containsKey("online")) {
                    // Triple is immutable, so the entry is rebuilt with the new enabled flag and
                    // stored back at the same index of the list the adapter was built with.
                    val set = mList[1]

                    val i = t.getBoolean("online");
                    val third = Triple(set.first, i, set.third)
                    mList[1] = third
                    if (i) {
                        mOnlineCollectionTv.setBackgroundColor(Color.TRANSPARENT)
                        mOnlineCollectionTv.text = "已开通 >"
                        mOnlineCollectionTv.setTextColor(Color.parseColor("#A7B4CC"))
                    } else {
                        mOnlineCollectionTv.setBackgroundResource(R.drawable.rectangle_507cf7_t_30dr)
                        mOnlineCollectionTv.text = "去开通"
                        mOnlineCollectionTv.setTextColor(Color.parseColor("#507CF7"))
                    }
                }
                // 是否线下收款开通
                if (t.containsKey("offline")) {
                    val set = mList[2]

                    val i = t.getBoolean("offline");
                    val third = Triple(set.first, i, set.third)
                    mList[2] = third
                    if (i) {
                        mOfflineCollectionTv.setBackgroundColor(Color.TRANSPARENT)
                        mOfflineCollectionTv.text = "已开通 >"
                        mOfflineCollectionTv.setTextColor(Color.parseColor("#A7B4CC"))
                    } else {
                        mOfflineCollectionTv.setBackgroundResource(R.drawable.rectangle_507cf7_t_30dr)
                        mOfflineCollectionTv.text = "去开通"
                        mOfflineCollectionTv.setTextColor(Color.parseColor("#507CF7"))
                    }
                }

                // 去做哪一种收款设置，none:不带收款码，offline:线下收款码，online:线上收款码
                var i = 0;
                // Counter i tracks the position, so select stores the index of the entry whose key
                // equals payType; for example "offline" gives Pair(2, "offline"). If no key
                // matches, select keeps its old value. Setting oldSelect too makes a later failed
                // save roll back to the loaded choice.
                for (it in mList) {
                    if (t.getString("payType") == it.first) {
                        select = Pair(i, it.first)
                        oldSelect = select
                    }
                    i++
                }

                // Full rebind so the enabled flags, highlighted background and tick are redrawn
                // together.
                rv?.adapter?.notifyDataSetChanged()
            }

            override fun onFailure(code: Int, msg: String?) {
                dismissProgress()
                showToast(msg)
            }
        }
        JustRequestUtil.post("/jht/webapi/user.aspx", "LoadPayTypeSetting", type)
    }


    private fun initEvent() {
        backV.preventMultipoint(this).subscribe {
            finish()
        }
        // Online collection is managed by a web page under MapiConfig.URL_ROOT, opened with a
        // hideTitleLayout flag and a colour extra.
        mOnlineCollectionTv.preventMultipoint(this).subscribe {
            val webIntent = WebViewUtil.getWebIntent(
                this,
                MapiConfig.URL_ROOT + "/jht/h5/payment/#/pages/payment/main/index"
            )
            webIntent.putExtra("hideTitleLayout", true)
            webIntent.putExtra("color", "#ffffff")
            startActivity(webIntent)
        }
        mOfflineCollectionTv.preventMultipoint(this).subscribe {
            // Only users for whom BillingDataManager reports the manager role may open the offline
            // upload screen; others only get a toast.
            if (BillingDataManager.getInstance().isManagerRole) {
                UploadGetMoneyQrCodeActivity.startActivityWithAnim(
                    this@CollectionSettingsActivity,
                    "设置线下收款"
                )
            } else {
                showToast("只有管理员才能进行此操作！")
            }
        }

        mDefaultPaymentCodeTv.preventMultipoint(this).subscribe {
            showDFDefaultPaymentCode()
        }
    }

    private fun showDFDefaultPaymentCode() {
        DFCollectionSettingsDefaultPayment.newInstance().showNow(supportFragmentManager,"DFCollectionSettingsDefaultPayment")
    }

    private fun initRv() {
        // Adds 12 dp spacing between rows.
        rv.addItemDecoration(UniversalItemDecoration(12.dp2px()))

        rv.adapter = object : BaseRecyclerViewAdapter<Triple<String, Boolean, String>>(
            R.layout.appm_item_collection_settings, mList, NoDataTypeEnum.NULL
        ) {
            override fun convert(
                holder: BaseViewHolder,
                t: Triple<String, Boolean, String>,
                position: Int
            ) {
                itemBg(holder, t)
                val name = holder.getView<TextView>(R.id.name_tv)
                name.text = t.third
                // Rows for ways not yet opened are shown disabled; clicks on them are ignored
                // below.
                name.isEnabled = t.second
                val view = holder.getView<ImageView>(R.id.iv)
                view.glideIntoAsBitmapPathMoreRound(R.drawable.ic_collection_setting_select, radius = 4)
                itemSelectStyle(t, holder)

                // A click does nothing on the row already selected or on a disabled row.
                holder.itemView.setOnClickListener {
                    if (select.second != t.first) {
                        if (t.second) {
                            // The previous position is kept so both the old and new rows can be
                            // redrawn; oldSelect is saved first for the rollback in netSave.
                            val mEnd = select.first
                            oldSelect = select
                            select = Pair(position, t.first)
                            // 刷新
                            this.notifyItemChanged(mEnd, "")
                            this.notifyItemChanged(position, "")
                            // 运行对应设置
                            netSave()
                        }
                    }
                }
            }

            // The tick icon shows only on the selected row; INVISIBLE keeps its space, so the row
            // layout does not shift.
            private fun itemSelectStyle(
                t: Triple<String, Boolean, String>,
                holder: BaseViewHolder
            ) {
                if (t.first == select.second) {
                    val view = holder.getView<ImageView>(R.id.iv)
                    view.visibility = View.VISIBLE
                } else {
                    val view = holder.getView<ImageView>(R.id.iv)
                    view.visibility = View.INVISIBLE
                }
            }

            // The selected row gets the highlighted background, every other row the plain one.
            private fun itemBg(
                holder: BaseViewHolder,
                t: Triple<String, Boolean, String>
            ) {
                holder.itemView.setBackgroundResource(
                    if (t.first == select.second) {
                        R.drawable.rectangle_507cf7_f5f7f9_4dr
                    } else {
                        R.drawable.rectangle_f5f7f9_4dr
                    }
                )
            }

            // Overload taking the payload list: it only restyles background and tick, leaving the
            // name, enabled state and image as they are.
            override fun convert(
                holder: BaseViewHolder,
                t: Triple<String, Boolean, String>,
                position: MutableList<Any>
            ) {
                itemBg(holder, t)
                itemSelectStyle(t, holder)
            }
        }
    }

    /**
     * 保存默认收款码设置，失败时恢复之前的选中项
     */
    private fun netSave(
    ) {
        showProgress()
        val json = HashMap<String, Any?>().apply {
            // Sends only the type key of the new selection, for example "online".
            put("payType", select.second)
        }
        JustRequestUtil.post(
            "/jht/webapi/user.aspx",
            "SetPayTypeSetting",
            json,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(t: Any?, msg: String?) {
                    dismissProgress()
                    showToast("默认收款码设置成功！")
                }

                override fun onFailure(code: Int, msg: String?) {
                    dismissProgress()
                    showToast(msg)
                    // Both the previous and the failed row are marked changed so they redraw
                    // against the restored selection set just below.
                    this@CollectionSettingsActivity.rv?.adapter?.notifyItemChanged(oldSelect.first, "")
                    this@CollectionSettingsActivity.rv?.adapter?.notifyItemChanged(select.first, "")
                    select = oldSelect
                }
            })
    }
}
