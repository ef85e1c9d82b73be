/*
 * Shows a scrolling list of article rows loaded from string-array resources looked up by name at
 * run time, starting from "se0" when no column has been set. setFacts swaps in a different array.
 * update appends another array to the current list and records where each appended chapter starts
 * and ends in MainActivity's static strings. A scroll listener tracks the first visible adapter
 * position and its top offset, and reports that position to the host once the row is more than
 * 90dp above the top. archivePosition and jumpTo save that pair into static fields, which
 * scrollLoad later uses to restore the view.
 */
package com.pelnolix.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class Fragment3 extends Fragment {

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    ArrayList<String> dataset = new ArrayList<>();
    /**
     * Comma-terminated names of queued articles. It is static, so it persists across fragment
     * instances, and is cleared whenever getDataSet rebuilds the list.
     */
    static String history = "";
    int chapterPrev, chapterNext;
    private OnFragmentInteractionListener mListener;
    private String column;
    boolean sec = true;
    View firstChild;
    int firstVisiblePosition, offset;
    static int firstVisiblePositionArchive, offsetArchive;
    /**
     * Pixel equivalent of 90dp, computed in onCreateView from the display density; scroll reports
     * fire only beyond it.
     */
    float threshold;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String link);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void jumpTo(String link) {
        // The link is parsed as a list position, so a non-numeric link throws
        // NumberFormatException. The fields are read right after the scroll request, so they hold
        // the position last seen by the scroll listener, not the jump target.
        mLayoutManager.scrollToPosition(Integer.parseInt(link));
        firstVisiblePositionArchive = firstVisiblePosition;
        offsetArchive = offset;
    }

    public void archivePosition() {
        firstVisiblePositionArchive = firstVisiblePosition;
        offsetArchive = offset;
    }

    public void scrollLoad(){
        // Scrolls to the saved row first, then 500 ms later shifts by the negated saved offset.
        // For example, a saved top of -120 px becomes scrollBy(0, 120), which hides the row's top
        // part again as before.
        mRecyclerView.scrollToPosition(firstVisiblePositionArchive);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollBy(0, -offsetArchive);
            }
        },500);
    }

    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment3, container, false);

        threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());


        mRecyclerView = view.findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // column keeps any value set earlier by setFacts, so a recreated view reloads that array
        // rather than "se0".
        if (column == null){
            column = "se0";
        }

        dataset = getDataSet(column);
        mAdapter = new RecyclerAdapterFragment3(dataset);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                firstChild = mRecyclerView.getChildAt(0);
                firstVisiblePosition =
                        mRecyclerView.getChildAdapterPosition(firstChild);
                offset = firstChild.getTop();
                if (offset < -threshold) {
                    // The host is fetched from the context on every qualifying scroll, so the
                    // context must implement OnFragmentInteractionListener or the cast throws.
                    mListener = (OnFragmentInteractionListener) getContext();
                    mListener.onFragmentInteraction(Integer.toString(firstVisiblePosition));
                }
            }
        });

        return view;
    }


    public void setFacts(String item) {
        column = item;
        // getDataSet also replaces the dataset field and clears history, so later update calls
        // append to this new list.
        mAdapter = new RecyclerAdapterFragment3(getDataSet(item));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void update(String item) {
        // The trailing comma is part of the match, so each name is queued once per dataset; with
        // history "se1,se2," a second "se2" is rejected.
        if (!history.contains(item + ",")) {
            history += item + ",";
            String[] rows = getResources().getStringArray(getResources().getIdentifier(item, "array", "com.pelnolix.knowledge"));
            // Example: with 10 rows and an array of 5, chapterPrev is 10 and chapterNext is 15, so
            // chapterNum gains ",15", chapterDel gains ",10" and scrollToMark gains "10,".
            chapterPrev = dataset.size();
            dataset.addAll(Arrays.asList(rows));
            chapterNext = dataset.size();
            MainActivity.chapterNum += "," + chapterNext;
            MainActivity.chapterDel += "," + chapterPrev;
            sec = true;
            Toast.makeText(getContext(), "Статья добавлена в очередь", Toast.LENGTH_SHORT).show();
            mAdapter.notifyDataSetChanged();
            MainActivity.scrollToMark += Integer.toString(chapterPrev) + ",";
        } else {
            Toast.makeText(getContext(), "Статья уже в очереди", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Replaces the dataset field as well as returning it. It also resets chapterNum to "0,<size>"
     * and clears history, dropping earlier queue boundaries and queued names.
     */
    private ArrayList<String> getDataSet(String set) {
        String[] rows = getResources().getStringArray(getResources().getIdentifier(set, "array", "com.pelnolix.knowledge"));
        dataset = new ArrayList<String>(Arrays.asList(rows));
        chapterNext = dataset.size();
        MainActivity.chapterNum = "0," + chapterNext;
        history = "";
        return dataset;
    }


    public void onAttach(Context context) {
            super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }
}
