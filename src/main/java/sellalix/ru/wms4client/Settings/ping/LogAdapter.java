/*
 * Shows a scrolling list of text lines in a RecyclerView, with one inflated ping_record_layout row
 * per string. The adapter keeps the list it was given rather than its own copy, so the owner can
 * append to that list and call notifyDataSetChanged, or pass a batch through setItems. Binding
 * puts the string at the row's position into the row's text view.
 */
package sellalix.ru.wms4client.Settings.ping;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collection;

import sellalix.ru.wms4client.R;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.ViewHolder> {

    /**
     * This is the caller's own list, and getItemCount and binding both read it live.
     */
    ArrayList<String> mRecords;

    public LogAdapter(ArrayList<String> records) {
        mRecords = records;
    }

    /**
     * Appends to the existing rows instead of replacing them, then redraws every row.
     */
    public void setItems(Collection<String> datas) {
        mRecords.addAll(datas);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ping_record_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.getTextView().setText(mRecords.get(position));
    }


    @Override
    public int getItemCount() {
        return mRecords.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView recyclerText;
        MaterialButton mButton;


        ViewHolder(View view) {
            super(view);
            // The row text goes into the view with id item_mistake in the inflated layout.
            recyclerText = view.findViewById(R.id.item_mistake);
        }

        public TextView getTextView() {
            return recyclerText;
        }

    }
}
