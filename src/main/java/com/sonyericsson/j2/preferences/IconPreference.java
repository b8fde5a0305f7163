package com.sonyericsson.j2.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

import com.sonyericsson.j2.R;

/**
 * A preference that shows an icon beside its title. Entries declared in XML may also carry a
 * manufacturer filter and a download url.
 */
public class IconPreference extends Preference {

    private String mFilter;

    private String mUrl;

    /**
     * Creates a preference without icon, filter or url.
     *
     * @param context the context
     */
    public IconPreference( Context context ) {
        // Filter and url stay null, so both getters return null.
        super( context );
    }

    /**
     * Creates a preference from XML, reading the icon, filter and url attributes.
     *
     * @param context the context
     * @param attrs the attributes of the XML element
     */
    public IconPreference( Context context, AttributeSet attrs ) {
        super( context, attrs );

        // The TypedArray must be recycled after use, so every read below comes before recycle.
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.IconPreference );
        Drawable icon = a.getDrawable( R.styleable.IconPreference_icon );
        // Without the attribute no icon is set, and the preference keeps whatever icon it had.
        if ( icon != null ) {
            setIconDrawable( icon );
        }
        // getString returns null when the XML element has no such attribute, and the getters pass
        // that null on.
        mFilter = a.getString( R.styleable.IconPreference_filter );
        mUrl = a.getString( R.styleable.IconPreference_url );
        a.recycle();
    }

    /**
     * Gets the filter: the entry is meant only for phones whose manufacturer name contains it.
     *
     * @return the filter, or null if the entry has none
     */
    public String getFilter() {
        return mFilter;
    }

    /**
     * Gets the url the entry can be downloaded from.
     *
     * @return the url, or null if the entry has none
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Sets the icon shown beside the title.
     *
     * @param icon the icon
     */
    public void setIconDrawable( Drawable icon ) {
        setIcon( icon );
    }
}
