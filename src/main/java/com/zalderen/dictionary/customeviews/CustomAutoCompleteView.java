package com.zalderen.dictionary.customeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Convenience class. Implementation doesn't have to be modified by client code.
 *
 */

public class CustomAutoCompleteView extends AutoCompleteTextView {
	
	
	public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	
	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}    

	
	public CustomAutoCompleteView(Context context) {    
	    super(context);
	}

	/**
	 * Widget default implementation of {@link #performFiltering(CharSequence, int)} , filters on string
	 * returned by {@link #convertSelectionToString(Object)}. Here the typed text is ignored and an
	 * empty string is always passed to the filter.
	 */
	
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		 // With an empty constraint the adapter's filter cannot depend on the typed text, so the
		 // suggestions come only from the data the adapter already holds.
		 String filterText = "";
		 super.performFiltering(filterText, keyCode);
	}
}
