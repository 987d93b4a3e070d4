/*
 * Key-value store of SDK parameters, backed by a single static map shared by every instance.
 * Constructing an instance with a non-null map replaces the data that all instances see. put only
 * adds keys that are absent, while mustPut overwrites. The typed getters convert the stored object
 * through DataFormatUtil.
 */
package com.aldano.sdk;

import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.AldaNoGameConfig;
import com.aldano.sdk.utils.DataFormatUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AldaNoSDKParams {
    private static Map<String, Object> map = new HashMap();

    public AldaNoSDKParams(Map metaDataMap) {
        if (metaDataMap != null) {
            // The given map is used directly rather than copied, so later changes made through
            // that map reference show up here.
            map = metaDataMap;
        }

    }

    public void addParams(AldaNoGameConfig gameConfig) {
        if (gameConfig != null) {
            this.put(AldaNoConstant.KEY_ORIENTATION, Integer.valueOf(gameConfig.getOrientation()));
            // Only ORIENTATION_LANDSCAPE counts as landscape; any other value stores false.
            boolean isLandScape = gameConfig.getOrientation() == AldaNoConstant.ORIENTATION_LANDSCAPE;
            this.put(AldaNoConstant.KEY_IS_LANDSCAPE, Boolean.valueOf(isLandScape));
            this.put(AldaNoConstant.KEY_IS_DEBUG, Boolean.valueOf(gameConfig.isDebugState()));
            this.put(AldaNoConstant.KEY_APPID, gameConfig.getAppId());
            this.put(AldaNoConstant.KEY_APPKEY, gameConfig.getAppKey());
            this.put(AldaNoConstant.KEY_APPSECRET, gameConfig.getAppSecret());
        }

    }

    public boolean contains(String key) {
        return map.containsKey(key);
    }

    public boolean getBoolean(String key) {
        return DataFormatUtil.formatBoolean(map.get(key));
    }

    public double getDouble(String key) {
        return DataFormatUtil.formatDouble(map.get(key));
    }

    public float getFloat(String key) {
        return DataFormatUtil.formatFloat(map.get(key));
    }

    public int getInt(String key) {
        return DataFormatUtil.formatInt(map.get(key));
    }

    public long getLong(String key) {
        return DataFormatUtil.formatLong(map.get(key));
    }

    /**
     * This returns the live shared map itself, not a copy, so changes made through it affect every
     * reader.
     */
    public Map<String, Object> getMapParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("map[");
        Iterator iterator = map.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = map.get(key);
            sb.append(key + ":");
            sb.append(value);
            sb.append(";");
        }

        sb.append("]");
        return map;
    }

    public Object getObject(String key) {
        return map.get(key);
    }

    public String getString(String key) {
        return DataFormatUtil.formatString(map.get(key));
    }

    public void mustPut(String key, Object obj) {
        map.put(key, obj);
    }

    public void put(String key, Object obj) {
        // The first writer wins. For example, an appID already present from channel data is not
        // replaced by addParams.
        if (!map.containsKey(key)) {
            map.put(key, obj);
        }

    }

    public void remove(String key) {
        map.remove(key);
    }
}
