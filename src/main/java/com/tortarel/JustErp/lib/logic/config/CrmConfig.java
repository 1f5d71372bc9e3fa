/*
 * Persists CRM settings as fastjson strings through JustSP: a CrmPowerModel under "CrmPowerModel"
 * and a LoseClientTypeModel list under "LoseClientTypeModelList". Each getter reads the key its
 * matching save method writes and parses the string back to the same type.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.crm.LoseClientTypeModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class CrmConfig {
    JustSP justSP  = new JustSP();
    /**
     * 保存用户crm Power
     */
    public void saveCrmPowerModel(CrmPowerModel model){
        justSP.addJustSetting("CrmPowerModel", JSON.toJSONString(model));
    }

    /**
     * 获取用户crmpower
     */
    public CrmPowerModel getCrmPowerModel(){
        String result = justSP.getJustSetting("CrmPowerModel");
        // Returns null instead of parsing when the stored string is empty, so callers must handle
        // null.
        if (StringUtil.isEmpty(result))return null;
        return JSONObject.parseObject(result, CrmPowerModel.class);
    }
    //=============================流失客户类型

    /**
     * 设置流失客户类型
     */
    public void saveLoseClientTypeModelList(List<LoseClientTypeModel>list){
        justSP.addJustSetting("LoseClientTypeModelList",JSON.toJSONString(list));
    }

    public List<LoseClientTypeModel> getLoseClientTypeModelList(){
        String result = justSP.getJustSetting("LoseClientTypeModelList");
        if (StringUtil.isEmpty(result))return null;
        // Parsed as a JSON array; an empty stored string yields null here, not an empty list.
        return JSONObject.parseArray(result,LoseClientTypeModel.class);
    }
}
