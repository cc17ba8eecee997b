/*
 * Draws a sideways-scrollable row of suggestion words, each in its type's colour, and sorts
 * touches three ways. A sideways drag scrolls the row, a short tap picks the word under the finger
 * through mService, and a mostly downward drag is passed on to the LatinKeyboardView instance.
 * onDraw records each word's end in mWordEnds, and onTouchEvent reads those ends for the scroll
 * limit and for the hit test, so a tap picks nothing before the first draw.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drarelin.DrareLinWatch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The word bar's row of suggestions. Type 0 is the typed word that the dictionary lacks (a tap
 * offers to add it), 1 a normal word and 3 the autocorrect pick; each type has its colour.
 */
public class CandidateView extends View {
	/** A downward drag that starts here is handed to the keys, as the watch send button does. */
	public static boolean sendActionDownToLKV = false;
	/**
	 * Set once a downward drag has gone to the keys; the rest of that gesture then goes there too,
	 * instead of scrolling the row or picking a word.
	 */
	public static boolean scrolledDown = false;

	private SoftKeyboard mService;
	private final List<String> mSuggestions = new ArrayList<>();
	private final List<Integer> mTypes = new ArrayList<>();
	/**
	 * Each word's right end plus its trailing gap, measured from the start of the row without
	 * scroll; rebuilt on every onDraw.
	 */
	private final List<Float> mWordEnds = new ArrayList<>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mPadding;
	private float mScrollX, mDownX, mDownY, mDownScrollX;
	private MotionEvent mActionDown;

	public CandidateView(Context context) {
		super(context);
		mPaint.setTextSize(getResources().getDimension(R.dimen.candidate_font_height));
		mPadding = getResources().getDimensionPixelSize(R.dimen.candidate_vertical_padding);
		setBackgroundColor(getResources().getColor(R.color.candidate_background, null));
	}

	public void setService(SoftKeyboard service) {
		mService = service;
	}

	public void setSuggestions(List<String> suggestions, List<Integer> types, boolean completions,
			boolean typedWordValid) {
		clear();
		if (suggestions != null) {
			mSuggestions.addAll(suggestions);
		}
		if (types != null) {
			mTypes.addAll(types);
		}
		requestLayout();
		invalidate();
	}

	public void clear() {
		mSuggestions.clear();
		mTypes.clear();
		mWordEnds.clear();
		mScrollX = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int height = (int) (fm.descent - fm.ascent) + 2 * mPadding;
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private int colorFor(int type) {
		switch (type) {
			case 0: return R.color.candidate_red;
			case 2: return R.color.candidate_yellow;
			case 3: return R.color.candidate_cyan;
			default: return R.color.candidate_normal;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWordEnds.clear();
		float x = mPadding - mScrollX;
		// Centres the line of text vertically; ascent is negative, so a height of 46, ascent -30
		// and descent 8 give a baseline of (46+30-8)/2 = 34.
		float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		for (int i = 0; i < mSuggestions.size(); i++) {
			int type = i < mTypes.size() ? mTypes.get(i) : 1;
			mPaint.setColor(getResources().getColor(colorFor(type), null));
			canvas.drawText(mSuggestions.get(i), x, y, mPaint);
			x += mPaint.measureText(mSuggestions.get(i)) + 2 * mPadding;
			mWordEnds.add(x + mScrollX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		float x = me.getX(), y = me.getY();
		float density = getResources().getDisplayMetrics().scaledDensity;
		switch (me.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				mDownScrollX = mScrollX;
				mActionDown = MotionEvent.obtain(me);
				sendActionDownToLKV = true;
				scrolledDown = false;
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float deltaX = x - mDownX, deltaY = y - mDownY;
				// A drag counts as downward once it is more than 10 scaled pixels down and deltaY
				// exceeds 0.42 times |deltaX|, which is about 23 degrees below horizontal. At
				// density 1, deltaY 20 with deltaX 40 qualifies, since 20 > 16.8.
				if (!scrolledDown && deltaY > 10 * density && deltaY > Math.abs(deltaX) * 0.42
						&& LatinKeyboardView.getInstance() != null) {
					scrolledDown = true;
					// the stored press is replayed first, so the keys see a whole gesture
					mActionDown.setLocation(getLeft() + mDownX, mDownY);
					LatinKeyboardView.getInstance().onTouchEvent(mActionDown);
					sendActionDownToLKV = false;
				}
				if (scrolledDown) {
					me.setLocation(getLeft() + x, y);
					LatinKeyboardView.getInstance().onTouchEvent(me);
				} else if (Math.abs(deltaX) > 10 * density) {
					// The limit lets the last word scroll up to the right edge. With nothing
					// drawn, or with words narrower than the view, the limit is 0 or negative, and
					// the next line clamps the scroll to 0.
					float max = mWordEnds.isEmpty() ? 0 : mWordEnds.get(mWordEnds.size() - 1) - getWidth();
					mScrollX = Math.max(0, Math.min(max, mDownScrollX - deltaX));
					invalidate();
				} else if (me.getActionMasked() == MotionEvent.ACTION_UP && mService != null) {
					for (int i = 0; i < mWordEnds.size(); i++) {
						// Picks the first word whose end lies past the tap in unscrolled
						// coordinates; a tap past the last word picks nothing.
						if (x + mScrollX < mWordEnds.get(i)) {
							mService.pickSuggestionManually(i);
							break;
						}
					}
				}
				if (me.getActionMasked() == MotionEvent.ACTION_UP) {
					sendActionDownToLKV = false;
					scrolledDown = false;
				}
				return true;
			default:
				return true;
		}
	}
}
