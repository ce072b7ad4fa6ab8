// Stand-in for the BubbleTabBar library, which no registry here serves: a row of tabs built from
// the menu that the layout names in bubbletab_menuResource, written from this app's calls.
package com.fxn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BubbleTabBar extends LinearLayout {
    private OnBubbleClickListener listener;

    public BubbleTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleTabBar);
        int menuRes = a.getResourceId(R.styleable.BubbleTabBar_bubbletab_menuResource, 0);
        a.recycle();
        Menu menu = new PopupMenu(context, this).getMenu();
        new android.view.MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView tab = new TextView(context);
            tab.setId(item.getItemId());
            // Each tab in this stub shows only the item's title, with fixed colours and padding.
            // The BubbleTabBar library draws each item's icon and shows the title inside a bubble
            // on the selected tab.
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(v);
                    if (listener != null) listener.onBubbleClick(item.getItemId());
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (getChildCount() > 0) select(getChildAt(0));
    }

    public void addBubbleListener(OnBubbleClickListener listener) {
        this.listener = listener;
    }

    private void select(View tab) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView t = (TextView) getChildAt(i);
            t.setBackgroundColor(t == tab ? 0xFF3F51B5 : Color.TRANSPARENT);
            t.setTextColor(t == tab ? Color.WHITE : Color.DKGRAY);
        }
    }
}
