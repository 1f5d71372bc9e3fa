/*
 * Shows a dialog for changing the unit price of one SKU, or of every SKU in a list of color
 * groups. The user edits either a discount or the new price, and each field recomputes the other;
 * the discount is new ÷ original × 10, so 8 means 80% of the original price. initData scans prices
 * into min/max string buffers off the main thread and then fills both fields. Two TextWatchers
 * keep the fields in sync and rewrite the new-price buffers. On confirm, those buffers are
 * compared with the starting values, and a color → sku_id → price map is built for the Callback.
 * Whether a purchase order is active, per BillingDataManager, decides which price fields are read.
 */
package com.tortarel.juhuotong.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.jakewharton.rxbinding4.view.clicks
import com.tortarel.JustErp.lib.utils.com.ToastUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.juhuotong.R
import com.tortarel.juhuotong.model.OrderType
import com.tortarel.juhuotong.model.sku.ColorSkusModel
import com.tortarel.juhuotong.model.sku.SkuCheckModel
import com.tortarel.juhuotong.ui.BillingDataManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * A dialog fragment on DFBase; build it through newInstance, which stores the inputs in arguments.
 */
class DFModifyPrice : DFBase() {

    /**
     * True when the dialog edits a list of ColorSkusModel groups and false for a single
     * SkuCheckModel; it defaults to true when the argument is absent.
     */
    private val isList by lazy {
        arguments?.getBoolean("isList", true) ?: true
    }

    /**
     * The SKU for the single case; it falls back to a new SkuCheckModel when no argument is
     * present.
     */
    private val model by lazy {
        (arguments?.getSerializable("model") ?: SkuCheckModel()) as SkuCheckModel
    }

    /**
     * The color groups for the list case; it falls back to an empty list when no argument is
     * present.
     */
    private val list by lazy {
        (arguments?.getSerializable("list") ?: ArrayList<ColorSkusModel>()) as ArrayList<ColorSkusModel>
    }

    /**
     * Shown in mSkuInfoTv only when it is not empty; the list factory always passes an empty
     * string.
     */
    private val propertiesValue by lazy {
        arguments?.getString("propertiesValue") ?: ""
    }


    private val mTitleTv by lazy {
        requireView().findViewById<TextView>(R.id.title_tv)
    }
    private val mSkuInfoTv by lazy {
        requireView().findViewById<TextView>(R.id.sku_info_tv)
    }

    private val mPriceTv by lazy {
        requireView().findViewById<TextView>(R.id.price_tv)
    }
    private val mDiscountEt by lazy {
        requireView().findViewById<CleanEditText>(R.id.discount_et)
    }
    private val mNewPriceEt by lazy {
        requireView().findViewById<CleanEditText>(R.id.new_price_et)
    }

    private val mCancelTv by lazy {
        requireView().findViewById<TextView>(R.id.cancel_tv)
    }
    private val mEnsureTv by lazy {
        requireView().findViewById<TextView>(R.id.ensure_tv)
    }

    /**
     * The result handed to Callback: color (or, for a single SKU, its sku_id) → sku_id → price
     * string. It is rebuilt on confirm only when the price changed.
     */
    private val cacheInfoMap = HashMap<String, HashMap<String, String>>()

    //比较用的
    private val minSb = StringBuilder("2147483647")
    /**
     * Together with minSb above, this holds the lowest and highest original price
     * (cost_price_origin for purchase orders, drp_price otherwise). Both start at the ends of the
     * Int range so that the first scanned price replaces each.
     */
    private val maxSb = StringBuilder("-2147483648")
    /**
     * The lowest and highest new price now entered; the watchers overwrite them through
     * setNewPriceSb, and confirm compares them with oldMinSb/oldMaxSb.
     */
    private val newMinSb = StringBuilder("2147483647")
    private val newMaxSb = StringBuilder("-2147483648")
    /**
     * The new min/max as first shown by initData; they are the baseline for detecting a change and
     * for restoring a field when the other is cleared.
     */
    private val oldMinSb = StringBuilder("0")
    private val oldMaxSb = StringBuilder("0")
    /**
     * Created in initEt and detached around every programmatic setText on the discount field.
     */
    private lateinit var mDiscountTw: TextWatcher
    private var mIsDiscountNull = false//原价为0时无折扣值，折扣框不可编辑，输入的价格直接赋值
    private lateinit var mNewPriceTw: TextWatcher
    /**
     * Set by the focus listeners; the decimal-length and upper-bound checks in the watchers only
     * apply while the field has focus.
     */
    private var mDiscountHasFocus: Boolean = false
    private var mPriceHasFocus: Boolean = false
    /**
     * Set by the factories and cleared in onDestroyView.
     */
    private var callback :Callback? =null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun createView(): Int = R.layout.midm_df_modify_price

    override fun initView(view: View) {
        if (propertiesValue.isNotEmpty()) {
            mSkuInfoTv.apply {
                text = propertiesValue
                setNewVisibility(View.VISIBLE)
            }
        }
        // initEt creates the watchers that initData detaches and reattaches, so it must run first;
        // running initData earlier would touch uninitialized lateinit properties.
        initEt()
        initEvent()
        initData()
    }

    private fun initData() {
        // Scans prices on a computation thread and fills the views in subscribe.
        Observable.just(isList)
            .map {
                if (isList) {
                    // Every SKU of every color widens the four buffers. A null price counts as
                    // "0", so one SKU without a price pulls the minimum to 0 and later locks the
                    // discount field.
                    for (colorModel in list) {
                        for (model in colorModel.skus) {
                            val price =
                                if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) model.cost_price_origin
                                else model.drp_price
                            // Example: original prices 50, 80 and 50 leave minSb at 50 and maxSb
                            // at 80, each passed through formatNumber(4).
                            if (NumberUtils.compareTo(minSb.toString(), price ?: "0") > 0) {
                                minSb.clear()
                                minSb.append((price ?: "0").formatNumber(4))
                            }
                            if (NumberUtils.compareTo(maxSb.toString(), price ?: "0") < 0) {
                                maxSb.clear()
                                maxSb.append((price ?: "0").formatNumber(4))
                            }
                            val newPrice =
                                if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) model.cost_price
                                else model.sale_price
                            if (NumberUtils.compareTo(newMinSb.toString(), newPrice ?: "0") > 0) {
                                newMinSb.clear()
                                newMinSb.append((newPrice ?: "0").formatNumber(4))
                            }
                            if (NumberUtils.compareTo(newMaxSb.toString(), newPrice ?: "0") < 0) {
                                newMaxSb.clear()
                                newMaxSb.append((newPrice ?: "0").formatNumber(4))
                            }
                        }
                    }
                } else {
                    // With one SKU, min and max of each pair are the same value.
                    val price =
                        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) model.cost_price_origin
                        else model.drp_price
                    minSb.clear()
                    minSb.append((price ?: "0").formatNumber(4))
                    maxSb.clear()
                    maxSb.append((price ?: "0").formatNumber(4))
                    val newPrice =
                        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) model.cost_price
                        else model.sale_price
                    newMinSb.clear()
                    newMinSb.append((newPrice ?: "0").formatNumber(4))
                    newMaxSb.clear()
                    newMaxSb.append((newPrice ?: "0").formatNumber(4))
                }
            }
            .subscribeOn(Schedulers.computation())
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                val min = minSb.toString()
                val max = maxSb.toString()
                // The watchers are detached so that filling the fields does not make each one
                // recompute the other.
                mDiscountEt.removeTextChangedListener(mDiscountTw)
                mNewPriceEt.removeTextChangedListener(mNewPriceTw)
                //折扣为空，无法再编辑
                if (NumberUtils.compareTo(min, "0") == 0) {
                    mIsDiscountNull = true
                    mDiscountEt.isEnabled = false
                    mDiscountEt.setText("-")
                } else if (NumberUtils.compareTo(max, "0") == 0) {
                    mIsDiscountNull = true
                    mDiscountEt.isEnabled = false
                    mDiscountEt.setText("-")
                }
                // The original-price label shows a single value or a min-max range.
                if (min == max) mPriceTv.text = min.formatNumber(4)
                else mPriceTv.text = "${min.formatNumber(4)}-${max.formatNumber(4)}"

                val newMin = newMinSb.toString().formatNumber(4)
                val newMax = newMaxSb.toString().formatNumber(4)
                // Records the starting new prices as the baseline for change detection on confirm.
                oldMinSb.clear()
                oldMinSb.append(newMin)
                oldMaxSb.clear()
                oldMaxSb.append(newMax)

                // Discount is new ÷ original × 10; for example, original 50 and new 40 give 0.8 ×
                // 10 = 8.
                if (min == max && newMax == newMin) {
                    //都相同
                    if (!mIsDiscountNull) mDiscountEt.setText(
                        NumberUtils.mul(NumberUtils.div(newMin, scale = 4, v2 = arrayOf(min)), "10").formatNumber(4)
                    )
                    mNewPriceEt.setText("${newMin}")
                } else {
                    // The same new price over different originals gives a discount range; for
                    // example, 40 over originals 50 and 80 shows "8-5".
                    if (newMax == newMin) {
                        //新售价相同
                        if (!mIsDiscountNull) mDiscountEt.setText(
                            "${NumberUtils.mul(NumberUtils.div(newMin, scale = 4, v2 = arrayOf(min)), "10").formatNumber(4)}-${
                                NumberUtils.mul(NumberUtils.div(newMax, scale = 4, v2 = arrayOf(max)), "10").formatNumber(4)
                            }"
                        )
                        mNewPriceEt.setText("$newMin")
                    } else {
                        // When both differ, the two ends collapse to one value only if the ratios
                        // match; for example, 40/50 and 64/80 both give 8.
                        if (!mIsDiscountNull) {
                            val _min = NumberUtils.mul(NumberUtils.div(newMin, scale = 4, v2 = arrayOf(min)), "10").formatNumber(4)
                            val _max = NumberUtils.mul(NumberUtils.div(newMax, scale = 4, v2 = arrayOf(max)), "10").formatNumber(4)
                            mDiscountEt.setText(if (NumberUtils.compareTo(_min, _max) != 0) "$_min-$_max" else _min)
                        }
                        mNewPriceEt.setText("$newMin-$newMax")
                    }
                }
                // Reattached only after both fields hold their starting text, so user edits drive
                // the sync from here on.
                mDiscountEt.addTextChangedListener(mDiscountTw)
                mNewPriceEt.addTextChangedListener(mNewPriceTw)
            }, {
                // Only logs the failure.
                Timber.tag("123===").e("dfModifyPrice 价格错误")
            })
    }

    private fun initEvent() {
        mCancelTv.setOnClickListener {
            dismiss()
        }
        // The map step validates input and builds cacheInfoMap; it returns false to stop when the
        // price field is empty. The subscriber then reports the result and dismisses.
        mEnsureTv.clicks()
            .observeOn(Schedulers.computation())
            .map {
                val newPrice = mNewPriceEt.text.toString()
                if (newPrice.isEmpty()) {
                    ToastUtil.getInstance().showToast("请输入折后单价！")
                    return@map false
                }
                // A change is detected by comparing the current new min/max with the baseline;
                // with no change, cacheInfoMap is not rebuilt.
                if (NumberUtils.compareTo(newMinSb.toString(), oldMinSb.toString()) != 0 ||
                    NumberUtils.compareTo(newMaxSb.toString(), oldMaxSb.toString()) != 0
                ) {
                    cacheInfoMap.clear()
                    if (isList) {
                        for (colorModel in list) {
                            if (!cacheInfoMap.containsKey(colorModel.color)) cacheInfoMap[colorModel.color] =
                                HashMap()
                            val skuPriceMap = cacheInfoMap[colorModel.color]
                            for (sku in colorModel.skus) {
                                // When all original prices are equal, the typed price text goes to
                                // every SKU.
                                if (minSb.toString() == maxSb.toString()) {
                                    skuPriceMap!!.put(sku.sku_id, newPrice)
                                } else {
                                    // A price containing "-" is a range, so each SKU instead gets
                                    // rebate ÷ 10 × its own original price; for example, discount
                                    // 8 on original 80 gives 64.
                                    if (newPrice.contains("-")) {
                                        //走折扣
                                        val origin_price =
                                            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) sku.cost_price_origin
                                            else sku.drp_price
                                        var rebate = mDiscountEt.text.toString()
                                        // A locked discount field shows "-", which is read as 10
                                        // and so keeps each original price.
                                        if (rebate == "-") rebate = "10"
                                        val discountPrice =
                                            NumberUtils.mul(
                                                NumberUtils.div(rebate, scale = 4, v2 = arrayOf("10")),
                                                origin_price ?: "0"
                                            ).formatNumber(4)
                                        skuPriceMap!!.put(sku.sku_id, discountPrice)
                                    } else {
                                        // A single typed price applies to every SKU, even though
                                        // their originals differ.
                                        skuPriceMap!!.put(sku.sku_id, newPrice)
                                    }
                                }
                            }
                        }
                    } else {
                        // For a single SKU, sku_id is the key at both levels.
                        val sku_id = model.sku_id
                        if (!cacheInfoMap.containsKey(sku_id)) cacheInfoMap[sku_id] = HashMap()
                        val skuPriceMap = cacheInfoMap[sku_id]
                        skuPriceMap!!.put(sku_id, newPrice)
                    }
                }
                return@map true
            }.autoDispose2MainE(viewLifecycleOwner)
            .subscribe {
                // Empty input was stopped in the map step, so the dialog stays open.
                if (!it) return@subscribe

                if (NumberUtils.compareTo(newMinSb.toString(), oldMinSb.toString()) != 0 ||
                    NumberUtils.compareTo(newMaxSb.toString(), oldMaxSb.toString()) != 0
                ) {
                    // priceStr is the new price, or a "min-max" range built from the buffers; for
                    // example, 40 and 64 give "40-64" after formatNumber(4).
                    var newPrice = "${newMinSb.toString().formatNumber(4)}"
                    val newMax = newMaxSb.toString().formatNumber(4)
                    if (newPrice != newMax) newPrice = "$newPrice-$newMax"
                    callback?.success(true, newPrice, cacheInfoMap)
                } else {
                    // When nothing changed, this reports false with an empty string and passes
                    // cacheInfoMap as it is.
                    callback?.success(false, "", cacheInfoMap)
                }

                dismiss()
            }
    }

    private fun initEt() {
        // Focusing a field that shows a range clears it so a single value can be typed; the
        // cleared text then goes through the watcher's empty-text path.
        mDiscountEt.setOnFocusChangeListener { v, hasFocus ->
            mDiscountHasFocus = hasFocus
            if (hasFocus) {
                if (mDiscountEt.text.toString().contains("-")) mDiscountEt.setText("")
            }
        }
        mNewPriceEt.setOnFocusChangeListener { v, hasFocus ->
            mPriceHasFocus = hasFocus
            if (hasFocus) {
                if (mNewPriceEt.text.toString().contains("-")) mNewPriceEt.setText("")
            }
        }
        // The discount watcher keeps the discount to one decimal and at most 99999.9, then writes
        // the new min and max prices as discount ÷ 10 × the original min/max.
        mDiscountTw = object : TextWatcher {
            // Holds the text before each change, used to roll back a rejected edit.
            private val oldSb = StringBuilder()
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                oldSb.clear()
                oldSb.append(s?.toString() ?: "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val t = s?.toString() ?: ""
                // Clearing the discount puts the new price back to the baseline and resets the new
                // buffers to it, so confirm sees no change.
                if (t.isEmpty()) {
                    val min = oldMinSb.toString().formatNumber(4)
                    val max = oldMaxSb.toString().formatNumber(4)
                    setNewPriceSb(min, max)
                    mNewPriceEt.removeTextChangedListener(mNewPriceTw)
                    if (NumberUtils.compareTo(min, max) == 0) {
                        mNewPriceEt.setText(min)
                    } else {
                        mNewPriceEt.setText("$min-$max")
                    }
                    mNewPriceEt.addTextChangedListener(mNewPriceTw)
                    return
                }
                if (t.contains(".")) {
                    // Two or more dots: the previous text is restored and the cursor is put at its
                    // end.
                    if (".*\\..*\\..*".toRegex().matches(t)) {
                        mDiscountEt.removeTextChangedListener(this)
                        val old = oldSb.toString()
                        mDiscountEt.setText(old)
                        mDiscountEt.addTextChangedListener(this)
                        mDiscountEt.setSelection(old.length)
                        return
                    } else if ("\\.".toRegex().matches(t)) {
                        mDiscountEt.removeTextChangedListener(this)
                        mDiscountEt.setText("0.")
                        mDiscountEt.addTextChangedListener(this)
                        mDiscountEt.setSelection(2)
                        return
                    } else if (mDiscountHasFocus && count > before && t.length - (t.indexOf(".") + 1) > 1) {
                        mDiscountEt.removeTextChangedListener(this)
                        val old = oldSb.toString()
                        mDiscountEt.setText(old)
                        mDiscountEt.addTextChangedListener(this)
                        mDiscountEt.setSelection(old.length)
                        return
                    }
                }
                // A larger value is replaced by the cap; this setText runs the watcher again,
                // which then computes prices from the cap.
                if (mDiscountHasFocus && NumberUtils.compareTo(t, "99999.9") > 0) {
                    mDiscountEt.setText("99999.9")
                    mDiscountEt.setSelection(7)
                    return
                }
                // Example: discount 8 over originals 50 and 80 gives new prices 40 and 64, shown
                // as "40-64".
                val discount = NumberUtils.div(t, scale = 4, v2 = arrayOf("10"))
                mNewPriceEt.removeTextChangedListener(mNewPriceTw)
                val min = NumberUtils.mul(discount, minSb.toString()).formatNumber(4)
                val max = NumberUtils.mul(discount, maxSb.toString()).formatNumber(4)
                setNewPriceSb(min, max)
                if (NumberUtils.compareTo(min, max) == 0) {
                    mNewPriceEt.setText(min)
                } else {
                    mNewPriceEt.setText("$min-$max")
                }
                mNewPriceEt.addTextChangedListener(mNewPriceTw)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        mDiscountEt.addTextChangedListener(mDiscountTw)
        // The price watcher keeps two decimals and at most 9999999.99 and records the typed value
        // as both new min and max. Unless the discount is locked, it then recomputes the discount
        // from that value.
        mNewPriceTw = object : TextWatcher {
            private val oldSb = StringBuilder()
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                oldSb.clear()
                oldSb.append(s?.toString() ?: "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val t = s?.toString() ?: ""
                if (t.contains(".")) {
                    if (".*\\..*\\..*".toRegex().matches(t)) {
                        mNewPriceEt.removeTextChangedListener(this)
                        val old = oldSb.toString()
                        mNewPriceEt.setText(old)
                        mNewPriceEt.addTextChangedListener(this)
                        mNewPriceEt.setSelection(old.length)
                        return
                    } else if ("\\.".toRegex().matches(t)) {
                        mNewPriceEt.removeTextChangedListener(this)
                        mNewPriceEt.setText("0.")
                        mNewPriceEt.addTextChangedListener(this)
                        mNewPriceEt.setSelection(2)
                        return
                    } else if (mPriceHasFocus && count > before && t.length - (t.indexOf(".") + 1) > 2) {
                        mNewPriceEt.removeTextChangedListener(this)
                        val old = oldSb.toString()
                        mNewPriceEt.setText(old)
                        mNewPriceEt.addTextChangedListener(this)
                        mNewPriceEt.setSelection(old.length)
                        return
                    }
                }
                if (mPriceHasFocus && NumberUtils.compareTo(t, "9999999.99") > 0) {
                    mNewPriceEt.setText("9999999.99")
                    mNewPriceEt.setSelection(10)
                    return
                }
                // Recorded even when empty or when the discount is locked, so confirm compares
                // this text with the baseline.
                setNewPriceSb(t, t)
                if (mIsDiscountNull) return
                val min = minSb.toString().formatNumber(4)
                val max = maxSb.toString().formatNumber(4)
                val oldMin = oldMinSb.toString().formatNumber(4)
                val oldMax = oldMaxSb.toString().formatNumber(4)
                // Clearing the price puts the discount back to baseline new price ÷ original × 10.
                if (t.isEmpty()) {
                    mDiscountEt.removeTextChangedListener(mDiscountTw)
                    val discount_min =
                        NumberUtils.mul(NumberUtils.div(oldMin, scale = 4, v2 = arrayOf(min)), "10").formatNumber(4)
                    val discount_max =
                        NumberUtils.mul(NumberUtils.div(oldMax, scale = 4, v2 = arrayOf(max)), "10").formatNumber(4)
                    if (NumberUtils.compareTo(discount_min, discount_max) == 0) {
                        mDiscountEt.setText(discount_min)
                    } else {
                        mDiscountEt.setText("${discount_min}-${discount_max}")
                    }
                    mDiscountEt.addTextChangedListener(mDiscountTw)
                    return
                }
                // Discount is price × 10 ÷ each original; for example, 40 with originals 50 and 80
                // gives 8 and 5, shown as "8-5".
                val discount = NumberUtils.mul(t, "10")
                mDiscountEt.removeTextChangedListener(mDiscountTw)
                val discount_min = NumberUtils.div(discount, scale = 4, v2 = arrayOf(min)).formatNumber(4)
                val discount_max = NumberUtils.div(discount, scale = 4, v2 = arrayOf(max)).formatNumber(4)
                if (NumberUtils.compareTo(discount_min, discount_max) == 0) {
                    mDiscountEt.setText(discount_min)
                } else {
                    mDiscountEt.setText("${discount_min}-${discount_max}")
                }
                mDiscountEt.addTextChangedListener(mDiscountTw)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        mNewPriceEt.addTextChangedListener(mNewPriceTw)
    }

    /**
     * Replaces both new-price buffers with the given strings; confirm later compares them with
     * oldMinSb/oldMaxSb.
     */
    private fun setNewPriceSb(newMin: String, newMax: String) {
        newMinSb.clear()
        newMaxSb.clear()
        newMinSb.append(newMin)
        newMaxSb.append(newMax)
    }

    /**
     * Clears the callback so the fragment no longer holds the caller once its view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        callback = null
    }

    override fun setOutClick() {
        // Tapping outside does not dismiss the dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun setDialogParams(window: Window) {
        // The dialog spans the full width and wraps its height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        /**
         * Returns null, after a toast, when the user may not see the relevant price. Otherwise it
         * fills each missing original price from the current one, on the passed objects
         * themselves, so the scans always have a base.
         */
        @JvmStatic
        fun newInstance(
            colorSkusModelList: ArrayList<ColorSkusModel>,
            callback: Callback
        ): DFModifyPrice? {
            if (!checkPermission()) return null
            val args = Bundle()
            val fragment = DFModifyPrice()
            for (model in colorSkusModelList) {
                for (sku in model.skus) {
                    if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                        if (sku.cost_price_origin == null) sku.cost_price_origin =
                            sku.cost_price
                    } else {
                        if (sku.drp_price == null) sku.drp_price = sku.sale_price
                    }
                }
            }
            args.putSerializable("list", colorSkusModelList)
            args.putString("propertiesValue", "")
            args.putBoolean("isList", true)
            fragment.arguments = args
            fragment.setCallback(callback)
            return fragment
        }

        /**
         * The single-SKU variant, with the same permission check and original-price fallback; its
         * properties_value is shown above the prices.
         */
        @JvmStatic
        fun newInstance(model: SkuCheckModel, callback: Callback): DFModifyPrice? {
            if (!checkPermission()) return null
            val args = Bundle()
            val fragment = DFModifyPrice()
            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                if (model.cost_price_origin == null) model.cost_price_origin =
                    model.cost_price
            } else {
                if (model.drp_price == null) model.drp_price = model.sale_price
            }
            args.putSerializable("model", model)
            args.putString("propertiesValue", model.properties_value)
            args.putBoolean("isList", false)
            fragment.arguments = args
            fragment.setCallback(callback)
            return fragment
        }

        /**
         * Purchase orders need the cost-price permission and other orders the sale-price
         * permission; a toast explains a refusal.
         */
        private fun checkPermission(): Boolean {
            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
                val showCostPrice = BillingDataManager.getInstance().showCostPrice
                if (!showCostPrice) {
                    ToastUtil.getInstance().showToast("您没有查看成本价的权限，可以联系管理员开通")
                }
                return showCostPrice
            } else {
                val showSalePrice = BillingDataManager.getInstance().showSalePrice
                if (!showSalePrice) {
                    ToastUtil.getInstance().showToast("您没有查看销售价的权限，可以联系管理员开通")
                }
                return showSalePrice
            }
        }
    }

    /**
     * Receives the result on confirm. When isModify is false, the price did not change and
     * priceStr is empty. Otherwise priceStr is the new price or range, and map holds per-SKU
     * prices keyed as in cacheInfoMap.
     */
    interface Callback {
        fun success(
            isModify: Boolean,
            priceStr: String,
            map: HashMap<String, HashMap<String, String>>
        )
    }
}
