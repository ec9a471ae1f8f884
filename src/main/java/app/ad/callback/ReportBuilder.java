package app.ad.callback;

import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.requests.ReportRequest;

/**
 * A report to the ad server under its older name: the ad library's ReportRequest.
 */
public class ReportBuilder extends ReportRequest {

    public ReportBuilder setSrcId(String srcId) {
        setSrcid(srcId);
        return this;
    }

    public ReportBuilder setCustomId(String customId) {
        setCustomid(customId);
        return this;
    }

    public ReportBuilder setReportType(ReportType type) {
        setType(type);
        return this;
    }

    public void send() {
        request();
    }

    public void report() {
        request();
    }
}
