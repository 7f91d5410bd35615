/*
 * Rows of the account log (AccountLogFragment): what happened, in which module, when and from
 * which IP. The list is the fragment's own LogListBean.items, which grows as pages arrive; a tap
 * on a row goes to the item click listener with that row's item.
 */
package com.bytedance.topgo.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.topgo.bean.LogListBean;
import com.volcengine.corplink.R;

import java.util.List;

public class AccountLogAdapter extends RecyclerView.Adapter<AccountLogAdapter.LogViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(LogListBean.LogItem item);
    }

    private final List<LogListBean.LogItem> items;
    private OnItemClickListener onItemClickListener;

    public AccountLogAdapter(List<LogListBean.LogItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** A row was tapped: hands its item to the listener, if there is one. */
    public static void reportClick(AccountLogAdapter adapter, LogListBean.LogItem item, View view) {
        if (adapter.onItemClickListener != null) {
            adapter.onItemClickListener.onItemClick(item);
        }
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        LogListBean.LogItem item = items.get(position);
        holder.message.setText(item.messages);
        holder.module.setText(item.module);
        holder.time.setText(item.created_at);
        holder.ip.setText(item.ip_address);
        holder.itemView.setOnClickListener(v -> reportClick(this, item, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class LogViewHolder extends RecyclerView.ViewHolder {
        final TextView message;
        final TextView module;
        final TextView time;
        final TextView ip;

        LogViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.tv_log_message);
            module = view.findViewById(R.id.tv_log_module);
            time = view.findViewById(R.id.tv_log_time);
            ip = view.findViewById(R.id.tv_log_ip);
        }
    }
}
