/*
 * Holds the bill being composed as one shared object: the chosen goods grouped by item and color,
 * the quantity and money totals, the customer, parked-order ids, unique and pack codes, and linked
 * L-order entries. SKUs arrive as flat lists through addSkus or parseHangOrder, or as color groups
 * through addGoods. Flat lists are split into sale and return by quantity sign, grouped per item
 * id and color by getColorSkusModels, and merged into goodsArray by handleSaleSkus.
 * calculateQtyAndAmount then rebuilds allSkuArray and the totals, and getSameSku, hasSameSku,
 * getSkuIds and getSkuMap read that array, so their results date from the last recalculation.
 * Warehouse and feature-flag accessors forward to SmallApp.instance() or JustSP, and clear resets
 * one bill while destory also drops the customer and L-order data.
 */
package com.tortarel.juhuotong.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.BillType;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.InOutEnum;
import com.tortarel.juhuotong.model.LOrderModel;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.RukuOrderDetailModel;
import com.tortarel.juhuotong.model.SupplierModel;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.model.sku.ColorSkusModel;
import com.tortarel.juhuotong.model.sku.DrpSkusModel;
import com.tortarel.juhuotong.model.sku.GoodsModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.model.sku.SkuModel;
import com.tortarel.juhuotong.ui.home.fragment.DrpsHelper;
import com.tortarel.juhuotong.ui.home.model.OrderPropertieModel;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;
import com.tortarel.juhuotong.util.GlobalConfigUtil;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in instance fields of the single object that getInstance hands out; the private
 * constructor means no other instance can be made.
 */
public class BillingDataManager {

    private static BillingDataManager dataManager;

    public Type type = Type.SUPPLIER;

    /**
     * PURCHASE_ORDER makes calculateQtyAndAmount price lines at cost_price and makes hasOrder look
     * at rukuOrderDetailModel; SALE_ORDER makes clear reset the customer. parseHangOrder always
     * sets it back to SALE_ORDER.
     */
    public OrderType orderType = OrderType.SALE_ORDER;

    public OrderType lastOrderType = OrderType.SALE_ORDER;

    public boolean showCostPrice = true; //是否显示进货价

    public boolean showSalePrice = true;//是否显示销售价

    public boolean showBasePrice;//是否显示零售价

    public boolean showCheckStock = true;//是否显示可用库存

    public boolean showBin = true;//是否显示库位

    public boolean showSupplier;//是否显示商品厂商

    public boolean isSkusSort;//是否按商品数量排序

    /**
     * One GoodsModel per item id, or per single SKU when isSkusSort is on, each holding color
     * groups whose skus carry checked_qty; positive quantities are sales and negative ones
     * returns.
     */
    public ArrayList<GoodsModel> goodsArray = new ArrayList<>();

    /**
     * Flat copy of every SKU reference in goodsArray, including zero-quantity ones; only
     * calculateQtyAndAmount refills it, and clear and clearSkus empty it.
     */
    public ArrayList<SkuCheckModel> allSkuArray = new ArrayList<>();

    /**
     * Money is kept as decimal strings and summed through CurrencyUtil's BigDecimal helpers;
     * totalAmount equals saleAmount plus returnAmount, and returnAmount is zero or negative
     * because return quantities are negative.
     */
    public String totalAmount = "0";

    public String saleAmount = "0";

    public String returnAmount = "0";

    public String remark = "";


    /**
     * Key of the parked order loaded by parseHangOrder; getDrpSkusModel writes it back as key and
     * clear empties it.
     */
    public String hangKey = "";

    /**
     * Static, unlike the other ids, so it is reachable without the instance; clear still resets it
     * to an empty string.
     */
    public static String so_id = "";//采购订单的订单id,这个变量名不要修改

    public String as_id;//挂单到售后单的挂单id

    public String order_id;//挂单到订单中的挂单id

    public String ioid;//挂单到单据中的挂单id

    public String purchaseids; //关联采购单ids

    public InOutEnum inOutEnum;//单据类型（入库 调拨 出库）


    /**
     * For purchase orders hasOrder treats the bill as existing only when this model has a
     * non-empty io_id; clear sets it to null.
     */
    private RukuOrderDetailModel rukuOrderDetailModel;

    private SupplierModel supplierModel;// 当前 厂商，SUPPLIER 时，厂商不能为空，DRP 时，厂商对象的 value 为空

    /**
     * 鲸仓面单相关
     */

    private List<OrderPropertieModel> mOrderPropertieModels = new ArrayList<>();


    /**
     * Customer of the current bill; getDrpSkusModel sends its text and value as drp_co_name and
     * drp_co_id. sankeModel is a default customer that clear and initSankeDrp may copy into
     * drpModel.
     */
    private DrpModel drpModel;

    private DrpModel sankeModel;

    private OrderDetailModel orderDetailModel;

    public boolean isUpdatingSignOrder = false;//是否在更新标记订单中


    /**
     * 唯一码
     */
    public ArrayList<String> uniqueCodeArray = new ArrayList<>();

    /**
     * 销售出库 唯一码
     */
    public ArrayList<String> outing_skusns = new ArrayList<>();

    /**
     * 销售退货 唯一码
     */
    public ArrayList<String> return_skusns = new ArrayList<>();


    /**
     * A non-empty pack list alone is enough to make isUnicodeBilling return true.
     */
    public ArrayList<String> packs = new ArrayList<>();
    public boolean isWholeHandBilling = true;// 区分统货和拆包开单
    public boolean isShowOwner = true;

    public boolean hasJustBinded = false; //是否有第一次绑定帐套 才开始记录流平信息


    /**
     * returnQty is the sum of negative checked quantities and so is zero or negative; saleQty is
     * the sum of positive ones. Both are recomputed only by calculateQtyAndAmount.
     */
    private int returnQty;
    private int saleQty;


    /**
     * addNewNotifyMsgCount accumulates into it, setNewNotifyMsgCount overwrites it, and clear sets
     * it back to 0.
     */
    private int newNotifyMsgCount = 0;// 是否有订单需提醒处理  售后单、缺货单

    // 是否有唯一码或箱码开单
    public boolean isUnicodeBilling() {
        // Both lists are public and can be replaced with null, so each is null-checked before its
        // size is read; either a unique code or a pack code makes this true.
        if ((uniqueCodeArray != null && uniqueCodeArray.size() > 0)
                || (packs != null && packs.size() > 0)) {
            return true;
        }
        return false;
    }


    /**
     * Only meaningful for REQUISITION orders; clear sets it to an empty string, which
     * hasAllocateOrderIOID treats the same as null.
     */
    private String allocateOrderIOID;

    // 是否是从调拨单相关功能跳转开单
    public boolean hasAllocateOrderIOID() {
        if (orderType == OrderType.REQUISITION) {
            return StringUtil.isNotEmpty(allocateOrderIOID);
        }
        return false;
    }

    public void setAllocateOrderIOID(String aid) {
        this.allocateOrderIOID = aid;
    }

    public String getAllocateOrderIOID() {
        return this.allocateOrderIOID;
    }

    /**
     * 是否默认拣货扫码关闭
     */
    public boolean getEnablePickChangesku() {
        // Like the other SmallApp-backed flags below, the value is held in SmallApp, not in this
        // object, so clear and destory leave it unchanged.
        return SmallApp.instance().getEnablePickChangesku();
    }

    public void setEnablePickChangesku(boolean enablePickChangesku) {
        SmallApp.instance().setEnablePickChangesku(enablePickChangesku);
    }


    public void setRukuOrderDetailModel(RukuOrderDetailModel rukuOrderDetailModel) {
        this.rukuOrderDetailModel = rukuOrderDetailModel;
    }

    public RukuOrderDetailModel getRukuOrderDetailModel() {
        return rukuOrderDetailModel;
    }

    public void setDefaultSanke(boolean isDefaultSanke) {
        SmallApp.instance().setDefaultSanke(isDefaultSanke);
    }

    public boolean getIsDefaultSanke() {
        // True only when the customer type from SmallApp equals the fixed literal; getCusType must
        // return a non-null string, because equals is called on it.
        if (SmallApp.instance().getCusType().equals("anoner")) {
            return true;
        }
        return false;
    }

    public boolean getIsHasNotDefaultDrp() {
        // Both the literal text "null" and an empty string count as having no default customer; an
        // actual null reference would throw here.
        if (SmallApp.instance().getCusType().equals("null") ||
                SmallApp.instance().getCusType().equals("")) {
            return true;
        }
        return false;
    }

    public void setPackActivated(boolean isPackActivated) {
        SmallApp.instance().setPackActivated(isPackActivated);
    }

    public boolean getPackActivated() {
        return SmallApp.instance().getPackActivated();
    }

    public void setEnableMobileMessage(boolean isEnableMobileMessage) {
        SmallApp.instance().setEnableMobileMessage(isEnableMobileMessage);
    }

    public boolean getEnableMobileMessage() {
        return SmallApp.instance().getEnableMobileMessage();
    }

    public void setAdvancedEdition(boolean isAdvancedEdition) {
        SmallApp.instance().setAdvancedEdition(isAdvancedEdition);
    }

    public boolean getAdvancedEdition() {
        return SmallApp.instance().getAdvancedEdition();
    }

    public void setEnableOrderDate(boolean enableOrderDate) {
        SmallApp.instance().setEnableOrderDate(enableOrderDate);
    }

    public boolean getEnableOrderDate() {
        return SmallApp.instance().getEnableOrderDate();
    }

    public void setEnablePayDate(boolean enablePayDate) {
        SmallApp.instance().setEnablePayDate(enablePayDate);
    }

    public boolean getEnablePayDate() {
        return SmallApp.instance().getEnablePayDate();
    }

    public boolean isChangeWarehouseAction() {
        return SmallApp.instance().isChangeWarehouseAction();
    }

    public void setIsChangeWarehouseAction(boolean isChangeWarehouseAction) {
        SmallApp.instance().setIsChangeWarehouseAction(isChangeWarehouseAction);
    }

    public void setCopyTempWarehouse(WareHouseEntity entity) {

        // The selection changes only when the warehouse switch is on and the entity is non-null;
        // in every other case the current selection stays as it was.
        if (isWareHouseSwitchOpen()) {
            if (entity != null) {
                setSelectWareHouse(entity);
            }

        }
    }

    public WareHouseEntity getCopyWarehouseEntity() {
        return SmallApp.instance().getCopyWarehouseEntity();
    }

    public void setOrderDetailModel(OrderDetailModel orderDetailModel) {
        this.orderDetailModel = orderDetailModel;
    }

    public OrderDetailModel getOrderDetailModel() {
        return orderDetailModel;
    }

    //------------销售单 出建信息---------------

    private ArrayList<LOrderModel> lOrderModels;

    /**
     * lIdArray lists l_id values in insertion order and lIdParamsMap groups the same values by
     * drp_co_id; addIOrderModel and removeLOrder keep these two and lOrderModels in step.
     */
    private ArrayList<String> lIdArray = new ArrayList<>();

    private Map<String, ArrayList<String>> lIdParamsMap = new HashMap<>();

    /**
     * lOrderModels and lIdArray are recreated lazily because clearLOrderMsg sets them to null.
     * Example: orders l1 and l2 with drp_co_id A, then l3 with B, give the map {A:[l1,l2],
     * B:[l3]}.
     */
    public void addIOrderModel(LOrderModel orderModel) {
        if (lOrderModels == null) {
            lOrderModels = new ArrayList<>();
        }
        lOrderModels.add(orderModel);
        if (lIdArray == null) {
            lIdArray = new ArrayList<>();
        }
        lIdArray.add(orderModel.l_id);

        if (lIdParamsMap.containsKey(orderModel.drp_co_id)) {
            lIdParamsMap.get(orderModel.drp_co_id).add(orderModel.l_id);
        } else {
            ArrayList<String> lids = new ArrayList<>();
            lids.add(orderModel.l_id);
            lIdParamsMap.put(orderModel.drp_co_id, lids);
        }

    }

    public void removeLOrder(int position) {
        // position must be a valid index into a non-null lOrderModels, otherwise the remove call
        // throws. The l_id is then removed by value from the flat list and from its drp_co_id
        // bucket, and an emptied bucket is dropped so the map holds only customers that still have
        // entries.
        LOrderModel orderModel = lOrderModels.remove(position);
        if (orderModel != null) {
            lIdArray.remove(orderModel.l_id);
            ArrayList<String> lids = lIdParamsMap.get(orderModel.drp_co_id);
            if (lids != null) {
                if (lids.contains(orderModel.l_id)) {
                    lids.remove(orderModel.l_id);
                }
                if (lids.isEmpty()) {
                    lIdParamsMap.remove(orderModel.drp_co_id);
                }
            }
        }
    }

    public ArrayList<LOrderModel> getlOrderModels() {
        return lOrderModels;
    }

    /**
     * Counts distinct io_id values rather than entries: three entries with io_ids X, X and Y give
     * 2, and a null list gives 0.
     */
    public int getLOrdersCount() {
        if (lOrderModels == null) {
            return 0;
        } else {
            ArrayList<String> ios = new ArrayList<>();
            for (LOrderModel order : lOrderModels) {
                if (!ios.contains(order.io_id)) {
                    ios.add(order.io_id);
                }
            }
            return ios.size();
        }
    }

    public ArrayList<String> getlIdArray() {
        return lIdArray;
    }

    public Map<String, ArrayList<String>> getlIdParamsMap() {
        return lIdParamsMap;
    }

    /**
     * The list fields become null rather than empty, so getlIdArray and getlOrderModels return
     * null until addIOrderModel runs again, while the map is only emptied.
     */
    public void clearLOrderMsg() {
        lIdArray = null;
        lOrderModels = null;
        lIdParamsMap.clear();
    }


    private BillingDataManager() {
    }

    /**
     * The nested holder class is initialized by the JVM on the first getInstance call, which
     * creates the single instance once without explicit locking.
     */
    private static class BillingDataManagerInstance {
        private final static BillingDataManager instance = new BillingDataManager();
    }

    /**
     * Returns the holder's instance every time; the static field is just set to it as a side
     * effect.
     */
    public static BillingDataManager getInstance() {
        dataManager = BillingDataManagerInstance.instance;
        return dataManager;
    }

    public DrpModel getSankeModel() {
        return sankeModel;
    }

    public void setSankeModel(DrpModel sankeModel) {
        this.sankeModel = sankeModel;
    }

    public DrpModel getDrpModel() {
        return drpModel;
    }

    public void setDrpModel(DrpModel mDrpModel) {
        this.drpModel = mDrpModel;
    }


    public int getReturnQty() {
        return returnQty;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public int getTotalQty() {
        // Adds the absolute value because returnQty is negative: 5 sold and -2 returned give 7.
        return saleQty + Math.abs(returnQty);
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getSaleAmount() {
        return saleAmount;
    }

    public String getReturnAmount() {
        return returnAmount;
    }

    public void setSupplierModel(SupplierModel supplierModel) {
        this.supplierModel = supplierModel;
    }

    public SupplierModel getSupplierModel() {
        return supplierModel;
    }

    /*
     * 是否有单号 售后单号或者销售单号
     */
    public boolean hasOrder() {
        // For sales an order_id that is empty or "0" counts as none, so the bill has an order only
        // with a real order_id or a non-empty as_id. For purchases the io_id of the loaded inbound
        // detail decides, and every other order type gives false.
        if (orderType == OrderType.SALE_ORDER) {
            if ((StringUtil.isEmpty(order_id) || order_id.equalsIgnoreCase("0")) && StringUtil
                    .isEmpty(as_id)) {
                return false;
            }
            return true;
        } else if (orderType == OrderType.PURCHASE_ORDER) {
            if (rukuOrderDetailModel != null) {
                return !StringUtil.isEmpty(rukuOrderDetailModel.io_id);
            }
            return false;
        }
        return false;
    }

    public boolean isManagerRole() {
        // Kept in JustSP under a fixed key, so it persists across clear and destory and reads
        // false until it is first set.
        return JustSP.getInstance().getJustSettingBoolean("key_manager_role", false);
    }

    public void setManagerRole(boolean isManagerRole) {
        JustSP.getInstance().addJustSettingBoolean("key_manager_role", isManagerRole);
    }

    public void addNewNotifyMsgCount(int newCount) {
        this.newNotifyMsgCount = this.newNotifyMsgCount + newCount;
    }

    public void setNewNotifyMsgCount(int newCount) {
        this.newNotifyMsgCount = newCount;
    }

    public int getNewNotifyMsgCount() {
        return newNotifyMsgCount;
    }

    /**
     * 设置当前仓库选项的选中值
     *
     * @param entity
     */
    public void setSelectWareHouse(WareHouseEntity entity) {
        SmallApp.instance().setSelectWareHouse(entity);
    }

    public WareHouseEntity getSelectWareHouseEntity() {
        return SmallApp.instance().getSelectWareHouseEntity();
    }

    public String getCurrentSelectWarehouseId() {
        // Returns an empty string, not null, when the warehouse switch is off or no warehouse is
        // selected.
        if (getInstance().isWareHouseSwitchOpen()
                && getInstance().getSelectWareHouseEntity() != null) {
            return getInstance().getSelectWareHouseEntity().id;
        }
        return "";
    }

    public List<WareHouseEntity> getWareHouseList() {

        return SmallApp.instance().getWareHouseList();
    }

    /**
     * Builds a new list of clones, so adding to or removing from the result leaves the input list
     * alone. Null or empty input gives an empty list, and if any clone call throws, the loop stops
     * and the clones made so far are returned.
     */
    public ArrayList<WareHouseEntity> getCloneWareHouseList(List<WareHouseEntity> entities) {

        ArrayList<WareHouseEntity> list = new ArrayList<>();
        if (entities != null && entities.size() > 0) {
            try {
                for (WareHouseEntity wareHouseEntity : entities) {
                    WareHouseEntity entity = (WareHouseEntity) wareHouseEntity.clone();
                    list.add(entity);
                }
            } catch (Throwable e) {
                // 克隆失败时返回已克隆的部分
            }
        }


        return list;
    }

    public WareHouseEntity getBindWareHouse() {

        return SmallApp.instance().getBindWareHouse();
    }

    public WareHouseEntity getMainWarehouse() {
        return SmallApp.instance().getMainWarehouse();
    }


    public ArrayList<WareHouseEntity> getBindWareHouseList() {

        return SmallApp.instance().getBindWareHouseList();
    }


    public ArrayList<WareHouseEntity> getWareHouseEntityByCoid(String coid) {
        return SmallApp.instance().getWareHouseEntityByCoid(coid);
    }


    public boolean isWareHouseSwitchOpen() {
        return SmallApp.instance().isWareHouseSwitchOpen();
    }

    public boolean isMainWarehouseAccout() {
        // An account counts as the main-warehouse account when no owner_co_id is stored in JustSP;
        // a missing or empty value gives true.
        String coid = JustSP.getInstance().getJustSetting("owner_co_id");
        if (StringUtil.isEmpty(coid)) {
            return true;
        }
        return false;
    }


    /**
     * 查询批发商的方法
     */
    public void initSankeDrp(final RequestCallBack<DrpModel> callBack) {
        // The model passed to onSuccess is ignored and sankeModel is reported to the caller
        // instead. Before that, if the bill has no customer yet and the customer type is the
        // default one, sankeModel becomes the bill's customer.
        DrpsHelper drpsHelper = new DrpsHelper();
        drpsHelper.getDrpList(new RequestCallBack() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                callBack.onFailure(statusCode, error_msg);
            }

            @Override
            public void onSuccess(Object model, String msg) {
                if (getDrpModel() == null) {
                    if (getIsDefaultSanke()) {
                        setDrpModel(sankeModel);
                    }
                }

                if (callBack != null) {
                    callBack.onSuccess(sankeModel, msg);
                }
            }
        });

    }


    public void initSupplier() {
        // The request carries a single JSON string asking for type supplier with an empty status.
        // The raw response is cached under KEY_SUPPLIER_LIST only if it parses to a JSON object;
        // failures are ignored, so the previous cached list stays.
        List<Object> list = new ArrayList<>();
        JSONObject request = new JSONObject();
        request.put("status", "");
        request.put("type", "supplier");

        list.add(request.toJSONString());

        NetHelper.getInstance().post("/jht/webapi/user.aspx", "CustomerList",
                list, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                    }

                    @Override
                    public void onSuccess(String response_data, String msg) {
                        JSONObject object = JSON.parseObject(response_data);
                        if (object != null) {
                            JustSP.getInstance().addJustSetting(AbstractSP.KEY_SUPPLIER_LIST,
                                    response_data);
                        }
                    }
                });

    }


    /**
     * Rebuilds allSkuArray and every total from goodsArray from scratch, so it has to run after
     * each change to goodsArray. Example for a sale: 3 of a SKU at 10 and -1 at 10 give saleQty 3,
     * returnQty -1, saleAmount 30, returnAmount -10 and totalAmount 20. Zero-quantity lines are
     * still added to allSkuArray but contribute nothing.
     */
    public void calculateQtyAndAmount() {
        totalAmount = "0";
        saleAmount = "0";
        returnAmount = "0";
        saleQty = 0;
        returnQty = 0;
        allSkuArray.clear();

        for (GoodsModel goodsModel : goodsArray) {

            for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {

                for (SkuCheckModel model : colorSkusModel.skus) {

                    allSkuArray.add(model);

                    String price = model.sale_price;//售价

                    // Purchase orders price each line at cost_price; every other order type uses
                    // sale_price.
                    if (orderType == OrderType.PURCHASE_ORDER) {
                        price = model.cost_price;//采购价
                    }
                    if (model.checked_qty > 0) {
                        saleQty += model.checked_qty;
                        String itemAmount = CurrencyUtil.multiplyBigDecimal(model.checked_qty + "", price);
                        saleAmount = CurrencyUtil.addBigDecimal(saleAmount, itemAmount);
                        totalAmount = CurrencyUtil.addBigDecimal(totalAmount, itemAmount);
                    }
                    // A negative quantity gives a negative line amount, so adding it lowers both
                    // returnAmount and totalAmount.
                    if (model.checked_qty < 0) {
                        returnQty += model.checked_qty;
                        String itemAmount = CurrencyUtil.multiplyBigDecimal(model.checked_qty + "", price);
                        returnAmount = CurrencyUtil.addBigDecimal(returnAmount, itemAmount);
                        totalAmount = CurrencyUtil.addBigDecimal(totalAmount, itemAmount);

                    }
                }
            }
        }
    }


    /**
     * Normalizes one SKU so that color and size can be split from properties_value at its first
     * semicolon, and records cost_price as cost_price_origin for later edit checks. Example:
     * "Red；L" becomes "Red;L", giving color Red and size L. "Red" becomes "Red;" for splitting,
     * giving color Red and an empty size, and properties_value returns to "Red". When color and
     * size are both already set, they are kept and only trimmed.
     */
    public void setSkuColorAndSize(SkuModel skuModel) {
        // 记录原始成本价

        skuModel.cost_price_origin = skuModel.cost_price;

        // has stays true only when properties_value splits into two non-empty-ended parts;
        // whenever it ends up false, the semicolons are stripped from properties_value at the end.
        boolean has = true;//properties_value有分割符，有颜色尺码
        if (StringUtil.isEmpty(skuModel.properties_value)) {
            has = false;
            // An empty value becomes ";" so the split below yields an empty color and size, and
            // properties_value ends up as an empty string.
            skuModel.properties_value = ";";
        }


        //properties_value里面可能是全角的分号，统一转化为半角分号
        if (!StringUtil.isEmpty(skuModel.properties_value) && !skuModel.properties_value.contains(";") &&
                skuModel.properties_value.contains("；")) {
            // Full-width semicolons are replaced only when no half-width one is present, so a
            // value already using ";" is left untouched.
            skuModel.properties_value = skuModel.properties_value.replace("；", ";");
        }
        //防止properties_value里面没有分号导致分割报错crash问题
        if (!skuModel.properties_value.contains(";")) {
            // Appending a semicolon guarantees that indexOf(";") below is non-negative, so the
            // substring calls cannot throw.
            skuModel.properties_value = skuModel.properties_value + ";";
            has = false;
        }


        if (skuModel.properties_value.contains(";")) {
            // split drops trailing empty strings, so "Red;" yields one element and is treated as
            // having no size.
            String[] array = skuModel.properties_value.split(";");
            if (array.length == 1) {
                skuModel.properties_value = skuModel.properties_value + "";
                has = false;
            }
        }

        if (!StringUtil.isEmpty(skuModel.color) && !StringUtil.isEmpty(skuModel.size)) {
            skuModel.color = skuModel.color.trim();
            skuModel.size = skuModel.size.trim();
        } else { // color或size为空时从properties_value中拆分
            // Color is the text before the first semicolon and size is everything after it, so
            // "A;B;C" gives color A and size "B;C".
            skuModel.color = skuModel.properties_value.substring(0, skuModel.properties_value.indexOf(";")).trim();
            skuModel.size = skuModel.properties_value.substring(skuModel.properties_value.indexOf(";") + 1,
                    skuModel.properties_value.length()).trim();
        }

        if (!has) {

            // Removes every semicolon, not only the one added above.
            skuModel.properties_value = skuModel.properties_value.replace(";", "");

        }
    }

    /**
     * Callers pass the color groups of one item; recalculating right after the merge keeps
     * allSkuArray and the totals in line with goodsArray.
     */
    public void addGoods(ArrayList<ColorSkusModel> colorSkusModels) {
        handleSaleSkus(colorSkusModels);
        calculateQtyAndAmount();
    }


    /**
     * Item id and name come from the first SKU of the first color group, so every group in one
     * call is taken to belong to the same item. Without isSkusSort the groups merge into the
     * existing entry with the same i_id; with it, each nonzero SKU becomes its own entry at the
     * front, unless it can be added to the front entry.
     */
    private void handleSaleSkus(ArrayList<ColorSkusModel> colorSkusArray) {
        if (colorSkusArray == null || colorSkusArray.isEmpty()) {
            return;
        }
        ColorSkusModel skusModel = colorSkusArray.get(0);
        if (skusModel.skus == null || skusModel.skus.isEmpty()) {
            return;
        }
        SkuCheckModel skuModel = skusModel.skus.get(0);//有可能首条为0
        String itemIId = skuModel.i_id;
        String itemName = skuModel.name;


        // 1 同货号的商品

        GoodsModel sameGoodsModel = null;
        if (!isSkusSort) {//不按商品数排序
            sameGoodsModel = getSameIIdGoodsModel(goodsArray, itemIId);
        } else {
            // 按商品数排序
            // 只能添加一条sku
            ColorSkusModel colorSkusModel = colorSkusArray.get(0);
            // Counts nonzero SKUs in the first group only and keeps the last one found; only when
            // exactly one such SKU exists can it be added to the front entry.
            int checkCount = 0;
            for (SkuCheckModel model : colorSkusModel.skus) {
                if (model.checked_qty != 0) {
                    skuModel = model;
                    checkCount++;
                }
            }
            // The front entry qualifies only when it has one color holding one SKU with the same
            // sku_id, sale_price and billType; otherwise a new entry is made below.
            if (checkCount == 1) {
                //添加指定一条sku的 数量

                boolean added = addSameFirstSkuIdGoodsModel(goodsArray, skuModel, skuModel.billType);

                if (added) {
                    return;
                }
            }

        }

        // Also reached in sorted mode whenever the front-entry merge did not apply, because
        // sameGoodsModel is only looked up in unsorted mode.
        if (sameGoodsModel == null) {// 没有相同名称的商品

            if (isSkusSort) {
                for (ColorSkusModel colorSkusModel : colorSkusArray) {
                    for (SkuCheckModel model : colorSkusModel.skus) {
                        if (model.checked_qty == 0) {//前面sku多次跳过
                            continue;
                        }
                        if (StringUtil.isEmpty(model.sku_id)) {
                            // 无sku_id，不加入购物车
                            continue;
                        }
                        ArrayList<ColorSkusModel> colorSkusList = new ArrayList<>();
                        // The JSON round trip copies the color group, so clearing its skus leaves
                        // the caller's group intact; the SKU object added back is the caller's
                        // own. Inserting each new entry at index 0 puts a multi-SKU input in
                        // reverse order at the front.
                        ColorSkusModel colorSkusModel2 = JSON.parseObject(JSON.toJSONString(colorSkusModel), ColorSkusModel.class);
                        colorSkusModel2.skus.clear();
                        colorSkusModel2.skus.add(model);
                        colorSkusList.add(colorSkusModel2);
                        GoodsModel goodsColorSortModel = createGoodsColorSortModel(itemName, itemIId, colorSkusList);
                        goodsArray.add(0, goodsColorSortModel);
                    }
                }

            } else {
                GoodsModel goodsColorSortModel = createGoodsColorSortModel(itemName, itemIId, colorSkusArray);
                // Unsorted mode stores the caller's list object itself as the new entry's
                // color_skus.
                goodsArray.add(goodsColorSortModel);
            }

            return;
        }

        // 有相同名称的商品

        for (ColorSkusModel colorSkusModel : colorSkusArray) {

            // Same color and same billType: SKUs are merged one by one into the existing group.
            ColorSkusModel sameColorAndSameBillTypeSkusModel = getSameColorAndSameBillTypeSkusModel(sameGoodsModel, colorSkusModel);

            if (sameColorAndSameBillTypeSkusModel != null) {// 有相同颜色商品且出入库信息类型相同
                for (SkuCheckModel saleSkusModel : colorSkusModel.skus) {
                    if (StringUtil.isEmpty(saleSkusModel.sku_id)) {
                        // 无sku_id，不加入购物车
                        continue;
                    }
                    SkuCheckModel sameCheckedSkuModel = getSameSku(sameGoodsModel, saleSkusModel);
                    if (sameCheckedSkuModel != null) {// 有相同sku商品，数量累加
                        // Quantities add up, so scanning 2 and then 3 of the same SKU gives 5.
                        sameCheckedSkuModel.checked_qty += saleSkusModel.checked_qty;
                        // A zero stored price is replaced by a nonzero incoming one, but a zero
                        // incoming price never overwrites a nonzero stored one here.
                        if (StringUtil.toFloat(sameCheckedSkuModel.sale_price) == 0 && StringUtil
                                .toFloat(saleSkusModel.sale_price) != 0) {//避免价格被0 覆盖
                            sameCheckedSkuModel.sale_price = saleSkusModel.sale_price;
                        }

                        // An incoming sale_price that differs from its drp_price replaces the
                        // stored price even when the stored one is nonzero; sale_price must be
                        // non-null whenever drp_price is set.
                        if (!StringUtil.isEmpty(saleSkusModel.drp_price) && !saleSkusModel.sale_price.equals(saleSkusModel.drp_price)) {
                            sameCheckedSkuModel.sale_price = saleSkusModel.sale_price;
                        }

                        // cost_price is copied only when it differs numerically from the
                        // cost_price_origin recorded by setSkuColorAndSize.
                        if (!StringUtil.isEmpty(saleSkusModel.cost_price) && !StringUtil.isEmpty(saleSkusModel.cost_price_origin)
                                && (StringUtil.toFloat(saleSkusModel.cost_price) != StringUtil.toFloat(saleSkusModel.cost_price_origin))) {
                            sameCheckedSkuModel.cost_price = saleSkusModel.cost_price;
                        }
                        // stock_qty and last_order_price are refreshed together, and only when the
                        // incoming stock_qty is present.
                        if (!StringUtil.isEmpty(saleSkusModel.stock_qty)) {
                            sameCheckedSkuModel.stock_qty = saleSkusModel.stock_qty;

                            sameCheckedSkuModel.last_order_price = saleSkusModel.last_order_price;
                        }
                    } else {
                        // A new size of this color is appended to the existing group; SKUs without
                        // a sku_id were skipped above.
                        sameColorAndSameBillTypeSkusModel.skus.add(saleSkusModel);
                    }

                }
                continue;
            }

            // 有相同颜色商品但出入库信息类型不同
            ColorSkusModel sameColorSkusModel = getSameColoSkusModel(sameGoodsModel, colorSkusModel);
            if (sameColorSkusModel != null) {
                int index = sameGoodsModel.color_skus.indexOf(sameColorSkusModel);

                // Keeps a sale group and a return group of the same color next to each other with
                // the sale group first: a new group goes after an existing SALE group and before
                // any other.
                if (sameColorSkusModel.billType == BillType.SALE) {
                    sameGoodsModel.color_skus.add(index + 1, colorSkusModel);

                } else {
                    sameGoodsModel.color_skus.add(index, colorSkusModel);
                }
                continue;
            }

            //没有相同颜色的
            sameGoodsModel.color_skus.add(colorSkusModel);
        }


    }


    /**
     * Color is compared with equals, so every stored group needs a non-null color; the billType
     * must match as well.
     */
    private ColorSkusModel getSameColorAndSameBillTypeSkusModel(GoodsModel goodsModel, ColorSkusModel model) {
        for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {
            if (colorSkusModel.color.equals(model.color) && colorSkusModel.billType == model.billType) {
                return colorSkusModel;
            }
        }
        return null;
    }

    /**
     * Returns the first group of the same color whatever its billType.
     */
    private ColorSkusModel getSameColoSkusModel(GoodsModel goodsModel, ColorSkusModel model) {
        for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {
            if (colorSkusModel.color.equals(model.color)) {
                return colorSkusModel;
            }
        }
        return null;
    }

    /**
     * The given list is used directly as color_skus without copying.
     */
    private GoodsModel createGoodsColorSortModel(String name, String iid, ArrayList<ColorSkusModel> colorSkusModels) {
        GoodsModel goodsColorSortModel = new GoodsModel();
        goodsColorSortModel.name = name;
        goodsColorSortModel.i_id = iid;
        goodsColorSortModel.color_skus = colorSkusModels;
        return goodsColorSortModel;
    }

    /**
     * Returns the first entry whose i_id equals iid; each stored entry needs a non-null i_id.
     */
    private GoodsModel getSameIIdGoodsModel(ArrayList<GoodsModel> goodsModels, String iid) {
        for (GoodsModel goodsModel : goodsModels) {
            if (goodsModel.i_id.equals(iid)) {
                return goodsModel;
            }
        }
        return null;
    }


    /**
     * Applies the same test as addSameFirstSkuIdGoodsModel but returns the front entry instead of
     * changing its quantity.
     */
    private GoodsModel getSameFirstSkuIdGoodsModel(ArrayList<GoodsModel> goodsModels, SkuCheckModel model, BillType billType) {
        if (goodsModels != null && goodsModels.size() > 0) {
            // 确保只有一个商品
            ArrayList<ColorSkusModel> colorSkuModels = goodsModels.get(0).color_skus;
            if (colorSkuModels != null && colorSkuModels.size() == 1) {// 确保只有一个颜色
                ColorSkusModel skusModel = colorSkuModels.get(0);
                if (skusModel != null && skusModel.skus != null && skusModel.skus.size() == 1) {// //确保只有一个sku
                    SkuCheckModel checkModel = skusModel.skus.get(0);
                    if (checkModel.sku_id.equals(model.sku_id) && checkModel.sale_price.equals(model.sale_price) && checkModel.billType == billType) {
                        return goodsModels.get(0);
                    }
                }

            }
        }
        return null;
    }


    /**
     * Only goodsModels.get(0), the entry sorted mode added last, is examined; on a match the
     * quantity is added to its single SKU, and false tells the caller to create a new entry.
     */
    private boolean addSameFirstSkuIdGoodsModel(ArrayList<GoodsModel> goodsModels, SkuCheckModel model, BillType billType) {
        if (goodsModels != null && goodsModels.size() > 0) {
            // 确保只有一个商品
            ArrayList<ColorSkusModel> colorSkuModels = goodsModels.get(0).color_skus;
            if (colorSkuModels != null && colorSkuModels.size() == 1) {// 确保只有一个颜色
                ColorSkusModel skusModel = colorSkuModels.get(0);
                if (skusModel != null && skusModel.skus != null && skusModel.skus.size() == 1) {// //确保只有一个sku
                    SkuCheckModel checkModel = skusModel.skus.get(0);
                    if (checkModel.sku_id.equals(model.sku_id) && checkModel.sale_price.equals(model.sale_price) && checkModel.billType == billType) {
                        checkModel.checked_qty += model.checked_qty;
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Requires the same i_id and color; sku_id is compared case-insensitively, and stored SKUs
     * with an empty sku_id never match.
     */
    private SkuCheckModel getSameSku(GoodsModel goodsModel, SkuCheckModel model) {
        if (goodsModel.i_id.equals(model.i_id)) {
            for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {
                if (colorSkusModel.color.equals(model.color)) {
                    for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                        if (!StringUtil.isEmpty(skuCheckModel.sku_id)
                                && skuCheckModel.sku_id.equalsIgnoreCase(model.sku_id)
                                && skuCheckModel.billType == model.billType) {
                            return skuCheckModel;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * @param skus 后台返回的sku
     * @return color分组数据
     */
    public ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> skus) {
        ArrayList<String> colors = new ArrayList<>();
        for (SkuModel skuModel : skus) {
            setSkuColorAndSize(skuModel);
            String color = "";
            if (!StringUtil.isEmpty(skuModel.color)) {
                color = skuModel.color;
            } else if (!StringUtil.isEmpty(skuModel.properties_value)
                    && skuModel.properties_value.contains(";")) {
                color = StringUtil.split(skuModel.properties_value, ';')[0];
            } else {
                // A SKU without any color is placed in the group whose color is the empty string,
                // with its color, size and properties_value cleared.
                skuModel.color = "";
                skuModel.size = "";
                skuModel.properties_value = "";
                skuModel.hasSize = false;
            }
            if (!colors.contains(color)) {
                colors.add(color);
            }
        }
        ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();
        for (int i = 0; i < colors.size(); i++) {
            String color = colors.get(i);
            ArrayList<SkuCheckModel> sizes = new ArrayList<>();
            String pic = "";
            for (int j = 0; j < skus.size(); j++) {
                SkuCheckModel sku = skus.get(j);
                // A SKU joins a group by its color field or, failing that, by the part of
                // properties_value before the first semicolon.
                if (sku.color != null && color.equals(sku.color)) {
                    sizes.add(sku);
                    if (StringUtil.isEmpty(pic)) {
                        pic = sku.pic;
                    }
                } else if (!StringUtil.isEmpty(sku.properties_value) && sku.properties_value
                        .contains(";")) {
                    String[] colorAndSize = sku.properties_value.split(";");
                    if (colorAndSize != null && colorAndSize.length > 0) {
                        if (TextUtils.equals(color, colorAndSize[0])) {
                            sizes.add(sku);
                            if (StringUtil.isEmpty(pic)) {
                                pic = sku.pic;
                            }
                        }
                    }
                }
            }

            ColorSkusModel colorSkusModel = new ColorSkusModel();
            colorSkusModel.color = color;
            colorSkusModel.pic = pic;
            colorSkusModel.skus = sizes;
            colorSkusModels.add(colorSkusModel);

        }
        return colorSkusModels;
    }

    /**
     * Same grouping as getColorSkusModels, but keyed by color, and each color is padded with every
     * size in sizesArray that it lacks. Example: sizes [S, M, L] with only Red S present adds Red
     * M and Red L entries copied from Red S, each with an empty sku_id.
     */
    public HashMap<String, ColorSkusModel> getColorSkusModelsMap(JSONArray sizesArray, ArrayList<SkuCheckModel> skus) {
        ArrayList<String> colors = new ArrayList<>();
        for (SkuModel skuModel : skus) {
            setSkuColorAndSize(skuModel);
            String color = "";
            if (!StringUtil.isEmpty(skuModel.color)) {
                color = skuModel.color;
            } else if (!StringUtil.isEmpty(skuModel.properties_value)
                    && skuModel.properties_value.contains(";")) {
                color = StringUtil.split(skuModel.properties_value, ';')[0];
            } else {
                skuModel.color = "";
                skuModel.size = "";
                skuModel.properties_value = "";
                skuModel.hasSize = false;
            }
            if (!colors.contains(color)) {
                colors.add(color);
            }
        }
        HashMap<String, ColorSkusModel> hashMap = new HashMap<>();
        for (int i = 0; i < colors.size(); i++) {

            // A fresh copy of the full size list for each color, so removals made for one color do
            // not affect the next.
            JSONArray missingSizes = new JSONArray();
            missingSizes.addAll(sizesArray);

            String color = colors.get(i);
            ArrayList<SkuCheckModel> colorSkus = new ArrayList<>();
            String pic = "";
            String firstSkuJson = "";
            for (int j = 0; j < skus.size(); j++) {
                SkuCheckModel sku = skus.get(j);
                if (color.equals(sku.color)) {
                    colorSkus.add(sku);
                    if (StringUtil.isEmpty(pic)) {
                        pic = sku.pic;
                    }
                    // Removes that size from this color's missing list; JSONArray is a List, so
                    // remove with an object removes the first equal element.
                    if (missingSizes.contains(sku.size)) {
                        missingSizes.remove(sku.size);
                    }
                    if (StringUtil.isEmpty(firstSkuJson)) {
                        // The first SKU of the color serves as a template, serialized before any
                        // placeholder is added.
                        firstSkuJson = JSON.toJSONString(sku);
                    }


                }
            }

            // 为缺少的尺码补充无sku_id的条目
            if (missingSizes.size() > 0) {
                for (int j = 0; j < missingSizes.size(); j++) {
                    String size = missingSizes.getString(j);
                    // Parsing the template again for each size gives every placeholder its own
                    // object with the template's other fields.
                    SkuCheckModel sku = JSON.parseObject(firstSkuJson, SkuCheckModel.class);
                    sku.color = color;
                    sku.size = size;
                    sku.sku_id = "";
                    sku.properties_value = sku.color + ";" + sku.size;
                    colorSkus.add(sku);
                }
            }
            ColorSkusModel colorSkusModel = new ColorSkusModel();
            colorSkusModel.color = color;
            colorSkusModel.pic = pic;
            colorSkusModel.skus = colorSkus;
            // Keys cannot collide, since the colors list was de-duplicated above.
            hashMap.put(colorSkusModel.color, colorSkusModel);

        }
        return hashMap;
    }

    /**
     * Reads goodsArray directly, so it is current even before calculateQtyAndAmount runs;
     * zero-quantity lines, including size placeholders, are left out.
     */
    public ArrayList<SkuCheckModel> getSelectedSkus() {
        ArrayList<SkuCheckModel> checkModels = new ArrayList<>();
        for (GoodsModel goodsModel : goodsArray) {
            for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {
                for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                    if (skuCheckModel.checked_qty != 0) {
                        checkModels.add(skuCheckModel);
                    }
                }
            }
        }
        return checkModels;
    }


    /**
     * Joins the distinct non-empty sku_ids from allSkuArray with commas in first-seen order; ids
     * a, b, a give "a,b", and no ids give an empty string.
     */
    public String getSkuIds() {

        ArrayList<String> skuIds = new ArrayList<>();
        for (SkuCheckModel model : allSkuArray) {
            if (!skuIds.contains(model.sku_id) && !StringUtil.isEmpty(model.sku_id)) {
                skuIds.add(model.sku_id);
            }
        }

        String skusids = "";
        if (skuIds.size() > 0) {
            for (String id : skuIds) {
                skusids += id + ",";
            }
            // Drops the trailing comma left by the loop.
            skusids = skusids.substring(0, skusids.length() - 1);
        }


        return skusids;

    }


    /**
     * The group is found by reference, and the inner loop breaks right after removal so the list
     * is not changed mid-iteration. The scan stops and returns true on reaching a goods entry with
     * no color groups left, which is then removed as well.
     */
    public boolean removeColorSku(ColorSkusModel model) {
        boolean isGoodsEmpty = false;
        for (GoodsModel goodsModel : goodsArray) {
            ArrayList<ColorSkusModel> colorSkusModels = goodsModel.color_skus;
            for (ColorSkusModel colorSkusModel : colorSkusModels) {
                if (colorSkusModel == model) {
                    colorSkusModels.remove(colorSkusModel);
                    break;
                }
            }
            if (goodsModel.color_skus.isEmpty()) {
                goodsArray.remove(goodsModel);
                isGoodsEmpty = true;
                break;
            }
        }
        return isGoodsEmpty;
    }


    /**
     * Matches on the i_id of each group's first SKU and on color, so every group scanned needs at
     * least one SKU. Returns true when a group, or a goods entry left without groups, was removed.
     */
    public boolean removeColorSku(String iid, String color) {
        boolean isOK = false;

        for (GoodsModel goodsModel : goodsArray) {
            ArrayList<ColorSkusModel> colorSkusModels = goodsModel.color_skus;
            for (ColorSkusModel colorSkusModel : colorSkusModels) {
                if (colorSkusModel.skus.get(0).i_id.equals(iid) && colorSkusModel.color.equals(color)) {
                    colorSkusModels.remove(colorSkusModel);
                    isOK = true;
                    break;
                }
            }
            if (goodsModel.color_skus.isEmpty()) {
                goodsArray.remove(goodsModel);
                isOK = true;
                break;
            }
        }
        return isOK;
    }

    /**
     * getInstance returns this same object. Bundles the customer, purchaseids, order_id, remark,
     * hang key and the currently nonzero SKUs into one model; parseHangOrder reads the same field
     * names back.
     */
    public DrpSkusModel getDrpSkusModel() {

        BillingDataManager manager = BillingDataManager.getInstance();
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.purchaseids = manager.purchaseids;
        if (manager.getDrpModel() != null) {
            drpSkusModel.drp_co_name = manager.getDrpModel().text;
            drpSkusModel.drp_co_id = manager.getDrpModel().value;
        }
        drpSkusModel.order_id = manager.order_id;
        drpSkusModel.remark = manager.remark;
        drpSkusModel.key = manager.hangKey;
        drpSkusModel.skus = manager.getSelectedSkus();
        return drpSkusModel;

    }

    /**
     * Restores a parked bill from its JSON: customer, ids, remark and SKUs, then recalculates the
     * totals. The SKUs are added to whatever goods are already present, and the order type is
     * always set to sale.
     */
    public void parseHangOrder(String key, String value) {
        hangKey = key;
        JSONObject result = JSON.parseObject(value);
        DrpSkusModel drpSkusModel = JSON.parseObject(result.toJSONString(), DrpSkusModel.class);
        if (result.containsKey("drp_co_id")) {
            setDrpModel(new DrpModel(result.getString("drp_co_id"), result.getString("drp_co_name")));
            if (result.containsKey("type")) {
                String type = result.getString("type");
                // For a return-type parked bill (case-insensitive) positive quantities are
                // negated, so addSkus files every nonzero line as a return.
                if (type.equalsIgnoreCase("return")) {
                    if (drpSkusModel.skus != null) {
                        for (SkuCheckModel model : drpSkusModel.skus) {
                            if (model.checked_qty > 0) {
                                model.checked_qty = -model.checked_qty;
                            }
                            model.billType = BillType.RETURN;
                        }
                    }
                }
            }
        } else {

            // Without a drp_co_id key, the customer is built from the id and name fields of the
            // parsed model instead.
            setDrpModel(new DrpModel(drpSkusModel.drp_co_id, drpSkusModel.drp_co_name));
        }
        order_id = drpSkusModel.order_id;
        as_id = drpSkusModel.as_id;
        ioid = drpSkusModel.ioid;

        purchaseids = drpSkusModel.purchaseids;
        remark = drpSkusModel.remark;
        orderType = OrderType.SALE_ORDER;
        if (drpSkusModel.skus != null) {
            addSkus(drpSkusModel.skus);
        }
        calculateQtyAndAmount();
    }

    /**
     * The sign of checked_qty picks the bill type: positive is SALE and negative RETURN. A zero
     * quantity falls back to the sign of io_qty, and lines where both are zero are dropped. Sale
     * lines are merged before return lines, and totals are not recalculated here.
     */
    public void addSkus(List<SkuCheckModel> list) {
        ArrayList<SkuCheckModel> saleList = new ArrayList<>();
        ArrayList<SkuCheckModel> returnList = new ArrayList<>();
        for (SkuCheckModel checkModel : list) {
            //需要转换颜色和尺码
            setSkuColorAndSize(checkModel);
            if (checkModel.checked_qty > 0) {
                checkModel.billType = BillType.SALE;
                saleList.add(checkModel);
            }
            if (checkModel.checked_qty < 0) {
                returnList.add(checkModel);
                checkModel.billType = BillType.RETURN;
            }
            if (checkModel.checked_qty == 0 && checkModel.io_qty != 0) {
                if (checkModel.io_qty > 0) {
                    checkModel.billType = BillType.SALE;
                    saleList.add(checkModel);
                } else {
                    returnList.add(checkModel);
                    checkModel.billType = BillType.RETURN;
                }
            }
        }

        handleData(saleList, BillType.SALE);
        handleData(returnList, BillType.RETURN);
    }


    private void handleData(ArrayList<SkuCheckModel> skuCheckModels, BillType billType) {
        // A null or empty i_id can become a key here, but getSameIIdSkus skips such SKUs, so that
        // key yields an empty list and handleSaleSkus returns without changes.
        ArrayList<String> iidList = getIIdArray(skuCheckModels);
        for (String iid : iidList) {
            ArrayList<SkuCheckModel> skuCheckModelList = getSameIIdSkus(iid, skuCheckModels);
            // Each item's SKUs are grouped and merged in a separate call, because handleSaleSkus
            // takes all the groups of one call to belong to one item.
            ArrayList<ColorSkusModel> colorSkusModels = getColorSkusModels(skuCheckModelList);
            for (ColorSkusModel model : colorSkusModels) {
                model.billType = billType;
            }
            handleSaleSkus(colorSkusModels);
        }


    }


    // 货号去重
    private ArrayList<String> getIIdArray(ArrayList<SkuCheckModel> skuCheckModels) {
        ArrayList<String> iids = new ArrayList<>();
        for (SkuCheckModel checkModel : skuCheckModels) {
            if (!iids.contains(checkModel.i_id)) {
                iids.add(checkModel.i_id);
            }
        }
        return iids;
    }


    // 获取同一货号的sku
    private ArrayList<SkuCheckModel> getSameIIdSkus(String iid, ArrayList<SkuCheckModel> skuCheckModels) {
        ArrayList<SkuCheckModel> list = new ArrayList<>();
        for (SkuCheckModel checkModel : skuCheckModels) {
            if (checkModel != null && StringUtil.isNotEmpty(checkModel.i_id) && checkModel.i_id.equals(iid)) {
                list.add(checkModel);
            }
        }
        return list;
    }


    /**
     * Resets one bill: goods, totals, codes, remark, all order ids, the hang key and the per-bill
     * flags. For sales the customer becomes the default customer or none, depending on the
     * customer type, and otherwise stays. For purchases the customer is kept. L-order entries,
     * order properties and warehouse settings are left as they are.
     */
    public void clear() {
        goodsArray.clear();
        allSkuArray.clear();
        saleQty = 0;
        returnQty = 0;
        totalAmount = "0";
        saleAmount = "0";
        returnAmount = "0";
        remark = "";
        uniqueCodeArray.clear();
        packs.clear();
        outing_skusns.clear();
        return_skusns.clear();
        if (orderType == OrderType.SALE_ORDER) {//销售单清除客户信息，采购单不需要清除客户信息
            if (getIsDefaultSanke()) {
                setDrpModel(sankeModel);
            } else if (getIsHasNotDefaultDrp()) {
                setDrpModel(null);
            }
        }
        order_id = "";
        as_id = "";
        so_id = "";
        hangKey = "";
        purchaseids = "";
        ioid = "";
        rukuOrderDetailModel = null;
        hasJustBinded = false;
        getInstance().isUpdatingSignOrder = false;
        orderDetailModel = null;
        newNotifyMsgCount = 0;
        setAllocateOrderIOID("");
    }


    public void clearSkus() {
        goodsArray.clear();
        allSkuArray.clear();
    }

    public void clearDrp() {
        sankeModel = null;
        drpModel = null;
    }

    /**
     * Adds the dropping of both customer models and the L-order data to clear; getInstance keeps
     * returning the same object afterwards.
     */
    public void destory() {
        clear();
        clearDrp();
        clearLOrderMsg();
        dataManager = null;
    }

    /**
     * 清空仓库
     */
    public void clearWarehouse() {
        SmallApp.instance().clearWarehouse();
    }


    /**
     * 登出数据清空
     */
    public void resetGlobalAndWarehouse() {

        // Global configuration is reset first, then the warehouse data held in SmallApp is
        // cleared.
        GlobalConfigUtil.resetGlobalConfig();
        clearWarehouse();

    }


    /**
     * Keys are sku_id plus "-SALE", or plus the other suffix literal written here for every
     * non-sale type, so a SKU held both as a sale and as a return gets two entries. Callers must
     * build keys with these exact suffixes, and a later duplicate overwrites an earlier one.
     */
    public HashMap<String, SkuCheckModel> getSkuMap() {
        HashMap<String, SkuCheckModel> skuMap = new HashMap<>();
        for (SkuCheckModel skuCheckModel : allSkuArray) {// goods内的所有
            skuMap.put(skuCheckModel.sku_id + "-" + (skuCheckModel.billType == BillType.SALE ? "SALE" : "RERTURN"), skuCheckModel);
        }
        return skuMap;
    }


    /**
     * 用户未确认开单前缓存已开单据
     */
    private void cacheData() {
        // Serializes the whole goodsArray under the billingData setting key.
        JustSP preference = JustSP.getInstance();
        if (preference != null) {
            preference.addJustSetting("billingData", JSON.toJSONString(goodsArray));
        }

    }


    /**
     * Searches allSkuArray, so the result dates from the last calculateQtyAndAmount; sku_id is
     * compared case-insensitively, and every stored sku_id must be non-null.
     */
    public boolean hasSameSku(String skuId, BillType billType) {
        for (SkuCheckModel model : allSkuArray) {
            if (model.sku_id.equalsIgnoreCase(skuId) && model.billType == billType) {
                return true;
            }
        }

        return false;
    }


    /**
     * Tries sku_id first and then sku_code, both case-insensitively and with a matching billType.
     * An entry whose sku_id matches but whose billType differs is skipped without checking its
     * sku_code.
     */
    public SkuCheckModel getSameSku(String skuId, BillType billType) {
        for (SkuCheckModel model : allSkuArray) {
            if (model.sku_id.equalsIgnoreCase(skuId)) {
                if (model.billType == billType) {
                    return model;
                }
            } else if (StringUtil.isNotEmpty(model.sku_code) && model.sku_code.equalsIgnoreCase(skuId) && model.billType == billType) {
                return model;
            }
        }

        return null;
    }


    public ArrayList<SkuCheckModel> getSameColorSkus(String iid, String color) {

        if (goodsArray != null) {
            for (GoodsModel goodsModel : goodsArray) {
                if (goodsModel.i_id.equals(iid)) {
                    for (ColorSkusModel colorSkusModel : goodsModel.color_skus) {
                        if (colorSkusModel.color.equals(color)) {
                            // The JSON round trip returns a separate copy, so editing it leaves
                            // the bill unchanged; null is returned when the item or color is
                            // absent.
                            return (ArrayList<SkuCheckModel>) JSONObject.parseArray(JSONObject.toJSONString(colorSkusModel.skus), SkuCheckModel.class);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Empty strings are written rather than removing the keys.
     */
    public void clearCookieResponseSP() {
        JustSP.getInstance().addJustSetting("cookie_fw", "");
        JustSP.getInstance().addJustSetting("cookie_gi", "");
    }

    public List<OrderPropertieModel> getOrderPropertieModels() {
        return mOrderPropertieModels;
    }

    /**
     * The caller's list object is stored directly and may be null; resetOrderPropertieModels then
     * replaces a null with a new empty list.
     */
    public void setOrderPropertieModels(List<OrderPropertieModel> models) {
        mOrderPropertieModels = models;
    }

    public void resetOrderPropertieModels() {
        if (!(mOrderPropertieModels == null)) {
            mOrderPropertieModels.clear();
        } else {
            mOrderPropertieModels = new ArrayList<>();
        }
    }

    /**
     * Maps each nonzero SKU's sku_id to i_id, a colon, properties_value and two spaces, e.g.
     * "A1:Red;L  ". A SKU present both as a sale and as a return keeps the entry that appears
     * later in allSkuArray.
     */
    public HashMap<String, String> getSkuMsgMap() {
        HashMap<String, String> skuMsgMap = new HashMap<>();
        for (SkuCheckModel skuCheckModel : allSkuArray) {// goods内的所有
            if (skuCheckModel.checked_qty != 0) {
                skuMsgMap.put(skuCheckModel.sku_id, skuCheckModel.i_id + ":" + skuCheckModel.properties_value + "  ");
            }

        }
        return skuMsgMap;
    }


}
