/*
 * Callback marker type: requests report through assembly or fail(code, msg), and cancellable work
 * exposes cancel and isCanceled.
 */
package com.aldano.sdk.common;

public interface AldaNoCallback {

    interface CommonCallback extends  AldaNoCallback{

    }

    interface RequestCallback<T> extends CommonCallback {

        void assembly(T result, String msg);

        void fail(int code, String msg);
    }

    interface Cancelable extends CommonCallback {
        boolean isCanceled();

        void cancel();
    }

}
