/*
 * Callback reporting a long click on a child view inside an item, with its position and a boolean
 * result.
 */
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildLongClickListener {
    /**
     * 长按条目内子控件事件
     */
    boolean onItemChildLongClick(ViewGroup parent, View childView, int position);
}
