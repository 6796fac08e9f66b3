/*
 * Binds stored accounts to a RecyclerView, one row each showing the username with a remove icon.
 * The list is replaced whole through setData, which redraws every row, and getData returns that
 * same list object. Each bind attaches fresh click handlers that capture the row's bean. A row tap
 * reports the account to pick, and the icon reports the account to remove, both through the one
 * listener given at construction. The adapter never changes the list itself, so the owner passes
 * an updated list to setData.
 */
package com.draratec.togame.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.bean.TOGameUserBean;

import java.util.ArrayList;

/**
 * 账号历史列表: one row per stored account, its name and a remove button.
 */
public class TOGameSDKAccountHistoryAdapter extends RecyclerView.Adapter<TOGameSDKAccountHistoryAdapter.MyViewHolder> {

    /**
     * Used only to get the inflater for rows.
     */
    private Context context;
    private OnItemClickListener listener;
    private ArrayList<TOGameUserBean> data;

    public TOGameSDKAccountHistoryAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it show only after a notify
     * call.
     */
    public ArrayList<TOGameUserBean> getData() {
        return data;
    }

    public void setData(ArrayList<TOGameUserBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.t1g_item_account_history, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both handlers are replaced on every bind, so a recycled holder never reports the account
        // of its previous position.
        final TOGameUserBean bean = data.get(position);
        holder.t1gTvItemAccount.setText(bean.getUsername());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountHistoryItemClick(bean);
            }
        });
        holder.t1gIvItemRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveAccountHistoryClick(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // No history is stored as null, so the list is empty then.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the two views once per holder, so binding does not search the row layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView t1gTvItemAccount;
        private ImageView t1gIvItemRemove;

        public MyViewHolder(View itemView) {
            super(itemView);
            t1gTvItemAccount = itemView.findViewById(R.id.t1gTvItemAccount);
            t1gIvItemRemove = itemView.findViewById(R.id.t1gIvItemRemove);
        }
    }

    /**
     * Implemented by the screen that owns the list; both methods are called from click events on
     * the main thread.
     */
    public interface OnItemClickListener {
        void onAccountHistoryItemClick(TOGameUserBean bean);

        void onRemoveAccountHistoryClick(TOGameUserBean bean);
    }
}
