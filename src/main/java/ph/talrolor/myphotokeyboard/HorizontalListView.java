/*
 * Builds one child view per adapter item in a single row and scrolls them sideways by shifting
 * where each child is placed, not by scrolling the view itself. setAdapter and the adapter's
 * observer set dataChanged, so the next onLayout rebuilds every child from the adapter. Each
 * layout pass and each scroll step then runs positionChildren, which places the children at left
 * padding minus scrollX and recomputes maxScrollX. A GestureDetector fed from dispatchTouchEvent
 * moves scrollX directly while the finger drags. A fling starts a Scroller that computeScroll
 * reads on each frame.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in one row and scrolls sideways (drag or fling); a tap on an
 * item goes to the OnItemClickListener. Items are drawn with a divider between them.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private Drawable divider;
	private int dividerWidth;
	private int scrollX;
	private int maxScrollX;
	/**
	 * Starts true so the first layout pass builds the children.
	 */
	private boolean dataChanged = true;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	/**
	 * Any change or invalidation of the adapter data leads to a full rebuild on the next layout.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a touch holds the list still. Returning true lets the
				// detector report the later scroll, fling and tap events.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging the finger left
				// gives a positive value and raises scrollX, moving the items left.
				scrollListTo(scrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because scrollX grows as the items move against the
				// finger. The fling stays within 0 to maxScrollX.
				scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The child index matches the adapter position because onLayout adds one child per
				// item, in order. Only x is tested, so a tap in a divider gap hits no child and
				// returns false.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setDivider(Drawable divider) {
		this.divider = divider;
		invalidate();
	}

	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		// A new adapter starts at the left end.
		scrollX = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private int childHeightSpec(int height) {
		// Children get an exact height: the view's height minus its vertical padding.
		return MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the row is as tall as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View first = adapter.getView(0, null, this);
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// With AT_MOST the first item's height is capped by the parent's limit; with
			// UNSPECIFIED it is kept as it is.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// Rebuilds on a data change or a size change. Every item is created fresh with a null
		// convertView, not only the visible ones.
		if (dataChanged || changed) {
			dataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				// An unspecified width lets each item take its natural width.
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec(bottom - top));
			}
		}
		positionChildren();
	}

	private void positionChildren() {
		// Example: paddingLeft 10, scrollX 0, two children 100 wide, dividerWidth 5: the children
		// start at x 10 and x 115, and the loop ends with x at 220.
		int x = getPaddingLeft() - scrollX;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + dividerWidth;
		}
		// Adding scrollX back makes the result independent of the current scroll, and the trailing
		// divider is dropped. With paddingRight 10 and width 150 in the example above: 220 - 5 +
		// 10 - 150 = 75.
		maxScrollX = Math.max(0, x + scrollX - dividerWidth + getPaddingRight() - getWidth());
	}

	private void scrollListTo(int x) {
		scrollX = Math.max(0, Math.min(x, maxScrollX));
		positionChildren();
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing. While the fling runs, each frame moves to the scroller's x and
		// asks for another frame.
		if (scroller.computeScrollOffset()) {
			scrollListTo(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first, but the detector always sees every event too, so drags and
		// taps work even over clickable items.
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (divider != null && dividerWidth > 0) {
			// Drawn after the children, only in the gaps between neighbours, so there is one fewer
			// divider than there are items.
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				divider.setBounds(child.getRight(), child.getTop(), child.getRight() + dividerWidth, child.getBottom());
				divider.draw(canvas);
			}
		}
	}
}
