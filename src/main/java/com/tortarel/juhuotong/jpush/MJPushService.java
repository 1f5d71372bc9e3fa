/*
 * JPush common-service subclass with no members; all behaviour comes from JCommonService.
 */
package com.tortarel.juhuotong.jpush;

import cn.jpush.android.service.JCommonService;

public class MJPushService extends JCommonService {
}
