// Stand-in for the statistics uploader SDK (protocol-105 event strings). Nothing is uploaded: each
// report is kept in memory, in order, for a test to read.
package statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatisticsSender {
    private static StatisticsSender instance;

    /** One report: protocol id, function id and the "||"-separated payload. */
    public static class Report {
        public final int protocol;
        public final int funId;
        public final String payload;

        Report(int protocol, int funId, String payload) {
            this.protocol = protocol;
            this.funId = funId;
            this.payload = payload;
        }
    }

    public final List<Report> reports = new ArrayList<>();

    public static synchronized StatisticsSender getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsSender();
        }
        return instance;
    }

    public synchronized void report(int protocol, int funId, String payload) {
        reports.add(new Report(protocol, funId, payload));
    }
}
