// Stand-in for the buy-channel (install attribution) SDK's missing internals (not available here).
package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.buychannel.MPSharedPreferences;
import com.cs.bd.buychannel.Setting;
import com.cs.bd.buychannel.SourceTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import source.SourceCategory;
import source.SourceRecord;
import source.SourceType;

/**
 * The SDK's state: its (multi-process) prefs, the stored source record, and the listeners, which
 * are told on the main thread when a source is saved, or at once when they register after it.
 */
public final class SourceSession {
    private static final String PREFS_NAME = "buy_channel_sdk";
    private static final String KEY_RECORD = "source_record";

    private final List<SourceListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context prefsContext;
    private SharedPreferences prefs;

    public synchronized SharedPreferences prefs() {
        Context context = SourceTrack.Companion.getGet().getContext();
        if (prefs == null || prefsContext != context) {
            prefsContext = context;
            prefs = new MPSharedPreferences(context, PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public SourceRecord sourceRecord() {
        String json = prefs().getString(KEY_RECORD, null);
        return json == null ? null : SourceRecord.fromJson(json);
    }

    public SourceRecord source() {
        return sourceRecord();
    }

    public void addSourceListener(SourceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        SourceRecord known = sourceRecord();
        if (known != null) main.post(() -> listener.onSourceBean(known));
    }

    public void removeSourceListener(SourceListener listener) {
        listeners.remove(listener);
    }

    public void saveSource(String buyChannel, Setting.ChannelSource channel, SourceType type, SourceCategory category,
                           String keyWord, String campaign, String adSet, String adId, boolean isNew,
                           InitCallback callback) {
        SourceRecord record = new SourceRecord(buyChannel, channel.name(), type, category, keyWord, campaign,
                adSet, adId, isNew, false);
        prefs().edit().putString(KEY_RECORD, record.toJson()).commit();
        for (SourceListener listener : listeners) {
            main.post(() -> listener.onSourceBean(record));
        }
        if (callback != null) callback.onComplete();
    }
}
