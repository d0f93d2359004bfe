// Stand-in for Material NavigationView (com.google.android.material): a drawer panel listing the items of the menu named by the layout's app:menu.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends FrameLayout {
    private final Menu mMenu;
    private final LinearLayout mRows;
    private ColorStateList mIconTint;
    private OnNavigationItemSelectedListener mListener;

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenu = new PopupMenu(context, this).getMenu();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                new MenuInflater(context).inflate(attrs.getAttributeResourceValue(i, 0), mMenu);
            }
        }
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        setClickable(true);
        mRows = new LinearLayout(context);
        // The tint is only stored and no icons are drawn, whereas Material tints each item's icon
        // with it.
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buildRows();
    }

    private void buildRows() {
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(title);
            row.setOnClickListener(v -> {
                // The listener's boolean result is ignored here; in Material it decides whether
                // the item is shown as checked.
                if (mListener != null) mListener.onNavigationItemSelected(item);
            });
            mRows.addView(row);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    public ColorStateList getItemIconTintList() {
        return mIconTint;
    }

    public void setItemIconTintList(ColorStateList tint) {
        mIconTint = tint;
    }
}
