/*
 * Abstract sink for recorded audio chunks that reports network progress by posting a message, with
 * itself as the object, to the handler given through setHandler, which must come first.
 */
package com.baidu.voicerecognition.android;

import android.os.Handler;

public abstract class DataUploader {

    protected Handler mHandler;

    void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public abstract void onReceiveData(byte[] data, boolean start, boolean end);

    public abstract void stop();

    public abstract RecognitionResult getResult();

    protected void notifyNetworkStatus(int what) {
        mHandler.obtainMessage(what, this).sendToTarget();
    }

}
