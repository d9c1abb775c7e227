package com.galdevik.api.entity;

import android.content.Context;

/**
 * One pay job: the screen's context, its pay parameters and the callback that gets its results.
 */
public class PayHolder extends AutoType {

    private Context context;
    private PayInfo payInfo;
    private Object channelPayListener;

    public PayHolder(Context context, PayInfo payInfo, Object listener) {
        this.context = context;
        this.payInfo = payInfo;
        this.channelPayListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public Object getChannelPayListener() {
        return channelPayListener;
    }
}
