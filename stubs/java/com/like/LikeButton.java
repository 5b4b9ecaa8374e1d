/*
 * Stand-in for the LikeButton library's com.like.LikeButton: a small replacement written from this
 * app's calls, because the library is not served here. A click toggles the state and calls the
 * listener; the state is shown as a plain filled circle, red when liked and grey when not.
 */
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView {
    private final GradientDrawable likedShape;
    private final GradientDrawable unlikedShape;
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        likedShape = circle(Color.RED);
        unlikedShape = circle(Color.LTGRAY);
        setImageDrawable(unlikedShape);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
                if (onLikeListener != null) {
                    if (liked) {
                        onLikeListener.liked(LikeButton.this);
                    } else {
                        onLikeListener.unLiked(LikeButton.this);
                    }
                }
            }
        });
    }

    /**
     * Only changes what is shown; the listener is not called.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        setImageDrawable(liked ? likedShape : unlikedShape);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    private GradientDrawable circle(int color) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        shape.setSize(size, size);
        return shape;
    }
}
