/*
 * Settings screen with three switches, for calendar syncing, reminder sound and reminder
 * vibration. Each switch is written through Utils as soon as it changes. An image opens
 * CalendarActivity. The listeners are attached before the stored values are loaded into the
 * switches.
 */
package com.pelneza.dailyplanner.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelneza.dailyplanner.CalendarActivity;
import com.pelneza.dailyplanner.MainActivity;
import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.helpers.Utils;
import com.pelneza.dailyplanner.models.TaskModel;

public class ConfigFragment extends Fragment {

    private View root;
    private Switch swSynching, swSound, swVibration;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        swSynching = root.findViewById(R.id.swSynching);
        swSynching.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning sync on asks the host activity for READ_CALENDAR permission, and the
                // cast requires that activity to be MainActivity. Turning sync off clears the
                // model's calendar tasks.
                if(isChecked){
                    ((MainActivity) getActivity()).checkPermissions(
                            ((MainActivity) getActivity()).callbackId,
                            Manifest.permission.READ_CALENDAR);
                } else {
                    TaskModel taskModel = new TaskModel(getContext());
                    taskModel.deleteCalendarTasks();
                }
                // The flag is saved right away in both cases, without waiting for the permission
                // result.
                Utils.setSynching(getContext(), isChecked);
            }
        });
        swSound = root.findViewById(R.id.swSound);
        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setReminderSound(getContext(), isChecked);
            }
        });
        swVibration = root.findViewById(R.id.swVibration);
        swVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setReminderVibration(getContext(), isChecked);
            }
        });

        // setChecked runs a switch's listener only when it changes the state. So a stored value
        // that differs from the layout's initial state triggers the listener here. For syncing,
        // that means another permission request or calendar-task delete, and the same value is
        // written back.
        swSynching.setChecked(Utils.getSynching(getContext()));
        swSound.setChecked(Utils.getReminderSound(getContext()));
        swVibration.setChecked(Utils.getReminderVibration(getContext()));

        ImageView imvOpenCalendar = root.findViewById(R.id.openCalendar);
        imvOpenCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CalendarActivity.class);
                startActivity(intent);
            }
        });
    }
}
