/*
 * Shows a list of DictEntry records, either favourites or recent searches, as card rows that each
 * have a remove button and a share button. Each bind sets the word and meaning and attaches three
 * click listeners. Remove deletes the word from the UserDatabase table chosen by listType and then
 * drops the row. Share passes the word and meaning to CommonUtils.shareWord, and tapping the card
 * passes the word and listType to the OnPairSelectedListener. The constructor keeps the list it is
 * given, so removeItem changes that same list in place and then notifies the RecyclerView.
 */
package com.zalderen.dictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderen.dictionary.R;
import com.zalderen.dictionary.database.UserDatabase;
import com.zalderen.dictionary.listener.OnPairSelectedListener;
import com.zalderen.dictionary.model.DictEntry;
import com.zalderen.dictionary.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Backed for the search result list
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {

    ArrayList<DictEntry> words;
    Context context;
    /**
     * Compared to "favourite" ignoring case to decide which table a removal deletes from; any
     * other value deletes from recent searches. It is also passed back unchanged to the listener.
     */
    String listType;
    OnPairSelectedListener actionHandler;

    public SearchResultAdapter(Context context, ArrayList<DictEntry> words, OnPairSelectedListener actionHandler, String listType) {
        this.words = words;
        this.context = context;
        this.actionHandler = actionHandler;
        this.listType = listType;
    }

    @Override
    public void onBindViewHolder(SearchResultHolder holder, final int position) {

        // Captured once per bind, so the remove and card listeners act on the word this row showed
        // when it was bound.
        final String word = words.get(position).getWord();
        // set the color of the cardview background
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white_opacity));
        // The TextView for the word
        // set the word
        holder.wordText.setText(CommonUtils.capitalize(words.get(position).getWord()));
        // The tag holds the whole entry, so code holding only the view can read the entry back.
        holder.wordText.setTag(words.get(position));
        //The TextView for the meaning of the word
        // fill in the meaning
        holder.meaningText.setText(words.get(position).getMeaning());

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click opens its own UserDatabase for the delete and closes it once the
                // result is known.
                UserDatabase userDatabase = new UserDatabase(context);
                userDatabase.open();
                boolean status;
                if (listType.equalsIgnoreCase("favourite")) {
                    status = userDatabase.removeFavourite(word);
                } else {
                    status = userDatabase.removeRecentSearch(word);
                }
                // The row leaves the list only when the delete reported at least one removed row;
                // otherwise the list stays as it is and a toast is shown.
                if (status)
                    removeItem(position);
                else {
                    Toast.makeText(context, "Some Error Occurred", Toast.LENGTH_SHORT).show();
                }
                userDatabase.close();

            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entry at the bound position when clicked, not when bound.
                CommonUtils.shareWord(context, CommonUtils.capitalize(words.get(position).getWord()), words.get(position).getMeaning());
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onPairSelected(word, listType);
            }
        });
    }

    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_row, parent, false);

        return new SearchResultHolder(view);
    }

    /**
     * Removes the entry from the backing list first, then tells RecyclerView to animate the
     * removal and to rebind rows from that position on, so their listeners pick up their new
     * positions.
     */
    public void removeItem(int position) {
        words.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, words.size());
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public class SearchResultHolder extends RecyclerView.ViewHolder {

        public TextView wordText;
        public TextView meaningText;
        public ImageView removeButton;
        public ImageView shareButton;
        public CardView cardView;

        public SearchResultHolder(View v) {
            super(v);
            // Every row gets wrap-content size with top and bottom margins of 5, which setMargins
            // takes as pixels.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 5, 0, 5);
            v.setLayoutParams(lp);
            cardView = v.findViewById(R.id.card_view);
            wordText = v.findViewById(R.id.s_word);
            meaningText = v.findViewById(R.id.quick_meaning);
            removeButton = v.findViewById(R.id.imgResult);
            shareButton = v.findViewById(R.id.imgShare);
        }
    }
}
