package com.melvoria.kalainayam.Custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows its text collapsed to a few lines ending in "...". A tap expands it to the
 * whole text, another tap collapses it again. Setting new text collapses it.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 2;

    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Called from the superclass constructor too, before the fields are set up.
        collapse();
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapse();
        } else {
            expanded = true;
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    private void collapse() {
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
    }
}
