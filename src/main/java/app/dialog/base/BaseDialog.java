/*
 * Base for in-activity dialogs: it keeps each dialog's state and callbacks while DialogManager
 * decides when the dialog appears. Subclasses give a layout and may override onCreate, and callers
 * chain onShown and onDismiss before show(). The state is plain fields, and nothing here
 * synchronizes them.
 */
package app.dialog.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.dialog.manager.DialogManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import thinking.tracking.DialogInfo;

/**
 * A dialog drawn inside the activity's dialog overlay (MainActivity's dialog_container), not in a
 * window of its own. show() queues it in DialogManager, which shows one dialog at a time; doShow()
 * posts DialogInfo 0 so the activity adds the content view, doDismiss() posts DialogInfo 1 so it
 * removes it. dismiss() then lets the next queued dialog show.
 */
public abstract class BaseDialog<T> implements Comparable<BaseDialog<?>> {

    public static final int TYPE_SHOW = 0;
    public static final int TYPE_DISMISS = 1;

    private final Activity activity;
    private final String tag;
    private View contentView;
    /**
     * Set by the first doShow only, so onCreate runs once even across many show cycles.
     */
    private boolean created = false;
    private boolean showing = false;
    private boolean backPressEnable = false;
    /**
     * Changed only by setConfirmClicked or by a transfer; doDismiss passes it on as it stands.
     */
    private boolean confirmClicked = false;
    /**
     * Every registered callback runs on each show, not just the first, and nothing here clears the
     * list.
     */
    private final List<Function0<Unit>> shownCallbacks = new ArrayList<>();
    /**
     * A single slot: a second onDismiss replaces the first.
     */
    private Function2<? super BaseDialog<?>, ? super Boolean, Unit> dismissCallback;

    public BaseDialog(@NonNull Activity activity, @NonNull String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    /** The layout inflated as this dialog's content. */
    public abstract int getContentLayout();

    /** Runs once, before the dialog is first shown; the content view is ready. */
    public void onCreate() {
    }

    @NonNull
    public Activity getActivity() {
        return activity;
    }

    @NonNull
    public String getTag() {
        return tag;
    }

    /** Inflated on first use, so callers may set up views before show(). */
    @NonNull
    public View getContentView() {
        if (contentView == null) {
            // Inflated against a throwaway FrameLayout with attach false, so the root gets
            // FrameLayout layout params without being attached anywhere.
            contentView = LayoutInflater.from(activity).inflate(getContentLayout(), new FrameLayout(activity), false);
        }
        return contentView;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        DialogManager.INSTANCE.show(this);
    }

    public void dismiss() {
        DialogManager.INSTANCE.dismiss(this);
        DialogManager.INSTANCE.resumePending();
    }

    /** Makes the dialog visible now; called by DialogManager when its turn comes. */
    public void doShow() {
        if (!created) {
            created = true;
            getContentView();
            // onCreate runs after inflation, so subclasses can look up child views there.
            onCreate();
        }
        // Set before the post, so handlers of the DialogInfo already see isShowing() as true.
        showing = true;
        EventBus.getDefault().post(new DialogInfo(TYPE_SHOW, this));
        // Iterates over a copy, so a callback that calls onShown only adds for the next show and
        // causes no ConcurrentModificationException.
        for (Function0<Unit> callback : new ArrayList<>(shownCallbacks)) {
            callback.invoke();
        }
    }

    /** Takes the dialog off the screen now and reports the dismissal to the dismiss callback. */
    public void doDismiss() {
        // Cleared before the post, so handlers already see isShowing() as false.
        showing = false;
        EventBus.getDefault().post(new DialogInfo(TYPE_DISMISS, this));
        Function2<? super BaseDialog<?>, ? super Boolean, Unit> callback = dismissCallback;
        if (callback != null) {
            // The callback gets the flag as it stands now, for example true after
            // setConfirmClicked(true) or after a transfer.
            callback.invoke(this, confirmClicked);
        }
    }

    /**
     * Returns this for chaining; the callbacks accumulate.
     */
    public BaseDialog<T> onShown(@NonNull Function0<Unit> callback) {
        shownCallbacks.add(callback);
        return this;
    }

    /** The Boolean passed to the callback is true when the dialog closed through its confirm action. */
    public BaseDialog<T> onDismiss(@NonNull Function2<? super BaseDialog<?>, ? super Boolean, Unit> callback) {
        dismissCallback = callback;
        return this;
    }

    /**
     * Moves this dialog's dismiss callback to the dialog that follows it, so it fires when that one
     * closes; a confirm on this dialog is handed on with it.
     */
    public void transferDismissCallbackTo(@NonNull BaseDialog<?> other) {
        // Overwrites any callback the other dialog already had.
        other.dismissCallback = dismissCallback;
        // Only true is carried over; false leaves the other dialog's flag as it was.
        if (confirmClicked) {
            other.confirmClicked = true;
        }
        // Cleared so that this dialog's own doDismiss reports nothing.
        dismissCallback = null;
    }

    public void setConfirmClicked(boolean confirmClicked) {
        this.confirmClicked = confirmClicked;
    }

    public boolean isBackPressEnable() {
        return backPressEnable;
    }

    public void setBackPressEnable(boolean enable) {
        backPressEnable = enable;
    }

    /** Dialogs have no priority of their own: the waiting queue keeps the order of the requests. */
    @Override
    public int compareTo(@NonNull BaseDialog<?> other) {
        return 0;
    }
}
