/*
 * Collects device and app descriptors once per instance at construction, which needs
 * Small.getContext() to be ready. screen_resolution reads like "1080*1920" with the width first,
 * the model is lowercased, and the last two fields stay null unless set.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;

import net.jaltador.small.Small;

public class BaseParam {
	public String opsystem = "android";
	public String opsystem_version = android.os.Build.VERSION.RELEASE;
	public String phone_model = android.os.Build.MODEL.toLowerCase();
	public String factory = android.os.Build.BRAND;
	public String app_name = "聚货通";
	public String app_version = SystemUtil.getAPPVersion(Small.getContext());
	public String screen_resolution = ScreenUtil.getInstance(Small.getContext()).getScreenWidth() + "*" + ScreenUtil.getInstance(Small.getContext()).getScreenHeight();
	public String service_providers;
	public String source_channel;
}
