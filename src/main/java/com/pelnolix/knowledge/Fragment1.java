/*
 * Builds a contents-and-options screen with three parts: a list of section titles from the string
 * array "a11" shown through RecyclerAdapter, a panel that opens and closes when a text view is
 * tapped, and controls for a shared text size and the app's night mode. The text size is kept in
 * the static MainActivity.size, so a change made here outlives this fragment. It is applied to the
 * example view at once and again on every onCreateView. Toggling night mode flips the global
 * default mode, sets MainActivity.mode and starts MainActivity again so the new theme takes
 * effect.
 */
package com.pelnolix.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import net.cachapa.expandablelayout.ExpandableLayout;

public class Fragment1 extends Fragment {

    TextView text;
    ExpandableLayout expandableLayout;
    TextView example;
    Button sizeUp, sizeDown;
    CheckBox nightMode;

    /**
     * Chooses the action from the panel's current state, so repeated taps alternate between
     * collapse and expand.
     */
    View.OnClickListener rulesExpand = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (expandableLayout.isExpanded()) {
                expandableLayout.collapse();
            } else {
                expandableLayout.expand();
            }
        }
    };

    View.OnClickListener sizeChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both size buttons share this listener and are told apart by view id; any other id
            // falls through and changes nothing.
            switch (v.getId()){
                case R.id.sizeUp:
                    // There is no upper bound: each tap adds one unit, and setTextSize reads the
                    // value as scaled pixels (sp).
                    MainActivity.size = MainActivity.size + 1;
                    example.setTextSize(MainActivity.size);
                    break;
                case R.id.sizeDown:
                    // Clamped at 1: from a size of 1 the result is max(1, 0) = 1, so the text
                    // never shrinks to zero or below.
                    MainActivity.size = Math.max(1, MainActivity.size - 1);
                    example.setTextSize(MainActivity.size);
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment1, container, false);

        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
        text = view.findViewById(R.id.expand_button);
        example = view.findViewById(R.id.example);
        sizeUp = view.findViewById(R.id.sizeUp);
        sizeDown = view.findViewById(R.id.sizeDown);
        text.setOnClickListener(rulesExpand);
        nightMode = view.findViewById(R.id.nightMode);

        expandableLayout = view.findViewById(R.id.expandable_layout_win);

        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        String[] myDataset = getDataSet();
        RecyclerView.Adapter mAdapter = new RecyclerAdapter(myDataset);
        mRecyclerView.setAdapter(mAdapter);

        //extra options
        sizeUp.setOnClickListener(sizeChange);
        sizeDown.setOnClickListener(sizeChange);
        // Applies the stored size on every view creation, so the example keeps sizes chosen in
        // earlier instances.
        example.setTextSize(MainActivity.size);

        // The checkbox is synced before its listener is attached, so this setChecked does not
        // trigger the restart below.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            nightMode.setChecked(true);
        } else {
            nightMode.setChecked(false);
        }

        nightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The branch ignores isChecked and flips whatever the current global default is,
                // so the result follows the global setting rather than the box.
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    // Both branches set mode to 1 and relaunch MainActivity with the same intent;
                    // only the night mode chosen differs.
                    MainActivity.mode = 1;
                    Intent i = new Intent(getContext(), MainActivity.class);
                    startActivity(i);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    MainActivity.mode = 1;
                    Intent i = new Intent(getContext(), MainActivity.class);
                    startActivity(i);
                }
            }
        });
        return view;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * The section titles, the string array "a11". If no such array exists, getIdentifier gives 0
     * and getStringArray throws.
     */
    private String[] getDataSet() {
        return getResources().getStringArray(getResources().
                getIdentifier("a11", "array", "com.pelnolix.knowledge"));
    }

    public void onDetach() {
        super.onDetach();
    }



}
