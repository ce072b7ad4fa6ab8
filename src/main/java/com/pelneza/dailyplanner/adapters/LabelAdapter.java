/*
 * Renders LabelItem entries as colored swatches in a RecyclerView, raises and ticks the selected
 * ones, and reports taps to a LabelAdapterListener. The adapter keeps no selection logic of its
 * own; it only reflects each item's isSelected flag at bind time. Whoever handles the tap must
 * change the flags, hand in a list with setData if needed, and ask for a refresh before the change
 * appears.
 */
package com.pelneza.dailyplanner.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.listeners.LabelAdapterListener;
import com.pelneza.dailyplanner.models.LabelItem;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LabelItem> labelItems;
    private Context context;
    private LabelAdapterListener listener;

    public LabelAdapter(Context context, List<LabelItem> labelItems, LabelAdapterListener listener) {
        this.labelItems = labelItems;
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<LabelItem> labelItems) {
        this.labelItems = labelItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.label_item, parent, false);
        return new ViewHolder(view, viewType);
    }

    /**
     * Needed because setElevation only exists from API 21 onward.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Utils maps the item's stored label value to the color painted on the swatch.
        viewHolder.background.setBackgroundColor(Utils.getLabelColor(context, labelItems.get(position).getValue()));
        // A selected swatch is lifted 5 dp, converted to pixels by Utils.dpToPx, and its check is
        // shown and raised by the same amount. An unselected swatch lies flat and its check is
        // hidden but keeps its space, since INVISIBLE, unlike GONE, still takes part in layout.
        if (labelItems.get(position).isSelected()) {
            viewHolder.background.setElevation(Utils.dpToPx(5, context));
            viewHolder.check.setVisibility(View.VISIBLE);
            viewHolder.check.setElevation(Utils.dpToPx(5, context));
        } else {
            viewHolder.background.setElevation(0);
            viewHolder.check.setVisibility(View.INVISIBLE);
        }
        viewHolder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the item itself rather than its index, so the listener can change the
                // model directly.
                listener.labelOnClick(labelItems.get(position));
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return labelItems.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        View background;
        ImageView check;

        ViewHolder(View itemView, int viewType) {
            super(itemView);

            background = itemView.findViewById(R.id.background);
            check = itemView.findViewById(R.id.check);
        }
    }
}
