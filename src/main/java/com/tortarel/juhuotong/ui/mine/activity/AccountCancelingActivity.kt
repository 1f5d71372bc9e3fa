/*
 * Shown after a deletion request is accepted, this screen becomes the only remaining activity. On
 * creation it finishes every other activity in SmallApp.activityList and leaves itself as the
 * list's sole entry. Both the system back key and the title back button log the user out instead
 * of returning.
 */
package com.tortarel.juhuotong.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.jht.basemodule.utils.preventMultipoint
import com.tortarel.juhuotong.R
import com.tortarel.juhuotong.SmallApp
import com.tortarel.juhuotong.util.LoginUtil
import kotlin.jvm.JvmStatic

class AccountCancelingActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            val intent = Intent(activity, AccountCancelingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * There is no earlier screen to return to, so back always calls LoginUtil.loginOut.
     */
    override fun onBackPressed() {
        LoginUtil.loginOut(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_a_account_canceling)
        barColor = "#FFFFFF"
        initTitleLayout("注销账号")

        findViewById<View>(R.id.top_back_btn).preventMultipoint(this).subscribe {
            onBackPressed()
        }

        removeOtherActivity()
    }

    private fun removeOtherActivity(){
        val activityList = SmallApp.activityList
        // Each other entry is finished first, and then the list is rebuilt to hold only this
        // activity.
        activityList.forEach {
            if (it != this){
                it.finish()
            }
        }
        activityList.clear()
        activityList.add(this)
    }
}
