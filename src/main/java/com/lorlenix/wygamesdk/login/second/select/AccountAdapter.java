/*
 * Shows the saved accounts as rows and reports taps back as list positions. The adapter keeps the
 * caller's list by reference, so after the caller adds or removes entries it must call refresh.
 * Selecting and removing are left to the listener.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

/**
 * Rows of the saved accounts in the switch screen's popup: the name, chosen by a tap, and a delete
 * icon.
 */
public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's own list: rows read it live, so changes need refresh to show.
     */
    private final List<AccountInfo> accounts;
    private final AccountAdapterListener listener;

    /**
     * Both callbacks get a row index into accounts; the listener maps it back to an AccountInfo.
     */
    public interface AccountAdapterListener {
        void onAccountSelected(int position);

        void onAccountRemoved(int position);
    }

    public AccountAdapter(List<AccountInfo> accounts, AccountAdapterListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    /**
     * Shows the rows again after the list changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder cannot be made directly;
        // rows are read through itemView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(ResourceUtils.getId("wy_item_account", "layout"), parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((TextView) holder.itemView.findViewById(ResourceUtils.getId("wy_item_account_tv", "id"))).setText(accounts.get(position).getAccount());
        // The click handlers capture the position this row was bound with, so the list must be
        // refreshed after removals for the indexes to match.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountSelected(position);
            }
        });
        // The delete icon has its own handler, separate from the row tap.
        holder.itemView.findViewById(ResourceUtils.getId("wy_item_delete_iv", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountRemoved(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is not handled here; callers pass a list.
        return accounts.size();
    }
}
