/*
 * Adapter for the rights list. Each row shows the item's name, price, struck-through original
 * price and description, and is marked selected when its position equals selectedPosition. A tap
 * stores the position, rebinds every row so only that row stays selected, and forwards the item to
 * the context when the context implements OnItemClickListener. setItems replaces the backing list
 * wholesale.
 */
package com.beltadex.magicen.adr.ui.vip;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.model.RightsPurchase;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class VIPAdapter extends RecyclerView.Adapter<BaseViewHolder>{
    private List<RightsPurchase> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Defaults to 0, so the first row shows as selected after a load until the user taps another
     * one.
     */
    private int selectedPosition;
    public VIPAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }
    @Override
    public int getItemCount() {
        // Counts a null list as empty, since setItems stores whatever list it is given.
        return items == null?0:items.size();
    }

    public void setItems(List<RightsPurchase> data){
        // Stores the caller's list itself and keeps selectedPosition, so after a reload the
        // previously tapped index stays highlighted.
        this.items = data;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_vip, parent, false);
        return new VipItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        final RightsPurchase purchase = items.get(position);
        holder.bindData(purchase, position);
        // The listener is rebuilt on each bind and captures the position and item from that bind.
        // Because every tap triggers a full rebind, the captured values are refreshed each time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // A full refresh is needed so the row that was selected before is rebound and
                // loses its selected state in bindData.
                notifyDataSetChanged();
                if(context instanceof OnItemClickListener){
                    ((OnItemClickListener) context).onItemClick(purchase, position);
                }
            }
        });
    }
    class VipItemViewHolder extends BaseViewHolder<RightsPurchase>{
        TextView nameView;
        TextView priceView;
        TextView origPriceView;
        TextView descView;
        public VipItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.list_item_vip_name);
            priceView = itemView.findViewById(R.id.list_item_vip_price);
            origPriceView = itemView.findViewById(R.id.list_item_vip_orig_price);
            descView = itemView.findViewById(R.id.list_item_vip_des);
        }

        @Override
        public void bindData(RightsPurchase model, int position) {
            nameView.setText(model.getName());
            priceView.setText(AppInfo.format(model.getValue()));
            origPriceView.setText(AppInfo.format(model.getOrigValue()));
            // setFlags replaces all paint flags with strike-through plus anti-alias. It does not
            // add to the existing flags.
            origPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            descView.setText(model.getDescription());
            itemView.setSelected(selectedPosition == position);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(RightsPurchase item, int position);
    }
}
