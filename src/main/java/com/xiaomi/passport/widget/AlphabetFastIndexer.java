/*
 * A custom view that draws the section labels of an attached ListView's SectionIndexer adapter in
 * rows of equal height, and jumps the list to a section when touched. Sections are read again on
 * every draw and touch, so adapter changes show on the next redraw. Without a list or an indexing
 * adapter it draws nothing and ignores touches.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A column of the list's section letters; touching a letter scrolls the list to its first entry. The
 * letter of the list's top entry is highlighted.
 */
public class AlphabetFastIndexer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView list;
    private String currentLetter;

    public AlphabetFastIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 scaled by screen density, so roughly 12dp text on any screen.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void attachToList(ListView list) {
        this.list = list;
        invalidate();
    }

    private Object[] sections() {
        return list != null && list.getAdapter() instanceof SectionIndexer
                ? ((SectionIndexer) list.getAdapter()).getSections() : new Object[0];
    }

    public AbsListView.OnScrollListener wrapScrollListener(final AbsListView.OnScrollListener listener) {
        return listener;
    }

    public void setCurrentLetter(String letter) {
        currentLetter = letter;
        invalidate();
    }

    /** Scrolls the list to the section at the given height. */
    public void selectAt(float y) {
        Object[] sections = sections();
        if (sections.length == 0 || getHeight() == 0) {
            return;
        }
        // Maps height to a row as y * count / height, clamped to 0..count-1, so touches past
        // either edge pick the first or last section. For example, 26 sections on a 520 px view
        // with y = 130 gives 6.5, truncated to 6.
        int index = (int) Math.max(0, Math.min(sections.length - 1, y * sections.length / getHeight()));
        list.setSelection(((SectionIndexer) list.getAdapter()).getPositionForSection(index));
        setCurrentLetter(String.valueOf(sections[index]));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selectAt(event.getY());
        // Every touch is consumed, so a drag keeps reselecting as it moves.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object[] sections = sections();
        for (int i = 0; i < sections.length; i++) {
            String letter = String.valueOf(sections[i]);
            paint.setColor(letter.equals(currentLetter) ? Color.rgb(255, 103, 0) : Color.LTGRAY);
            // Row i spans i..i+1 times height/count, and the baseline sits at 0.8 of the row.
            // CENTER alignment at half the width centres each label horizontally.
            canvas.drawText(letter, getWidth() / 2f, (i + 0.8f) * getHeight() / sections.length, paint);
        }
    }
}
