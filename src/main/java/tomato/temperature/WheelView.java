package tomato.temperature;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of text rows. offset blank rows pad the top and the bottom, so offset * 2 + 1
 * rows show and the middle one is the choice. After a drag the wheel settles on the nearest row;
 * a tap on a row scrolls it to the middle. Either way onSelected gets the row's index counted with
 * the blank rows at the top (with offset 1 the first item comes as 1) and its text.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ROW_HEIGHT_DP = 40;
    private static final int SETTLE_CHECK_MS = 50;

    private final LinearLayout rows;
    private final int rowHeight;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 1;
    private OnWheelViewListener listener;

    /** Reads the scroll position until it stops moving, then settles on the nearest row. */
    private final Runnable settleCheck = new Runnable() {
        private int lastScrollY = -1;

        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, SETTLE_CHECK_MS);
            } else {
                lastScrollY = -1;
                select(Math.round((float) getScrollY() / rowHeight) + offset);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rowHeight = (int) (ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        rows.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            rows.addView(createRow(i));
        }
        selectedIndex = offset;
        requestLayout();
    }

    private TextView createRow(final int index) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row.setGravity(Gravity.CENTER);
        row.setText(items.get(index));
        row.setTextSize(18);
        if (index >= offset && index < items.size() - offset) {
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        return row;
    }

    /**
     * Shows the item at position (0 is the first item, blank rows not counted) in the middle,
     * without calling the listener.
     */
    public void setSeletion(int position) {
        selectedIndex = position + offset;
        final int y = position * rowHeight;
        scrollTo(0, y);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        markSelected();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selectedIndex = Math.max(offset, Math.min(items.size() - offset - 1, index));
        smoothScrollTo(0, (selectedIndex - offset) * rowHeight);
        markSelected();
        if (listener != null) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void markSelected() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#E65100") : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, SETTLE_CHECK_MS);
        }
        return handled;
    }
}
