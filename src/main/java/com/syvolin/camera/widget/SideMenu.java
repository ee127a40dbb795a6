/*
 * Shows a Menu as a stack of full-screen popup windows, each holding a MenuListView. setMenu or
 * setMenuRes must be called before show, which opens the root menu. A click on an item with a
 * submenu opens another popup, shifted right by the measured widths of those already open; other
 * items go to the client listener. Each popup reports its dismissal back here and is popped from
 * the stack, so the stack's size is the number of open levels.
 */
package com.syvolin.camera.widget;

import androidx.appcompat.view.SupportMenuInflater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.xiaomi.smarthome.core.server.internal.util.LogUtil;

import java.util.Stack;

public class SideMenu implements PopupWindow.OnDismissListener {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClicked(MenuItem item);
    }

    private static final String TAG = "SideMenu";
    private Context mContext;
    private Menu mMenu;
    private OnMenuItemClickListener mListener = null;
    /**
     * Bottom holds the root menu's window and top the newest submenu; isShowing is true while it
     * is non-empty.
     */
    private Stack<PopupWindow> mExpendMenus = new Stack();
    private String mDid;
    /**
     * Stands between the lists and the client, so submenus open here and return true without ever
     * reaching the client listener.
     */
    private OnMenuItemClickListener mProxyListener = new OnMenuItemClickListener() {
        public boolean onMenuItemClicked(MenuItem item) {
            if (item.hasSubMenu()) {
                SideMenu.this.showMenu(item.getSubMenu());
                return true;
            } else if (SideMenu.this.mListener != null) {
                return SideMenu.this.mListener.onMenuItemClicked(item);
            } else {
                return false;
            }
        }
    };

    public SideMenu(Context context, String did) {
        this.mContext = context;
        this.mDid = did;
    }

    private PopupWindow createMenuWindow(Menu menu) {
        View contentView = LayoutInflater.from(this.mContext).inflate(LayoutIds.camera_menu_layout, null);
        MenuListView listView = (MenuListView) contentView.findViewById(ViewIds.menu_list_view);
        listView.init(menu, this.mDid);
        listView.setOnMenuItemClickListener(this.mProxyListener);
        listView.setFocusable(false);
        // -1 is MATCH_PARENT for width and height, and the last argument makes the popup
        // focusable.
        PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        // Each window reports its dismissal to onDismiss, which keeps the stack in step with what
        // is on screen.
        popupWindow.setOnDismissListener(this);
        return popupWindow;
    }

    private void showMenu(Menu menu) {
        PopupWindow menuWindow = createMenuWindow(menu);
        // The new window starts where the open ones end: with two open windows measured at 300 and
        // 250 pixels wide, it is shown at x = 550.
        int off = 0;
        for (int i = 0; i < this.mExpendMenus.size(); i++) {
            off += ((PopupWindow) this.mExpendMenus.get(i)).getContentView().getMeasuredWidth();
        }
        menuWindow.showAtLocation(menuWindow.getContentView(), 0, off, 0);
        // Pushed after it is shown, so its own width is not part of its offset.
        this.mExpendMenus.push(menuWindow);
    }

    public void dismiss() {
        // The loop ends because each dismissal calls onDismiss, which pops that window off the
        // stack.
        while (!this.mExpendMenus.isEmpty()) {
            ((PopupWindow) this.mExpendMenus.peek()).dismiss();
        }
    }

    public boolean isShowing() {
        return !this.mExpendMenus.isEmpty();
    }

    public void onDismiss() {
        // Pops the top, taking the dismissed window to be the newest one, as when the top level is
        // closed by itself.
        if (!this.mExpendMenus.isEmpty()) {
            this.mExpendMenus.pop();
        }
    }

    public void setMenu(Menu menu) {
        this.mMenu = menu;
    }

    public void setMenuRes(int menuRes) {
        // Inflates the menu resource into a new MenuBuilder, so each call replaces the menu
        // instead of adding to it.
        Menu menu = new MenuBuilder(this.mContext);
        new SupportMenuInflater(this.mContext).inflate(menuRes, menu);
        setMenu(menu);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.mListener = listener;
    }

    public void show() {
        // A second show while any level is open only logs a warning, so windows are not stacked
        // twice.
        if (isShowing()) {
            LogUtil.w(TAG, "show: already showing, skip");
        } else {
            showMenu(this.mMenu);
        }
    }
}
