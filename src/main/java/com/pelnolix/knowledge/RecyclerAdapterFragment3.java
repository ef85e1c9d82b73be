/*
 * Lists article paragraphs from an ArrayList. Entries containing "img" load a drawable named after
 * the "=". Other entries render as HTML text whose link clicks go to the hosting activity's
 * onFragmentInteraction. Every position has its own view type, so a row is reused only for its own
 * position.
 */
package com.pelnolix.knowledge;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class RecyclerAdapterFragment3 extends RecyclerView.Adapter<RecyclerAdapterFragment3.ViewHolder> {
    private ArrayList<String> mDataset;
    private Context context;
    private Resources res;
    private RecyclerAdapterFragment3.OnFragmentInteractionListener mListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView imageView;

        ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.tv_recycler_item);
            imageView = v.findViewById(R.id.recimage);
            // Text size comes from MainActivity.size when the holder is created, so a later change
            // affects only newly created rows.
            mTextView.setTextSize(MainActivity.size);
        }
    }

    RecyclerAdapterFragment3(ArrayList<String> dataset) {
        mDataset = dataset;
    }

    @Override
    public RecyclerAdapterFragment3.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_fragment3, parent, false);
        final RecyclerAdapterFragment3.ViewHolder holder = new RecyclerAdapterFragment3.ViewHolder(v);
        context = parent.getContext();
        res = context.getResources();
        // Forwards the URL given to onLinkClick to the host activity, which must implement this
        // interface or the cast throws ClassCastException.
        holder.mTextView.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String newUrl) {
                mListener = (RecyclerAdapterFragment3.OnFragmentInteractionListener) context;
                mListener.onFragmentInteraction(newUrl);
            }
        });
        return new RecyclerAdapterFragment3.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterFragment3.ViewHolder holder, int position) {
        if (mDataset.get(position).contains("img")) {
            // The second field after splitting on "=" is the drawable name, so "img=pic" loads
            // "pic". Such entries need an "=", or separated[1] throws.
            String[] separated = mDataset.get(position).split("=");
            Picasso.with(context)
                    .load(res.getIdentifier(separated[1], "drawable", "com.pelnolix.knowledge"))
                    .placeholder(R.drawable.load)
                    .into(holder.imageView);
        } else {
            // Text rows hide the image and cancel any pending Picasso load, so no image arrives in
            // the hidden view.
            holder.imageView.setVisibility(View.GONE);
            holder.mTextView.setText(Html.fromHtml(mDataset.get(position)));
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
            Picasso.with(context).cancelRequest(holder.imageView);
        }
        holder.mTextView.setTag(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row a distinct view type, which is why the image
        // branch does not reset visibility or text.
        return position;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
