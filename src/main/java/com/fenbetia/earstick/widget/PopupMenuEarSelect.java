/*
 * Presents a full-screen transparent chooser from R.layout.popup_menu_layout_ear: a prompt text
 * plus left and right images localised by the app locale, with the tapped side reported through
 * OnPopItemClickListener. Construction inflates and wires the view and registers a global layout
 * listener that fires once. A show method stores the anchor in parentView and, for showAsUp or
 * showAsRight, a side in mGravity. On the content view's first layout the listener uses both to
 * compute a point with calculatePopupLocation and moves the window there. With a null context
 * nothing is built, and the show methods only log.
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
import android.widget.TextView;

import com.fenbetia.earstick.R;
import com.fenbetia.earstick.ui.MainApplication;
import com.fenbetia.earstick.util.AppUtils;
import com.fenbetia.earstick.util.Dbug;

public class PopupMenuEarSelect {
    private String tag = getClass().getSimpleName();
    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * Anchor of the last show call, consumed by the layout listener; null before any show.
     */
    private View parentView;
    /**
     * Side used when repositioning: CENTER by default, TOP after showAsUp, END after showAsRight;
     * the other show methods do not touch it.
     */
    private int mGravity = Gravity.CENTER;
    private View mContentView;

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * May stay unset; the tap handlers skip the callback when it is null and still dismiss.
     */
    private OnPopItemClickListener listener;
    ImageView ivLeft;
    ImageView ivRight;
    TextView tvCenter;

    /**
     * On a null context the constructor stops here, so popupWindow stays null and every later
     * method that checks it does nothing.
     */
    public PopupMenuEarSelect(Context context) {
        if (context == null) {
            Dbug.e(tag, "PopupMenu context is null!");
            return;
        }
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_menu_layout_ear, null);

        // Window sized MATCH_PARENT both ways; the layout listener later reuses its current width
        // and height, so repositioning never changes the size.
        popupWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added once and removed in its first callback, so only the first layout after
        // construction triggers repositioning.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLocationLayoutListener);
        // 设置透明颜色的背景图
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //自定义内容视图的控件的点击事件

        tvCenter = mContentView.findViewById(R.id.tv_content);
        ivLeft = mContentView.findViewById(R.id.welcome_wifi_1);
        ivRight = mContentView.findViewById(R.id.welcome_wifi_2);

        // Reports the left choice before dismissing, then closes the popup whether or not a
        // listener is set.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.left();
                }
                dismiss();
            }
        });

        // Same pattern for the right choice: callback first, then dismiss.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.right();
                }
                dismiss();
            }
        });

        // Chooses prompt text and both images by the locale's language prefix; unlike the Wi-Fi
        // popup there is a final branch, so any unlisted language gets the English text and
        // images.
        String language = MainApplication.getApplication().getResources().getConfiguration().locale.getLanguage();
        if (language.startsWith("zh")) {
            tvCenter.setText("请选择");
            ivLeft.setImageResource(R.drawable.icon_ear_left_zh);
            ivRight.setImageResource(R.drawable.icon_ear_right_zh);
        } else if (language.startsWith("ko")) {
            tvCenter.setText("초이스해주세요");
            ivLeft.setImageResource(R.drawable.icon_ear_left_ko);
            ivRight.setImageResource(R.drawable.icon_ear_right_ko);
        } else if (language.startsWith("ja")) {
            tvCenter.setText("選んでください");
            ivLeft.setImageResource(R.drawable.icon_ear_left_ja);
            ivRight.setImageResource(R.drawable.icon_ear_right_ja);
        } else if (language.startsWith("de")) {
            tvCenter.setText("Bitte wählen SIE");
            ivLeft.setImageResource(R.drawable.icon_ear_left_de);
            ivRight.setImageResource(R.drawable.icon_ear_right_de);
        } else if (language.startsWith("es")) {
            tvCenter.setText("Por favor seleccione");
            ivLeft.setImageResource(R.drawable.icon_ear_left_es);
            ivRight.setImageResource(R.drawable.icon_ear_right_es);
        } else if (language.startsWith("fr")) {
            tvCenter.setText("Veuillez sélectionner");
            ivLeft.setImageResource(R.drawable.icon_ear_left_fr);
            ivRight.setImageResource(R.drawable.icon_ear_right_fr);
        } else if (language.startsWith("pt")) {
            tvCenter.setText("Por favor seleccione");
            ivLeft.setImageResource(R.drawable.icon_ear_left_pt);
            ivRight.setImageResource(R.drawable.icon_ear_right_pt);
        } else if (language.startsWith("ru")) {
            tvCenter.setText("Выбирай");
            ivLeft.setImageResource(R.drawable.icon_ear_left_ru);
            ivRight.setImageResource(R.drawable.icon_ear_right_ru);
        } else{
            tvCenter.setText("please select");
            ivLeft.setImageResource(R.drawable.icon_ear_left_en);
            ivRight.setImageResource(R.drawable.icon_ear_right_en);
        }


    }

    /**
     * Shows at the given gravity and offset, then turns on focus and outside touch; update()
     * applies these flags to the window that is already showing.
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
        location.left = loc_int[0] + v.getWidth();
        location.top = 0;
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Drops the window below the anchor without making it focusable.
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
        // Setting TOP before the show lets the first layout pass move the window above the anchor;
        // the show call itself puts the top-left at the anchor's screen coordinates.
        mGravity = Gravity.TOP;
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        this.parentView = parent;
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Unregisters itself before doing anything else, so the requestLayout at its end cannot call
     * it again, then applies the computed point while keeping the window's size.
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
            Dbug.e(tag, "x " + pt.x + ", y " + pt.y + ", w " + popWnd.getWidth() + ", h " + popWnd.getHeight());
        }
    };

    /**
     * The result is the window's new top-left in the anchor's window coordinates. Example: anchor
     * rect (100,200)-(180,240), centre (140, 220), content 300x100: CENTER gives (-10, 170), TOP
     * (-10, 100), END (180, 170), BOTTOM (-10, 240); START would give (-200, 170). Paddings are
     * always zero.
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
            // Gravity must be one of CENTER, START, TOP, END or BOTTOM; any other value throws.
            default:
                throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
        }
        return pt;
    }

    /**
     * Window-relative position plus measured width and height; an unmeasured anchor yields a
     * zero-size rectangle at its location.
     */
    private static RectF calculateRectInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(),
                location[1] + view.getMeasuredHeight());
    }

    /**
     * Works like showAsUp with END, starting AppUtils.dp2px(mContext, 8) to the right of the
     * anchor's left edge until the layout listener moves it.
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
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + AppUtils.dp2px(mContext, 8), location[1]);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * A no-op when no window was built.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reports false when the window was never built.
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * The anchor passed to the last show method, or null if none has been called.
     */
    public View getParentView() {
        return parentView;
    }

    /**
     * One callback per image; each is invoked just before the popup dismisses itself.
     */
    public interface OnPopItemClickListener {
        public void left();

        public void right();
    }
}
