package cn.bingoogolapple.baseadapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the BGA adapter library's holder (library not served): a plain RecyclerView.ViewHolder.
 */
public class BGARecyclerViewHolder extends RecyclerView.ViewHolder {

    public BGARecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
