/*
 * Lays out TaskItem entries as a vertical timeline in a RecyclerView and forwards taps to a
 * TaskAdapterListener. Each row shows a title, a start to end time range, a label color strip, and
 * reminder and repeat badges. getItemViewType encodes each row's place relative to the list ends;
 * RecyclerView passes that type to onCreateViewHolder, and the ViewHolder hands it to the
 * TimelineView so the connecting line is drawn to match. Because the type depends on getItemCount,
 * replacing the list and refreshing can change which kind of holder the edge rows get.
 */
package com.pelneza.dailyplanner.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.jcminarro.roundkornerlayout.RoundKornerRelativeLayout;
import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.listeners.TaskAdapterListener;
import com.pelneza.dailyplanner.models.TaskItem;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TaskItem> timeLineModelList;
    private Context context;
    private TaskAdapterListener listener;

    public TaskAdapter(Context context, List<TaskItem> timeLineModelList, TaskAdapterListener listener) {
        this.timeLineModelList = timeLineModelList;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Swaps the backing list reference only; the caller must notify the adapter afterwards for the
     * new rows to appear.
     */
    public void setData(List<TaskItem> timeLineModelList) {
        this.timeLineModelList = timeLineModelList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_item, parent, false);
        return new ViewHolder(view, viewType);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.text_timeline_title.setText(timeLineModelList.get(position).getTitle());
        // Both ends of the task pass through Utils.formatTimeString and are joined as "start -
        // end" on one line.
        viewHolder.text_timeline_date.setText(Utils.formatTimeString(timeLineModelList.get(position).getStartTime())
                + " - " + Utils.formatTimeString(timeLineModelList.get(position).getEndTime()));
        // Uses the same Utils.getLabelColor lookup that LabelAdapter uses for its swatches.
        viewHolder.colorLabel.setBackgroundColor(Utils.getLabelColor(context, timeLineModelList.get(position).getLabelColor()));
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.taskOnClick(timeLineModelList.get(position));
            }
        });
        // isReminder is an int flag: only 1 shows the icon and text, and any other value removes
        // both with GONE so the row collapses.
        if(timeLineModelList.get(position).getIsReminder() == 1){
            viewHolder.imvReminder.setVisibility(View.VISIBLE);
            viewHolder.tvReminder.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imvReminder.setVisibility(View.GONE);
            viewHolder.tvReminder.setVisibility(View.GONE);
        }
        // The repeat badge follows the same rule, where only 1 shows it. repeatType then picks the
        // caption: 0 is Daily, 1 is Weekly, 2 is Monthly, and any other value sets no caption.
        if(timeLineModelList.get(position).getIsRepeat() == 1){
            viewHolder.imvRepeating.setVisibility(View.VISIBLE);
            viewHolder.tvRepeating.setVisibility(View.VISIBLE);
            if(timeLineModelList.get(position).getRepeatType() == 0){
                viewHolder.tvRepeating.setText("Daily");
            }
            else if (timeLineModelList.get(position).getRepeatType() == 1){
                viewHolder.tvRepeating.setText("Weekly");
            }
            else if (timeLineModelList.get(position).getRepeatType() == 2){
                viewHolder.tvRepeating.setText("Monthly");
            }
        }else{
            viewHolder.imvRepeating.setVisibility(View.GONE);
            viewHolder.tvRepeating.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return timeLineModelList.size();
    }

    /**
     * Caches every child view once per inflated row; view is the container that receives the row's
     * taps.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TimelineView timelineView;
        TextView text_timeline_title, text_timeline_date, tvReminder, tvRepeating ;
        ImageView imvReminder, imvRepeating;
        RoundKornerRelativeLayout colorLabel;
        LinearLayout view;

        ViewHolder(View itemView, int viewType) {
            super(itemView);

            timelineView = itemView.findViewById(R.id.timeline);
            text_timeline_title = itemView.findViewById(R.id.text_timeline_title);
            text_timeline_date = itemView.findViewById(R.id.text_timeline_date);
            imvReminder = itemView.findViewById(R.id.imvReminder);
            imvRepeating = itemView.findViewById(R.id.imvRepeating);
            tvReminder = itemView.findViewById(R.id.tvReminder);
            tvRepeating = itemView.findViewById(R.id.tvRepeating);
            colorLabel = itemView.findViewById(R.id.colorLabel);
            view = itemView.findViewById(R.id.view);

            // Draws the timeline's line segments for the row kind chosen in getItemViewType, which
            // is why the type has to reach the constructor.
            timelineView.initLine(viewType);
        }
    }
}
