package com.zalderen.dictionary.listener;

public
interface OnPairSelectedListener
{
    /**
     * Callback that receives the picked word and the list it was picked from.
     */
    void onPairSelected(String word, String fromflag);
}
