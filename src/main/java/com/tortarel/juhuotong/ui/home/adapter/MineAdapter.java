/*
 * Binds the grid of menu entries on the "mine" screen together with an advert banner row. Banner
 * rows hand their List<Advert> to an XBanner whose items open the advert's target URL in a web
 * view. Menu rows first get a background chosen from their isTop and isBottom flags, then a name,
 * a lock icon, a click listener and tags, and are dimmed when the stored permission flags deny the
 * entry. hasPermission maps each known menu label to one or two permission keys checked through
 * JustSP, and every label it does not know is allowed.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.GroupItem;
import com.tortarel.JustErp.lib.style.view.MImageView;
import com.tortarel.JustErp.lib.style.view.xbanner.XBanner;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.VersionManager;
import com.tortarel.juhuotong.ui.home.model.MenuItemModel;
import com.tortarel.juhuotong.ui.home.model.bean.Advert;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.util.List;

import org.xutils.ex.DbException;

public class MineAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    /**
     * View type for banner rows; unlike the menu types its data is a List<Advert>, not a
     * MenuItemModel.
     */
    public static final int AD_TYPE = 10010;

    public MineAdapter() {
        super(null);
        addItemType(1, R.layout.item_mine_horizontal, BaseViewHolder.class);
        addItemType(2, R.layout.item_mine_vertical, BaseViewHolder.class);
        addItemType(AD_TYPE, R.layout.item_mine_bannber, BaseViewHolder.class);
    }


    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        // Banner rows skip the background and menu binding, because their data cannot be cast to
        // MenuItemModel.
        if (item.getItemType() == AD_TYPE) {
            initBanner(helper, item);
            return;
        }
        initBackground(helper, item);

        MenuItemModel model = (MenuItemModel) item.getData();


        // Type 1 (horizontal) rows hide their icon and name when the entry only fills space; other
        // rows show a spacer view only when they are the top item.
        if (helper.getItemViewType() == 1) {
            helper.setVisible(R.id.iv_icon, !model.isJustFillRoom);
            helper.setVisible(R.id.tv_name, !model.isJustFillRoom);
        } else {
            helper.setVisible(R.id.view_room, item.isTop);
        }
        // The name is rewritten on the model itself, so it keeps only the text after the first
        // dash: "A-B" becomes "B" and "A-B-C" becomes "B". A second bind finds no dash and leaves
        // it alone.
        if (model.name != null && model.name.contains("-")) {
            model.name = model.name.split("-")[1];
        }
        helper.setVisible(R.id.iv_lock, VersionManager.hasLockMenu(model.name));

        helper.setText(R.id.tv_name, model.name);
        helper.addOnClickListener(R.id.layout_item);
        // The URL is stored under the layout_item key, separate from the plain tag set just below,
        // so a click handler can read both.
        helper.setTag(R.id.layout_item, R.id.layout_item, model.url);


        helper.setTag(R.id.layout_item, model.name);

        ImageLoaderManager.loadImage(mContext, model.icon, (ImageView) helper.getView(R.id.iv_icon));
        /*
        * 如果没有权限，则设置局部透明
         */
        model.hasPermission = hasPermission(model.name);

        // Entries without permission stay clickable but are drawn at 40% opacity.
        helper.setAlpha(R.id.layout_item, model.hasPermission ? 1.0f : 0.4f);
    }

    /**
     * The row's data must be a List<Advert>; the same list feeds both the banner pages and their
     * click targets.
     */
    private void initBanner(BaseViewHolder helper, GroupItem item) {
        List<Advert> list = (List<Advert>) item.getData();

        XBanner banner = helper.getView(R.id.banner);
        // Auto play only when there is more than one advert, so a single banner stays still.
        banner.setAutoPlayAble(list.size() > 1);
        banner.setBannerData(R.layout.recmd_banner_item_layout, list);
        // Called for each banner page; items that are not Advert instances are left without an
        // image or click handler.
        banner.loadImage((banner1, model, view, position) -> {
            MImageView imageView = view.findViewById(R.id.sdv_img_banner);
            if (model instanceof Advert) {
                Advert advert = (Advert) model;
                ImageLoaderManager.loadImage(view.getContext(), advert.url, imageView);
                // Storing the target URL on the view lets the click handler read the URL of the
                // advert currently bound to this page.
                imageView.setTag(R.id.sdv_img_banner, advert.destUrl);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String advertUrl = (String) imageView.getTag(R.id.sdv_img_banner);
                        if (!StringUtil.isEmpty(advertUrl)) {
                            // An invite-registration URL gets the user's company id appended as a
                            // query parameter, for example "…/fuli/Inviteregister?invitecoid="
                            // plus the id.
                            if (advertUrl.contains("fuli/Inviteregister")) {
                                advertUrl += "?invitecoid=" + JustSP.getInstance().getUserCoID();
                            }
                            view.getContext().startActivity(WebViewUtil.getWebIntent(view.getContext(), advertUrl));
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks the menu cell's background from its position in its group: a lone cell (both top and
     * bottom), the first or last cell, or a middle cell, which is plain white.
     */
    private void initBackground(BaseViewHolder helper, GroupItem item) {
        if (item.isBottom || item.isTop) {
            if (item.isBottom && item.isTop) {
                //快速入门：如果没有初始商品或客户信息，则需要增加背景颜色
                MenuItemModel model = (MenuItemModel) item.getData();
                // A lone 快速入门 cell is highlighted only while the local database has no product or
                // no distributor record yet.
                if (model.name.contains("快速入门")) {
                    try {
                        ProductModel productModel = DbHelper.getDb().selector(ProductModel.class).findFirst();
                        DistributorModel distributorModel = DbHelper.getDb().selector(DistributorModel.class).findFirst();
                        if (productModel == null || distributorModel == null) {
                            helper.setBackgroundRes(R.id.layout_item, R.drawable.shape_roundconer_graybg_e8f9fe_4px);
                        } else {
                            helper.setBackgroundRes(R.id.layout_item, R.drawable.shape_rightroundconer_whitebg_4px);
                        }
                    } catch (DbException e) {
                        // If the database read fails, the cell falls back to the normal white
                        // background.
                        helper.setBackgroundRes(R.id.layout_item, R.drawable.shape_rightroundconer_whitebg_4px);
                        e.printStackTrace();
                    }
                } else {
                    helper.setBackgroundRes(R.id.layout_item, R.drawable.shape_rightroundconer_whitebg_4px);
                }

            } else {
                // Horizontal rows round their left and right ends; vertical rows round their top
                // and bottom.
                if (helper.getItemViewType() == 1) {
                    if (item.isTop && !item.isBottom) {
                        helper.setBackgroundRes(R.id.layout_item, R.drawable.shape_leftroundconer_whitebg_4px);

                    } else if (!item.isTop && item.isBottom) {
                        helper.setBackgroundRes(R.id.layout_item, R.drawable.shape_rightroundconer_whitebg_4px);
                    }
                } else {
                    if (item.isTop && !item.isBottom) {
                        helper.setBackgroundRes(R.id.layout_item, R.drawable.shape_toproundconer_whitebg_4dp);


                    } else if (!item.isTop && item.isBottom) {
                        helper.setBackgroundRes(R.id.layout_item, R.drawable.shape_bottomroundconer_whitebg_4dp);
                    }

                }
            }

        } else {
            helper.setBackgroundColor(R.id.layout_item, Color.parseColor("#ffffff"));
        }
    }

    /**
     * The label must be the name after dash stripping, and a null label would fail in the switch.
     * Each case reads one JustSP flag, except the two customer-management entries, which need both
     * the section flag and the matching view flag.
     */
    public boolean hasPermission(String contentLabel) {
        JustSP sp = JustSP.getInstance();
        switch (contentLabel) {
            case "销售单": //销售单据
                return sp.isShow("@单据-" + contentLabel);
            case "进货单": //采购入库
                // 进货单 is checked against the 入库单 document key, not against its own label.
                return sp.isShow("@单据-入库" + "单");
            case "出库单": //直接出库
                return sp.isShow("@单据-" + contentLabel);
            case "调拨单":
                return sp.isShow("@单据-" + contentLabel);
            case "快速入门":
                return sp.isShow("@更多-快速入门");
            case "打印设置":
                return sp.isShow("@更多-打印设置");
            case "系统设置":
                return sp.isShow("@更多-系统设置");
            case "在线支付":
                return sp.isShow("@更多-支付");
            case "员工管理":
                return sp.isShow("@更多-" + contentLabel);
            case "商品管理":
                return sp.isShow("@更多-" + contentLabel);
            case "采购商管理":
                return sp.isShow("@更多-客户管理") && sp.isShow("@更多-客户管理-采购商查看");
            case "供应商管理":
                return sp.isShow("@更多-客户管理") && sp.isShow("@更多-客户管理-供应商查看");
            case "我的小程序店铺":
                return sp.isShow("@更多-" + contentLabel);
            default:
                // Labels not listed here need no permission.
                return true;
        }
    }
}
