/*
 * Shows a list of CalendarItem rows, each a title with a switch, in a RecyclerView and writes
 * every switch change straight back into that item's selected flag. Because getData returns the
 * same list the adapter binds and mutates, a caller can read the user's choices from it after
 * interaction. setData only swaps the list reference, so the caller has to ask the adapter to
 * redraw itself.
 */
package com.pelneza.dailyplanner.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.models.CalendarItem;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller: the switch listeners change these items in place rather than copying
     * them.
     */
    private List<CalendarItem> list;
    private Context context;

    public CalendarAdapter(Context context, List<CalendarItem> list) {
        this.list = list;
        this.context = context;
    }

    public void setData(List<CalendarItem> list) {
        this.list = list;
    }

    public List<CalendarItem> getData() {
        return list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_item, parent, false);
        return new ViewHolder(view, viewType);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.title.setText(list.get(position).getTitle());
        // Detach the recycled holder's listener so setChecked doesn't update the previously bound item
        viewHolder.swCalendar.setOnCheckedChangeListener(null);
        // Sets the switch from the model on every bind, because a recycled row still shows the
        // previous item's state.
        viewHolder.swCalendar.setChecked(list.get(position).isSelected());
        viewHolder.swCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the model rather than only the view, so the choice survives scrolling
                // and rebinding.
                list.get(position).setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the title and switch once per inflated row, so binding doesn't repeat findViewById.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        Switch swCalendar;

        ViewHolder(View itemView, int viewType) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            swCalendar = itemView.findViewById(R.id.swCalendar);
        }
    }
}
