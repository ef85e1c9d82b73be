/*
 * Rows hold resource names, and binding resolves each one to a string title. A tap reads the row
 * position from the tag and uses it to index the comma-separated tokens of
 * MainActivity.scrollToMark. The rows and the tokens must therefore stay aligned: index i in each
 * refers to the same article.
 */
package com.pelnolix.knowledge;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Titles of the opened articles, named as in MainActivity.chaptersCatalogue2. A tap sends the
 * reader position where that article starts, the token of MainActivity.scrollToMark at the same
 * index.
 */
class RecyclerAdapterFragment4 extends RecyclerView.Adapter<RecyclerAdapterFragment4.ViewHolder> {
    private String[] mDataset;
    private Context context;
    private Resources res;
    private RecyclerAdapterFragment4.OnFragmentInteractionListener mListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.tv_recycler_item);
        }
    }

    RecyclerAdapterFragment4(String[] dataset) {
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_fragment3, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        context = parent.getContext();
        // Resources are cached here for onBindViewHolder, which runs only on holders this method
        // has created.
        res = context.getResources();
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.split drops trailing empty strings, so the fresh-start value "0," gives
                // ["0"] and row 0 sends "0". There must be at least as many tokens as rows, or the
                // lookup below throws ArrayIndexOutOfBoundsException.
                String[] marks = MainActivity.scrollToMark.split(",");
                String uri = marks[(Integer) holder.mTextView.getTag()];
                mListener = (OnFragmentInteractionListener) context;
                mListener.onFragmentInteraction(uri);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException, so every name must match a string resource of the same
        // name.
        holder.mTextView.setText(res.getString(res.getIdentifier(mDataset[position], "string", "com.pelnolix.knowledge")));
        holder.mTextView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
