/*
 * Displays a set of statements in a RecyclerView that the user can reorder by dragging and expand
 * by tapping. Two static fields carry state across adapter instances: track_order holds the
 * current order as 1-based indexes into the original statement list, and track_expanded holds the
 * positions that are expanded. The constructor reorders the given list in place to match
 * track_order, onItemMove keeps the list, track_order and track_expanded in step, and the holder's
 * click listener toggles expansion directly on the row's views.
 */
package com.norrolio.testamcatlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.SJTPriorityStatements;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class SJTPriorityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    public static HashSet<Integer> track_expanded = new HashSet<>();
    /**
     * Holds six 1-based indexes, so the statement list must have at least six entries; because the
     * field is static, the order outlives any single adapter.
     */
    public static ArrayList<Integer> track_order = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));

    private Context mContext;
    private ArrayList<SJTPriorityStatements> statements;

    public SJTPriorityAdapter(Context context, ArrayList<SJTPriorityStatements> statements) {
        mContext = context;
        this.statements = statements;

        ArrayList<SJTPriorityStatements> dummy = new ArrayList<>();
        dummy.addAll(statements);
        // The caller's list is emptied and refilled in the saved order. For example, with
        // track_order [2, 1, 3, 4, 5, 6], the old second statement comes first. Only six entries
        // are added back, so any further statements are dropped.
        statements.clear();

        for (int j : track_order) {
            statements.add(dummy.get(j - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.statement_item, viewGroup, false);
        return new StatementsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        SJTPriorityStatements statement = statements.get(i);
        StatementsViewHolder holder = (StatementsViewHolder) viewHolder;
        holder.heading.setText(statement.getHeading());
        holder.content.setText(statement.getContent());
        // Numbers follow the current position, so after a move they still read 1 to 6 from top to
        // bottom.
        holder.numbering.setText(i + 1 + "");

        // Expansion is keyed by position and restored from track_expanded on each bind, because
        // holders are recycled between positions.
        if (track_expanded.contains(i)) {
            holder.content.setSingleLine(false);
            holder.arrow_up_down.setImageDrawable(holder.content.getResources().getDrawable(R.drawable.arrow_up));
        } else {
            holder.content.setSingleLine(true);
            holder.arrow_up_down.setImageDrawable(holder.content.getResources().getDrawable(R.drawable.arrow_down));
        }
    }

    @Override
    public int getItemCount() {
        return statements.size();
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int sourcePos = source.getAdapterPosition();
        int targetPos = target.getAdapterPosition();

        // Move the item and notify the adapter
        statements.add(targetPos, statements.remove(sourcePos));
        notifyItemMoved(sourcePos, targetPos);

        // track_order moves exactly like statements, so an adapter built later from the original
        // list restores this order.
        track_order.add(targetPos, track_order.remove(sourcePos));

        // Only the source and target positions are checked. If both or neither are expanded
        // nothing changes; otherwise the flag moves with the item. For example, a move from 2 to 3
        // with 2 expanded removes 2 and adds 3.
        if ((track_expanded.contains(sourcePos)) && (track_expanded.contains(targetPos))) {
            // both are expanded
        } else {
            if (track_expanded.contains(sourcePos)) {
                track_expanded.remove(sourcePos);
                track_expanded.add(targetPos);
            } else {
                if (track_expanded.contains(targetPos)) {
                    track_expanded.remove(targetPos);
                    track_expanded.add(sourcePos);
                }
            }
        }
    }

    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    public static class StatementsViewHolder extends RecyclerView.ViewHolder implements SJTPriorityAdapter.ItemTouchHelperViewHolder {
        CardView cardView;
        CustomTextView heading;
        CustomTextView content;
        CustomTextView numbering;
        ImageView arrow_up_down;
        public Drawable backgroundDrawable;

        StatementsViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            heading = itemView.findViewById(R.id.heading);
            content = itemView.findViewById(R.id.content);
            numbering = itemView.findViewById(R.id.numbering);
            // Placeholder text that onBindViewHolder replaces with the position number.
            numbering.setText(CommonUtils.findString("step_1", R.string.step_1));
            arrow_up_down = itemView.findViewById(R.id.arrow_up_down);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reflects moves already made, so the toggle updates the
                    // same key onBindViewHolder reads.
                    int pos = getAdapterPosition();
                    if (!track_expanded.contains(pos)) {
                        track_expanded.add(pos);
                        // The row's views are changed directly without notifying the adapter,
                        // since only this row is affected.
                        content.setSingleLine(false);
                        arrow_up_down.setImageDrawable(content.getResources().getDrawable(R.drawable.arrow_up));
                    } else {
                        track_expanded.remove(pos);
                        content.setSingleLine(true);
                        arrow_up_down.setImageDrawable(content.getResources().getDrawable(R.drawable.arrow_down));
                    }
                }
            });
        }

        // Highlight the item, keeping its background for onItemClear
        @Override
        public void onItemSelected() {
            backgroundDrawable = itemView.getBackground();
            itemView.setBackgroundColor(Color.parseColor("#eaeaea"));
        }

        // Restore the background saved in onItemSelected
        @Override
        public void onItemClear() {
            itemView.setBackground(backgroundDrawable);
        }
    }
}
