/*
 * Loads three weights of one font family from app assets once, in the constructor, and hands the
 * same Typeface objects to every caller through the getters.
 */
package velvenia.velvenia.tools;

import android.content.Context;
import android.graphics.Typeface;

public class Typefaces {
    
    private final Context mContext;

    private Typeface mTypefaceBold;
    private Typeface mTypefaceSemiBold;
    private Typeface mTypefaceRegular;

    public Typefaces(Context context, String typefaceConfName) {
        mContext = context;

        // Only the name "raleway" loads fonts; any other name leaves all three fields null, so
        // every getter then returns null, and a null name throws NullPointerException here.
        if (typefaceConfName.equals("raleway")) {
            InitializeRaleway();
        }
    }

    public Typeface getTypefaceBold() {
        return mTypefaceBold;
    }

    public Typeface getTypefaceSemiBold() {
        return mTypefaceSemiBold;
    }

    public Typeface getTypefaceRegular() {
        return mTypefaceRegular;
    }

    /**
     * Each weight is read once from the assets fonts folder and then shared by all callers of the
     * getters.
     */
    private void InitializeRaleway() {
        mTypefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Raleway-Bold.ttf");
        mTypefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/Raleway-Regular.ttf");
        mTypefaceSemiBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Raleway-SemiBold.ttf");
    }
}
