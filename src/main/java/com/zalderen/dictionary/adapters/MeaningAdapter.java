/*
 * Binds a list of meaning records, each a map of strings, to card rows in a RecyclerView, one card
 * per map. onCreateViewHolder inflates the card layout and MeaningHolder looks up its child views
 * once, and onBindViewHolder then fills them from the map at the bound position. A record whose
 * "type" contains "Synonym" is shown as HTML in a WebView built from its "ant" and "syn" keys; any
 * other record is shown as meaning text with the searched word highlighted. The searched word is
 * fixed at construction and appears, capitalized, on every card.
 */
package com.zalderen.dictionary.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderen.dictionary.R;
import com.zalderen.dictionary.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Backing for the view for each word's meaning
 */
public class MeaningAdapter extends RecyclerView.Adapter<MeaningAdapter.MeaningHolder> {

    /**
     * One map per row, read through the keys "type", "meaning", "grammar", "ant" and "syn";
     * getItemCount returns its size, so it must not be null.
     */
    ArrayList<Map<String, String>> items;
    Context context;
    /**
     * The searched word, highlighted inside meaning rows and shown as the heading of each card.
     */
    String word;

    public MeaningAdapter(Context context, ArrayList<Map<String, String>> items, String word) {
        this.items = items;
        this.word = word;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(MeaningHolder holder, int position) {
        String type;
        // set the color of the cardview background
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white_opacity));

        //the type of word
        type = items.get(position).get("type");
        // Every map needs a "type" entry, because contains is called on it next and a missing key
        // would make it null.
        holder.typeView.setText(type);

        // NOW ACTUALLY LOAD MEANING INTO THE TEXTVIEW
        //check if its meaning or synonyms and antonyms
        if (type.contains("Synonym"))//means Synonym or Antonym
        {
            // Rows are recycled, so each bind sets both views: a holder last used for a meaning
            // must hide its title and show the WebView, and the other branch does the reverse.
            holder.titleView.setVisibility(View.GONE);
            holder.antonymView.setVisibility(View.VISIBLE);
            // Lets the card's background colour show through the WebView.
            holder.antonymView.setBackgroundColor(Color.TRANSPARENT);

            //prepare webview data string
            String ant = items.get(position).get("ant");
            // A key missing from the map drops its whole section; for example, ant "cold" with no
            // syn gives only an "Antonym(s):" heading over a one-item list.
            String syn = items.get(position).get("syn");
            String words = "<html><body>"
                    + (ant != null ? "Antonym(s):<ul><li>" + ant + "</li></ul>" : "")
                    + (syn != null ? "Synonym(s):" + syn : "")
                    + "</body><html>";
            holder.antonymView.loadData(words, "text/html", "utf-8");
        } else //means Meaning
        {
            holder.antonymView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            //hightlight the word being searched in the meaning
            holder.titleView.setText(Html.fromHtml(CommonUtils.highlightWord(items.get(position).get("meaning"), word)));
        }
        //what grammatical category does the word represent
        holder.subtitleView.setText(items.get(position).get("grammar"));
        // The heading comes from the word given to the constructor, not from the map, so all cards
        // repeat it.
        holder.wordView.setText(CommonUtils.capitalize(word));
    }

    @Override
    public MeaningHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_row, parent, false);
        return new MeaningHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the looked-up child views so each bind can reuse them without searching the row again.
     */
    public static class MeaningHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView wordView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView typeView;
        public WebView antonymView;

        public MeaningHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view1);
            wordView = v.findViewById(R.id.sWord);
            titleView = v.findViewById(R.id.word_title);
            subtitleView = v.findViewById(R.id.word_subtitle);
            typeView = v.findViewById(R.id.word_type);
            antonymView = v.findViewById(R.id.antonym);
        }
    }
}
