// Stand-in for andrognito's PatternLockView (not served here).
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A touch gesture over the dots, or drawPattern(ids), completes a pattern and
 * tells every listener.
 */
public class PatternLockView extends View {
    private static final int SIZE = 3;
    private static final Dot[] DOTS = new Dot[SIZE * SIZE];

    static {
        for (int id = 0; id < DOTS.length; id++) {
            DOTS[id] = new Dot(id / SIZE, id % SIZE);
        }
    }

    private final List<Dot> pattern = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalStateColor = Color.WHITE;

    /** One dot of the grid; its id is row * 3 + column. */
    public static final class Dot {
        public final int row;
        public final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getId() {
            return row * SIZE + column;
        }
    }

    /** Told of each completed pattern. */
    public interface Listener {
        /**
         * Only completion is reported in this stub, unlike the library's PatternLockViewListener,
         * which is also told when a pattern starts, progresses and is cleared.
         */
        void onComplete(List<Dot> pattern);
    }

    /**
     * The attributes only go to View here; the library reads its styled attributes, such as the
     * dot count, while this grid is always 3 by 3.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setNormalStateColor(int color) {
        normalStateColor = color;
        invalidate();
    }

    /** Clears the drawn pattern. */
    public void clearPattern() {
        pattern.clear();
        invalidate();
    }

    /** Draws the pattern through the dots with these ids and completes it, as a finger would. */
    public void drawPattern(int... ids) {
        pattern.clear();
        for (int id : ids) {
            pattern.add(DOTS[id]);
        }
        complete();
    }

    private void complete() {
        invalidate();
        List<Dot> drawn = new ArrayList<>(pattern);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onComplete(drawn);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                // fall through: the touch-down point may already be on a dot
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    complete();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Adds the dot whose circle (a third of the cell) holds this point, once per pattern. */
    private void addDotAt(float x, float y) {
        float cellWidth = getWidth() / (float) SIZE;
        float cellHeight = getHeight() / (float) SIZE;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
            return;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        Dot dot = DOTS[row * SIZE + column];
        if (dx * dx + dy * dy <= radius * radius && !pattern.contains(dot)) {
            pattern.add(dot);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) SIZE;
        float cellHeight = getHeight() / (float) SIZE;
        float radius = Math.min(cellWidth, cellHeight) / 10;
        paint.setColor(normalStateColor);
        paint.setStrokeWidth(radius / 2);
        for (Dot dot : DOTS) {
            canvas.drawCircle((dot.column + 0.5f) * cellWidth, (dot.row + 0.5f) * cellHeight,
                    pattern.contains(dot) ? radius * 1.5f : radius, paint);
        }
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
        }
    }
}
