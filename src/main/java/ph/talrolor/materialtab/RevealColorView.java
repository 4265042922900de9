/*
 * Holds a single hidden child view whose background is an oval ShapeDrawable. Measuring takes the
 * full sizes offered by the parent and makes the child a square derived from the diagonal, and
 * layout pins that square at the top-left corner.
 */
package ph.talrolor.materialtab;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public class RevealColorView extends ViewGroup {
    private View revealView;
    private ShapeDrawable revealDrawable;

    public RevealColorView(Context context) {
        this(context, null);
    }

    public RevealColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inside the layout editor the constructor stops here, so no child view or drawable is
        // created.
        if (isInEditMode()) {
            return;
        }

        revealView = new View(context);
        addView(revealView);
        revealDrawable = new ShapeDrawable(new OvalShape());
        ViewCompat.setBackground(revealView, revealDrawable);
        // The circle starts hidden.
        revealView.setVisibility(INVISIBLE);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds passed in are ignored; the child always sits at (0,0) at its measured size.
        revealView.layout(0, 0,
                revealView.getMeasuredWidth(),
                revealView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measuredHeight);

        // Size of the reveal circle, derived from the view's diagonal
        int size = (int) (2 * (float) Math.sqrt(measureWidth * measureWidth + measuredHeight * measuredHeight) / 8);

        // For a 300x400 view the diagonal is 500, giving 2*500/8 = 125; an EXACTLY spec on both
        // axes makes the child 125x125, so the oval is a circle.
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        revealView.measure(spec, spec);
    }
}
