package com.pelnolix.knowledge;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Entries of one section. The list has no adapter until setFacts names the section's array.
 */
public class Fragment2 extends Fragment {

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment2, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        return view;
    }

    /**
     * item names a string array, e.g. "s3e0" for the entry titles of section 3.
     */
    public void setFacts(String item) {
        mAdapter = new RecyclerAdapterFragment2(getDataSet(item));
        mRecyclerView.setAdapter(mAdapter);
    }

    private String[] getDataSet(String set) {
        return getResources().getStringArray(getResources().
                getIdentifier(set, "array", "com.pelnolix.knowledge"));
    }
}
