/*
 * Places one banner view in the current activity's content area as a FrameLayout child and keeps
 * it positioned. preparedView stores a new view hidden, with its dp size and position code.
 * attachWindow adds it to the activity or re-lays it out and makes it visible; detachWindow hides
 * and removes it; destroy also drops the layout listener and the view. Layout params combine a
 * gravity from the position code, a height from the dp size, the display cutout safe insets and
 * optional per-size margins read from PluginManager extra parameters. A decor-view layout listener
 * re-applies the params when the root bounds change while the banner is not hidden.
 */
package com.unity3d.ads.plugins.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.ads.plugins.utils.Utils;

final class BannerLayoutHelper {

    /**
     * Reused across calls; getLatestMargins overwrites its fields only when the configured string
     * differs from its current toString form.
     */
    private final Margins mMargins = new Margins();
    /**
     * Registered on the first attachWindow that has a view and removed in destroy; null means no
     * listener is installed.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener;
    private View mBannerView;
    private int mWidth;
    private int mHeight;
    /**
     * One of the PluginUtils POSITION_ codes 0 to 6; any other value makes getLayoutParams throw.
     */
    private int mPositionCode;
    /**
     * Set by attachWindow and detachWindow; the layout listener and updatePosition skip
     * repositioning while it is true.
     */
    private boolean mHidden;


    /**
     * Reads the "banner_margins" extra parameter for the key width_height, for example "320_50"
     * for a 320x50 banner. It expects four comma-separated dp integers in left, top, right, bottom
     * order, each converted to pixels. An empty value leaves the previous margins in place, so
     * margins persist once set.
     */
    private Margins getLatestMargins(int width, int height) {
        final String extraParamsItem = width + "_" + height;
        final String extraParamsString = PluginManager.GetExtraParameter("banner_margins", extraParamsItem);
        if (!TextUtils.isEmpty(extraParamsString) && !mMargins.toString().equals(extraParamsString)) {
            final String[] margins = extraParamsString.split(",");
            mMargins.left = (int) Utils.convertDpToPixel(Integer.parseInt(margins[0]));
            mMargins.top = (int) Utils.convertDpToPixel(Integer.parseInt(margins[1]));
            mMargins.right = (int) Utils.convertDpToPixel(Integer.parseInt(margins[2]));
            mMargins.bottom = (int) Utils.convertDpToPixel(Integer.parseInt(margins[3]));
        }
        return mMargins;
    }


    /**
     * Removes the previous view from its parent first, then stores the new one; the new view is
     * not added to the window until attachWindow.
     */
    void preparedView(View view, int width, int height, int positionCode) {
        // 准备时，将之前存在的detach
        detachView(mBannerView);

        this.mBannerView = view;
        this.mWidth = width;
        this.mHeight = height;
        this.mPositionCode = positionCode;

        // GONE keeps the view invisible until showBanner calls attachWindow.
        this.mBannerView.setVisibility(View.GONE);
    }

    private static void detachView(View bannerView) {
        if (bannerView != null) {
            final ViewGroup parent = (ViewGroup) bannerView.getParent();
            if (parent != null) {
                parent.removeView(bannerView);
            }
        }
    }

    void attachWindow() {
        final Activity activity = PluginManager.getCurrentActivity();
        // With no valid activity, the method returns before touching mHidden or the view.
        if (Utils.invalidActivity(activity)) {
            return;
        }

        mHidden = false;

        if (this.mBannerView == null) {
            return;
        }

        // 仅第一次需要监听
        if (mLayoutChangeListener == null) {
            // Bounds are compared with the previous values, so layout passes that leave the root's
            // position and size unchanged do not trigger updatePosition.
            mLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                final boolean hasChanged = (left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop);
                if (!hasChanged) {
                    return;
                }
                if (!mHidden) updatePosition();
            };
            // The listener is attached to the decor root view, so changes to the window's root
            // bounds re-run updatePosition.
            activity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(mLayoutChangeListener);
        }

        // 确保只被添加一次
        if (mBannerView.getParent() == null) {
            // The first attach adds the view with fresh params; a view that already has a parent
            // is only re-laid out, so it is never added twice.
            activity.addContentView(mBannerView, getLayoutParams());
        } else {
            updatePosition();
        }
        this.mBannerView.setVisibility(View.VISIBLE);
    }

    void detachWindow() {
        mHidden = true;
        if (this.mBannerView == null) {
            return;
        }

        this.mBannerView.setVisibility(View.GONE);

        detachView(this.mBannerView);
    }

    /**
     * Returns without cleanup when the current activity is invalid, leaving the listener and view
     * references in place.
     */
    void destroy() {
        final Activity activity = PluginManager.getCurrentActivity();
        if (Utils.invalidActivity(activity)) {
            return;
        }
        detachWindow();

        if (mLayoutChangeListener != null) {
            activity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mLayoutChangeListener = null;
        this.mBannerView = null;
    }

    private void updatePosition() {
        if (mBannerView == null || mHidden) {
            return;
        }
        Activity activity = PluginManager.getCurrentActivity();
        if (Utils.invalidActivity(activity)) {
            return;
        }
        // The params are rebuilt inside the posted task, so they use the margins and insets
        // current when it runs.
        Handler.runOnUiThread(() -> {
            this.mBannerView.setLayoutParams(getLayoutParams());
        });
    }

    /**
     * Width wraps content. Height is the dp height from Utils.transformAdSize converted to pixels
     * and rounded up; for example, 50 dp at a density of 2.75 gives ceil(137.5) = 138 px. A
     * non-positive result falls back to WRAP_CONTENT. Each margin is the cutout safe inset plus
     * the configured extra margin on that side.
     */
    private FrameLayout.LayoutParams getLayoutParams() {
        final Context context = PluginManager.getAppContext();
        final AdSize adSize = Utils.transformAdSize(context, mWidth, mHeight);
        L.d(String.format("BannerLayoutHelper AdSizeInDp:%d_%d,AdSizeInPx:%.1f_%.1f,",
                adSize.getWidth(), adSize.getHeight(), Utils.convertDpToPixel(adSize.getWidth()),
                Utils.convertDpToPixel(adSize.getHeight())));

        int frameLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int frameLayoutHeight = (int) Math.ceil(Utils.convertDpToPixel(adSize.getHeight()));
        if (frameLayoutHeight <= 0) {
            frameLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameLayoutWidth, frameLayoutHeight);
        params.gravity = PluginUtils.getLayoutGravityForPositionCode(mPositionCode);
        params.setMargins(0, 0, 0, 0);

        // 在此处将优化挖孔屏/刘海屏/圆角屏等
        final Margins otherMargins = getLatestMargins(mWidth, mHeight);
        final Insets insets = getSafeInsets();
        params.leftMargin = insets.left + otherMargins.left;
        params.topMargin = insets.top + otherMargins.top;
        params.rightMargin = insets.right + otherMargins.right;
        params.bottomMargin = insets.bottom + otherMargins.bottom;
        return params;
    }

    /**
     * Returns zero insets below Android P, where DisplayCutout does not exist, and whenever the
     * activity, window, root insets or cutout is missing.
     */
    private Insets getSafeInsets() {
        final Insets insets = new Insets();
        // Android P 及以上才有刘海屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return insets;
        }
        final Activity activity = PluginManager.getCurrentActivity();
        if (Utils.invalidActivity(activity)) {
            return insets;
        }

        final Window rootW = activity.getWindow();
        if (rootW == null) {
            return insets;
        }

        final View decorView = rootW.getDecorView();
        final WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return insets;
        }
        final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return insets;
        }
        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right = displayCutout.getSafeInsetRight();
        return insets;
    }

    /**
     * Safe insets in pixels taken from the display cutout; all are zero when none apply.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Extra banner margins in pixels; toString renders them as "left,top,right,bottom".
     */
    private static class Margins {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        @Override
        public String toString() {
            return String.format("%d,%d,%d,%d", left, top, right, bottom);
        }

    }

    private static class PluginUtils {
        // 顶 上
        public static final int POSITION_TOP = 0;
        // 底 下
        public static final int POSITION_BOTTOM = 1;
        // 左 顶
        public static final int POSITION_TOP_LEFT = 2;
        // 右 顶
        public static final int POSITION_TOP_RIGHT = 3;
        // 左 底
        public static final int POSITION_BOTTOM_LEFT = 4;
        // 右 底
        public static final int POSITION_BOTTOM_RIGHT = 5;
        // 中 中
        public static final int POSITION_CENTER = 6;

        /**
         * Maps a POSITION_ code to Gravity flags; for example, 4 (POSITION_BOTTOM_LEFT) gives
         * BOTTOM | LEFT. Any code outside 0 to 6 throws IllegalArgumentException.
         */
        public static int getLayoutGravityForPositionCode(int positionCode) {
            int gravity;
            switch (positionCode) {
                case POSITION_TOP_LEFT:
                    gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case POSITION_TOP_RIGHT:
                    gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case POSITION_TOP:
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case POSITION_BOTTOM_RIGHT:
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case POSITION_BOTTOM_LEFT:
                    gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case POSITION_BOTTOM:
                    gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case POSITION_CENTER:
                    gravity = Gravity.CENTER;
                    break;
                default:
                    throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
            }
            return gravity;
        }
    }

}
