/*
 * Builds the SDK's parameters and components. getSDKChannelConfigData reads the channel config
 * the app ships (assets/nj_channel_config.properties); when the APK carries a
 * META-INF/xychannel_* file, its non-empty values for the same keys override the asset's.
 * initComponent creates the user (1) or pay (2) component with the game's activity.
 */
package com.aldano.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.AldaNoSDKParams;
import com.aldano.sdk.common.AldaNoConstant;
import com.aldano.sdk.common.METAINFContent;
import com.aldano.sdk.model.IBaseModel;
import com.aldano.sdk.p.DefaultPayModel;
import com.aldano.sdk.p.DefaultUserModel;

import java.util.HashMap;
import java.util.Map;

/**
 * A lazily created singleton. Call init with a Context first if getSDKChannelConfigData is to be
 * called with null; otherwise that call returns params with no entries.
 */
public class ComponentFactory {

    /**
     * The asset name passed to SDKTools.getAssetPropConfig. Its keys are copied as they come, so
     * it may hold keys beyond CHANNEL_KEYS.
     */
    private static final String CHANNEL_CONFIG_FILE = "nj_channel_config.properties";

    /**
     * 组件类型：用户、支付
     */
    private static final int TYPE_USER = 1;
    /**
     * initComponent switches on these two values.
     */
    private static final int TYPE_PAY = 2;

    /**
     * The keys a channel config holds.
     */
    private static final String[] CHANNEL_KEYS = new String[]{AldaNoConstant.KEY_APPID, AldaNoConstant.KEY_APPKEY,
            AldaNoConstant.KEY_APPSECRET, "nj_channel_id", "nj_child_id", "nj_package_id", "nj_acid",
            AldaNoConstant.ALDANO_WXAPPID, AldaNoConstant.ALDANO_WXAPPSECRET, AldaNoConstant.ALDANO_QQAPPID,
            AldaNoConstant.ALDANO_TRACKINGAPPKEY};

    /**
     * Created by the first getInstance call; synchronizing that method keeps concurrent first
     * calls from making two instances.
     */
    private static ComponentFactory instance;
    /**
     * Set by init and read only as the fallback when getSDKChannelConfigData is given no Context.
     */
    private Context mContext;

    private ComponentFactory() {
    }

    public static synchronized ComponentFactory getInstance() {
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * Example: the asset has nj_child_id=" 7 " and the META-INF file has nj_child_id="12", so
     * params gets "12". If the META value were "  " instead, it would be skipped and "7" would
     * stay.
     */
    public AldaNoSDKParams getSDKChannelConfigData(Context context) {
        if (context == null) {
            context = mContext;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (context == null) {
            return new AldaNoSDKParams(params);
        }
        // Asset values are trimmed and null becomes "". A key found only in the asset therefore
        // still ends up present, as an empty string.
        Map<String, String> assetConfig = SDKTools.getAssetPropConfig(context, CHANNEL_CONFIG_FILE);
        if (assetConfig != null) {
            for (Map.Entry<String, String> entry : assetConfig.entrySet()) {
                params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().trim());
            }
        }
        // 分包渠道文件：META-INF/xychannel_*
        if (METAINFContent.getInstance().initMETAContent(context)) {
            // Only keys listed in CHANNEL_KEYS are taken from the META-INF file. This step runs
            // only when initMETAContent reports that it found and loaded one.
            Map<String, String> metaConfig = METAINFContent.getInstance().getMETAInfo(CHANNEL_KEYS);
            if (metaConfig != null) {
                for (Map.Entry<String, String> entry : metaConfig.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().trim().length() > 0) {
                        params.put(entry.getKey(), entry.getValue().trim());
                    }
                }
            }
        }
        return new AldaNoSDKParams(params);
    }

    /**
     * 1: the user component, 2: the pay component; any other type gives null.
     */
    public IBaseModel initComponent(int type) {
        // The activity is fetched from AldaNoGameSDK at each call, so a component gets whatever
        // activity the SDK holds at that moment.
        Activity activity = AldaNoGameSDK.getInstance().getContext();
        switch (type) {
            case TYPE_USER:
                return new DefaultUserModel(activity);
            case TYPE_PAY:
                return new DefaultPayModel(activity);
            default:
                // Any type other than 1 or 2 is logged and yields null, so callers must check the
                // result.
                LogUtil.e("ComponentFactory unknown component type " + type);
                return null;
        }
    }
}
