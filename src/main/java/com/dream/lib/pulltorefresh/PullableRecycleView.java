package com.dream.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that can be pulled down at its top and up at its bottom, each unless turned off.
 */
public class PullableRecycleView extends RecyclerView implements Pullable {
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableRecycleView(Context context) {
        this(context, null);
    }

    public PullableRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        // An empty or short list cannot scroll either way, so it counts as being at its top.
        return canPullDown && !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && !canScrollVertically(1);
    }
}
