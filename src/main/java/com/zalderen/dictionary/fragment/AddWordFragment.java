/*
 * Screen for adding a user word. It inflates the add-word layout and shows a banner ad when
 * logging is off. On a button press it stores the trimmed input through a UserDatabase that is
 * opened and closed around that single insert. A success dialog then clears the field.
 */
package com.zalderen.dictionary.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalderen.dictionary.R;
import com.zalderen.dictionary.database.UserDatabase;
import com.zalderen.dictionary.utils.CommonUtils;
import com.zalderen.dictionary.utils.Logger;

public class AddWordFragment extends Fragment {

	/**
	 * Input field, bound in onCreateView and read again by both the add button and the success
	 * dialog's OK handler.
	 */
	EditText wordInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				R.layout.fragment_add_word, container, false);

		wordInput = rootView.findViewById(R.id.etAddWord);

		// Ads load only when logging is disabled.
		if (!Logger.isLoggingEnabled()) {
			final AdView mAdView = rootView
					.findViewById(R.id.adsAddWord);
			final AdRequest adRequest = new AdRequest.Builder()
					.build();
			mAdView.loadAd(adRequest);
		}

		rootView.findViewById(R.id.btnAddWord).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// Whitespace-only input counts as empty: "   " trims to "" and reaches the
						// toast instead of the database.
						if (!TextUtils.isEmpty(wordInput.getText().toString()
								.trim())) {
							final UserDatabase database = new UserDatabase(
									getActivity());
							database.open();
							final long addedwordIndex = database
									.addNewWord(wordInput.getText().toString()
											.trim());
							database.close();
							// An index of -1 is taken as a failed insert; then no dialog appears
							// and the typed text stays in the field.
							if (addedwordIndex != -1) {


								// Clearing the text and restoring the hint only on OK leaves the
								// field ready for the next word.
								final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										wordInput.setText("");
										wordInput.setHint("Type Word");
									}
								};

								CommonUtils.showAlertSingle(getActivity(),
										R.string.success, -1,
										getString(R.string.add_word_msg),
										false, R.string.ok, onClickListener);


							}
						} else {
							Toast.makeText(getActivity(),
									"Please enter valid text",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		return rootView;
	}

}
