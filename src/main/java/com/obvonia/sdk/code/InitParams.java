/*
 * Builds a JSON profile of the app, device, network, battery and stored identifiers, gzips it, and
 * posts it to Config.host on the TaskExecutor thread pool. initAsync drives the "/aoa/init" call.
 * Its response is parsed into an InitResult, which turns debug logging on or off and may change
 * the session timeout. Every failure on that path ends in InitFailureHandler.onInitFailed.
 * reportEventAsync posts the same profile plus tag, eid and data fields to "/aoa/e" and ignores
 * the reply. Config.host must be set and AppContext must return a Context before either entry
 * point is used.
 */
package com.obvonia.sdk.code;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import j0.DebugFlags;
import k0.AppContext;
import k0.Config;
import k0.GzipUtil;
import k0.HttpClient;
import k0.HttpResponse;
import k0.InitParser;
import k0.InitResult;
import k0.Logger;
import k0.PrefsStore;
import k0.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitParams {
    /**
     * With an empty host this returns after logging, without calling the callback, so the caller
     * gets neither success nor failure.
     */
    public static void initAsync(String oaid,String gaid,Map<String,Object> data,InitCallbacks.InitCallback c) {
        // 1、上报aoa接口
        if(TextUtils.isEmpty(Config.host)){
            Logger.error("init failed: please call setHost() first!");
            return;
        }

        TaskExecutor.getInstance().executor.execute(() -> sendInit(oaid, gaid, data, c));
    }

    public static void reportEventAsync(Map<String,String> eventParams, String gaid, String appsflyerId,Map<String,Object> data) {
        if(TextUtils.isEmpty(Config.host)){
            Logger.error("upload event failed: please call setHost() first!");
            return;
        }
        // The second and third arguments reach sendEvent as its tag and eid parameters, and
        // eventParams becomes the caller-supplied cnl map.
        TaskExecutor.getInstance().executor.execute(() -> sendEvent(eventParams, gaid, appsflyerId, data));
    }

    /**
     * Runs on the worker thread and reads a fresh rid and ts each call. The first-open time and
     * uid persist in PrefsStore, so they stay the same across calls once written. Package lookups
     * can throw NameNotFoundException, and the JSON puts can throw JSONException; both propagate
     * to the caller.
     */
    public static JSONObject buildParams(Map<String,String> any) throws PackageManager.NameNotFoundException, JSONException {
        Context c = AppContext.get();
        JSONObject params = new JSONObject();
        long ts = System.currentTimeMillis();
        // 1、类似Request ID 的唯一标识（分布式环境全局唯一id生成）
        String rid = UUID.randomUUID().toString();

        // 2、类似Request Timestamp请求时间戳 Java UTC Unix 毫秒
        params.put("rid", rid);
        // ts is also the base for btime below, so both values refer to the same instant.
        params.put("ts", ts);

        // 3、App首次安装时间【UTC时间戳（秒）】
        params.put("fit", c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PERMISSIONS).firstInstallTime / 1000);

        // 4、App首次启动时间【UTC时间戳（秒）】
        PrefsStore store = PrefsStore.PrefsHolder.instance;
        // Stored in milliseconds and written only while the stored value is 0; later calls reuse
        // it, and it is reported in seconds.
        long flt = store.prefs.getLong("FirstOpenTime", 0L);
        if (flt == 0) {
            flt = System.currentTimeMillis();
            store.saveFirstOpenTime(flt);
        }
        params.put("flt", flt / 1000);

        // 5、当前时区分钟数
        params.put("zo", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000));

        // 8、设备当前时区标准名称
        params.put("tz", TimeZone.getDefault().getID());

        // 9、会话唯一id
        params.put("session", SessionInfo.SessionHolder.instance.sessionId);

        // 10、设备的唯一id【随机UUID，首次生成后保存】
        String uid;
        // The lock makes concurrent buildParams calls read-then-create as one step, so two threads
        // cannot each save a different UUID.
        synchronized (DeviceUtil.class) {
            uid = store.prefs.getString("UUID", "");
            if (TextUtils.isEmpty(uid)) {
                uid = UUID.randomUUID().toString();
                store.saveUuid(uid);
            }
        }
        params.put("uid", uid);

        // 11、gaid
        AppContext.get();
        AdIdProvider.AdInfo adInfo = null;
        try {
            // A null adInfo is reported as an empty gaid string.
            adInfo = AdIdProvider.adInfo;
        } catch (Exception e) {
            // 取不到时上报空字符串
        }
        params.put("gaid", adInfo != null ? adInfo.id : "");

        // 12、oaid
        params.put("oaid", OaidProvider.oaid);

        // 13、facebookid
        String fb = "";
        String[] projection = {"aid"};
        Cursor cursor = null;
        try {
            if (DeviceUtil.isFacebookInstalled(c)) {
                cursor = c.getContentResolver().query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"), projection, null, null, null);
                // The provider is queried only when DeviceUtil.isFacebookInstalled succeeds, and
                // only the first row's "aid" column is read.
                if (cursor != null&& cursor.moveToFirst()) {
                    fb= cursor.getString(cursor.getColumnIndex(projection[0]));
                }
            }
        } catch (Exception e) {
            Logger.warn("Facebook ID get fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // getString may return null, so null is mapped to an empty string before it is put.
        params.put("fbid", fb == null ? "" : fb);

        // 14、iso8601语言
        params.put("lang", Locale.getDefault().getLanguage());

        // 15、越狱标识
        boolean trust = (new File("/system/bin/su").exists() && DeviceUtil.isExecutable("/system/bin/su")) || (new File("/system/xbin/su").exists() && DeviceUtil.isExecutable("/system/xbin/su"));
        // 1 only if an su binary exists at either path and DeviceUtil.isExecutable sees the owner
        // execute or setuid bit; existence alone is not enough.
        params.put("jb", trust ? 1 : 0);

        // 16、完整应用ID标识符
        params.put("bundle", c.getPackageName());
        // 17、制造商名字
        params.put("make", Build.MANUFACTURER);
        //18、手机品牌
        params.put("brand", Build.BRAND);
        // 19、手机设备类型
        params.put("model", Build.MODEL);
        //20、手机硬件序列号
        params.put("serial", Build.SERIAL);


        //21、操作系统类型 1=Android
        params.put("os", 1);

        // 22、操作系统版本
        params.put("osv", Build.VERSION.SDK_INT);

        // 23、当前app版本号
        params.put("appv", c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PERMISSIONS).versionName);

        //  24、AOA SDK版本
        params.put("sdkv", "1.0.0");

        // 25、横向像素
        params.put("width", AppContext.get().getResources().getDisplayMetrics().widthPixels);

        // 26、纵向像素
        params.put("height", AppContext.get().getResources().getDisplayMetrics().heightPixels);

        // 27、网络类型 0 = 未知，1 = 有线连接，2 = WiFi，3 = 未知蜂窝网络，4 = 2G网络（如：EDGE、CDMA、1xRTT、GPRS、IDEN），5 = 3G网络（如：UMTS、EVDO、HSPA、HSDPA、HSPAP），6 = 4G网络（如：LTE），7 = 5G网络
        int contype = 3;
        Context context = AppContext.get();
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
            if (networkInfo != null) {
                // The outer type chooses the branch: type 0 consults the telephony network type,
                // types 1 and 9 map straight to 2 and 1, and any other type gives 0.
                switch (networkInfo.getType()) {
                    case 0:
                        TelephonyManager iphone = (TelephonyManager) context.getSystemService("phone");
                        if (iphone != null) {
                            try {
                                // Groups of telephony network codes map to 4, 5, 6 and 7 as listed
                                // in the comment above; a code in no group leaves contype at 3.
                                switch (iphone.getNetworkType()) {
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 7:
                                    case 11:
                                        contype = 4;
                                        break;
                                    case 3:
                                    case 5:
                                    case 6:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 12:
                                    case 14:
                                    case 15:
                                        contype = 5;
                                        break;
                                    case 13:
                                    case 16:
                                    case 17:
                                        contype = 6;
                                        break;
                                    case 20:
                                        contype = 7;
                                }
                            } catch (Exception e) {
                                Logger.errorTrace(e);
                            }
                        }
                        break;
                    case 1:
                        contype = 2;
                        break;
                    case 9:
                        contype = 1;
                        break;
                    default:
                        contype = 0;
                }
            } else {
                // No active network, or no context at all, is reported as 0.
                contype = 0;
            }
        } else {
            contype = 0;
        }
        params.put("contype", contype);

        // 28、运营商名字
        Context carrierContext = AppContext.get();
        // With a context the TelephonyManager is cast without a null check, unlike the gcy block
        // below.
        params.put("carrier", carrierContext == null ? "" : ((TelephonyManager) carrierContext.getSystemService("phone")).getNetworkOperatorName());
        // 29、MCCMNC
        Context mccContext = AppContext.get();
        // The two integers are joined as text, e.g. mcc 460 and mnc 11 give "46011".
        params.put("mccmnc", "" + mccContext.getResources().getConfiguration().mcc + mccContext.getResources().getConfiguration().mnc);
        // 30、国家
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            // When the default locale has no country, the first system configuration locale is
            // used instead.
            country = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
        }
        params.put("lcountry", country);
        // 31、剩余存储空间（MB）
        params.put("fm",DeviceUtil.getAvailableStorageMb());
        // 32、电池相关信息。电池电量，是否正在充电，是否为低电量
        Context ctx = AppContext.get();
        Map<String, Object> batteryInfo = new HashMap<>();

        try {
            // A null receiver only reads the last sticky battery broadcast; nothing stays
            // registered.
            Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;
            int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : 0;
            // E.g. level 45 and scale 100 give 45. Without an intent both values are 0; the float
            // division gives NaN, which casts to 0.
            int levelInt = (int)((float)level / (float)scale * 100.0F);
            if (level != -1 && scale != -1) {
                batteryInfo.put("battery", levelInt);
            }

            int status = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;
            batteryInfo.put("btch", status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL ? 0 : 1);
            // levelInt is a percent but is compared with 20% of scale; with scale 100, a value of
            // 20 or less sets lowp to 1.
            if ((double)levelInt > (double)scale * 0.2D) {
                batteryInfo.put("lowp", 0);
            } else {
                batteryInfo.put("lowp", 1);
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Logger.warn(message);
        }

        // If "battery" was never stored, get returns null and the org.json put with null removes
        // the key rather than writing null.
        if (!batteryInfo.isEmpty()) {
            Object obj = batteryInfo.get("battery");
            params.put("battery", obj);
            obj = batteryInfo.get("btch");
            params.put("btch", obj);
            obj = batteryInfo.get("lowp");
            params.put("lowp", obj);
        }


        // 33、设备启动时间,Unix UTC时间戳
        long systemBootTime = ts - SystemClock.elapsedRealtime();
        // Wall-clock time minus uptime gives the boot instant in milliseconds; e.g. ts
        // 1,000,000,000 and uptime 3,600,000 give 996,400,000.
        params.put("btime", systemBootTime);
        // 34、总内存大小
        params.put("ram",DeviceUtil.getTotalMemory());

        // 35、开启VPN状态:开启VPN为1，未开启VPN为0
        params.put("vpn", DeviceUtil.isVpnActive() ? 1 : 0);
        // 36、gcy
        String gcy = "";
            Context aC = AppContext.get();
            if (aC != null) {
                try {
                    TelephonyManager telephony = (TelephonyManager)aC.getSystemService("phone");
                    if (telephony != null) {
                        String simCountryIso = telephony.getSimCountryIso();
                        // The SIM country is preferred; the network country is the fallback, and
                        // any Throwable leaves gcy empty.
                        if (TextUtils.isEmpty(simCountryIso)) {
                            gcy = telephony.getNetworkCountryIso();
                        } else {
                            gcy = simCountryIso;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        params.put("gcy", gcy);

        // 37、用户自己附加的信息
        JSONObject cnl = new JSONObject();
        // Each entry of the caller's map is copied into the cnl object as one string pair.
        for (Map.Entry<String, String> entry : any.entrySet()) {
            cnl.put(entry.getKey(), entry.getValue());
        }
        params.put("cnl",cnl);

        return params;
    }

    /**
     * Runs on the executor from initAsync. Every failure path, including exceptions, calls
     * InitFailureHandler.onInitFailed with the same callback.
     */
    public static void sendInit(String oaid, String gaid, Map data, InitCallbacks.InitCallback cb) {
        try {
            //构建请求参数
            HashMap<String, String> ids = new HashMap<>();
            // The map holds a single entry with oaid as key and gaid as value, and buildParams
            // copies it into cnl.
            ids.put(oaid, gaid);
            JSONObject params = InitParams.buildParams(ids);
            if (data != null && !data.isEmpty()) {
                params.put("data", new JSONObject(data));
            }
            //请求头部
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Content-Encoding", "gzip");
            //请求参数
            String json = params.toString();
            Logger.debug("aoa init param: " + json);
            byte[] gzipBody = json.getBytes(Charset.forName("UTF-8"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Closing the GZIP stream writes the trailer; without it the bytes taken from baos
                // below would be an incomplete gzip stream.
                OutputStream gos = new GZIPOutputStream(baos);
                gos.write(gzipBody);
                gos.close();
            } catch (IOException e) {
                Logger.errorTrace(e);
            }
            byte[] bodyBytes = baos.toByteArray();

            //开始发起请求
            HttpResponse response = HttpClient.post(Config.host + "/aoa/init", headers, bodyBytes);
            if (response != null && response.body != null) {

                //服务端返回状态码
                int code = response.code;
                byte[] data2parse = response.body;

                //处理响应内容，以gzip魔数0x1f8b开头时先解压
                String result;
                // Compares the first two bytes as one unsigned 16-bit value; bodies shorter than
                // two bytes are read as plain text.
                if (data2parse.length >= 2 && (data2parse[0] << 8 | data2parse[1] & 0xff) == 8075) {
                    byte[] unompress = GzipUtil.decompress(response.body);
                    result = new String(unompress);
                } else {
                    result = new String(data2parse);
                }
                // An empty decoded body counts as failure, as does a result InitParser cannot
                // parse.
                if (TextUtils.isEmpty(result)) {
                    //log
                    Logger.error("AOA init failed: http response data failed, " + result + ", " + code);
                    InitFailureHandler.onInitFailed(cb);
                    //返回结果
                    return;
                }
                Logger.debug("InitResponse: " + result);
                InitResult initResult = InitParser.parse(result);
                if (initResult == null) {
                    //log
                    Logger.error("AOA init failed: parse data failed, " + result);
                    InitFailureHandler.onInitFailed(cb);
                    //返回
                    return;
                }
                //初始成功。
                if (cb != null) {
                    // A non-null callback must be an InitStateHolder; any other type throws
                    // ClassCastException, which the outer catch turns into a failure.
                    InitStateHolder stateHolder = (InitStateHolder)cb;
                    stateHolder.manager.state = 3;
                }
                //是否开启debug log
                DebugFlags.setDebugLog(initResult.debugLog == 1);
                //设置session超时时间
                SessionInfo session = SessionInfo.SessionHolder.instance;
                // The server value is in seconds; e.g. 1800 becomes 1,800,000 ms, and 0 or less
                // keeps the current timeout.
                long timeout = initResult.sessionTimeout * 1000L;
                if (timeout > 0L) {
                    session.sessionTimeout = timeout;
                }
            } else {
                if (response != null){
                    // A response with a null body logs its status code; a null response logs none.
                    Logger.error("AOA init failed: response is null, " + response.code);
                }else {
                    Logger.error("AOA init failed: response is null");
                }
                InitFailureHandler.onInitFailed(cb);
            }
        } catch (Throwable e) {
            Logger.errorTrace(e);
            e.getMessage();

            InitFailureHandler.onInitFailed(cb);
        }
    }

    /**
     * Unlike sendInit, the response is discarded and only Exception is caught, so an Error thrown
     * here escapes the worker task.
     */
    public static void sendEvent(Map ids, String tag, String eid, Map data) {
        try {
            //构建请求参数
            JSONObject params = buildParams(ids);
            params.put("tag", tag);
            params.put("eid", eid);
            if (data != null && !data.isEmpty()) {
                params.put("data", new JSONObject(data));
            }
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Content-Encoding", "gzip");
            String json = params.toString();
            byte[] gzipBody = json.getBytes(Charset.forName("UTF-8"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                OutputStream gos = new GZIPOutputStream(baos);
                gos.write(gzipBody);
                gos.close();
            } catch (IOException e) {
                Logger.errorTrace(e);
            }

            byte[] bodyBytes = baos.toByteArray();
            // The same gzip and header setup as sendInit, posted to "/aoa/e" with no retry and no
            // result check.
            HttpClient.post(Config.host + "/aoa/e", headers, bodyBytes);
        } catch (Exception e) {
            Logger.errorTrace(e);
        }

    }
}
