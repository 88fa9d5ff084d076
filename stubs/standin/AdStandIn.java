// Shared plumbing of the ad network stand-ins (AppLovin MAX, AdMob, Audience Network, Mintegral, IronSource,
// Unity Ads): callbacks posted to the main looper, the plain view a banner or native ad shows, and the plain
// full-screen cover an interstitial, rewarded or app-open ad shows until it closes.
package standin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public final class AdStandIn {

    /** Ad unit / placement ids whose loads fail (no fill); a test may add ids here. */
    public static final Set<String> failingIds = new HashSet<>();

    /** How long a full-screen ad stays up before it closes by itself. */
    public static long showMillis = 0L;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdStandIn() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** A load of this id finds no ad: the id is missing or listed in {@link #failingIds}. */
    public static boolean noFill(String id) {
        return id == null || id.isEmpty() || failingIds.contains(id);
    }

    /** The plain view a loaded banner or native ad shows. */
    public static TextView plainView(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xFF));
        view.setMinimumHeight(50);
        return view;
    }

    /** Calls onAttach the first time the view is put into a window (the impression). */
    public static void onFirstAttach(View view, Runnable onAttach) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onAttach.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** The callbacks of one full-screen show; reward is null for ads that grant none. */
    public interface ShowCallbacks {
        void onShown();

        void onShowFailed(String message);

        void onRewarded();

        void onClosed();
    }

    /**
     * Shows a plain full-screen cover over the activity's content, then closes it (after {@link #showMillis}
     * or on a tap of its close button): shown, then the reward for a rewarded ad, then closed. A tap before
     * showMillis is a skip: closed without the reward.
     */
    public static void showFullScreen(Activity activity, String label, boolean rewarded, ShowCallbacks callbacks) {
        post(() -> {
            ViewGroup content = activity == null || activity.isFinishing() ? null
                    : activity.findViewById(android.R.id.content);
            if (content == null) {
                callbacks.onShowFailed("no activity to show in");
                return;
            }
            FrameLayout cover = new FrameLayout(activity);
            cover.setBackgroundColor(Color.rgb(0x20, 0x20, 0x30));
            cover.setClickable(true);
            TextView text = new TextView(activity);
            text.setText(label);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            cover.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView close = new TextView(activity);
            close.setText("Close");
            close.setTextColor(Color.WHITE);
            close.setPadding(24, 24, 24, 24);
            cover.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            content.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            boolean[] closed = {false};
            java.util.function.Consumer<Boolean> finish = watched -> {
                if (closed[0]) return;
                closed[0] = true;
                if (rewarded && watched) callbacks.onRewarded();
                content.removeView(cover);
                callbacks.onClosed();
            };
            close.setOnClickListener(v -> finish.accept(false));
            callbacks.onShown();
            MAIN.postDelayed(() -> finish.accept(true), showMillis);
        });
    }

    /** The activity behind a context, if it is one. */
    public static Activity activityOf(Context context) {
        return context instanceof Activity ? (Activity) context : null;
    }
}
