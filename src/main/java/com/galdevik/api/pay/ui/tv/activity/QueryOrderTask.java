/*
 * One polling step: unless the activity has been torn down or failed to start, it serializes the
 * server order number into a JSON query and posts it to the shared request queue. The reply goes
 * to a new QueryOrderCallback, which schedules the next step.
 */
package com.galdevik.api.pay.ui.tv.activity;

import com.galdevik.api.entity.QueryOrderReq;
import com.galdevik.api.entity.QueryOrderResp;
import com.galdevik.api.utils.JsonUtils;
import com.galdevik.api.utils.TraceLogger;
import com.galdevik.api.utils.cache.RequestQueueHolder;

final class QueryOrderTask implements Runnable {

    final MainActivity activity;

    QueryOrderTask(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        // The task is posted with a delay, so the activity may have been destroyed since;
        // initialized is then true and no request is sent.
        if (activity.initialized) {
            return;
        }
        TraceLogger.info("MainActivity", "[queryOrder] ");
        String url = "http://pay.vendor.example:25000/payplatform/cpQueryOrder.do";
        String orderId = activity.payInfo.getServerOrderno();
        final QueryOrderReq queryOrderReq = new QueryOrderReq();
        queryOrderReq.setOrderNo(orderId);
        String postData = JsonUtils.toJson(queryOrderReq);
        TraceLogger.info("MainActivity", "[queryOrder] postData:" + postData);
        com.galdevik.api.utils.netroid.request.ObjectPostRequest<QueryOrderResp> jsonRequest = new com.galdevik.api.utils.netroid.request.ObjectPostRequest<QueryOrderResp>(
                url, postData, QueryOrderResp.class, new QueryOrderCallback(
                        activity));
        RequestQueueHolder
                .getRequestQueue(activity.context).add(jsonRequest);
    }
}
