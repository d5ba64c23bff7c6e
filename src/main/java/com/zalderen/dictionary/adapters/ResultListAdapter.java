package com.zalderen.dictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderen.dictionary.R;
import com.zalderen.dictionary.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Backed for search options
 *
 */
@SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
public class ResultListAdapter extends ArrayAdapter {

    // Each row is a Map read only through its "word" and "meaning" keys; items is the same list
    // passed to the ArrayAdapter superclass.
    int layoutResId;
    Context context;
    ArrayList<Map<String, String>> items = null;

    public ResultListAdapter(Context context, int layoutResourceId, ArrayList<Map<String, String>> data) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }

    /**
     * This method returns the data items of the ListView as a Map object.
     * @param position the position of the item in the ListView whose data we want.
     * @return the word and meaning of that item
     */
    @Override
    public Map<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal map, so two rows with equal maps get the same id.
        return items.indexOf(getItem(position));
    }

    /**
     * @param position    the position of the particular row in the ListView
     * @param convertView the view object that is supplied by the system, and we can re-use this view.
     * @param parent      the ViewGroup parent of this ListView
     * @return convertView the View Object which will represent the row in the ListView.
     * 
     * Inflates a new row only when there is no view to re-use.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView wordText;
        TextView meaningText;
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResId, parent, false);
            }

            wordText = convertView.findViewById(R.id.s_word); // the word
            meaningText = convertView.findViewById(R.id.quick_meaning); // the quick sample meaning
            ImageView removeImageView = convertView.findViewById(R.id.imgResult); // the remove button
            // Rows are recycled, so both image buttons are hidden on every bind, not only when a
            // row is first inflated.
            removeImageView.setVisibility(View.INVISIBLE);
            ImageView shareImgView = convertView.findViewById(R.id.imgShare);
            shareImgView.setVisibility(View.INVISIBLE);

            // now set the word
            wordText.setText(CommonUtils.capitalize(items.get(position).get("word")));
            wordText.setTag(CommonUtils.capitalize(items.get(position).get("word")));
            // Only this last setTag is kept, so anything reading the tag gets the row's whole map
            // rather than the capitalized word.
            wordText.setTag(items.get(position));

            meaningText.setText(items.get(position).get("meaning"));

        } catch (NullPointerException e) {
            // A failed bind is only logged, and the row is returned as it stands, possibly still
            // showing the previous item's text.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
