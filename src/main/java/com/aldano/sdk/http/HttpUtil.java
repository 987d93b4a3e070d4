/*
 * Builds, signs and sends the SDK's HTTP requests through one shared OkHttpClient. Each public
 * request method checks connectivity first and then changes the caller's map in place.
 * appendBaseParams adds the app and device fields, clearEmptyParam turns nulls into empty strings,
 * and sortMD5Sign adds an uppercase MD5 sign over the sorted entries plus the app key. The signed
 * map is stored on the callback and sent as a GET query or a POST form. Async calls are enqueued,
 * the synchronous variants block and return the raw body, and the statistics request signs a fixed
 * subset with a millisecond timestamp.
 */
package com.aldano.sdk.http;

import android.text.TextUtils;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.utils.DataFormatUtil;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.MD5;
import com.aldano.sdk.utils.AldaNoDeviceInfoHelper;
import com.aldano.sdk.utils.AldaNoDeviceUtils;
import com.aldano.sdk.utils.AldaNoResourceUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    private OkHttpClient httpClient;
    private static HttpUtil httpUtil; //单例

    /**
     * Created lazily on first call; all requests share this instance's client and its connection
     * pool.
     */
    public static HttpUtil getInstance() {
        if (null == httpUtil) {
            httpUtil = new HttpUtil();
        }
        return httpUtil;
    }


    private HttpUtil() {
        //设置20s连接超时
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set; read and write timeouts keep the client's defaults.
        builder.connectTimeout(HttpConstant.REQUEST_TIME_OUT, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    /**
     * 发起GET网络请求
     *
     * @param strUrl
     * @param map
     * @return
     */
    private Call requestGet(String strUrl, Map map) {
        // toString is called on every value, so none may be null; the signed paths reach here
        // after clearEmptyParam, but httpWxGet passes the caller's map unchanged.
        LogUtil.e("http request:\n url:" + strUrl + "\n params:" + map.toString());
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        StringBuilder builder = new StringBuilder();
        builder.append(strUrl + "?");
        while (iterator.hasNext()) {
            Map.Entry<String, Object> nextEntry = iterator.next();
            String key = nextEntry.getKey();
            String value = nextEntry.getValue().toString();
            // Values are URL-encoded with the platform default charset, while keys are appended as
            // they are. Example: {a=1, b=x y} gives url?a=1&b=x+y in the map's iteration order,
            // and an empty map leaves a trailing question mark.
            builder.append(key + "=" + URLEncoder.encode(value));
            if (iterator.hasNext()) {
                builder.append("&");
            }
        }

        String url = builder.toString();

        Request request = new Request.Builder().url(url).build();
        return httpClient.newCall(request);
    }



    private String trimParam(String param) {
        if (param == null || "".equals(param)) {
            return param;
        }
        return param.trim();
    }

    /**
     * 拼接基础参数
     *
     * @param map
     * @return
     */
    public Map<String, Object> appendBaseParams(Map map) {
        //追加基础数据
        map.put("appid",AldaNoGameSDK.getInstance().getAppId());
        // Existing keys of the same name are overwritten, and the same map object is returned, so
        // the caller's map is changed in place.
        map.put("child_id", AldaNoGameSDK.getInstance().getChildId());
        map.put("channel_id", AldaNoGameSDK.getInstance().getChannelId());
        map.put("acid",AldaNoGameSDK.getInstance().getAcid());
        map.put("package_id", AldaNoGameSDK.getInstance().getPackageId());
        map.put("api_ver", "1.0.1");
        map.put("sdk_ver", "1.0.1");
        // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000; the statistics
        // request replaces it with milliseconds.
        map.put("t", DataFormatUtil.formatString(System.currentTimeMillis()/1000));
        map.put("os", 1);
        map.put("app_ver", AldaNoDeviceInfoHelper.getInstance().sDeviceInfo.getVersionName());
        map.put("app_ver_code", AldaNoDeviceInfoHelper.getInstance().sDeviceInfo.getVersionCode());
        map.put("imei", trimParam(AldaNoDeviceInfoHelper.getInstance().sDeviceInfo.getDeviceId()));
        map.put("device_name", AldaNoDeviceInfoHelper.getInstance().sDeviceInfo.getDeviceName());
        map.put("device_os_ver", AldaNoDeviceInfoHelper.getInstance().sDeviceInfo.getDeviceOsVer());
        return map;
    }


    /**
     * 清理空参数
     * @param map
     * @return
     */
    public Map<String, Object> clearEmptyParam(Map<String, Object> map) {
        // Only null values are replaced; empty strings stay. Putting a new value under an existing
        // key does not change the structure of a HashMap or TreeMap, so the iterator stays valid.
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (null == value) {
                map.put(key, "");
            }
        }
        return map;
    }

    /**
     * 发起GET请求
     * @param strUrl
     * @param map
     * @param callback
     */
    public void httpGet(String strUrl, Map map, HttpRequestCallback callback) {
        //无网络时回调错误
        if (callback != null && !AldaNoDeviceUtils.isNetworkAvailable(AldaNoGameSDK.getInstance().getContext())) {
            // This failure calls onFail directly on the calling thread, bypassing resultFail and
            // any UI-thread dispatch set by callbackOnUI.
            callback.onFail(HttpConstant.NOT_NETWORK, AldaNoResourceUtil.getStrValue(AldaNoGameSDK.getInstance().getContext(),"nj_code_network_err"));
            return;
        }

        //追加基础参数和过滤参数
        map = clearEmptyParam(appendBaseParams(map));
        //排序
        map = sortMD5Sign(map);
        callback.setRequestParams(map);
        Call call = requestGet(strUrl, map);
        call.enqueue(callback);
    }

    /**
     * 发起POST请求
     * @param strUrl
     * @param map
     * @param callback
     */
    public void httpPost(String strUrl, Map map, HttpRequestCallback callback) {
        if (!AldaNoDeviceUtils.isNetworkAvailable(AldaNoGameSDK.getInstance().getContext())) {
            callback.onFail(HttpConstant.NOT_NETWORK, AldaNoResourceUtil.getStrValue(AldaNoGameSDK.getInstance().getContext(),"nj_code_network_err"));
            return;
        }

        //追加基础参数和过滤参数
        map = clearEmptyParam(appendBaseParams(map));
        //排序
        map = sortMD5Sign(map);
        callback.setRequestParams(map);
        Call call = requestPost(strUrl, map);
        call.enqueue(callback);
    }

    /**
     * 统计请求
     * @param strUrl
     * @param param
     * @param callback
     */
    public void httpStatisticsPost(String strUrl, Map param, HttpRequestCallback callback) {
        if (!AldaNoDeviceUtils.isNetworkAvailable(AldaNoGameSDK.getInstance().getContext())) {
            callback.onFail(HttpConstant.NOT_NETWORK, AldaNoResourceUtil.getStrValue(AldaNoGameSDK.getInstance().getContext(),"nj_code_network_err"));
            return;
        }
        // No sortMD5Sign here: the sign covers only appid, child_id, imei, os and t joined by #,
        // with the app key appended directly after t, and the digest is not uppercased.
        param = clearEmptyParam(appendBaseParams(param));
        param.remove("t"); //移除t
        param.put("t", DataFormatUtil.formatString(System.currentTimeMillis())); //重新增加毫秒级t
        //拼接sign
        param.put("sign", MD5.md5(
                param.get("appid") + "#" +
                        param.get("child_id") + "#" +
                        param.get("imei") + "#" +
                        param.get("os") + "#" +
                        param.get("t") + AldaNoGameSDK.getInstance().getAppKey()));
        callback.setRequestParams(param);
        Call call = requestPost(strUrl, param);
        call.enqueue(callback);
    }

    /**
     * 同步请求
     * @param strUrl
     * @param map
     * @return
     */
    public String httpSynGet(String strUrl, Map<String, Object> map) {
        // Returns an empty string both when offline and when the call throws, so callers cannot
        // tell either case from an empty body.
        String result = "";
        if (!AldaNoDeviceUtils.isNetworkAvailable(AldaNoGameSDK.getInstance().getContext())) {
            return result;
        }
        //追加基础参数
        map = clearEmptyParam(appendBaseParams(map));
        //排序
        map = sortMD5Sign(map);
        Call call = requestGet(strUrl, map);
        try {
            // execute blocks the calling thread, so this must not run on Android's main thread,
            // where network access throws NetworkOnMainThreadException.
            Response response = call.execute();
            result = response.body().string();
            LogUtil.d("http response："+result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 同步POST请求
     * @param strUrl
     * @param map
     * @return
     */
    public String httpSynPost(String strUrl, Map map) {
        String result = "";
        if (!AldaNoDeviceUtils.isNetworkAvailable(AldaNoGameSDK.getInstance().getContext())) {
            return result;
        }
        //追加基础参数
        map = clearEmptyParam(appendBaseParams(map));
        //排序
        map = sortMD5Sign(map);
        Call call = requestPost(strUrl, map);
        try {
            Response response = call.execute();
            result = response.body().string();
            LogUtil.d("http response："+result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void httpWxGet(String strUrl, Map map, HttpRequestWXCallback callback) {
        //无网络时回调错误
        if (callback != null && !AldaNoDeviceUtils.isNetworkAvailable(AldaNoGameSDK.getInstance().getContext())) {
            callback.onFail(HttpConstant.NOT_NETWORK, AldaNoResourceUtil.getStrValue(AldaNoGameSDK.getInstance().getContext(),"nj_code_network_err"));
            return;
        }

        // No base fields, null cleanup or sign are added, so the caller's map must already hold
        // only non-null values.
        Call call = requestGet(strUrl, map);
        call.enqueue(callback);
    }

    /**
     * POST请求
     * @param strUrl
     * @param map
     * @return
     */
    public Call requestPost(String strUrl, Map map) {
        LogUtil.e("http request:\n url:" + strUrl + "\n params:" + map.toString());
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            // Each value becomes a form field through toString; FormBody does the form encoding,
            // so values are not encoded beforehand.
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(strUrl).method("POST", formBody).build();
        return httpClient.newCall(request);
    }

    public Map<String, Object> sortMD5Sign(Map map) {
        // Example: {b=2, a=1} with app key K gives a|1#b|2#K, whose MD5 is uppercased and stored
        // under sign.
        map.put("sign", MD5.md5(sortMapForStr(map)).toUpperCase());
        return map;
    }
    /**
     * 将map中的key排序后拼接成待签名字符串（末尾追加appKey），map为空时返回null
     *
     * @param params
     * @return
     */
    public String sortMapForStr(Map<String, Object> params) {
        // A null or empty map yields null; the request methods always pass a map that
        // appendBaseParams has already filled.
        if(null != params && !params.isEmpty()) {
            //排序集合
            Comparator<String> com = new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // Plain String order by UTF-16 code unit, so app_ver sorts before appid
                    // because '_' comes before 'i'.
                    return o1.compareTo(o2);
                }
            };
            TreeMap<String, Object> map = new TreeMap(com);
            map.putAll(params);
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            StringBuilder paramBuilder = new StringBuilder();
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Entries with an empty key are left out of the signed string but are still sent
                // with the request.
                if (!TextUtils.isEmpty(key)) {
                    paramBuilder.append(key).append("|").append(value).append("#");
                }
            }
            LogUtil.e("signStr:" + paramBuilder.toString());
            // The app key follows the last # without a separator; it is part of the signed string
            // only and is never put into the map.
            paramBuilder.append(AldaNoGameSDK.getInstance().getAppKey());
            return paramBuilder.toString();
        }else {
            return null;
        }
    }
}
