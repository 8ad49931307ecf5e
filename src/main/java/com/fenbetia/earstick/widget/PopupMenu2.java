/*
 * Shows a full-screen transparent popup from R.layout.popup_menu_layout3, with a close control and
 * a go-to-Wi-Fi image whose pictures follow the app locale, and reports taps through
 * OnPopItemClickListener. The constructor inflates the view, wires the clicks and registers a
 * global layout listener that runs once. A show method then records the anchor view and, for
 * showAsUp and showAsRight, a side in mGravity. On the content view's first layout the listener
 * reads both, computes a point with calculatePopupLocation and moves the window there. A null
 * context leaves popupWindow null, and the show methods then only log and return.
 */
package com.fenbetia.earstick.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenbetia.earstick.R;
import com.fenbetia.earstick.ui.MainApplication;
import com.fenbetia.earstick.util.AppUtils;
import com.fenbetia.earstick.util.Dbug;

public class PopupMenu2 {
    private String tag = getClass().getSimpleName();
    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * Anchor from the most recent show call, read by the layout listener to place the window; null
     * until a show method runs.
     */
    private View parentView;
    /**
     * Side of the anchor used by the layout listener: stays CENTER unless showAsUp sets TOP or
     * showAsRight sets END, and showAtLocation and showAsDropDown leave it unchanged.
     */
    private int mGravity = Gravity.CENTER;
    private View mContentView;

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; both tap handlers check it for null, so with no listener a tap only dismisses.
     */
    private OnPopItemClickListener listener;
    ImageView ivRunning, ivGo2Wifi;

    /**
     * Returns early on a null context, leaving every field null; the show methods, dismiss and
     * isShowing all test popupWindow and so become no-ops.
     */
    public PopupMenu2(Context context) {
        if (context == null) {
            Dbug.e(tag, "PopupMenu context is null!");
            return;
        }
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_menu_layout3, null);

        // Both sizes are MATCH_PARENT; the layout listener passes the window's current width and
        // height back to update, so it moves the window without resizing it.
        popupWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Registered only here and removed inside its own first callback, so the repositioning
        // runs for the first layout of this instance only; later show calls are not moved by it.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLocationLayoutListener);
        // 设置透明颜色的背景图
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //自定义内容视图的控件的点击事件
        mContentView.findViewById(R.id.wifi_dialog_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before dismiss runs, so during the callback the popup is
                // still showing.
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
            }
        });
        ivGo2Wifi = mContentView.findViewById(R.id.go_to_wifi);
        ivRunning = mContentView.findViewById(R.id.imageview_running);
        ivGo2Wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.go_to_wifi();
                }
                dismiss();
            }
        });
        // Picks both images from the language prefix of the application's configured locale; a
        // language matching no branch keeps the images the layout declares.
        String language = MainApplication.getApplication().getResources().getConfiguration().locale.getLanguage();
        if (language.startsWith("zh")) {
            ivRunning.setImageResource(R.drawable.weiview_wifi_fail_cn2);
            ivGo2Wifi.setImageResource(R.drawable.weiview_goto_wifi_yellow);
        } else if (language.startsWith("ko")) {
            ivRunning.setImageResource(R.drawable.weiview_wifi_fail_korean2);
            ivGo2Wifi.setImageResource(R.drawable.weiview_goto_wifi_korea_yellow);
        } else if (language.startsWith("ja")) {
            ivRunning.setImageResource(R.drawable.weiview_wifi_fail_japanese2);
            ivGo2Wifi.setImageResource(R.drawable.weiview_goto_wifi_japan_yellow);
        } else if (language.startsWith("de")) {
            ivRunning.setImageResource(R.drawable.weiview_wifi_fail_german2);
            ivGo2Wifi.setImageResource(R.drawable.weiview_goto_wifi_german_yellow3);
        } else if (language.startsWith("es")) {
            ivRunning.setImageResource(R.drawable.weiview_wifi_fail_spanish2);
            ivGo2Wifi.setImageResource(R.drawable.weiview_goto_wifi_spanish_yellow3);
        } else if (language.startsWith("fr")) {
            ivRunning.setImageResource(R.drawable.weiview_wifi_fail_french2);
            ivGo2Wifi.setImageResource(R.drawable.weiview_goto_wifi_french_yellow3);
        } else if (language.startsWith("pt")) {
            ivRunning.setImageResource(R.drawable.weiview_wifi_fail_portugal2);
            ivGo2Wifi.setImageResource(R.drawable.weiview_goto_wifi_portugal_yellow3);
        } else if (language.startsWith("ru")) {
            ivRunning.setImageResource(R.drawable.weiview_wifi_fail_russian2);
            ivGo2Wifi.setImageResource(R.drawable.weiview_goto_wifi_russian_yellow3);
        }
    }

    /**
     * Shows at the caller's gravity and offset, then sets focusable and outside-touchable;
     * update() is called because the window is already on screen when these flags change.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow == null) {
            Dbug.e(tag, "PopupMenu popupWindow is null!");
            return;
        }
        this.parentView = parent;
        popupWindow.showAtLocation(parent, gravity, x, y);
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
        popupWindow.update();
    }

    private static Rect locateView(View v) {
        int[] loc_int = new int[2];
        Rect location = null;
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return location;
        }
        location = new Rect();
        location.left = loc_int[0]+v.getWidth();
        location.top = 0;
        location.right = location.left +v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Places the window below the anchor; unlike showAtLocation it does not make the window
     * focusable.
     */
    public void showAsDropDown(View parent) {
        if (popupWindow == null) {
            Dbug.e(tag, "PopupMenu popupWindow is null!");
            return;
        }
        this.parentView = parent;
        popupWindow.showAsDropDown(parent);
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
        popupWindow.update();
    }

    /**
     * 显示在父控件上方
     *
     * @param parent 父控件
     */

    public void showAsUp(View parent) {
        if (popupWindow == null) {
            Dbug.e(tag, "PopupMenu popupWindow is null!");
            return;
        }
        // TOP is set before showing so that the layout listener, if it has not run yet, places the
        // window above the anchor; until then its top-left sits at the anchor's screen position.
        mGravity = Gravity.TOP;
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        this.parentView = parent;
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Removes itself first, so the requestLayout below cannot re-enter it, then moves the window
     * to the point computed for mGravity and parentView.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLocationLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            final PopupWindow popWnd = popupWindow;
            if (popWnd == null) {
                return;
            }
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            PointF pt = calculatePopupLocation(mGravity, popWnd, parentView);
            popWnd.setClippingEnabled(true); // it will clip the window into
            // screen.
            popWnd.update((int) pt.x, (int) pt.y, popWnd.getWidth(), popWnd.getHeight());
            popWnd.getContentView().requestLayout();
            Dbug.e(tag, "x "+pt.x+", y "+pt.y+", w "+popWnd.getWidth()+", h "+popWnd.getHeight() );
        }
    };

    /**
     * Uses the anchor's window-relative rectangle and the content view's current size, with both
     * paddings fixed at zero. Example: anchor at (100, 200) measuring 80x40 gives rect
     * (100,200)-(180,240) and centre (140, 220); with content 300x100, CENTER gives (-10, 170),
     * TOP (-10, 100), END (180, 170) and BOTTOM (-10, 240).
     */
    private PointF calculatePopupLocation(int gravity, PopupWindow popupWindow, View parent) {
        PointF pt = new PointF();
        int paddingX = 0, paddingY = 0;
        RectF rect = calculateRectInWindow(parent);
        PointF center = new PointF(rect.centerX(), rect.centerY());
        switch (gravity) {
            case Gravity.CENTER:
                pt.x = center.x - popupWindow.getContentView().getWidth() / 2.0f;
                pt.y = center.y - popupWindow.getContentView().getHeight() / 2.0f;
                break;
            case Gravity.START:
                pt.x = rect.left - popupWindow.getContentView().getWidth() - paddingX;
                pt.y = center.y - popupWindow.getContentView().getHeight() / 2.0f;
                break;
            case Gravity.TOP:
                pt.x = center.x - popupWindow.getContentView().getWidth() / 2.0f;
                pt.y = rect.top - popupWindow.getContentView().getHeight() - paddingY;
                break;
            case Gravity.END:
                pt.x = rect.right + paddingX;
                pt.y = center.y - popupWindow.getContentView().getHeight() / 2.0f;
                break;
            case Gravity.BOTTOM:
                pt.x = center.x - popupWindow.getContentView().getWidth() / 2.0f;
                pt.y = rect.bottom + paddingY;
                break;
            // Only CENTER, START, TOP, END and BOTTOM are accepted; any other gravity throws.
            default:
                throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
        }
        return pt;
    }

    /**
     * Built from getLocationInWindow and the measured size, so it is in the anchor window's
     * coordinates and has zero size if the anchor has not been measured.
     */
    private static RectF calculateRectInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(),
                location[1] + view.getMeasuredHeight());
    }

    /**
     * Like showAsUp but with END, and the first position is shifted right of the anchor's left
     * edge by AppUtils.dp2px(mContext, 8).
     */
    public void showAsRight(View parent) {
        if (popupWindow == null) {
            Dbug.e(tag, "PopupMenu popupWindow is null!");
            return;
        }
        mGravity = Gravity.END;
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        this.parentView = parent;
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]+AppUtils.dp2px(mContext,8), location[1]);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Does nothing when the constructor got a null context.
     */
    public void dismiss() {
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
    }

    /**
     * False when no window was ever created.
     */
    public boolean isShowing(){
        return popupWindow!=null&&popupWindow.isShowing();
    }

    public View getParentView() {
        return parentView;
    }

    /**
     * Each callback runs just before the popup dismisses itself.
     */
    public interface OnPopItemClickListener {
        public void cancel();
        public void go_to_wifi();
    }
}
