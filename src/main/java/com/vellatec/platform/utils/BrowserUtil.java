/*
 * Opens web pages and the QQ chat and group screens through ACTION_VIEW intents. A toast is shown
 * when no app can handle the link.
 */
package com.vellatec.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开网页、QQ 聊天、QQ 群
 */
public class BrowserUtil {

    /**
     * The QQ number or group key is appended to these prefixes as is, without encoding.
     */
    private static final String QQ_CHAT = "mqqwpa://im/chat?chat_type=wpa&uin=";
    private static final String QQ_GROUP = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    public static void linkToWebSite(Context context, String url) {
        startView(context, url, "未找到可以打开网页的应用");
    }

    public static void jumpToQQ(Context context, String qq) {
        startView(context, QQ_CHAT + qq, "请先安装QQ");
    }

    public static void jumpToQQGroup(Context context, String key) {
        startView(context, QQ_GROUP + key, "请先安装QQ");
    }

    private static void startView(Context context, String uri, String failTip) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. From
            // an Activity, the new screen joins the current task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // No app handles the link (or the link is empty): tell the user, do not crash.
            LogUtil.e("BrowserUtil", "startView " + uri, e);
            AlertUtil.showShort(context, failTip);
        }
    }
}
