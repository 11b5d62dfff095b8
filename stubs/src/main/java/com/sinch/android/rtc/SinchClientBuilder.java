/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc): the builder returned by
 * SinchClient.builder().
 */
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {

    Context context;
    String userId;
    String applicationKey;
    String environmentHost;

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        this.environmentHost = environmentHost;
        return this;
    }

    public SinchClient build() {
        return new SinchClient(this);
    }
}
