/*
 * Callback reporting a click on a whole recycler item, with its view and position.
 */
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnRVItemClickListener {
    /**
     * 点击条目事件
     */
    void onRVItemClick(ViewGroup parent, View itemView, int position);
}
