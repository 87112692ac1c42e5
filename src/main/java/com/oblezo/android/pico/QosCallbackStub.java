/*
 * Binder callback stub that receives QoS reports from the media service. Each report is logged and
 * posted with its value to the connected activity's handler, where the quality indicator is
 * updated.
 */
package com.oblezo.android.pico;

import com.oblezo.android.media.service.IQosCallback;
import com.oblezo.log.LogUtils;

final class QosCallbackStub extends IQosCallback.Stub {
    final ConnectedActivity activity;
    
    QosCallbackStub(ConnectedActivity activity) {
        this.activity = activity;
    }

    /**
     * This is called on a binder thread, which is why UI work goes through the handler; with no
     * handler, the report is only logged.
     */
    public final void QoSReportWrapperCallback(int i, int qosValue) {
        LogUtils.logDebug("Connected", "ConnectedActivity: QoSReportWrapperCallback: " + qosValue);
        if (activity.handler != null) {
            activity.handler.post(new QosReportRunnable(this, qosValue));
        }
    }
}
