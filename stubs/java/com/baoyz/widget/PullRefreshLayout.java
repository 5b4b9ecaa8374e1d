/*
 * Stand-in for com.baoyz.widget.PullRefreshLayout (the PullRefreshLayout library): a small
 * replacement written from this app's calls, because the library is not served here. It is the
 * support library's SwipeRefreshLayout with the library's own listener type.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
