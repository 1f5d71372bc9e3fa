/*
 * Binds the SKU rows of an allocation ("peidan") order screen into a swipeable card list and keeps
 * them in the chosen sort order. convert() fills each row from a SkuCheckModel and from the
 * adapter's flags: bind page, inspection-quantity mode, unique-code inspection, from-update-order
 * and the handle type. These flags are set through the setters and take effect only when rows are
 * next bound. setNewData() and setmSortEnum() route the list through sortedData(), which reorders
 * it in place only for the FAHUO handle type. Every row button is registered as a child click, so
 * the host screen handles the clicks through the base adapter's child-click listener.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.PeidanHandleTypeEnum;
import com.tortarel.juhuotong.model.PeidanSortEnum;
import com.tortarel.juhuotong.model.YanhuoTypeEnum;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DistributeOrderInfoAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    private boolean showYanHuoQty = false;//是否显示验货数量
    private boolean mIsBindPage = false;//是否是绑定页面
    /**
     * When true, both swipe directions are turned off in convert(), whatever the bind state or
     * handle type.
     */
    private boolean uniqueCodeYanhuo;
    private YanhuoTypeEnum mYanhuoTypeEnum = YanhuoTypeEnum.NONE;
    /**
     * When true, the right swipe is disabled and the picked-quantity text is hidden.
     */
    private boolean isFromUpdateOrder = false;
    /**
     * Drives sorting, swipe rules, low-stock capping and button visibility. It stays null until
     * setPeidanHandleTypeEnum() is called; a null value fails every == test against a type and
     * passes every != test.
     */
    PeidanHandleTypeEnum peidanHandleTypeEnum;
    private PeidanSortEnum mSortEnum = PeidanSortEnum.SORT_BY_BIN;//排序规则 默认按货位排序

    public DistributeOrderInfoAdapter() {
        super(R.layout.item_distribute_order_info_child);

    }

    public void setShowYanHuoQty(boolean showYanHuoQty) {
        this.showYanHuoQty = showYanHuoQty;
    }

    /**
     * 设置是否是绑定页面
     */
    public void setIsBind(boolean isBind) {
        this.mIsBindPage = isBind;
    }

    public void setUniqueCodeYanhuo(boolean isUniqueCode) {
        this.uniqueCodeYanhuo = isUniqueCode;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        // The pick button label switches from the quantity wording to the inspection wording
        // whenever inspection quantities are shown.
        String layoutText = "数量";
        if (showYanHuoQty) {
            layoutText = "验货";
        }
        helper.getView(R.id.layout_distribute);
        helper.setText(R.id.btn_pick, layoutText);
        View leftGroup = helper.getView(R.id.left_group);
        helper.addOnClickListener(R.id.btn_edit);

        boolean isBind=false;
        if (item != null) {
            //商品名称
            helper.setVisible(R.id.tv_name, !StringUtil.isEmpty(item.name));
            helper.setText(R.id.tv_name, item.name);
            //是否绑定
            isBind = item.exists.equalsIgnoreCase("true");
            helper.setVisible(R.id.tv_sale_price, mIsBindPage);
            // The bind page shows a compact card: right-side group hidden, unbind buttons and
            // separators driven by bind state, and an optional before/after comparison with the
            // SKU it replaced.
            if (mIsBindPage) {
                //隐藏横线
                helper.setVisible(R.id.bind_hide_line, !isBind);
                helper.setVisible(R.id.top_divide_line, item.isFirstUnbind);
                //隐藏右侧区域
                helper.setVisible(R.id.right_view_group, false);
                //商品对比  更换前
                if (item.oldUnBindSku != null) {
                    helper.getView(R.id.old_goods_group).setVisibility(View.VISIBLE);
                    //商家编码
                    helper.setText(R.id.tv_i_id_old, item.oldUnBindSku.i_id);
                    //SKUID
                    helper.setText(R.id.tv_sku_id_old, item.oldUnBindSku.sku_id);
                    //颜色尺码
                    helper.setText(R.id.tv_color_old, item.oldUnBindSku.properties_value);
                    // An empty old price is written back into the model as "0.00" so the currency
                    // formatter always receives a number.
                    if (StringUtil.isEmpty(item.oldUnBindSku.sale_price)) {
                        item.oldUnBindSku.sale_price = "0.00";
                    }
                    helper.setText(R.id.tv_price_old, CurrencyUtil.getCurrencyFormat(item.oldUnBindSku.sale_price));
                } else {
                    helper.getView(R.id.old_goods_group).setVisibility(View.GONE);
                    //商家编码
                    helper.setText(R.id.tv_i_id_old, "");
                    //SKUID
                    helper.setText(R.id.tv_sku_id_old, "");
                    //颜色尺码
                    helper.setText(R.id.tv_color_old, "");
                    helper.setText(R.id.tv_price_old, "");
                }
                //商品金额
                helper.setText(R.id.tv_sale_price, CurrencyUtil.getCurrencyFormat(item.sale_price));
                //未绑定底部组件（扫码、匹配、全部缺货、删除）
                helper.getView(R.id.layout_btns_unbind).setVisibility(isBind ? View.GONE : View.VISIBLE);
                // Bound rows get the grey card background and unbound rows the white one, so
                // unbound items stand out on the bind page.
                leftGroup.setBackgroundResource(isBind ? R.drawable.shape_roundconer_f9f9f9bg_8dp : R.drawable.shape_roundconer_white_8dp);
                //商家编码字体颜色
                helper.setTextColor(R.id.tv_i_id, Color.parseColor("#D9353C"));
                //商家编码背景颜色
                if (!StringUtil.isEmpty(item.i_id)) {
                    helper.setBackgroundRes(R.id.tv_i_id, R.drawable.shape_roundconer_fff0ee_10dp);
                } else {
                    helper.setBackgroundColor(R.id.tv_i_id, Color.parseColor("#F9F9F9"));
                }
            } else {
                // Outside the bind page, every bind-only element is reset explicitly, because
                // recycled holders may still carry bind-page state.
                helper.setVisible(R.id.bind_hide_line, true);
                helper.setVisible(R.id.top_divide_line, false);
                leftGroup.setBackgroundResource(R.drawable.shape_roundconer_white_8dp);
                helper.setVisible(R.id.right_view_group, true);
                helper.setVisible(R.id.old_goods_group, false);
                helper.setVisible(R.id.layout_btns_unbind, false);
                helper.setTextColor(R.id.tv_i_id, Color.parseColor("#333333"));
            }
            helper.setText(R.id.tv_sku_id, item.sku_id);
            helper.setText(R.id.tv_i_id, item.i_id);
            helper.setText(R.id.tv_bin, item.bin);
            // The advanced edition shows the initial quantity plus an optional modified-quantity
            // label. Otherwise the checked quantity is shown and the label is hidden.
            if (BillingDataManager.getInstance().getAdvancedEdition()) {
                helper.setText(R.id.tv_number, item.initQty + "");
                if (!StringUtil.isEmpty(item.check_show_modify_qty)) {
                    helper.setText(R.id.check_modify_qty, item.check_show_modify_qty);
                }
                helper.setVisible(R.id.check_modify_qty, !StringUtil.isEmpty(item.check_show_modify_qty));
            } else {
                helper.setText(R.id.tv_number, item.checked_qty + "");
                helper.setVisible(R.id.check_modify_qty, false);
            }
            helper.setText(R.id.tv_number_picked, showYanHuoQty ? item.allocated_qty : "");
            helper.setText(R.id.tv_color, item.properties_value);
            ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods), 5);
            // Defaults an empty sale price to "0.00" in the model itself, so later reads of
            // item.sale_price see a value.
            if (StringUtil.isEmpty(item.sale_price)) {
                item.sale_price = "0.00";
            }

            helper.getView(R.id.btn_pick).setVisibility(isBind ? View.VISIBLE : View.GONE);
            ImageView yetPeiImg = helper.getView(R.id.yet_pei_img);
            // The "already allocated" badge appears only in inspection mode once allocated reaches
            // the checked quantity, e.g. allocated "3" with checked 3. INVISIBLE keeps its space
            // so the layout does not shift.
            if (StringUtil.toInt(item.allocated_qty) >= item.checked_qty && showYanHuoQty) {
                yetPeiImg.setVisibility(View.VISIBLE);
            } else {
                yetPeiImg.setVisibility(View.INVISIBLE);
            }
            //低库存校验
            int allocatableQty = item.checked_qty;
            if (peidanHandleTypeEnum == PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER) {
                // For FAHUO_ALLOCATE_ORDER the target is capped at stock: stock "2" with checked 5
                // gives 2. Allocated "2" then shows btn_mark_unbind and hides btn_mark_bind.
                allocatableQty = StringUtil.toInt(item.stock) < item.checked_qty ? StringUtil.toInt(item.stock) : item.checked_qty;
            }
            helper.setVisible(R.id.btn_mark_bind, StringUtil.toInt(item.allocated_qty) < allocatableQty);
            helper.setVisible(R.id.btn_mark_unbind, StringUtil.toInt(item.allocated_qty) >= allocatableQty);
        }
        helper.addOnClickListener(R.id.btn_pick);
        helper.addOnClickListener(R.id.btn_bind_choose);
        helper.addOnClickListener(R.id.btn_bind_scan);
        helper.addOnClickListener(R.id.btn_delete_goods);
        helper.addOnClickListener(R.id.btn_mark_bind);
        helper.addOnClickListener(R.id.btn_mark_unbind);
        helper.addOnClickListener(R.id.btn_choose_sku_right);
        helper.addOnClickListener(R.id.btn_scan_sku_right);
        helper.addOnClickListener(R.id.delete_sku_right);
        helper.addOnClickListener(R.id.btn_price);
        helper.addOnClickListener(R.id.btn_less_goods);
        helper.addOnClickListener(R.id.btn_swtich_sku);
        EasySwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipeLayout);
        //是否可向右滑动
        swipeMenuLayout.setCanRightSwipe(!isFromUpdateOrder && isBind && !uniqueCodeYanhuo);
        //是否可向左滑动
        swipeMenuLayout.setCanLeftSwipe(peidanHandleTypeEnum != PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER && !uniqueCodeYanhuo);
        // Combined with the line above, left swipe works only for a bound row outside unique-code
        // inspection whose handle type is not FAHUO_ALLOCATE_ORDER.
        if (!isBind && !uniqueCodeYanhuo) {
            swipeMenuLayout.setCanLeftSwipe(false);
        }
        // The remark icon is hidden by default and shown below only on the non-bind page when a
        // remark exists, so a recycled row never keeps a stale icon.
        helper.setVisible(R.id.icon_gaima, false);
        if (!mIsBindPage) {
            helper.setVisible(R.id.btn_swtich_sku, BillingDataManager.getInstance().getEnablePickChangesku());
            String remark = item.remark;
            if (StringUtil.isEmpty(remark)) {
                remark = "";
            }
            //显示库存
            helper.setText(R.id.tv_stock, "库存:" + item.stock);
            helper.setText(R.id.tv_remark, remark);
            helper.setVisible(R.id.icon_gaima, !StringUtil.isEmpty(item.remark));
            //设置分配失败  字体颜色标成红色
            int stock = StringUtil.toInt(item.stock);
            helper.setBackgroundColor(R.id.left_group, Color.parseColor("#ffffff"));
            if (stock <= 0) {
                helper.setTextColor(R.id.tv_stock, Color.parseColor("#D9353C"));
                helper.setBackgroundColor(R.id.layout_distribute, Color.parseColor("#60ff0000"));
            } else if (stock < item.checked_qty) {
                helper.setBackgroundColor(R.id.layout_distribute, Color.parseColor("#80FEA82F"));
                helper.setTextColor(R.id.tv_stock, Color.parseColor("#FF8F1F"));
            } else {
                helper.setBackgroundColor(R.id.layout_distribute, Color.parseColor("#ffffff"));
                helper.setTextColor(R.id.tv_stock, Color.parseColor("#999999"));
            }

        }
        //处理更换按钮
        if (item.exists.equalsIgnoreCase("true") && (StringUtil.isEmpty(item.shop_sku_id) || item.shop_sku_id.equals("0"))) {
            helper.setVisible(R.id.btn_choose_sku_right, false);
            helper.setVisible(R.id.btn_scan_sku_right, false);
            helper.setVisible(R.id.delete_sku_right, false);
        } else {
            helper.setVisible(R.id.btn_choose_sku_right, true);
            helper.setVisible(R.id.btn_scan_sku_right, true);
            helper.setVisible(R.id.delete_sku_right, true);
        }
        // These three calls set the final visibility of the right-side SKU buttons: they are shown
        // only when the handle type is not FAHUO and shop_sku_id is non-empty.
        helper.setVisible(R.id.btn_choose_sku_right, peidanHandleTypeEnum != PeidanHandleTypeEnum.FAHUO && !StringUtil.isEmpty(item.shop_sku_id));
        helper.setVisible(R.id.btn_scan_sku_right, peidanHandleTypeEnum != PeidanHandleTypeEnum.FAHUO && !StringUtil.isEmpty(item.shop_sku_id));
        helper.setVisible(R.id.delete_sku_right, peidanHandleTypeEnum != PeidanHandleTypeEnum.FAHUO && !StringUtil.isEmpty(item.shop_sku_id));
        helper.setVisible(R.id.tv_number_picked, !isFromUpdateOrder);
        helper.setVisible(R.id.btn_pick, peidanHandleTypeEnum != PeidanHandleTypeEnum.UPDATE_ORDER);
        // unable is 0 only for a non-combined SKU (empty combine_sku_id) that either is outside
        // FAHUO_ALLOCATE_ORDER or has stock above 0. A combined SKU, or stock 0 under
        // FAHUO_ALLOCATE_ORDER, dims the pick button to 0.4 alpha.
        int unable = StringUtil.isEmpty(item.combine_sku_id) && (peidanHandleTypeEnum != PeidanHandleTypeEnum.FAHUO_ALLOCATE_ORDER
                                                                 || StringUtil.toInt(item.stock) > 0 ) ? 0 : 1;
        helper.setAlpha(R.id.btn_pick, unable != 0 ? 0.4f : 1.0f);

    }

    public void setFromUpdateOrder(boolean fromUpdateOrder) {
        isFromUpdateOrder = fromUpdateOrder;
    }

    public void setPeidanHandleTypeEnum(PeidanHandleTypeEnum handleType) {
        this.peidanHandleTypeEnum = handleType;
    }

    @Override
    public void setNewData(List<SkuCheckModel> data) {
        // Bin order needs no sorting here because incoming data already carries it. The other sort
        // modes are applied before the base adapter stores the list.
        if (peidanHandleTypeEnum == PeidanHandleTypeEnum.FAHUO &&
            mSortEnum != PeidanSortEnum.SORT_BY_BIN) {
            sortedData(data);
        }
        super.setNewData(data);
    }

    /**
     * 设置排序规则
     */
    public void setmSortEnum(PeidanSortEnum sortEnum) {
        this.mSortEnum = sortEnum;
        // Re-sorts the current list in place and hands it to the base setNewData directly, which
        // skips the override and so avoids a second sort.
        super.setNewData(sortedData(getData()));
    }

    /**
     * Reorders the list in place and returns the same list. It does nothing unless the handle type
     * is FAHUO.
     */
    private List<SkuCheckModel> sortedData(List<SkuCheckModel> data) {
        if (data != null && peidanHandleTypeEnum == PeidanHandleTypeEnum.FAHUO) {
            // When the first row has no id, every row gets its current index as id ("0", "1", …),
            // so bin sort can later restore this original order. Only the first row's id is
            // checked.
            if (data.size() > 0 && StringUtil.isEmpty(data.get(0).id)) {
                int i = 0;
                for (SkuCheckModel skuCheckModel : data) {
                    skuCheckModel.id = i + "";
                    i++;
                }
            }
            if (mSortEnum == PeidanSortEnum.SORT_BY_BIN) {//按货位排序,sku分配页面默认以id排序
                Collections.sort(data, new Comparator<SkuCheckModel>() {
                    @Override
                    public int compare(SkuCheckModel s1, SkuCheckModel s2) {
                        // Sorts by numeric id, which returns rows to the order recorded by the ids
                        // above.
                        return StringUtil.toInt(s1.id) - StringUtil.toInt(s2.id);
                    }
                });
            } else if (mSortEnum == PeidanSortEnum.SORT_BY_STOCK) {//按库存排序
                // Stock sort moves rows with no stock first, then rows short of their checked
                // quantity, then the rest. Each group keeps its relative order: stocks 5/0/1 with
                // checked 2/1/3 become 0, 1, 5.
                List<SkuCheckModel> noStockList = new ArrayList<>();//全无货
                List<SkuCheckModel> shortStockList = new ArrayList<>();//缺货
                for (SkuCheckModel sku : data) {
                    if (StringUtil.toInt(sku.stock) <= 0) {//全无货
                        noStockList.add(sku);
                    } else if (StringUtil.toInt(sku.stock) < sku.checked_qty) {//缺货
                        shortStockList.add(sku);
                    }
                }
                data.removeAll(noStockList);
                data.removeAll(shortStockList);
                data.addAll(0, shortStockList);
                data.addAll(0, noStockList);
            } else if (mSortEnum == PeidanSortEnum.SORT_BY_IID) {
                Collections.sort(data, new Comparator<SkuCheckModel>() {
                    @Override
                    public int compare(SkuCheckModel o1, SkuCheckModel o2) {
                         if (o1 != null && o2 != null){
                              // Compares i_id as plain strings, so "A10" sorts before "A9".
                              return o1.i_id.compareTo(o2.i_id);
                         }

                        return 0;
                    }
                });
            }
        }
        return data;
    }


}
