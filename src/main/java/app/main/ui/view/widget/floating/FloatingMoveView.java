/*
 * Makes a Lottie animation view that the user can drag by touch. On release it is kept inside the
 * screen vertically, slides to the nearer side edge, and its final position is saved in user
 * preferences. ACTION_DOWN records the raw pointer position and the current bounds. ACTION_MOVE
 * lays the view out again, shifted by the pointer offset. ACTION_UP chooses between a click and a
 * snap. While the snap animation runs, isAnimating makes new touches be ignored.
 */
package app.main.ui.view.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import userdata.UserPrefs;

public class FloatingMoveView extends LottieAnimationView {

    /**
     * Preference keys under which onAnimationEnd stores the left and top reached after a snap.
     */
    public static String KEY_MOVE_VIEW_LEFT = "key_move_view_left";
    public static String KEY_MOVE_VIEW_TOP = "key_move_view_top";

    public FloatingMoveView(Context context) {
        this(context, null);
    }

    public FloatingMoveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMoveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by any ACTION_MOVE, however small, and cleared when a drag's release starts the snap
     * animation.
     */
    public boolean isMove = false;
    /**
     * True from startAnimation until the animation ends.
     */
    public boolean isAnimating = false;
    /**
     * Bounds captured at ACTION_DOWN; each move offsets these saved values rather than the current
     * bounds, so offsets never add up across move events.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private float lastX;
    /**
     * Raw x of the latest move event; startAnimation compares it with half the screen width to
     * pick the edge.
     */
    private float stayX;
    private float lastY;
    /**
     * Measured once when the view is constructed; 0 when no window manager is available.
     */
    private final int screenWidthPx = getScreenWidthPx(getContext());
    private final int screenHeightPx = getScreenHeightPx(getContext());

    public static int getScreenWidthPx(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (manager != null) {
            manager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
        return 0;
    }

    public static int getScreenHeightPx(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (manager != null) {
            manager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    /**
     * Reads the platform status bar dimension, falling back to 24dp at system density when it is
     * missing, for example 72px at density 3.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight == -1) {
            statusBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());
        }
        return statusBarHeight;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down means this view gets no further events of that gesture.
                if (isAnimating) return false;

                lastX = event.getRawX();
                lastY = event.getRawY();

                left = getLeft();//相对位置左边的距离
                top = getTop();//相对位置顶边的距离
                right = getRight();//相对位置右边的距离
                bottom = getBottom();//相对位置底边的距离
                break;

            case MotionEvent.ACTION_MOVE:
                isMove = true;
                //移动的横纵坐标
                float moveX = event.getRawX();
                float moveY = event.getRawY();

                stayX = event.getRawX();

                //偏移量
                final float offsetX = moveX - lastX;
                final float offsetY = moveY - lastY;
                // layout(left,top,right,bottom)
                layout((int) (left + offsetX), (int) (top + offsetY), (int) (right + offsetX), (int) (bottom + offsetY));
                break;

            case MotionEvent.ACTION_UP:
                // A release within 100ms of the down counts as a click; a longer press that never
                // moved falls through to super.
                if (event.getEventTime() - event.getDownTime() > 100) {
                    if (isMove) {
                        if (getTop() < 0)
                            layout(getLeft(), 0, getRight(), getHeight());

                        // Lowest allowed bottom edge, for example 2400 - 72 = 2328; a bottom past
                        // it is shifted up so it sits exactly there.
                        int screenHeight = screenHeightPx - getStatusBarHeight(getContext());
                        if (getBottom() > screenHeight)
                            layout(getLeft(), screenHeight - getHeight(), getRight(), screenHeight);

                        isMove = false;
                        startAnimation();
                        return true;
                    }
                } else {
                    performClick();
                    // Handled here; super would click a second time.
                    return true;
                }

        }
        // Other actions, and long presses without movement, get LottieAnimationView's default
        // handling.
        return super.onTouchEvent(event);
    }

    private void startAnimation() {
        int i = screenWidthPx;
        isAnimating = true;
        // i >> 1 halves the width; for example, on a 1080px screen a stayX of 700 is at least 540,
        // so the right edge targets 1060. Otherwise the target is getWidth() + 20, which leaves
        // the left edge at 20.
        if (stayX >= i >> 1)
            i = i - 20;
        else
            i = getWidth() + 20;

        ValueAnimator animation = ValueAnimator.ofInt(getRight(), i);
        // One millisecond per pixel of travel, capped at 1000ms; for example, a 300px slide takes
        // 300ms.
        animation.setDuration(Math.min(Math.abs(i - getRight()), 1000));
        animation.addUpdateListener(animator -> {
            int value = (int) animator.getAnimatedValue();
            // Only the horizontal position changes; the top and the size stay as they are.
            layout(value - getWidth(), getTop(), value, getTop() + getHeight());
        });
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears the flag so touches are accepted again, drops both listeners, then saves
                // the resting left and top.
                isAnimating = false;
                animation.removeAllUpdateListeners();
                animation.removeAllListeners();
                UserPrefs.INSTANCE.getStore().put(KEY_MOVE_VIEW_LEFT, getLeft())
                        .put(KEY_MOVE_VIEW_TOP, getTop())
                        .applyChanges();
                Log.d("onAnimationEnd", "getLeft: " + getLeft());
                Log.d("onAnimationEnd", "getTop: " + getTop());
            }
        });
        animation.start();
    }
}
