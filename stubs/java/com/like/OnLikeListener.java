/*
 * Stand-in for the LikeButton library's com.like.OnLikeListener: a small replacement written from
 * this app's calls, because the library is not served here.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
