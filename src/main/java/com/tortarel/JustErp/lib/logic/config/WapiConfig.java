/*
 * Collects string constants and nothing else: path strings that begin with "/" and mostly end in
 * ".aspx", followed by bare words with no slash, grouped under the section comments. Every member
 * is a public static final String set from a literal, so each is a compile-time constant that Java
 * copies into any class that references it. Changing a value therefore only takes effect in other
 * classes once they are recompiled. There are no methods, no mutable state and no required call
 * order. Several names hold the same value, and several names do not match their value, so search
 * by value as well as by name.
 */
package com.tortarel.JustErp.lib.logic.config;

/**
 * The class is public, not final and has no declared constructor, so it can be instantiated or
 * extended, though an instance has no state. Reading any member here does not run class
 * initialization, because every member is a constant variable.
 */
public class WapiConfig {
    /**
     * The value is a '#' plus a key=value flag, not a path. The same text is typed out again at
     * the end of JHT_WEBAPI_PINTER rather than joined from this constant, so editing this line
     * leaves that path unchanged.
     */
    public static final String AllowReturnValueNull = "#isAllowReturnValue=true";

    //URL
    public static final String MOBILE_SERVICE_ORDER_ORDER="/mobile/service/order/order.aspx";
    /**
     * Each path here is relative, with no scheme or host. A full address has to be built by
     * putting a base in front, and the leading "/" must not be doubled when that is done.
     */
    public static final String MOBILE_H5_POS_STOREFRONT_REPORT_REPORT="/mobile/h5/pos/storefront/report/report.aspx";
    public static final String MOBILE_SERVICE_BASE_COMMON="/mobile/service/base/common.aspx";
    public static final String MOBILE_SERVICE_BASE_CONFIG="/mobile/service/base/config.aspx";
    public static final String MOBILE_SERVICE_SCM_SUPPLIER="/mobile/service/scm/supplier.aspx";
    public static final String MOBILE_SERVICE_INVENTORY_INVENTORY = "/mobile/service/inventory/inventory.aspx";
    /**
     * The "SetBins" segment is mixed case. Java string equality is case-sensitive, so this value
     * is not equal to a lowercase spelling of the same path.
     */
    public static final String MOBILE_SERVICE_WMS_SETBINS = "/mobile/service/wms/SetBins.aspx";

    /**
     * Paths in this group start with "/app/" and end in ".aspx". The prefix of each name does not
     * always match the folder in its value; see MOBILE_NEW_MSG_URL and APP_CONTRACT_URL below.
     */
    public static final String APP_SCM_SC_PAY="/app/scm/SC/Pay.aspx";
    public static final String APP_STOREFRONT_USER_USER="/app/storefront/user/user.aspx";
    public static final String APP_STOREFRONT_FMS_PAY="/app/storefront/fms/Pay.aspx";
    /**
     * Holds exactly the same text as APP_WMS_COMBINE below. The two are separate literals, so
     * changing one does not change the other.
     */
    public static final String APP_WMS_COMBINE_URL = "/app/wms/Combine.aspx";
    public static final String APP_DRP_PARTNER_SUPPLIER="/app/drp/partner/supplier.aspx";
    public static final String APP_SCM_SC_CHECKPAY_NEWCHECKPAY="/app/scm/SC/checkpay/newcheckpay.aspx";
    public static final String APP_STOREFRONT_COMMON_ITEM="/app/storefront/common/Item.aspx";
    public static final String APP_STOREFRONT_ORDER_ORDER="/app/storefront/order/Order.aspx";
    public static final String APP_USER_LOGIN="/app/user/login.aspx";
    /**
     * Equal to APP_STOREFRONT_BILL_SALE_NEW two lines down. The next constant differs only in its
     * folder: "drpbill" instead of "bill".
     */
    public static final String STOREFRONT_SUPPLIER_BILL_URL="/app/storefront/bill/sale_new.aspx";
    public static final String STOREFRONT_SUPPLIER_BILL_DISTRI_URL="/app/storefront/drpbill/sale_new.aspx";
    public static final String APP_STOREFRONT_BILL_SALE_NEW =  "/app/storefront/bill/sale_new.aspx";
    /**
     * Shares the file name "Pay.aspx" with APP_STOREFRONT_FMS_PAY and APP_SCM_SC_PAY. These three
     * values differ only in their folder, "bill", "fms" or "scm/SC".
     */
    public static final String APP_CALCDRP_URL="/app/storefront/bill/Pay.aspx";
    /**
     * The name begins with MOBILE, but the value lies under "/jht/webapi/", next to the JHT_ paths
     * further down.
     */
    public static final String MOBILE_NEW_MSG_URL="/jht/webapi/msg.aspx";
    /**
     * The value is character for character the same as MOBILE_SERVICE_ORDER_ORDER on the first
     * path line. The two names are interchangeable by value but are kept as separate literals.
     */
    public static final String APP_PARSERECEIVER_URL = "/mobile/service/order/order.aspx";
    public static final String APP_SCM_SC_STORESC= "/app/scm/SC/StoreSc.aspx"; //扫码二维码入口
    /**
     * The name begins with APP, but the value lies under "/mobile/service/".
     */
    public static final String APP_CONTRACT_URL = "/mobile/service/contract/contract.aspx";
    /**
     * Same value as APP_WMS_COMBINE_URL. Because both are equal constants, they could not both
     * appear as case labels in one switch on a string.
     */
    public static final String APP_WMS_COMBINE = "/app/wms/Combine.aspx";
    public static final String APP_STOREFRONT_WMS_INOUT = "/app/storefront/wms/Inout.aspx";
    public static final String APP_ORDER_ORDER_SPLIT = "/app/order/order/split.aspx";
    public static final String APP_SCM_SC_SCPRINT = "/app/scm/SC/SCPrint.aspx";//打印机打印单据
    /**
     * This path and the next one repeat the folder name as the file name, for example
     * "InCount/InCount.aspx".
     */
    public static final String APP_WMS_INCOUNT_INCOUNT = "/app/wms/InCount/InCount.aspx";//入库单
    public static final String APP_WMS_OUTCOUNT_OUTCOUNT	 = "/app/wms/OutCount/OutCount.aspx";//出库单
    public static final String APP_WMS_OTHERINOUT_OTHERINCOUNT = "/app/wms/OtherInOut/OtherInCount.aspx";
    public static final String APP_WMS_PACK_MOVEPACK = "/app/wms/Pack/MovePack.aspx"; // 包装箱
    public static final String APP_WMS_PRINT_EXPRESSPRINT   = "/app/wms/print/ExpressPrint.aspx"; // 电子面单
    /**
     * The JHT paths from here on are written with mixed capitals, such as "/jht/", "/Jht/" and
     * "webApi". Each value must be copied exactly, since Java compares strings case by case.
     */
    public static final String JHT_WEBAPI_ITEM="/jht/webapi/item.aspx";
    /**
     * This is the only path here with a "#isNewApi=true" suffix. It sits under "/jht/api/", not
     * "/jht/webapi/", so it is not equal to JHT_WEBAPI_SALEORDER below, and it is not equal to any
     * plain path either.
     */
    public static final String JHT_API_SALEORDER="/jht/api/saleorder.aspx#isNewApi=true";

    public static final String JHT_WEBAPI_SALEORDER="/jht/webapi/saleorder.aspx";
    public static final String JHT_WEBAPI_PURCHASE_ORDER="/jht/webapi/purchaseorder.aspx";
    public static final String JHT_WEBAPI_ADMIN="/jht/webapi/admin.aspx";
	public static final String JHT_WEBAPI_LOGIN = "/jht/webapi/login.aspx";
	/**
	 * The value is "/jht/combine.aspx", with no "webapi" folder. It is a different string from
	 * JHT_WEBAPI_COMBINE, which is "/Jht/webapi/combine.aspx", in both its folder and the case of
	 * its first segment.
	 */
	public static final String JHT_COMBINE = "/jht/combine.aspx";
	public static final String JHT_TRANSFER="/jht/webapi/transfer.aspx";
	public static final String JHT_ALLOCATE="/jht/webapi/allocate.aspx";
	/**
	 * The value starts with a capital "/Jht/", unlike most of its neighbours, which start with
	 * "/jht/".
	 */
	public static final String JHT_WEBAPI_BASECATEGORY = "/Jht/webapi/BaseCategory.aspx";
	public static final String JHT_INOUT = "/jht/webapi/inout.aspx";
	public static final String JHT_WEBAPI_CUSTOMER = "/jht/webapi/customer.aspx";// 加载客户
	/**
	 * Both the "Jht" and "WebApi" segments are capitalized in this value.
	 */
	public static final String JHT_WEBAPI_WAREHOUSE = "/Jht/WebApi/Warehouse.aspx";
	public static final String JHT_REPORT = "/jht/webapi/report.aspx";
	/**
	 * This is a separate path from JHT_REPORT on the line above. The two values differ only by the
	 * "new" at the end of the file name.
	 */
	public static final String JHT_REPORTNEW = "/jht/webapi/reportnew.aspx";
	public static final String JHT_WEBAPI_COMBINE = "/Jht/webapi/combine.aspx";
	public static final String JHT_GOODSHAND = "/jht/webapi/goodshand.aspx";
	/**
	 * "webApi" has a capital A here, while most neighbouring paths write "webapi".
	 */
	public static final String JHT_SMS = "/jht/webApi/sms.aspx";
	public static final String JHT_WEBAPI_ShareProxy = "/jht/webapi/shareproxy.aspx";
	public static final String JHT_WEBAPI_CODE = "/jht/webapi/code.aspx";
	public static final String JHT_LOGISTICSHAND = "/jht/webapi/logisticshand.aspx";// 物流单
	public static final String JHT_WEBAPI_FUND = "/jht/webapi/Fund.aspx";
	public static final String JHT_WEBAPI_MENU = "/jht/webapi/menu.aspx";
	public static final String JHT_WEBAPI_PAY = "/jht/webapi/pay.aspx";
	public static final String JHT_WEBAPI_USER = "/jht/webapi/user.aspx";
	/**
	 * The value is the printer path followed by the same "#isAllowReturnValue=true" text held by
	 * AllowReturnValueNull. Anything that needs the bare path must cut the value at the '#'.
	 */
	public static final String JHT_WEBAPI_PINTER = "/jht/webApi/printer.aspx#isAllowReturnValue=true";// 进销存打印
////////////////////////////////////////////////////////wapi///////////////////////////////////////////////////////
	//wapi 商品
	public final static String M_AutoLoadSkuInfo = "AutoLoadSkuInfo";
	public final static String M_LoadSkuInfo = "LoadSkuInfo";
	public final static String M_GetStatisticsItemWithStock = "GetStatisticsItemWithStock";
	public final static String M_GetSkuPackInfo = "GetSkuPackInfo";
	public final static String M_GetEditSentOrder = "GetEditSentOrder";
	public final static String M_SetEditSentOrder = "SetEditSentOrder";
	public final static String M_SetAutoChooseAnoner = "SetAutoChooseAnoner";
	/**
	 * The value "GetSku" differs by one letter from M_Get_Skus ("GetSkus") further down. They are
	 * distinct constants.
	 */
	public final static String M_GetSku = "GetSku";
	//wapi 通用
	public final static String M_GetVersionPrice = "GetVersionPrice";
	public final static String M_GetAppConfig = "GetAppConfig";
	public final static String M_Upgrade = "Upgrade";
	public final static String M_GetSettlCustomerExportData = "GetSettlCustomerExportData";
	public final static String M_GetSettlementCalcArInfo = "GetSettlementCalcArInfo";
	public final static String M_SetSettlementCalcArInfo = "SetSettlementCalcArInfo";
	public final static String M_GetIsSettlementCalcAr = "GetIsSettlementCalcAr";
	/**
	 * This value shares the stem "DrpItemRule" with M_Get_DrpItemRule, M_GET_DRP_ITEM_RULE and
	 * M_SAVE_DRP_ITEM_RULE. The two Get constants hold the same string.
	 */
	public final static String M_Remove_DrpItemRule = "RemoveDrpItemRule";
	public final static String M_LaunchWithdraw = "LaunchWithdraw";
	public final static String M_BindCloudPrinter = "BindCloudPrinter";
	public final static String M_UN_PICK_ORDER = "UnPickOrder";
	/**
	 * The value is "BeginPickOrder", not "PickOrder". Related values are UnPickOrder on the line
	 * above and EndPickOrder and EndPickOrderV2 further down.
	 */
	public final static String M_PICK_ORDER = "BeginPickOrder";
	public final static String M_BINDPAYMENT = "BindPayment";
	public final static String M_DELPAYMENT = "DelPayment";
	/**
	 * The names begin with M_GET_ while the values begin with "Load". Likewise M_GET_SaveUserMenu
	 * and M_GET_SaveRoleMenu hold values that begin with "Save".
	 */
	public final static String M_GET_LoadUserMenu = "LoadUserMenu";
	public final static String M_GET_LoadScRoleMenu = "LoadScRoleMenu";
	public final static String M_GET_LoadPrint_Templates = "LoadPrintTemplates";
	public final static String M_GET_Load_AdminTemplates = "LoadAdminTemplates";
	/**
	 * The value is spelled "DefaulProperties". It is kept exactly as written, because any string
	 * compared against it must match letter for letter.
	 */
	public final static String M_GET_DEFAULPROPERTIES = "DefaulProperties";
	public final static String M_GetPayment = "GetPayment";
	public final static String M_CREATEPAYINFO = "CreatePayInfo";
	public final static String M_GetCompanyPayment = "GetCompanyPayment";
	public final static String M_GET_SaveUserMenu = "SaveUserMenu";
	public final static String M_GET_SaveRoleMenu = "SaveRoleMenu";
	public final static String M_GET_GetDrpAmount = "GetDrpAmount";
	public final static String M_Bind_MultipleWarehouse = "BindMultipleWarehouse";
	public final static String M_MODIFY_MULTIPLEWAREHOUSE = "ModifyMultipleWarehouse";
	public final static String M_GET_MULTIPLEWAREHOUSELIST = "GetMultipleWarehouseList";
	public final static String M_OPEN_MULTIPLEWAREHOUSE = "OpenMultipleWarehouse";
	public final static String M_Get_BindMultipleWarehouse = "GetBindMultipleWarehouse";
	public final static String M_CONFIRMCHECKOUT_ORDER = "ConfirmCheckout";
	public final static String M_SEARCH_IN_OUT = "SearchInout";
	public final static String M_CreatorAnalysisReport = "CreatorAnalysisReport";
	public final static String M_GetPackActivated = "GetPackActivated";//出库打包箱是否激活
	public final static String M_SEARCH_OTHER_IN = "SearchOtherIn";
	public final static String M_GetItemFillWarehouseStock = "GetItemFillWarehouseStock";//商品库存
	public final static String M_SEARCH_OTHER_OUT = "SearchOtherOut";
	/**
	 * The name speaks of a pick order, but the value is "CancelInout".
	 */
	public final static String M_CANCEL_PICKORDER = "CancelInout";
	public final static String M_ModifyOrderRemark = "ModifyOrderRemark";
	public final static String M_GetBindJhtShops = "GetBindJhtShops";
	public final static String M_ConfirmCheckOutTackPay = "ConfirmCheckOutTackPay";
	public final static String M_SetSelectItemLabel = "SetSelectItemLabel";
	public final static String M_Sends = "Sends";
	public final static String M_SENDMODIFYPASSWORDVERIFYCODE = "SendModifyPasswordVerifyCode";
	public final static String M_MODIFYPASSWORD = "ModifyPassword";
	public final static String M_LoadSetting = "LoadSetting";
	/**
	 * This value and M_SaveSettings on the next line differ only by a trailing "s". The pairs
	 * LoadSetting/LoadSettings and SearchItemSku/SearchItemSkus differ in the same way.
	 */
	public final static String M_SaveSetting = "SaveSetting";
	public final static String M_SaveSettings = "SaveSettings";
	public final static String M_LoadGoodsHand = "LoadGoodsHand";
	public final static String M_ScanGoodsHand = "ScanGoodsHand";
	public final static String M_BusinessAnalysisReport = "BusinessAnalysisReport";
	public final static String M_DrpReport = "DrpReport";
	public final static String M_GetPayees = "GetPayees";
	public final static String M_GetQiNiuToken = "GetQiNiuToken";
	public final static String M_GetPageSupplierItem = "GetPageSupplierItem";
	//wapi 开单
	public final static String M_Login = "Login";
	public final static String M_WAIVERSIGN = "WaiverSign";
	public final static String M_LoadUserPrintType = "LoadUserPrintType";
	public final static String M_LoadUserPrinters = "LoadUserPrinters";
	public final static String M_LoadUserCheckoutTypeSetting = "LoadUserCheckoutTypeSetting";
	public final static String M_SetUserCheckoutType = "SetUserCheckoutType";
	public final static String M_LoadUserPrintAndConfig = "LoadUserPrintAndConfig";
	public final static String M_LoadPrintConfig = "LoadPrintConfig";
	public final static String M_SaveFastPrintSettings = "SaveFastPrintSettings";
	/**
	 * The getter value is "GetShowCostPrice" and the setter value on the next line is
	 * "SetAllowViewCostPrice". They do not share a stem, so neither can be found from the other by
	 * swapping Get and Set.
	 */
	public final static String M_GET_ALLOWVIEWCOSTPRICE = "GetShowCostPrice";
	public final static String M_SET_ALLOWVIEWCOSTPRICE = "SetAllowViewCostPrice";
	public final static String M_SearchItemSku = "SearchItemSku";
	public final static String M_SearchItemSkus = "SearchItemSkus";
	public final static String M_GET_ITEMSKUS_NOSTOCK = "GetItemSkusNoStock";
	public final static String M_GET_ITEM_PROPERTIES = "GetItemProperties";
	public final static String M_SAVE_ITEM_PROPERTIES = "SaveItemProperties";
	public final static String M_SaveItemRule = "SaveItemRule";
	public final static String M_Get_Item = "GetItem";
	public final static String M_Get_ItemSkus = "GetItemSkus";
	/**
	 * Same value family as M_LOAD_SKUS ("LoadSkus") and M_GET_ITEMSKUS_NOSTOCK, but each is a
	 * different word.
	 */
	public final static String M_Get_Skus = "GetSkus";
	public final static String M_Get_DrpItemRule = "GetDrpItemRule";
	public final static String M_LOAD_SKUS = "LoadSkus";
	public final static String M_SET_SKUBINDING = "SetSkuBinding";//设置商品绑定条码
	public final static String M_LOADFULLORDER = "LoadFullOrder";
	public final static String M_LoadFullOrderDetail = "LoadFullOrderDetail";
	public final static String M_GET_SCORDERDETAIL = "GetScOrderDetail";
	public final static String M_CALC_CHECKOUT = "CalcCheckout";
	public final static String M_MoveToBin = "MoveToBin";//移库
	public final static String M_SearchOrder = "SearchOrder";
	public final static String M_GetTotalInout = "GetTotalInout";//获取进销存历史单数据
	public final static String M_MODIFY_SUPPLIER = "ModifySupplier";
	public final static String M_CREATE_SUPPLIER = "CreateSupplier";
	public final static String M_MODIFY_PURCHASER = "ModifyPurchaser";
	public final static String M_CREATE_PURCHASER = "CreatePurchaser";
	public final static String M_LoadHomeAnalysisReport = "LoadHomeAnalysisReport";
	public final static String M_LoadDrpReceivers = "LoadDrpReceivers";
	public final static String M_Edit_Template = "EditTemplate";
	public final static String M_SavePrintTmp = "SavePrintTmp";
	public final static String M_SearchPrintTmp = "SearchPrintTmp";
	public final static String M_GetPrintIp = "GetPrintIp";
	/**
	 * "HangCheckout", "LoadHang", "RemoveHang" and "HangList" are separate values that share the
	 * stem "Hang".
	 */
	public final static String M_HANG_CHECKOUT = "HangCheckout";//挂起
	public final static String M_LOADHANG = "LoadHang";
	public final static String M_SAVETO_NEWTEMPLATE = "SaveToNewTemplate";
	public final static String M_DELETEORDERITEM = "DeleteOrderItem";
	public final static String M_SetListLabels = "SetListLabels";
	public final static String M_GETSHAREURL = "GetShareUrl";
	public final static String M_REMOVE_HANG = "RemoveHang";
	public final static String M_ChangeSku="ChangeSku";
	public final static String M_Set_SplitOrder="SetSplitOrder";
	public final static String M_Allow_SplitOrder = "GetAllowSplitOrder";

	public final static String M_CUSTOMERLIST = "CustomerList";//客户列表
	public final static String M_REMOVEGOODITEM = "RemoveItem";//删除快捷下单商品
	public final static String M_SCAN_CODE ="ScanCode";//条码标签扫描
	public final static String M_LOADSIGNSALEOUT="LoadSignSaleOut";       //条码标签页面打开(初始化获取客户标签)
	public final static String M_LoadWarehouse = "LoadWarehouse";
	public final static String M_WritePurchaseFund = "WritePurchaseFund";//打款
	public final static String M_GETPURCHASENODE = "GetPurchaseNode";//商品列表驳回根据时间查找商品
	public final static String M_SETPURCHASENODE= "SetPurchaseNode";

	public final static String M_LoadPurchaserBalances ="LoadPurchaserBalances";//进货商预付款列表
	public final static String M_GetFeeStandard = "GetFeeStandard";//物流包邮类型查询
	public final static String M_CREATE_ALLOCATEOUT = "CreateAllocateOut";
	public final static String M_LoadAllocateOut = "LoadAllocateOut";
	public final static String M_LoadCategoryTreeForApp = "LoadCategoryTreeForApp";
	public final static String M_SearchOrderIdsForBindSkus = "SearchOrderIdsForBindSkus";
	public final static String M_PayAnalysisReport = "PayAnalysisReport";
	public final static String M_ItemAnalysisReport = "ItemAnalysisReport";
	public final static String M_GET_SKUBOUNDBIN = "GetSkuBoundBin";
	public final static String M_LoadPackInfo = "LoadPackInfo";
	public final static String M_GET_SKU_BIN_PAGE = "GetSkuBinPage";
	/**
	 * The name contains SET, but the value is "GetStockList".
	 */
	public final static String M_SET_STOCK_LIST = "GetStockList";
	/**
	 * The value is "GoodSaleReport". It is a different string from M_GetGoodSaleReportPage
	 * ("GetGoodSaleReportPage") further down.
	 */
	public final static String M_GOODS_SALE_REPORT = "GoodSaleReport";
	public final static String M_DaliyNetIncome = "DaliyNetIncome";
	/**
	 * The names speak of an item price change rule, while the values are "GetCheckoutRule" here
	 * and "SaveCheckoutRule" on the next line.
	 */
	public final static String M_GET_ITEM_PRICE_CHANGE_RULE = "GetCheckoutRule";
	public final static String M_SAVE_ITEM_PRICE_CHANGE_RULE = "SaveCheckoutRule";
	public final static String M_ItemDetailReport = "ItemDetailReport";
	public final static String M_GET_SKUID_RULE = "GetSkuidRule";
	public final static String M_SAVE_SKUID_RULE = "SaveSkuidRule";
	public final static String M_LoadShareUrl = "LoadShareUrl";
	public final static String M_GET_PRICE_REVISE_RULE = "GetPriceReviseRule";
	public final static String M_SAVE_PRICE_REVISE_RULE = "SavePriceReviseRule";
	public final static String M_GET_ITEM_DISPLAY_RULE = "GetItemDisplayRule";
	public final static String M_CreateTransfer = "CreateTransfer";
	public final static String M_SetBindPurchaser = "SetBindPurchaser";
	/**
	 * The name says ORDER_LABEL, while the value is "GetJhtUserOrderLabels". The Save counterpart
	 * on the next line holds "SetJhtUserOrderLabels".
	 */
	public final static String M_GET_ORDER_LABEL = "GetJhtUserOrderLabels";
	public final static String M_Save_ORDER_LABEL = "SetJhtUserOrderLabels";
	/**
	 * Holds the same "GetContracts" string as M_GETCONTRACTS declared a few lines later.
	 */
	public final static String M_GET_CONTRACTS = "GetContracts";
	/**
	 * The M_GET_ prefix is part of the name only. The values here are "SaveDrp" and "EditDrp", and
	 * M_GET_SaveDrpPay further down holds "SaveDrpPay".
	 */
	public final static String M_GET_SaveDrp = "SaveDrp";
	public final static String M_GET_EditDrp = "EditDrp";
	public final static String M_RemoveItemLabel = "RemoveItemLabel";
	public final static String M_SetJhtChooseCusType = "SetJhtChooseCusType";
	public final static String M_GET_DrpListWithFlag = "GetDrpListWithFlag";
	public final static String M_ItemLabelCommand = "ItemLabelCommand";
	/**
	 * "public static final" and the "public final static" used on most lines mean the same thing
	 * in Java. Modifier order has no effect.
	 */
	public static final String M_GETCONTRACTS = "GetContracts";
	public static final String M_SAVE_ITEM_DISPLAY_RULE = "SaveItemDisplayRule";
	public final static String M_GET_SaveDrpPay = "SaveDrpPay";
	public static final String M_GetContractRecord = "GetContractRecord";
	public final static String M_SetCustomerStatus ="SetCustomerStatus";
	public final static String M_HANGLIST = "HangList";
	public final static String M_GetSelectItemLabel = "GetSelectItemLabel";
	public final static String M_SetItemsOnSale = "SetItemsOnSale";
	public final static String M_QueryPickOrder = "QueryPickOrder";
	public final static String M_SearchMessageList = "SearchMessageList";

	public final static String M_PayReport = "PayReport";
	public final static String M_SaveLogisticsHand = "SaveLogisticsHand";
	public final static String M_ConfirmDeliveryByIoQty = "ConfirmDeliveryByIoQty";
	public final static String M_LOAD_SKUS_STOCK_BY_IID = "LoadSkusStockByIid";
	public final static String M_SaveGoodHandRemark = "SaveGoodHandRemark";
	public final static String M_LoadDeliveryIO = "LoadDeliveryIO";
	public final static String M_SendJhtPickUpSms = "SendJhtPickUpSms";
	public final static String M_GET_Printers = "GetPrinters";
	public final static String M_QueryPriorityDeliveryOrder = "QueryPriorityDeliveryOrder";
	public final static String M_QueryPriorityDeliveryInout = "QueryPriorityDeliveryInout";
	public final static String M_QueryNoPriorityDeliveryOrder = "QueryNoPriorityDeliveryOrder";
	public final static String M_QueryNoPriorityDeliveryInout = "QueryNoPriorityDeliveryInout";
	public final static String M_QueryPickInout = "QueryPickInout";
	public final static String M_InCount = "InCount";
	public final static String M_LoadInout = "LoadInout";
	public final static String M_LoadModifyOrder = "LoadModifyOrder";
	public final static String M_GetJhtLogistics = "GetJhtLogistics";
	public final static String M_SaveJhtLogistics = "SaveJhtLogistics";
	public final static String M_GET_MSG = "GetMsg";
	public static final String M_EndPickOrder = "EndPickOrder";
	/**
	 * "EndPickOrderV2" is its own value beside "EndPickOrder". Choosing between them means
	 * choosing the constant; no suffix is added at run time.
	 */
	public static final String M_EndPickOrderV2 = "EndPickOrderV2";
	public static final String M_SaveInout ="SaveInout";
	public final static String M_EDIT_SC_PURCHASE_IN = "EditScPurchaseIn";

	public final static String M_LoadSettings= "LoadSettings";
	public final static String M_LOADCOMPANYPAYMENT= "LoadCompanyPayment";
	public static final String M_GetListLabels = "GetListLabels";
	public final static String M_SUBMIT_PRINT_TASK = "SubmitPrintTask";
	public final static String M_LOAD_USERS = "LoadUsers";
	public final static String M_SAVE_USER = "SaveUser";
	//短信服务
    public final static String M_INIT_CODE ="InitCode";//申请短信余额

	public final static String M_SIGNBYAR = "SignByAr";//确认签出
	public final static String M_LOAD_USER_CONFIG ="LoadUserConfig";

    public final static String M_LOAD_USERFULL_CONFIG = "LoadUserFullConfig";
    public final static String M_SAVE_DRP_ITEM_RULE = "SaveDrpItemRule";

	public final static String M_SaveItemLabel = "SaveItemLabel";

	public final static String M_CONFIRMINOUT = "ConfirmInOut";
	public final static String M_CancelOrder = "CancelOrder";
	public final static String M_CreatePayAccount = "CreatePayAccount";
	/**
	 * "Deletes" and "Save" (M_Save_BINS) are short, generic values. Only the BINS in their names
	 * tells them apart from other possible uses of the same word.
	 */
	public final static String M_DELETES_BINS = "Deletes";
	public final static String M_GETFUNDRULE = "GetFundRule";
	public final static String M_GET_BINS = "GetBins";
	/**
	 * The value is "DrpList", a different string from "GetDrpListWithFlag" held by
	 * M_GET_DrpListWithFlag.
	 */
	public final static String M_GET_DRPLIST = "DrpList";
	/**
	 * Equal to M_Get_DrpItemRule. Both give "GetDrpItemRule", so either name yields the same
	 * string.
	 */
	public final static String M_GET_DRP_ITEM_RULE = "GetDrpItemRule";
	public final static String M_GET_LOGISTICSCOMPANYS = "GetLogisticsCompanys";
	public final static String M_GET_PARSERECEIVER = "ParseReceiver";
	public final static String M_GET_Templates = "GetTemplates";
	public final static String M_GET_USERS = "GetUsers";
	public final static String M_GetGoodSaleReportPage = "GetGoodSaleReportPage";
	public final static String M_GetPackInfo = "GetPackInfo";
	public final static String M_Get_Page_Item = "GetPageItem";
	public final static String M_Get_Supplier_Item_Skus = "GetSupplierItemSkus";
	public final static String M_ITEMS_BIND_SUPPLIER = "ItemsBindSupplier";
	public final static String M_LOADPAYMENT = "LoadPayment";
	/**
	 * The name says LOAD_SKUSBYIIDS, while the value is "GetItemSkuIdsByItemIds".
	 */
	public final static String M_LOAD_SKUSBYIIDS = "GetItemSkuIdsByItemIds";
	public final static String M_LoadItemLabels = "LoadItemLabels";
	/**
	 * Unlike the other values, this word ends in "JSON". It must be kept exactly as written.
	 */
	public final static String M_NewOtherInJSON = "NewOtherInJSON";
	public final static String M_SAVEPURCHASER = "SavePurchaser";
	public final static String M_SENDMOBILECODE = "SendMobileCode";
	public final static String M_SETPAYMENT = "SetPayment";
	public final static String M_SaveItem = "SaveItem";
	public final static String M_SaveItemMoreWarehouse = "SaveItemMoreWarehouse";
	public final static String M_Save_BINS = "Save";
	public final static String M_Save_Template = "SaveTemplate";
	public final static String M_SearchPurchaseSupplierSkus = "SearchPurchaseSupplierSkus";
	public final static String M_Search_SkuPage = "SearchSkuPage";
	/**
	 * This report value and M_SettlProductReport on the next line share the "Settl" stem with
	 * M_GetSettlCustomerExportData in the general section.
	 */
	public final static String M_SettlCustomerReport = "SettlCustomerReport";
	public final static String M_SettlProductReport = "SettlProductReport";
}
