/*
 * Callback reporting a long click on a whole recycler item, with its view, position and a boolean
 * result.
 */
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnRVItemLongClickListener {
    /**
     * 长按条目事件
     */
    boolean onRVItemLongClick(ViewGroup parent, View itemView, int position);
}
