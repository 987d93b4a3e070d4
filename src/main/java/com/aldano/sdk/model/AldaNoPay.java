/*
 * Keeps one payment component and forwards pay requests to it. init must run before pay: it asks
 * ComponentFactory for component type 2 and casts it to IPay. While that field is null, pay does
 * nothing and reports nothing.
 */
package com.aldano.sdk.model;

import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.utils.ComponentFactory;
import com.aldano.sdk.utils.LogUtil;

/**
 * 支付模块
 *
 */
public class AldaNoPay {
    private static AldaNoPay instance = null;
    private IPay payComponent;
    private boolean hasKothoth = false;

    private AldaNoPay() {
    }

    public static AldaNoPay getInstance(){
        if(instance == null){
            instance = new AldaNoPay();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(){
        LogUtil.i("AldaNoUser   加载SDK支付模块");
        // 支付组件类型
        payComponent = (IPay) ComponentFactory.getInstance().initComponent(AldaNoGameSDK.TYPE_PAY);
    }

    public void pay(final  PayParams data){
        if(payComponent!=null){
            // The component is called through runOnMainThread rather than on the caller's thread,
            // and data is final so the Runnable can capture it.
            AldaNoGameSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    payComponent.pay(data);
                }
            });
        }
    }
}
