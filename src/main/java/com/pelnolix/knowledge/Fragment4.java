/*
 * Lists the comma-separated entries of a string through RecyclerAdapterFragment4. The string is
 * MainActivity.chaptersCatalogue2 when the view is built, and later any string passed to update.
 * The host can show or hide a card view through appearOn and appearOff, and a tap on the card
 * sends "x" to the host through OnFragmentInteractionListener.
 */
package com.pelnolix.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment4 extends Fragment {

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    private OnFragmentInteractionListener mListener;
    CardView card;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String link);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment4, container, false);
        card = view.findViewById(R.id.card);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The list is filled at creation only when the catalogue contains an "s"; otherwise the
        // view has no adapter until update is called.
        if (MainActivity.chaptersCatalogue2.contains("s")) {
            String[] tokens = MainActivity.chaptersCatalogue2.split(",");
            String[] myDataset = getDataSet(tokens);
            mAdapter = new RecyclerAdapterFragment4(myDataset);
            mRecyclerView.setAdapter(mAdapter);
        }

        card.setOnClickListener(cardClick);
        return view;
    }

    /**
     * Returns a new array holding the same string references. String.split has already dropped
     * trailing empty tokens, so "a,b," yields two entries.
     */
    private String[] getDataSet(String[] components) {
        String[] mDataSet = new String[components.length];
        System.arraycopy(components, 0, mDataSet, 0, components.length);
        return mDataSet;
    }

    View.OnClickListener cardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mListener is set only in onAttach, and only if the host implements the interface.
            mListener.onFragmentInteraction("x");
        }
    };

    public void appearOn(){
        // Only a GONE card becomes VISIBLE and an INVISIBLE one is left as it is; appearOff
        // likewise hides only a VISIBLE card.
        if (card.getVisibility() == View.GONE){
            card.setVisibility(View.VISIBLE);
        }
    }

    public void appearOff(){
        if (card.getVisibility() == View.VISIBLE){
            card.setVisibility(View.GONE);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    public void update(String components) {
        String[] tokens = components.split(",");
        String[] myDataset = getDataSet(tokens);
        mAdapter = new RecyclerAdapterFragment4(myDataset);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void onDetach() {
        super.onDetach();
    }
}
