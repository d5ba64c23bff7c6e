/*
 * Groups stateless static helpers for the dictionary screens. They clean and format words and
 * meanings, download a bitmap with retries, pick a random number outside a history list, build
 * share and store-page intents, and build several kinds of dialog. The string helpers catch every
 * exception, including one from a null argument, and return an empty string or false instead of
 * throwing. In the dialog helpers, an int resource argument of -1 means that part is absent, and
 * the helper hides or skips it.
 */
package com.zalderen.dictionary.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.zalderen.dictionary.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Pattern;

public class CommonUtils {
    public static final int DEFAULT_VALUE = 1;

    /**
     * Trims s, then deletes every ; : " ! ^ * ? and / character, so " what?! " becomes "what". A
     * null s throws inside the try and yields an empty string.
     */
    public final static String removeSpecialChars(String s) {
        String regex = "[;\\:\"!\\^\\*?/]";
        try {
            s = s.trim().replaceAll(regex, "");
        } catch (Exception e) {
            s = "";
        }

        return s;
    }

    /**
     * Turns stored meaning markup into HTML, in this order: each £ becomes " : ", each | becomes
     * <br>, each ¬ becomes two <br>, and each match of word is wrapped in <i> tags. For example,
     * "cat£animal|pet" with word "cat" becomes "<i>cat</i> : animal<br>pet". Because word goes to
     * replaceAll, it is read as a regular expression. A null argument, or an exception from the
     * pattern, returns an empty string.
     */
    public final static String highlightWord(String meaning, String word) {
        try {
            meaning = meaning.replaceAll("[£]", " : ")
                    .replaceAll("[|]", "<br>").replaceAll("[¬]", "<br><br>")
                    .replaceAll(word, "<i>" + word + "</i>");
        } catch (Exception e) {
            meaning = "";
        }

        return meaning;
    }

    /**
     * Works like removeSpecialChars but also deletes apostrophes and hyphens, so " don't-stop "
     * becomes "dontstop". Null input gives an empty string.
     */
    public final static String stripSymbols(String s) {
        String regex = "[;\\:\"!'\\^\\*?/-]";
        try {
            s = s.trim().replaceAll(regex, "");
        } catch (Exception e) {
            s = "";
        }

        return s;
    }

    /**
     * Makes up to six attempts (i runs from 0 to 5) to fetch url and decode it with BitmapFactory,
     * with no pause between them. The first attempt that throws nothing returns at once, even when
     * decodeStream gives null for data it cannot decode. The method returns null only after all
     * six attempts fail. The request runs on the calling thread, and Android rejects network use
     * on the main thread with an exception, which here just uses up the attempts.
     */
    public static Bitmap downloadBitmap(String url) {

        for (int i = 0; i <= 5; i++) {
            HttpURLConnection con = null;
            InputStream is = null;
            Bitmap bitmap = null;
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setDoInput(true);
                con.connect();
                is = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                con.disconnect();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        Logger.log("-->getBitmap-->" + e1.getMessage());
                    }
                }
                return bitmap;

            } catch (Exception e) {
                // release what was opened, then retry
                if (con != null) {
                    con.disconnect();
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        Logger.log("-->getBitmap-->" + e1.getMessage());
                    }
                }
            }
        }

        return null;
    }


    /**
     * Returns true when string has at least one character in U+0900 to U+097F, the Unicode
     * Devanagari block. Null input returns false.
     */
    public final static boolean containsDevanagari(String string) {
        Pattern pattern = Pattern.compile("([\u0900-\u097f]{1,})");
        try {
            return pattern.matcher(string).find();
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * Draws random integers from 1 to max - min + 1 until one is not in history, then returns it.
     * For min 3 and max 7, n is 5 and results fall in 1..5. max must be at least min, or nextInt
     * throws. history must leave one value in the range free, or the loop never ends. history is
     * only read, never updated.
     */
    public static int randomUnique(int min, int max, ArrayList<Integer> history) {
        Random rand = new Random();
        int n = (max - min) + 1;
        int rn;

        do {
            rn = rand.nextInt(n) + 1;
        } while (history.contains(rn));

        return rn;
    }


    /**
     * Sends a plain-text ACTION_SEND intent with a fixed message and subject straight to
     * startActivity, with no chooser. An ActivityNotFoundException is not caught here and reaches
     * the caller.
     */
    public static void shareApp(Context context) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        "Please take a look at \"Offline Dictionary\" for searching the meaning of words. \n https://play.google.com/store/apps/details?id=com.zalderen.dictionary");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Take a look at \"Offline Dictionary\" ");
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Opens this app's store page through a market: URI built from getPackageName. The flags keep
     * the page out of the back stack and open it as its own document task. If no app handles
     * market: links, the catch opens the web URL for the same package instead, without those
     * flags.
     */
    public static void openMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Works like shareApp, but the body starts with "text - meaning": text "cat" and meaning
     * "animal" give "cat - animal", followed by the promotional lines.
     */
    public static void shareWord(Context context, String text, String meaning) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        text + " - " + meaning + " \n\nPlease take a look at \"Offline Dictionary\" for searching the meaning of words. \n https://play.google.com/store/apps/details?id=com.zalderen.dictionary");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Take a look at \"Offline Dictionary\" ");
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Shows a one-button dialog whose title and button label are string resource ids; a title of
     * -1 leaves it untitled. Any exception from show goes to Logger.logError, whose body is empty,
     * so the dialog just does not appear.
     */
    public static void showAlertSingle(Context context, int title,
                                       int icon_id, String msg,
                                       boolean isCancelable, int button,
                                       DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != -1) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(button, listener);

        final AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            Logger.logError("Exception Error showAlertSingle :" + e.getMessage());
        }
    }

    /**
     * Builds a two-button AlertDialog from plain strings. An empty title leaves it untitled, and a
     * null title throws. When negativeclick is null, a listener that only dismisses the dialog is
     * supplied.
     */
    public static void showAlertDialog(Context context, boolean cancel,
                                       @NonNull String title,
                                       String message,
                                       String positiveText, String negativeText,
                                       DialogInterface.OnClickListener positiveclick,
                                       @Nullable DialogInterface.OnClickListener negativeclick) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        if (!title.equalsIgnoreCase("")) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(positiveText, positiveclick);
        if (negativeclick != null) {
            alertDialog.setNegativeButton(negativeText, negativeclick);
        } else {
            alertDialog.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        alertDialog.setCancelable(cancel);
        alertDialog.create().show();
    }

    /**
     * Shows a custom Dialog from exit_layout, with an optional banner ad. A title of -1 hides both
     * the title view and its container, and a null message hides the message view. A button text
     * of -1 skips that button's setup, so it keeps whatever visibility the layout gives it. The
     * view setup is the same as in showExitDialog, so a change to one needs the same change in the
     * other.
     */
    public static void showExitDialogWithAd(Context context, boolean cancel,
                                            int title, String message,
                                            int posbuttonText, int negbuttonText,
                                            final View.OnClickListener posbuttonlistener,
                                            final View.OnClickListener negbuttonlistener, final AdView adView) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.exit_layout);
        Window window = dialog.getWindow();
        // Makes the dialog as wide as the screen, with its height set by its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(cancel);

        LinearLayout banner = dialog.findViewById(R.id.adViewLayout);

        if (adView != null) {

            // Clears the banner so it holds only this ad view; adView must not already have a
            // parent, or addView throws.
            banner.removeAllViews();
            banner.addView(adView);

            // Builds and loads a fresh ad request each time this dialog is shown.
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        Button positive = dialog.findViewById(R.id.button_dialog_positive);
        TextView tv_dialog_title = dialog.findViewById(R.id.tv_dialog_title);
        RelativeLayout dialog_title_layout = dialog.findViewById(R.id.dialog_title_layout);
        if (title != -1) {
            tv_dialog_title.setText(title);
        } else {
            tv_dialog_title.setVisibility(View.GONE);
            dialog_title_layout.setVisibility(View.GONE);
        }
        TextView tv_dialog_message = dialog.findViewById(R.id.tv_dialog_message);
        if (message != null) {
            tv_dialog_message.setText(message);
        } else {
            tv_dialog_message.setVisibility(View.GONE);
        }
        if (posbuttonText != -1) {
            positive.setVisibility(View.VISIBLE);
            positive.setText(posbuttonText);

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so it closes even if the
                    // listener throws.
                    dialog.dismiss();

                    if (posbuttonlistener != null) {
                        posbuttonlistener.onClick(v);
                    }
                }
            });
        }
        if (negbuttonText != -1) {
            Button negative = dialog.findViewById(R.id.button_dialog_negative);
            negative.setVisibility(View.VISIBLE);
            negative.setText(negbuttonText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negbuttonlistener != null) {
                        negbuttonlistener.onClick(v);
                    }
                }
            });
        }
        dialog.show();

    }

    /**
     * Does the same as showExitDialogWithAd but never touches the ad container.
     */
    public static void showExitDialog(Context context, boolean cancel,
                                      int title, String message,
                                      int posbuttonText, int negbuttonText,
                                      final View.OnClickListener posbuttonlistener,
                                      final View.OnClickListener negbuttonlistener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.exit_layout);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(cancel);


        Button positive = dialog.findViewById(R.id.button_dialog_positive);
        TextView tv_dialog_title = dialog.findViewById(R.id.tv_dialog_title);

        RelativeLayout dialog_title_layout = dialog.findViewById(R.id.dialog_title_layout);
        if (title != -1) {
            tv_dialog_title.setText(title);
        } else {
            tv_dialog_title.setVisibility(View.GONE);
            dialog_title_layout.setVisibility(View.GONE);
        }
        TextView tv_dialog_message = dialog.findViewById(R.id.tv_dialog_message);
        if (message != null) {
            tv_dialog_message.setText(message);
        } else {
            tv_dialog_message.setVisibility(View.GONE);
        }
        if (posbuttonText != -1) {
            positive.setVisibility(View.VISIBLE);
            positive.setText(posbuttonText);

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (posbuttonlistener != null) {
                        posbuttonlistener.onClick(v);
                    }
                }
            });
        }
        if (negbuttonText != -1) {
            Button negative = dialog.findViewById(R.id.button_dialog_negative);
            negative.setVisibility(View.VISIBLE);
            negative.setText(negbuttonText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negbuttonlistener != null) {
                        negbuttonlistener.onClick(v);
                    }
                }
            });
        }
        dialog.show();

    }

    /**
     * Upper-cases only the first character, using the default locale, and keeps the rest as it is:
     * "apple" becomes "Apple" and "a" becomes "A". Empty or null input throws inside the try and
     * returns an empty string.
     */
    public final static String capitalize(String s) {
        try {
            s = String.valueOf(s.charAt(0)).toUpperCase() + s.substring(1, s.length());
        } catch (Exception e) {
            s = "";
        }

        return s;
    }
}
