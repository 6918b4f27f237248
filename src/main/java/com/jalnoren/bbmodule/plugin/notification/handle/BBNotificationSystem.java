/*
 * Fetches a promotional notification from a server at most once per seven days and posts it as a
 * system notification. load checks the time stored under "notify_time". If enough time has passed,
 * startUp issues a Volley GET, and the response is parsed into mNotifyInfo. createNotify later
 * builds the notification, picks its tap action from the type and stores the current time. Before
 * createNotify posts anything, startUp must have set mNotificationManager and a successful
 * response must have arrived; until then mNotifyInfo is null and nothing is shown.
 */
package com.jalnoren.bbmodule.plugin.notification.handle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.notification.po.NotificationInfo;
import com.jalnoren.bbmodule.plugin.notification.receiver.ClickService;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BBNotificationSystem {

    public NotificationManager mNotificationManager;
    private NotificationInfo mNotifyInfo;

    /**
     * A fixed id means each new notification replaces the one already shown.
     */
    private int notifyId = 100;
    private int requestCode = 1;
    private int NOTIFY_FLG = PendingIntent.FLAG_IMMUTABLE;
    private NotificationCompat.Builder mBuilder;

    public static synchronized BBNotificationSystem getInstance() {
        return BBNotificationSystemHolder.INSTANCE;
    }

    private static class BBNotificationSystemHolder {
        private static final BBNotificationSystem INSTANCE = new BBNotificationSystem();
    }

    private BBNotificationSystem() {}

    /**
     * Codes compared against the server's download_type. The fields are public static and not
     * final.
     */
    public static class NotificationType {
        // 默认打开游戏
        public static int TYPE_DEFAULT = 0;
        // 下载游戏
        public static int TYPE_DOWNLOAD = 1;
        // 打开url
        public static int TYPE_URL = 2;
    }

    public void load() {
        if(canRequest()){
            startUp();
        }
    }

    /**
     * 判断是否可以进入请求
     */
    private boolean canRequest() {
        boolean b = false;
        String today = KeyChainUtil.get().getKeyChain("notify_time");
        if (today == null || "".equals(today)) {
            today = "0";
        }

        long lastime = Long.parseLong(today);
        long dissTime = System.currentTimeMillis() - lastime;
        // Seven days in milliseconds is 604,800,000. The L suffix keeps the product in long
        // arithmetic; in debug builds the interval drops to one second.
        long interval = (7L * 24 * 60 * 60 * 1000);
        if (App.get().debug){
            interval = 1000;
        }
        if (dissTime > interval) {
            b = true;
        }
        return b;
    }

    public void startUp(){
        mNotificationManager = (NotificationManager)App.get().mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        String mUrl = new StringBuilder().append(UrlUtil.getURL4JalnorenManager()).append("api.php?s=Videomanage/get_push_welcome/lang/zh/platform/2").toString();
        NetUtil.get().volleyGet(App.get().mainActivity, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJSONObject = new JSONObject(response);
                    // Only status 1 replaces mNotifyInfo. Any other status, a parse error or a
                    // network error (the error listener is empty) leaves the previous value, which
                    // starts as null.
                    if (mJSONObject.getInt("status") == 1) {
                        JSONObject data = mJSONObject.getJSONObject("data");
                        mNotifyInfo = getInfoFromJson(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 解析jsonobj
     *
     * @param data
     * @return
     * @throws JSONException
     */
    private NotificationInfo getInfoFromJson(JSONObject data) throws JSONException {
        NotificationInfo info = new NotificationInfo();
        if (data != null && !"".equals(data)) {
            String title = "";
            String intro = "";
            String link = "";
            String type = String.valueOf(NotificationType.TYPE_DEFAULT);// 没有类型时打开游戏
            if (data.has("title")) {
                title = data.getString("title");
            }
            if (data.has("intro")) {
                intro = data.getString("intro");
            }
            if (data.has("link")) {
                link = data.getString("link");
            }
            if (data.has("download_type")) {
                type = data.getString("download_type");
            }
            if (Integer.parseInt(type) == NotificationType.TYPE_DOWNLOAD) {
                if (data.has("app_key")) {
                    info.setAppKey(data.getString("app_key"));
                }
                if (data.has("app_name")) {
                    info.setAppName(data.getString("app_name"));
                }
            }
            info.setTitle(title);
            info.setIntro(intro);
            info.setLink(link);
            info.setType(type);
        }
        return info;
    }

    /**
     * Example: type "2" gives an ACTION_VIEW intent for the link. A type outside 0 to 2 returns
     * null, leaving the notification without a tap action. Requires mNotifyInfo to be non-null.
     */
    public PendingIntent getIntent() {
        PendingIntent pendingIntent = null;
        int type = Integer.parseInt(mNotifyInfo.getType());
        if (type == NotificationType.TYPE_DEFAULT) {
            pendingIntent = getDefalutIntent();
        } else if (type == NotificationType.TYPE_URL) {
            pendingIntent = getUrlIntent();
        } else if (type == NotificationType.TYPE_DOWNLOAD) {
            pendingIntent = getDownloadIntent();
        }
        return pendingIntent;
    }

    /**
     * Relaunches the main activity's own class.
     */
    public PendingIntent getDefalutIntent() {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                App.get().mainActivity, requestCode, new Intent(App.get().mainActivity, App.get().mainActivity.getClass()), NOTIFY_FLG);
        return pendingIntent;
    }

    public PendingIntent getUrlIntent() {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mNotifyInfo.getLink()));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                App.get().mainActivity, requestCode, it, NOTIFY_FLG);
        return pendingIntent;
    }

    /**
     * The tap starts ClickService, passing the link, app key and app name as extras.
     */
    public PendingIntent getDownloadIntent() {
        Intent clickIntent = new Intent(App.get().mainActivity, ClickService.class);
        clickIntent.putExtra("url", mNotifyInfo.getLink());
        clickIntent.putExtra("appKey", mNotifyInfo.getAppKey());
        clickIntent.putExtra("appName", mNotifyInfo.getAppName());
        PendingIntent pendingIntent = PendingIntent.getService(App.get().mainActivity, requestCode, clickIntent, NOTIFY_FLG);
        return pendingIntent;
    }

    /**
     * The time is stored when the notification is posted, not when it is fetched, so canRequest
     * blocks fetches for seven days after each posting.
     */
    public void createNotify(){
        if(mNotifyInfo != null && !"".equals(mNotifyInfo)){
            mBuilder = new NotificationCompat.Builder(App.get().mainActivity);
            mBuilder.setContentTitle(mNotifyInfo.getTitle())
                    .setContentText(mNotifyInfo.getIntro())
                    .setContentIntent(getIntent())
                    .setAutoCancel(true)
                    .setTicker(mNotifyInfo.getTitle())
                    .setSmallIcon(App.get().getApplicationInfo().icon)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis());
            mNotificationManager.notify(notifyId, mBuilder.build());

            KeyChainUtil.get().setKeyChain("notify_time", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Uses fixed test texts but still calls getIntent, so mNotifyInfo and mNotificationManager
     * must already be set.
     */
    public void createDefaultNotify(){
        mBuilder = new NotificationCompat.Builder(App.get().mainActivity);
        mBuilder.setContentTitle("测试")
                .setContentText("测试内容")
                .setTicker("有测试通知")
                .setContentIntent(getIntent())
                .setAutoCancel(true)
                .setSmallIcon(App.get().getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis());
        mNotificationManager.notify(notifyId, mBuilder.build());
    }

    public void resume() {

    }

    public void pause() {

    }
}
