package com.dalbenia.meridian.utils;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows web addresses, e-mail addresses and phone numbers as links.
 */
public class SmartTextView extends AppCompatTextView
{

    public SmartTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSmartText(String text)
    {
        setText(text);
        Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }
}
