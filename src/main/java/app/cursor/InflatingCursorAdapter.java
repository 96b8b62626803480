package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * Subclasses supply the data binding; this class only inflates views.
 */
public abstract class InflatingCursorAdapter extends CursorAdapter {
    private int layoutId;
    private int dropDownLayoutId;
    private LayoutInflater inflater;

    /**
     * Constructor. The adapter will call {@link #newView(android.content.Context, Cursor, ViewGroup)}
     * for each created view, persists the given layoutId as the layout of that view, and uses it for
     * the layout of drop-down views.
     *
     */
    @Deprecated
    public InflatingCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        this.layoutId = layout;
        // Drop-down views reuse the main layout.
        this.dropDownLayoutId = layout;

        // Fetched once and reused for every inflation.
        this.inflater = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false. The parent only supplies layout params, and the adapter's host
        // adds the view.
        return this.inflater.inflate(this.layoutId, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return this.inflater.inflate(this.dropDownLayoutId, parent, false);
    }
}
