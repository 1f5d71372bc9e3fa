// Stand-in for the WeWork (企业微信) share SDK (com.tencent.wework.api, kept under the package the app names), not the real library:
// makes the share API. It asks the package manager whether WeWork (com.tencent.wework) is
// installed, and shares by handing the item to WeWork with the system's ACTION_SEND: text as
// text, a link as its title, description and address, a picture as its file. It answers false
// when WeWork is missing or does not take the item.
package com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model.WWBaseMessage;
import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model.WWMediaImage;
import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model.WWMediaLink;
import com.tortarel.JustErp.lib.logic.wwshare.com.tencent.wework.api.model.WWMediaText;

import java.io.File;

public class WWAPIFactory {

    private static final String WEWORK_PACKAGE = "com.tencent.wework";

    public static IWWAPI createWWAPI(Context context) {
        return new WWAPIImpl(context);
    }

    private static class WWAPIImpl implements IWWAPI {

        private final Context context;
        private String schema;

        WWAPIImpl(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String schema) {
            this.schema = schema;
            return true;
        }

        @Override
        public boolean isWWAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendMessage(WWBaseMessage message) {
            if (message == null || !isWWAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEWORK_PACKAGE);
            if (message instanceof WWMediaText) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, ((WWMediaText) message).text);
            } else if (message instanceof WWMediaLink) {
                WWMediaLink link = (WWMediaLink) message;
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, link.title);
                String text = TextUtils.isEmpty(link.description) ? link.webpageUrl : link.description + "\n" + link.webpageUrl;
                intent.putExtra(Intent.EXTRA_TEXT, text);
            } else if (message instanceof WWMediaImage) {
                String path = ((WWMediaImage) message).filePath;
                if (TextUtils.isEmpty(path)) {
                    return false;
                }
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            } else {
                return false;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }
}
