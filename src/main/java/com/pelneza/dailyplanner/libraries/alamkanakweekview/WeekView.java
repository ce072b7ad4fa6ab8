/*
 * Draws one day as a scrollable hour grid below a fixed date header, with events as coloured
 * blocks that split the width where they overlap. A MonthLoader fetches events for the shown month
 * and the months on either side, and these are cached in mEvents. The cache is refilled only when
 * the shown month moves more than one month from the cached one, or when a setter clears it. Every
 * draw and every tap recomputes the block rectangles from the events, mDay and the current scroll
 * offset. Taps on a block go to the event listener, and taps on empty grid go to the empty-view
 * listener as a time rounded down to the half hour.
 */
package com.pelneza.dailyplanner.libraries.alamkanakweekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows one day as a vertically scrollable column of 24 hours, with a date header, hour labels on
 * the left and the day's events drawn as coloured blocks. Events are loaded month by month through
 * a {@link MonthLoader}.
 */
public class WeekView extends View {
    /**
     * Sizes are in dp and are multiplied by the screen density once, in the constructor.
     */
    private static final float HEADER_HEIGHT_DP = 40;
    private static final float HOUR_HEIGHT_DP = 60;
    private static final float LABEL_WIDTH_DP = 56;
    private static final float EVENT_MARGIN_DP = 2;
    /**
     * Shortest height an event block may have, in minutes, so that very short events stay visible
     * and tappable.
     */
    private static final float MIN_EVENT_MINUTES = 20;

    private final float mDensity;
    private final float mHeaderHeight;
    private final float mHourHeight;
    private final float mLabelWidth;
    private final Paint mLinePaint = new Paint();
    private final Paint mHeaderPaint = new Paint();
    private final Paint mEventPaint = new Paint();
    private final TextPaint mLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mHeaderTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mEventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final DateTimeInterpreter mDateTimeInterpreter;

    private Calendar mDay;
    /**
     * Pixels of the hour grid scrolled up behind the header, kept between 0 and the content height
     * minus the view height.
     */
    private float mScroll;
    private WeekViewLoader mWeekViewLoader;
    /**
     * The cached events of three months; null means the next loadIfNeeded must call the loader
     * whatever the period.
     */
    private List<WeekViewEvent> mEvents;
    /**
     * Period index of the month in the middle of the three cached months.
     */
    private int mLoadedPeriod;
    private EventClickListener mEventClickListener;
    private EmptyViewClickListener mEmptyViewClickListener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = dp(HEADER_HEIGHT_DP);
        mHourHeight = dp(HOUR_HEIGHT_DP);
        mLabelWidth = dp(LABEL_WIDTH_DP);

        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(1);
        mHeaderPaint.setColor(Color.parseColor("#F5F5F5"));
        mEventPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(dp(12));
        mHeaderTextPaint.setColor(Color.BLACK);
        mHeaderTextPaint.setTextSize(dp(14));
        mHeaderTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mHeaderTextPaint.setTextAlign(Paint.Align.CENTER);
        mEventTextPaint.setTextSize(dp(12));

        // The view starts on today at midnight.
        mDay = startOfDay(Calendar.getInstance());
        mDateTimeInterpreter = new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
                // Formats in the shown day's own time zone so the header matches the Calendar it
                // was given.
                format.setTimeZone(date.getTimeZone());
                return format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Only the hour and minute matter for the label; the date taken from
                // Calendar.getInstance is ignored by the "h a" pattern.
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, hour);
                time.set(Calendar.MINUTE, 0);
                return new SimpleDateFormat("h a", Locale.getDefault()).format(time.getTime());
            }
        };

        // Vertical drags scroll the grid, and a single tap is resolved by handleTap.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so the content follows the
                // finger.
                setScroll(mScroll + distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleTap(e.getX(), e.getY());
                return true;
            }
        });
        // Without long press, a finger held still before dragging or lifting still gives onScroll
        // or onSingleTapUp rather than being taken as a long press.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Supplies events month by month; the months around the shown day are loaded at once.
     */
    public void setMonthChangeListener(MonthLoader.MonthChangeListener monthChangeListener) {
        mWeekViewLoader = new MonthLoader(monthChangeListener);
        mEvents = null;
        // mEvents was set to null just above, so this load happens even if the new loader's period
        // matches mLoadedPeriod.
        loadIfNeeded();
        invalidate();
    }

    /**
     * Shows the given day, loading its months when they are not loaded yet.
     */
    public void goToDate(Calendar date) {
        // startOfDay works on a clone, so the caller's Calendar is not changed.
        mDay = startOfDay(date);
        loadIfNeeded();
        invalidate();
    }

    /**
     * Drops the loaded events and asks the listener again.
     */
    public void notifyDatasetChanged() {
        mEvents = null;
        loadIfNeeded();
        invalidate();
    }

    public void setOnEventClickListener(EventClickListener listener) {
        mEventClickListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        mEmptyViewClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning true for every event keeps the rest of each gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scroll limit depends on the view height, so the current offset is clamped again for
        // the new size.
        setScroll(mScroll);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.WHITE);

        // Hours grid, clipped below the header.
        canvas.save();
        // The grid and the events are clipped to the area below the header, and the header is
        // painted last so scrolled content never covers it.
        canvas.clipRect(0, mHeaderHeight, width, height);
        // Draws 25 lines, from 0:00 to 24:00, but only 24 labels; each label sits just under its
        // line.
        for (int hour = 0; hour <= 24; hour++) {
            float y = yForMinutes(hour * 60);
            canvas.drawLine(mLabelWidth, y, width, y, mLinePaint);
            if (hour < 24) {
                canvas.drawText(mDateTimeInterpreter.interpretTime(hour), dp(4),
                        y + mLabelPaint.getTextSize() + dp(2), mLabelPaint);
            }
        }
        canvas.drawLine(mLabelWidth, mHeaderHeight, mLabelWidth, height, mLinePaint);

        // layoutBlocks may also load events, because it calls loadIfNeeded first.
        for (Block block : layoutBlocks()) {
            mEventPaint.setColor(block.event.getColor());
            canvas.drawRect(block.rect, mEventPaint);
            drawEventName(canvas, block, block.event.getColor());
        }
        canvas.restore();

        // Header with the shown date.
        canvas.drawRect(0, 0, width, mHeaderHeight, mHeaderPaint);
        canvas.drawLine(0, mHeaderHeight, width, mHeaderHeight, mLinePaint);
        // ascent is negative, so this centres the text box vertically; for example, a header of 40
        // with ascent -13 and descent 3 gives a baseline of 20 + 5 = 25.
        float baseline = mHeaderHeight / 2 - (mHeaderTextPaint.descent() + mHeaderTextPaint.ascent()) / 2;
        canvas.drawText(mDateTimeInterpreter.interpretDate(mDay), width / 2f, baseline, mHeaderTextPaint);
    }

    private void drawEventName(Canvas canvas, Block block, int color) {
        String name = block.event.getName();
        float padding = dp(4);
        float available = block.rect.width() - 2 * padding;
        if (name == null || available <= 0) {
            return;
        }
        // Perceived brightness on a 0 to 255 scale: yellow (255,255,0) gives 225 and so black
        // text, while blue (0,0,255) gives 29 and so white text.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        mEventTextPaint.setColor(luminance > 160 ? Color.BLACK : Color.WHITE);
        CharSequence text = TextUtils.ellipsize(name, mEventTextPaint, available, TextUtils.TruncateAt.END);
        canvas.save();
        canvas.clipRect(block.rect);
        canvas.drawText(text, 0, text.length(), block.rect.left + padding,
                block.rect.top + padding - mEventTextPaint.ascent(), mEventTextPaint);
        canvas.restore();
    }

    private void handleTap(float x, float y) {
        // Taps on the header or on the hour-label column do nothing.
        if (y < mHeaderHeight || x < mLabelWidth) {
            return;
        }
        List<Block> blocks = layoutBlocks();
        // Searches from the last block drawn back to the first, matching paint order.
        for (int i = blocks.size() - 1; i >= 0; i--) {
            Block block = blocks.get(i);
            if (block.rect.contains(x, y)) {
                if (mEventClickListener != null) {
                    mEventClickListener.onEventClick(block.event, new RectF(block.rect));
                }
                return;
            }
        }
        // Turns the tap into minutes from the top of the grid; at density 1 (header 40, hour 60),
        // y = 155 with no scroll gives 115 minutes, which becomes 1:30.
        int minutes = (int) ((y - mHeaderHeight + mScroll) / mHourHeight * 60);
        // Taps below the 24:00 line, possible when the view is taller than the grid, give 1440 or
        // more and are ignored.
        if (mEmptyViewClickListener != null && minutes >= 0 && minutes < 24 * 60) {
            Calendar time = (Calendar) mDay.clone();
            time.set(Calendar.HOUR_OF_DAY, minutes / 60);
            time.set(Calendar.MINUTE, (minutes % 60) / 30 * 30);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            mEmptyViewClickListener.onEmptyViewClicked(time);
        }
    }

    /**
     * Loads the previous, current and next period of the shown day unless they are loaded.
     */
    private void loadIfNeeded() {
        if (mWeekViewLoader == null) {
            return;
        }
        // The cast drops the day-of-month fraction, so the period is year * 12 + zero-based month;
        // 15 March 2024 gives 24290.
        int period = (int) mWeekViewLoader.toWeekViewPeriodIndex(mDay);
        // The cache covers its middle month and one month on each side, so a shown month within
        // one of mLoadedPeriod is already covered; going from March to April keeps the cache,
        // while going to May loads April to June.
        if (mEvents != null && Math.abs(period - mLoadedPeriod) <= 1) {
            return;
        }
        List<WeekViewEvent> events = new ArrayList<>();
        for (int p = period - 1; p <= period + 1; p++) {
            events.addAll(mWeekViewLoader.onLoad(p));
        }
        // The cache and its period are replaced together, only after all three loads have
        // returned.
        mEvents = events;
        mLoadedPeriod = period;
    }

    /**
     * Places the events of the shown day in view coordinates; overlapping events share the width.
     */
    private List<Block> layoutBlocks() {
        loadIfNeeded();
        List<Block> blocks = new ArrayList<>();
        // Still null only when no month listener has been set.
        if (mEvents == null) {
            return blocks;
        }
        Calendar nextDay = (Calendar) mDay.clone();
        nextDay.add(Calendar.DATE, 1);
        long dayStart = mDay.getTimeInMillis();
        long dayEnd = nextDay.getTimeInMillis();
        for (WeekViewEvent event : mEvents) {
            long start = event.getStartTime().getTimeInMillis();
            long end = event.getEndTime().getTimeInMillis();
            // Skips events that start at or after the next midnight, or that end at or before this
            // day's midnight; an event ending exactly at 0:00 is not shown.
            if (start >= dayEnd || (start < dayStart && end <= dayStart)) {
                continue;
            }
            Block block = new Block();
            block.event = event;
            // Events that cross midnight are cut off at the day's edges, 0 and 1440 minutes.
            block.startMinute = start < dayStart ? 0 : minuteOfDay(event.getStartTime());
            block.endMinute = end >= dayEnd ? 24 * 60 : minuteOfDay(event.getEndTime());
            // For example, an event from 9:00 to 9:05 (540 to 545) is stretched to end at 560.
            block.endMinute = Math.max(block.endMinute, block.startMinute + MIN_EVENT_MINUTES);
            blocks.add(block);
        }
        // Sorts by start time, and on equal starts the longer block first, so it takes the lower
        // column.
        Collections.sort(blocks, new Comparator<Block>() {
            @Override
            public int compare(Block a, Block b) {
                if (a.startMinute != b.startMinute) {
                    return Float.compare(a.startMinute, b.startMinute);
                }
                return Float.compare(b.endMinute, a.endMinute);
            }
        });

        // Groups chains of overlapping events and gives each event the first free column.
        List<Block> group = new ArrayList<>();
        // Holds, for each column of the current group, the end minute of the last block placed in
        // it.
        List<Float> columnEnds = new ArrayList<>();
        // Starting at -1 makes the first block begin a group; placeGroup does nothing for the
        // empty group it flushes.
        float groupEnd = -1;
        for (Block block : blocks) {
            // A block starting at or after every end in the group cannot overlap it, so the group
            // is laid out and a new one begins; blocks that only touch, such as 9-10 and 10-11,
            // get the full width.
            if (block.startMinute >= groupEnd) {
                placeGroup(group, columnEnds.size());
                group.clear();
                columnEnds.clear();
            }
            int column = 0;
            // Takes the first column whose last block has ended by this start: for A 9-11, B 10-12
            // and C 11-13, A gets column 0, B gets 1 and C reuses 0, so the group has two columns.
            while (column < columnEnds.size() && columnEnds.get(column) > block.startMinute) {
                column++;
            }
            if (column == columnEnds.size()) {
                columnEnds.add(block.endMinute);
            } else {
                columnEnds.set(column, block.endMinute);
            }
            block.column = column;
            group.add(block);
            groupEnd = Math.max(groupEnd, block.endMinute);
        }
        // Lays out the last group, which no later block closed.
        placeGroup(group, columnEnds.size());
        return blocks;
    }

    private void placeGroup(List<Block> group, int columns) {
        // Every block in a group gets the same width, even if its own overlaps need fewer columns;
        // the max of 1 avoids dividing by zero for an empty group.
        float columnWidth = (getWidth() - mLabelWidth) / Math.max(columns, 1);
        float margin = dp(EVENT_MARGIN_DP);
        for (Block block : group) {
            float left = mLabelWidth + block.column * columnWidth;
            // The 1-pixel insets keep block edges off the hour lines.
            block.rect = new RectF(left + margin, yForMinutes(block.startMinute) + 1,
                    left + columnWidth - margin, yForMinutes(block.endMinute) - 1);
        }
    }

    private float yForMinutes(float minutes) {
        // Minute 0 is at the header's bottom edge when the grid is not scrolled; at density 1,
        // minute 90 is at 40 + 90 - mScroll.
        return mHeaderHeight - mScroll + minutes / 60f * mHourHeight;
    }

    private void setScroll(float scroll) {
        // At density 1 the grid is 40 + 1440 = 1480 high, so an 800-pixel view can scroll 680; a
        // view taller than the grid cannot scroll.
        float max = Math.max(0, mHeaderHeight + 24 * mHourHeight - getHeight());
        float clamped = Math.max(0, Math.min(scroll, max));
        // Redraws only when the clamped offset actually changes.
        if (clamped != mScroll) {
            mScroll = clamped;
            invalidate();
        }
    }

    private float dp(float value) {
        return value * mDensity;
    }

    private static int minuteOfDay(Calendar time) {
        // Seconds and milliseconds are dropped.
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** An event of the shown day with its place on screen. */
    private static class Block {
        WeekViewEvent event;
        float startMinute;
        float endMinute;
        int column;
        RectF rect;
    }

    /**
     * Called when an event block is tapped.
     */
    public interface EventClickListener {
        /**
         * @param event     The tapped event.
         * @param eventRect The event's rectangle in view coordinates.
         */
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    /**
     * Called when a free spot of the hours grid is tapped.
     */
    public interface EmptyViewClickListener {
        /**
         * @param time The shown day at the tapped time, rounded down to the half hour.
         */
        void onEmptyViewClicked(Calendar time);
    }
}
