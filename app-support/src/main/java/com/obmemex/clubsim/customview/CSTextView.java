/*
 * A TextView that reformats every text it receives: it can change letter case (none, each word
 * capitalized, first letter only, or all upper case), then optionally parse the result as HTML.
 * Case mode, HTML flag and a custom text are read from XML attributes in the constructors, after
 * which the text is re-applied so those settings take effect. Every setText call routes through
 * formatText; when link texts and spans are set, matching substrings become clickable.
 */
package com.obmemex.clubsim.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obmemex.clubsim.ResourceIds;
import com.obmemex.clubsim.callback.ValueCallback2;
import com.obmemex.clubsim.util.PushTokenStore;

public class CSTextView
    extends TextView
{
    private Context     context;

    String              text;                 // text from the xml attribute
    String[]            linkTexts;            // linkable texts array
    ClickableSpan[]     linkSpans;            // span events array
    int count;
    int offset = 0;
    // ====================================================
    private static final int NONE = 0;         // no case change
    private static final int FIRST_WORD = 1;   // capitalize every word
    private static final int FIRST = 2;        // capitalize the first letter
    private static final int UPPER = 3;        // all upper case

    int                 caseMode = NONE;      // format style
    boolean             html = false;         // render as Html ?

    public CSTextView(Context context)
    {
        super(context);
        this.context = context;
    }

    public CSTextView(Context context,
                      AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.readAttributes(attrs);
    }

    public CSTextView(Context context,
                      AttributeSet attrs,
                      int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        this.context = context;
        this.readAttributes(attrs);
    }

    /**
     * Applies the case change first and HTML parsing second, so tags are case-changed too and link
     * searches see the final text.
     */
    private CharSequence formatText(CharSequence in) {
        CharSequence r = in;
        if (in != null && caseMode != NONE) {
            String sin = in.toString();
            // An empty string is skipped because substring(0,1) would throw on it.
            if (sin.length() > 0)
            switch (caseMode) {
                case FIRST_WORD:
                    // Example: "hello big world" becomes "Hello Big World".
                    String[] words = PushTokenStore.split(" ", sin);
                    for (int i=0;i<words.length;i++) {
                        words[i] = capitalizeWord(words[i]);
                    }
                    r = PushTokenStore.join(' ', words);
                    break;
                case FIRST:
                    r = sin.substring(0,1).toUpperCase() + sin.substring(1);
                    break;
                case UPPER:
                    r = in.toString().toUpperCase();
                    break;
            }
        }
        if (r != null && html) return Html.fromHtml(r.toString());
        else return r;
    }

    /**
     * Example: "ab" becomes "Ab", "x" becomes "X", and an empty word stays empty.
     */
    private String capitalizeWord(String w)
    {
        if (w.length() >= 2) {
            return w.substring(0,1).toUpperCase() + w.substring(1);
        }
        else if (w.length() > 0) {
            return w.toUpperCase();
        }
        return "";
    }

    private void refreshText()
    {
        // Without the custom text attribute, the text the superclass read is formatted instead.
        this.setText(text != null ? text : getText());
    }

    /**
     * collect all attribute values from xml
     */
    private void readAttributes(AttributeSet attrs)
    {
        TypedArray a =
            this.getContext().obtainStyledAttributes(attrs, ResourceIds.styleable.CSTextView);

        // Counts only attributes actually set in XML; with none, the text is not re-applied.
        int j = a.getIndexCount();

        for (int i=0; i<j; i++)
        {
            int index = a.getIndex(i);

            if (index == 4) {
                caseMode = a.getInteger(index, -1);
            }
            else if (index == 2) {
                html = a.getBoolean(index, false);
            }
            else if (index == 1) {
                text = a.getString(index);
            }
            else if (index == 0) {
                count = a.getInteger(index, 0);
            }
            else if (index == 3) {
                offset = a.getInteger(index, 0);
            }
        }

        if (j > 0) {
            // The superclass applied its text before caseMode and html were known, so the text is
            // set again to format it with the loaded attributes.
            refreshText();
        }
    }

    /**
     * Takes the label from the callback, invoked with null, and sends it through the normal
     * formatting path.
     */
    public void setText(ValueCallback2<String, Void> label) {
        setText(label.apply(null));
    }

    @Override
    public void setText(CharSequence text , BufferType type) {
        // Link spans are attached only when both arrays are set; linkSpans[i] marks linkTexts[i].
        if (linkTexts != null && linkSpans != null && text.length() > 0) {
            CharSequence t = formatText(text);
            SpannableString spannableString = new SpannableString(t);
            for (int i=0; i<linkTexts.length; i++) {
                ClickableSpan clickableSpan = linkSpans[i];
                String linkText = linkTexts[i];
                // Finds the first occurrence in the formatted text, so a link text must match the
                // text after the case change.
                int startIndexOfLink = t.toString().indexOf(linkText);
                spannableString.setSpan(clickableSpan, startIndexOfLink,
                        startIndexOfLink + linkText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            super.setText(spannableString, BufferType.SPANNABLE);
        }
        else {
            // Without links, the caller's buffer type is kept.
            super.setText(formatText(text), type);
        }
    }
}
