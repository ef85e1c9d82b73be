/*
 * Shows a fixed array of HTML strings as cards, each with a drawable chosen by its position. A tap
 * on a card's text reaches the hosting activity as the card's 1-based position.
 */
package com.pelnolix.knowledge;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private String[] mDataset;
    private Context context;
    private Resources res;
    /**
     * Drawable names indexed by position, so the dataset may hold at most eight entries.
     */
    private String[] images = {"s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8"};
    private RecyclerAdapter.OnFragmentInteractionListener mListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView mTextView;
        ImageView imageView;

        ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.tv_recycler_item);
            card = v.findViewById(R.id.card);
            imageView = v.findViewById(R.id.recimage);
        }
    }

    RecyclerAdapter(String[] dataset) {
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        // The context is kept for onBindViewHolder, and on click it is cast to
        // OnFragmentInteractionListener; a host that does not implement it throws
        // ClassCastException.
        context = parent.getContext();
        res = context.getResources();
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set during binding is the position, so the first card sends "1".
                String uri = "" + (((Integer) holder.mTextView.getTag()) + 1);
                mListener = (OnFragmentInteractionListener) context;
                mListener.onFragmentInteraction(uri);
            }
        });
        // The listener sits on the inflated TextView, which this holder wraps as well, so clicks
        // still reach it.
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getIdentifier resolves the name within this package, and noFade shows the image without
        // a transition.
        Picasso.with(context)
                .load(res.getIdentifier(images[position], "drawable", "com.pelnolix.knowledge"))
                .noFade()
                .placeholder(R.drawable.load)
                .into(holder.imageView);
        holder.mTextView.setText(Html.fromHtml(mDataset[position]));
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
