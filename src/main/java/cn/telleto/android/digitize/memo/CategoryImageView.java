/*
 * Image view that carries a category id, which can be read and written, and a position, which can
 * only be set; the selected flag starts false and no method here changes it.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CategoryImageView extends ImageView {

    private int categoryId;
    private int position;
    private boolean selected = false;

    public CategoryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CategoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int category_id) {
        this.categoryId = category_id;
    }

    public void setPosition(int position){
        this.position = position;
    }

}
