/*
 * Holds the look of one cat variant: six ARGB colors and three resource ids, set once through the
 * constructor and read through public fields.
 */
package newlife.apps.catsfloating.cats;

public class ValueCats {
    public int COLOR_DOT_VIEW_1;
    public int COLOR_DOT_VIEW_2;
    public int COLOR_DOT_VIEW_3;
    public int COLOR_DOT_VIEW_4;
    public int START_COLOR;
    public int END_COLOR;
    /**
     * A view id and two drawable ids, in the order the cat subclasses pass them.
     */
    public int idImageView, idImageDrawable, idImageDrawableSelect;

    public ValueCats(int COLOR_DOT_VIEW_1, int COLOR_DOT_VIEW_2, int COLOR_DOT_VIEW_3, int COLOR_DOT_VIEW_4, int START_COLOR, int END_COLOR, int idImageView, int idImageDrawable, int idImageDrawableSelect) {
        this.COLOR_DOT_VIEW_1 = COLOR_DOT_VIEW_1;
        this.COLOR_DOT_VIEW_2 = COLOR_DOT_VIEW_2;
        this.COLOR_DOT_VIEW_3 = COLOR_DOT_VIEW_3;
        this.COLOR_DOT_VIEW_4 = COLOR_DOT_VIEW_4;
        this.START_COLOR = START_COLOR;
        this.END_COLOR = END_COLOR;
        this.idImageView = idImageView;
        this.idImageDrawable = idImageDrawable;
        this.idImageDrawableSelect = idImageDrawableSelect;
    }
}
