/*
 * Entry-title strings, parsed as HTML, become clickable rows. Each bound row keeps its adapter
 * position as the text view's tag, and a tap turns that tag into a one-based entry number string
 * for the hosting context's OnFragmentInteractionListener.
 */
package com.pelnolix.knowledge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Entry titles of a section. A tap sends the entry number, one-based, to the context.
 */
class RecyclerAdapterFragment2 extends RecyclerView.Adapter<RecyclerAdapterFragment2.ViewHolder> {
    private String[] mDataset;
    private Context context;
    private RecyclerAdapterFragment2.OnFragmentInteractionListener mListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.tv_recycler_item);
        }
    }

    RecyclerAdapterFragment2(String[] dataset) {
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_fragment3, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        // The context is captured when a holder is created and is cast to the listener only on a
        // tap, so the context hosting the list must implement OnFragmentInteractionListener or
        // onClick throws ClassCastException.
        context = parent.getContext();
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row k opens entry k + 1, since entry 0 is the section title.
                String uri = "" + (((Integer) holder.mTextView.getTag()) + 1);
                mListener = (OnFragmentInteractionListener) context;
                mListener.onFragmentInteraction(uri);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Html.fromHtml lets an entry carry markup; the array element at this position is the
        // row's text.
        holder.mTextView.setText(Html.fromHtml(mDataset[position]));
        // Holders are recycled, so the tag is rewritten on every bind and a tap always reads the
        // position the row shows now. For example, a row bound at position 1 gets tag 1, and a tap
        // on it sends "2".
        holder.mTextView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // There is one row per array element, so an empty array shows an empty list.
        return mDataset.length;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
