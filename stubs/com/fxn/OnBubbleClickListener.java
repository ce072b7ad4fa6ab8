// Stand-in for the BubbleTabBar library, which no registry here serves: only what this app calls.
package com.fxn;

public interface OnBubbleClickListener {
    void onBubbleClick(int id);
}
