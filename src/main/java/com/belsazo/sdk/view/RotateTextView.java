/*
 * A TextView that draws its text rotated about its center and sets a typeface loaded from the
 * app's assets fonts folder. The XML constructor reads the angle and font choice from the
 * RotateTextView styleable. The code-only constructor leaves degrees at 0 and uses the default
 * font. Both constructors must set fontPath before calling init.
 */
package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belsazo.sdk.R;

import java.io.File;

public class RotateTextView extends TextView {

    private final int DEFAULT_DEGREES = 10;

    private int degrees;

    private String fontPath;

    private final String FONTS_FOLDER = "fonts";
    
    /**
     * The path is relative to the assets root, as createFromAsset expects.
     */
    private final String DEFAULT_FONT = FONTS_FOLDER + File.separator + "AVGARDN.TTF";

    public RotateTextView(Context context) {
        super(context);
        fontPath = DEFAULT_FONT;
        init(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);

        // Attributes are read by index: 0 is the angle, with a default of 10 degrees.
        degrees = mTypedArray.getInt(0, DEFAULT_DEGREES);

        // Index 1 selects the font; 0, 3 and any unknown code all map to the same default file.
        int faceType = mTypedArray.getInt(1, 0);
        switch (faceType) {
            case 0:
                fontPath = DEFAULT_FONT;
                break;
            case 1:
                fontPath = FONTS_FOLDER + File.separator + "GEO706M.TTF";
                break;
            case 2:
            	fontPath = FONTS_FOLDER + File.separator + "GEO415M.TTF";
                break;
            case 3:
            	fontPath = FONTS_FOLDER + File.separator + "AVGARDN.TTF";
                break;
            default:
            	fontPath = DEFAULT_FONT;
            	break;
        }

        mTypedArray.recycle();
        init(context);
    }

    private void init(Context context) {
        AssetManager assets = context.getAssets();
        Typeface font = Typeface.createFromAsset(assets, fontPath);
        if (font != null) {
            setTypeface(font);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is rotated before super draws, so all the text turns; the pivot is the
        // measured center, e.g. a 200x80 view pivots at (100, 40).
        canvas.rotate(degrees, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        super.onDraw(canvas);
    }
}
