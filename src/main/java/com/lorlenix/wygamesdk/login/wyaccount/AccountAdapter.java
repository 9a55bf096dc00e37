/*
 * Shows saved account names as rows and reports a tap as the row's position. The rows reuse the
 * switch screen's account layout with its delete icon hidden, so the only action is choosing a
 * name.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

/**
 * Rows of the account screen's drop-down: the saved account names, chosen by a tap.
 */
public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's own list, read live by each bind; null is allowed.
     */
    private final List<String> accounts;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public AccountAdapter(List<String> accounts, OnItemClickListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getId("wy_item_account", "layout"), parent, false);
        // The shared layout has a delete icon; it is removed here because this list only offers
        // selection.
        row.findViewById(ResourceUtils.getId("wy_item_delete_iv", "id")).setVisibility(View.GONE);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((TextView) holder.itemView.findViewById(ResourceUtils.getId("wy_item_account_tv", "id"))).setText(accounts.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed on, an index into the caller's
                // list.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return accounts == null ? 0 : accounts.size();
    }
}
