/*
 * Sends one display or click report for an ad source to the server, with no callback.
 */
package com.quavitra.ads.requests;

import android.text.TextUtils;

import com.quavitra.ads.api.ServerApi;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.utils.Log;

public class ReportRequest extends BaseRequest {
    public String srcId = "";
    public String customId = "";
    public ReportType reportType;

    public ReportRequest() {
        super();
    }

    public ReportRequest setSrcid(String srcid) {
        this.srcId = srcid;
        return this;
    }

    public ReportRequest setType(ReportType type) {
        this.reportType = type;
        return this;
    }

    public ReportRequest setCustomid(String customid) {
        this.customId = customid;
        return this;
    }

    public String getSrcid() {
        return srcId;
    }

    public String getCustomid() {
        return customId;
    }

    @Override
    public ReportRequest request() {
        // Without a source id or a type, the report is only logged and not sent; for example, a
        // source parsed with no id gives an empty srcId.
        if (TextUtils.isEmpty(srcId) || reportType == null) {
            Log.e("srcid is null or type is null!");
        } else {
            // customId is an empty string when setCustomid was never called.
            ServerApi.report(srcId, customId, reportType);
        }
        return this;
    }

}
