/*
 * Sets a Typeface loaded from assets/fonts on the paint, both when text is measured and when it is
 * drawn. Typefaces are cached by file name in a static map shared by every instance, so each font
 * file is read once per process.
 */
package com.gardevia.mobile_app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Span that draws its text in a font file from assets/fonts.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();
    private final Typeface mTypeface;

    public CustomTypefaceSpan(Context context, String fontFile) {
        synchronized (sTypefaces) {
            Typeface tf = sTypefaces.get(fontFile);
            if (tf == null) {
                tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontFile);
                sTypefaces.put(fontFile, tf);
            }
            mTypeface = tf;
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Setting the font during measuring too keeps text widths equal to what is drawn.
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
