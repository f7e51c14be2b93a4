/*
 * Extends LinearLayout as a holder for one row: it keeps references to the row's icon, container,
 * content view, spinner and title view, plus an expanded flag, an integer state and description
 * text. Nothing here creates or inflates those children, so other code injects them through the
 * setters and reads them back through the getters, and every view field stays null until it is
 * assigned. Beyond storage, markFailed is the only behavior, and it relies on the spinner and
 * title view being set first.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PhraseView extends LinearLayout {
    /**
     * Backs isExpanded and setExpanded; it starts false, so a new row reads as collapsed.
     */
    private boolean flagged = false;

    private String label = null;

    private String description = null;

    private View contentView = null;

    private ImageView icon = null;

    private LinearLayout container = null;

    private ProgressBar progressBar = null;

    private TextView titleView = null;

    /**
     * Integer state read through getIndex; it starts at 0, and markFailed writes 3.
     */
    private int index = 0;

    public PhraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIndex() {
        return index;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public ImageView getIcon() {
        return icon;
    }

    public View getContentView() {
        return contentView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public String getDescription() {
        return description;
    }

    public boolean isExpanded() {
        return flagged;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Marks a dropped load failed (state 3): the spinner hides and the reload button shows again. */
    public void markFailed() {
        setIndex(3);
        // Both calls dereference injected views, so calling markFailed before setProgressBar and
        // setTitleView throws a NullPointerException.
        progressBar.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setExpanded(boolean flagged) {
        this.flagged = flagged;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
