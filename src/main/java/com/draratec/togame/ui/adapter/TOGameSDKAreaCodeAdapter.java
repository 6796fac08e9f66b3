/*
 * Binds a list of area codes to a RecyclerView, one text row per entry, and reports the tapped
 * entry to the listener given at construction. setData swaps in a whole list and redraws every
 * row; a null list shows no rows. Each bind sets the row's text and a new click handler for that
 * entry, replacing the handler left from the row's previous position.
 */
package com.draratec.togame.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.bean.TOGameSDKAreaCodeBean;

import java.util.ArrayList;

/**
 * 区号列表: one row per area, its name and code.
 */
public class TOGameSDKAreaCodeAdapter extends RecyclerView.Adapter<TOGameSDKAreaCodeAdapter.MyViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private ArrayList<TOGameSDKAreaCodeBean> data;

    public TOGameSDKAreaCodeAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(ArrayList<TOGameSDKAreaCodeBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.t1g_item_area_code, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TOGameSDKAreaCodeBean bean = data.get(position);
        // Area and value are joined with no separator: an area "A" with value "+1" shows "A+1".
        holder.t1gTvItemAreaCode.setText(bean.getArea() + bean.getVal());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAreaCodeItemClick(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData, counts as zero rows.
        return data == null ? 0 : data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView t1gTvItemAreaCode;

        public MyViewHolder(View itemView) {
            super(itemView);
            t1gTvItemAreaCode = itemView.findViewById(R.id.t1gTvItemAreaCode);
        }
    }

    public interface OnItemClickListener {
        void onAreaCodeItemClick(TOGameSDKAreaCodeBean bean);
    }
}
