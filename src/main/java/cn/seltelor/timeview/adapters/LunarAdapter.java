/*
 * Binds LunarEntry items to rows of the item_lunar layout: the constructor fixes that layout, and
 * convert copies each entry's name and text into the row's two text views.
 */
package cn.seltelor.timeview.adapters;

import cn.seltelor.timeview.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import model.LunarEntry;

import androidx.annotation.NonNull;

public class LunarAdapter extends BaseQuickAdapter<LunarEntry, BaseViewHolder> {
    @Override
    public void convert(@NonNull BaseViewHolder helper, LunarEntry entry) {
        helper.setText(R.id.tv_name,entry.name);
        helper.setText(R.id.tv_text,entry.text);
    }
    public LunarAdapter() {
        super(R.layout.item_lunar);
    }

}
