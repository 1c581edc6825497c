/*
 * Callback reporting a click on a child view inside an item, with the item position.
 */
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildClickListener {
    /**
     * 点击条目内子控件事件
     */
    void onItemChildClick(ViewGroup parent, View childView, int position);
}
