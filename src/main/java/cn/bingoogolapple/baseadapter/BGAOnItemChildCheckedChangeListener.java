/*
 * Callback reporting that a compound button inside an item changed its checked state, with the
 * item position.
 */
package cn.bingoogolapple.baseadapter;

import android.view.ViewGroup;
import android.widget.CompoundButton;

public interface BGAOnItemChildCheckedChangeListener {
    /**
     * 条目内子控件选中状态改变事件
     */
    void onItemChildCheckedChanged(ViewGroup parent, CompoundButton childView, int position, boolean isChecked);
}
