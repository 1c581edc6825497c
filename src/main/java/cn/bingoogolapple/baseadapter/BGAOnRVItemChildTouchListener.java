/*
 * Callback receiving a touch event on a child view of a recycler item, along with that item's
 * holder.
 */
package cn.bingoogolapple.baseadapter;

import android.view.MotionEvent;
import android.view.View;

public interface BGAOnRVItemChildTouchListener {
    boolean onRvItemChildTouch(BGARecyclerViewHolder holder, View childView, MotionEvent event);
}
