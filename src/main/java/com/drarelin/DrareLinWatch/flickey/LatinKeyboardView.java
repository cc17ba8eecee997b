/*
 * Turns touches on a soft keyboard into flick gestures for SoftKeyboard and PopUpView, sharing
 * state with them through static fields such as pressedCode, nextPressedCode and keyData. A down
 * records the start point, finds the key under it with edge-closeness measures and starts a
 * countdown; each move is measured from that point, and once the drag leaves the slide range its
 * angle is mapped to one of eight directions, with a neighbouring candidate near a sector
 * boundary. When the countdown ends, or the finger slows down, a long press is simulated and a
 * popup is shown; on release its chosen text is appended to the composing buffer. A second finger
 * is tracked separately and takes over when the first lifts, and drawing puts a themed background
 * under each key before the base view draws.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.util.Utility;
import com.vdurmont.emoji.EmojiParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LatinKeyboardView extends KeyboardView {

	public String tag = "LatinKeyboardView";
	public static final int INVALID_POINTER_ID = -1;
	/**
	 * currentPointerID is the finger whose motion drives the direction; nextPointerID is a second
	 * finger that went down while the first was held. Both are static, so they are shared by every
	 * instance.
	 */
	public static int currentPointerID = INVALID_POINTER_ID;
	public static int nextPointerID = INVALID_POINTER_ID;
	public static final double range_MAX = 0.5;
	/**
	 * Largest edge-closeness value handleButtonPress gives, reached when the touch lies on the
	 * key's edge itself.
	 */
	static final double maxMiss = 0.3;
	/**
	 * Pixel distance a drag must exceed to count as a flick; calcMinSlide recomputes it at the
	 * start of every touch event.
	 */
	public static double minSlide;
	private static final boolean log = false;
	
	/**
	 * Both are set by the two-argument constructor, so they refer to the view built most recently.
	 */
	private static Context mContext;
	private static LatinKeyboardView instance;
	
	/**
	 * Popup created on each down, shown by the timers and dismissed and cleared on release, focus
	 * change and when the tracked finger lifts.
	 */
	private PopupWindow pw = null;
	String initialTitle = "";
	
	/**
	 * Offset of the drag point from the down point, updated on each processed move sample.
	 */
	float dy,dx;
	/**
	 * Computed by findSlideAngle as 0.5 on a sector boundary, falling linearly to 0 at
	 * candidateThreshold degrees from it, and 0 when there is no candidate.
	 */
	static double angleDistance; // 0 <= angleDistance <= 0.5
	/**
	 * Edge measures chosen by setCandidatePressedCode for pointer 1 and pointer 2; getDistToEdge
	 * turns them into distances, and -1 means none.
	 */
	private static double distToEdge1, distToEdge2;
	
	/**
	 * Drag speed in pixels per second, projected onto the gesture's direction; VELOCITY_THRESHOLD
	 * reads SoftKeyboard.density once, when this class is initialised.
	 */
	private float velocityThresDir;
	private static float VELOCITY_THRESHOLD = 50 * SoftKeyboard.density;
	
	
	public float currentX,currentY;
	
	/**
	 * The drag point is the latest sample; the threshold point is the first sample past the flick
	 * range, moved once more when the drag passes 1.5 times minSlide.
	 */
	private PointF touchDragPoint;
	public PointF touchDownPoint;
	
	private PointF thresholdPoint;
	/**
	 * True once the threshold point has been moved to the sample where the drag first exceeded 1.5
	 * times minSlide.
	 */
	static boolean thresholdPoint1_5 = false;
	public PointF nextTouchDownPoint;
	SoftKeyboard mService;
	int currentapiVersion;
	
	/**
	 * Width of the band inside each key edge in which handleButtonPress reports the touch as near
	 * that edge.
	 */
	double missThreshold; // 2 * minSlide

	/**
	 * Set by simulateLongPress and cleared on release; while set, the flick range widens and
	 * suggestions come from the popup's values instead of the key map.
	 */
	static boolean longPressedKey;
	/**
	 * Set by handleLongPressActionUp when popup text was taken into the composing buffer, and
	 * cleared on a release without a long press.
	 */
	public static boolean popUpTextEntryScheme;
	
	public static int lastDirection;
	/**
	 * direction 0 means no flick (centre); directionCandidate and directionCandidateCenter use -1
	 * for none.
	 */
	static int direction;
	static int directionCandidate;
	static int directionCandidateCenter;
	static int mappedKey;
	static double motionThresholdDistance;
	
	/**
	 * Neighbour key codes found by setCandidatePressedCode for the first and second finger, -1
	 * when there is none.
	 */
	static int pressedcodeCandidate1, pressedcodeCandidate2;
	public static boolean accentPressed = false;
	
	/**
	 * Both in milliseconds: thresholdDelay widens the flick range once a touch lasts longer,
	 * popupDelay is the countdown before a long press.
	 */
	private int thresholdDelay = 150;
	private int popupDelay = 300;

	static int candidateThreshold = 22; // A directionCandidate value is given if the current direction angle is within +-22 of the new direction 
	
	static int directionToPop;
	static String popupSearchString;
	/**
	 * Sent to the listener by simulateLongPress when the long-pressed key's first code is
	 * KEYCODE_CANCEL.
	 */
	static final int KEYCODE_OPTIONS = -100;
	
	static boolean sAltState;
	static boolean sShiftState;
	static int screenH;
	static int screenW;
	static String[][] charset = new String[0][];
	
	/**
	 * Mapped key codes for which callGetSuggestions and simulateLongPress set an empty search
	 * string and return without asking for suggestions.
	 */
	public static final Set<Integer> SPECIAL_CODES = new HashSet<Integer>(Arrays.asList(SoftKeyboard.KEYCODE_DELETEWORD, 
			Keyboard.KEYCODE_SHIFT, KEYCODE_OPTIONS,
			SoftKeyboard.KEYCODE_FULL_STOP_AND_SPACE,
			SoftKeyboard.KEYCODE_REPLACEWORD,
			SoftKeyboard.KEYCODE_SEL_CANDIDATE,
			SoftKeyboard.KEYCODE_CAPSLOCK,
			Keyboard.KEYCODE_DELETE));

	
	/**
	 * Event times in milliseconds of the last processed sample and of the start of the touch;
	 * their difference is compared with thresholdDelay.
	 */
	static long lastMETime = 0;
	static long initTouchTime = 0;
        

	/**
	 * Returns the view built most recently by the two-argument constructor, or null before one
	 * exists.
	 */
	public static LatinKeyboardView getInstance() {
		return instance;
	}

        
	/**
	 * popupDelay starts at 300 ms, becomes 600 on a smartwatch, and 1000 below Ice Cream Sandwich;
	 * the API check comes last, so it wins over the smartwatch value.
	 */
	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		instance = this;
		touchDragPoint = new PointF(0,0);
		touchDownPoint = new PointF(0,0);
		thresholdPoint = new PointF(0,0);
		thresholdPoint1_5 = false;
		nextTouchDownPoint = new PointF(0,0);
		mService = SoftKeyboard.getInstance();
		currentapiVersion = Build.VERSION.SDK_INT;
		if(SoftKeyboard.Smartwatch) {
			popupDelay = 600;
		}
		if(currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			popupDelay = 1000;
		}
	        
	}
	
	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);       
	}
	
	@Override
	public void setKeyboard(Keyboard keyboard) {
		super.setKeyboard(keyboard);
		// Only onSizeChanged fits a keyboard to the view, so each keyboard set later is fitted here.
		if (getWidth() > 0) onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
	}
	
	/**
	 * Cancels the countdown and popup and resets direction, second-pointer, timing and candidate
	 * state, so the next gesture starts from the centre.
	 */
	@Override
	public void onFocusChanged(boolean hasWindowFocus,int direction_pos,Rect previouslyFocusedRect)
	{
		super.onFocusChanged(hasWindowFocus,direction_pos,previouslyFocusedRect);
		lastDirection = 0;
		if (cDownTimer!=null) {
			cDownTimer.cancel();
			cDownTimer=null;
		}
		if (pw!=null) {
			pw.dismiss();
			pw = null;
		}
		direction = 0;
		directionCandidate = -1;
		directionCandidateCenter = -1;
		nextPointerID = INVALID_POINTER_ID;
		lastMETime = 0;
		initTouchTime = 0;
		pressedcodeCandidate1 = -1;
		pressedcodeCandidate2 = -1;
		distToEdge1 = -1;
		distToEdge2 = -1;
		SoftKeyboard.nextPressedCode = 0;
	}
	
	/**
	 * Angle in radians, from -pi to pi, of the vector from b to a; mRevFlickDir reverses the
	 * vector, turning the angle by pi. The y axis is not flipped here, unlike angleInDegrees, but
	 * handleActionMove only uses the difference of two such angles.
	 */
	public float calcAngle(PointF a, PointF b) {
		float angle = (float) Math.atan2(a.y - b.y, a.x - b.x);
		if(SoftKeyboard.mRevFlickDir) angle = (float)Math.atan2(b.y - a.y, b.x - a.x);
		return angle;
	}
	
	private float distanceBetweenPoints(PointF a, PointF b) {
		float dx = a.x - b.x; 
		float dy = a.y - b.y;
		return (float)  Math.sqrt(dx*dx + dy*dy);
	}
	
	/**
	 * Average screen DPI times slideThreshold gives a pixel distance: 320 and 320 DPI with a
	 * threshold of 0.1 give 32 px, which Omate raises by 1.375 to 44 px.
	 */
	public void calcMinSlide() {
		minSlide = (SoftKeyboard.xDPI + SoftKeyboard.yDPI)/2.0f * SoftKeyboard.slideThreshold;
		if(SoftKeyboard.Omate) minSlide = minSlide * 1.375;
	}

	public double distanceFromCenter(float dx, float dy){
		return Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
	}
	
	/**
	 * Pushes a release point outward when the raw screen x lies near a screen edge, so a flick
	 * toward that edge still counts even if the finger slid off. With minSlide 30 on a
	 * non-smartwatch, distx is 10: x1 = 3 gives x - 10, x1 = 7 gives x - 5, and the right edge
	 * adds in the same way. The left-edge tests run first.
	 */
	public static float adjustUpX(float x, float x1) {
		double distx = minSlide;
		if(!SoftKeyboard.Smartwatch) distx = distx * 1.0 / 3;
		if(x1 < distx/2) 
			return (float) (x - distx/1);
		if(x1 < distx)
			return (float) (x - distx/2);
		if(x1 > SoftKeyboard.screenWidth - distx/2)
			return (float) (x + distx/1);
		if(x1 > SoftKeyboard.screenWidth - distx)
			return (float) (x + distx/2);
		return x;
	}
	
	/**
	 * Same rule as adjustUpX along the vertical axis, using the screen height for the bottom edge.
	 */
	public static float adjustUpY(float y, float y1) {
		double disty = minSlide;
		if(!SoftKeyboard.Smartwatch) disty = disty * 1.0 / 3;
		if(y1 < disty/2) 
			return (float) (y - disty/1);
		if(y1 < disty)
			return (float) (y - disty/2);
		if(y1 > SoftKeyboard.screenHeight - disty/2)
			return (float) (y + disty/1);
		if(y1 > SoftKeyboard.screenHeight - disty)
			return (float) (y + disty/2);
		return y;
	}
	
	// Maps an angle in degrees to one of eight directions; near a sector boundary the neighbouring direction becomes the candidate.
	private void findSlideAngle(double value) {
		// Start with no candidate; the -1 is turned into 0 by the clamp at the end when no branch
		// sets a distance.
		directionCandidate = -1;
		angleDistance = -1;
		// Sectors are 45 degrees wide and centred on multiples of 45, with boundaries at x.5
		// degrees. A value within candidateThreshold of a boundary gets the sector across it as
		// its candidate, so with 22 only a one-degree band at each sector centre, such as (314.5,
		// 315.5] for bottom-right, has no candidate.
		if(value > 337.5 + candidateThreshold)
			direction = DrareLinConstants.RIGHT;
		else if(value > 337.5) {
			direction = DrareLinConstants.RIGHT;
			directionCandidate = DrareLinConstants.BOTTOM_RIGHT;
			// Example: value 340 lies 2.5 degrees past the 337.5 boundary, so angleDistance is (1
			// - 2.5/22) * 0.5, about 0.443.
			angleDistance = (1 - ((value-337.5)/candidateThreshold))*0.5;
		}
		else if(value > 337.5 - candidateThreshold) {
			direction = DrareLinConstants.BOTTOM_RIGHT;
			directionCandidate = DrareLinConstants.RIGHT;
			angleDistance = (1 - ((337.5 - value)/candidateThreshold))*0.5;
		}
		else if(value > 292.5 + candidateThreshold)
			direction = DrareLinConstants.BOTTOM_RIGHT;
		else if(value > 292.5) {
			direction = DrareLinConstants.BOTTOM_RIGHT;
			directionCandidate = DrareLinConstants.BOTTOM;
			angleDistance = (1 - ((value-292.5)/candidateThreshold))*0.5;
		}
		else if(value > 292.5 - candidateThreshold) {
			direction = DrareLinConstants.BOTTOM;
			directionCandidate = DrareLinConstants.BOTTOM_RIGHT;
			angleDistance = (1-((292.5 - value)/candidateThreshold))*0.5;
		}
		else if(value > 247.5 + candidateThreshold)
			direction = DrareLinConstants.BOTTOM;
		else if(value > 247.5) {
			direction = DrareLinConstants.BOTTOM;
			directionCandidate = DrareLinConstants.BOTTOM_LEFT;
			angleDistance = (1 - ((value-247.5)/candidateThreshold))*0.5;
		}
		else if(value > 247.5 - candidateThreshold) {
			direction = DrareLinConstants.BOTTOM_LEFT;
			directionCandidate = DrareLinConstants.BOTTOM;
			angleDistance = (1-((247.5 - value)/candidateThreshold))*0.5;
		}
		else if(value > 202.5 + candidateThreshold)
			direction = DrareLinConstants.BOTTOM_LEFT;
		else if(value > 202.5 ) {
			direction = DrareLinConstants.BOTTOM_LEFT;
			directionCandidate = DrareLinConstants.LEFT;
			angleDistance = (1 - ((value-202.5)/candidateThreshold))*0.5;
		}
		else if(value > 202.5 - candidateThreshold ) {
			direction = DrareLinConstants.LEFT;
			directionCandidate = DrareLinConstants.BOTTOM_LEFT;
			angleDistance = (1-((202.5 - value)/candidateThreshold))*0.5;
		}
		else if(value > 157.5 + candidateThreshold)
			direction = DrareLinConstants.LEFT;
		else if(value > 157.5) {
			direction = DrareLinConstants.LEFT;
			directionCandidate = DrareLinConstants.TOP_LEFT;
			angleDistance = (1 - ((value-157.5)/candidateThreshold))*0.5;
		}
		else if(value > 157.5 - candidateThreshold) {
			direction = DrareLinConstants.TOP_LEFT;
			directionCandidate = DrareLinConstants.LEFT;
			angleDistance = (1-((157.5 - value)/candidateThreshold))*0.5;
		}
		else if(value > 112.5 + candidateThreshold)
			direction = DrareLinConstants.TOP_LEFT;
		else if(value > 112.5) {
			direction = DrareLinConstants.TOP_LEFT;
			directionCandidate = DrareLinConstants.TOP;
			angleDistance = (1 - ((value-112.5)/candidateThreshold))*0.5;
		}
		else if(value > 112.5 - candidateThreshold) {
			direction = DrareLinConstants.TOP;
			directionCandidate = DrareLinConstants.TOP_LEFT;
			angleDistance = (1-((112.5 - value)/candidateThreshold))*0.5;
		}
		else if(value > 67.5 + candidateThreshold)
			direction = DrareLinConstants.TOP;
		else if(value > 67.5) {
			direction = DrareLinConstants.TOP;
			directionCandidate = DrareLinConstants.TOP_RIGHT;
			angleDistance = (1 - ((value-67.5)/candidateThreshold))*0.5;
		}
		else if(value > 67.5 - candidateThreshold) {
			direction = DrareLinConstants.TOP_RIGHT;
			directionCandidate = DrareLinConstants.TOP;
			angleDistance = (1-((67.5 - value)/candidateThreshold))*0.5;
		}
		else if(value > 22.5 + candidateThreshold)
			direction = DrareLinConstants.TOP_RIGHT;
		else if(value > 22.5) {
			direction = DrareLinConstants.TOP_RIGHT;
			directionCandidate = DrareLinConstants.RIGHT;
			angleDistance = (1 - ((value-22.5)/candidateThreshold))*0.5;
		}
		else if(value > 22.5 - candidateThreshold) {
			direction = DrareLinConstants.RIGHT;
			directionCandidate = DrareLinConstants.TOP_RIGHT;
			angleDistance = (1-((22.5 - value)/candidateThreshold))*0.5;
		}
		else direction = DrareLinConstants.RIGHT;
		
		if(angleDistance < 0)
			angleDistance = 0;
	}
        
	private void handleActionMove(MotionEvent me,int action,float x,float y,long eventTime){
		// The previous sample is copied before it is overwritten, because the speed and the turn
		// angle both need the last segment.
		PointF prevMoveDragPoint = new PointF(touchDragPoint.x, touchDragPoint.y);
		touchDragPoint.set(x, y);
		// On release the raw screen position is used to widen the flick near the screen edges;
		// during moves the plain offset is used.
		if(action == MotionEvent.ACTION_UP) {				
			dx = adjustUpX(touchDragPoint.x, me.getRawX()) - touchDownPoint.x;
			dy = adjustUpY(touchDragPoint.y, me.getRawY()) - touchDownPoint.y;
		}
		else {
			dx = touchDragPoint.x - touchDownPoint.x;
			dy = touchDragPoint.y - touchDownPoint.y;
		}
 		currentX = touchDragPoint.x;
		currentY = touchDragPoint.y;
		long dt = eventTime - lastMETime;
		lastMETime = eventTime;
		velocityThresDir = VELOCITY_THRESHOLD;
		// Distance over elapsed event time gives pixels per millisecond.
		float velocity = distanceBetweenPoints(touchDragPoint, prevMoveDragPoint)/dt;
		velocity=Math.abs(velocity);	
		double flickRange = minSlide;
		long dtdiff = lastMETime-initTouchTime;
		
		// Flick range example with minSlide 40: 40 px at first, 46 px once the touch has lasted
		// over 150 ms, 50 px after a long press.
		if (longPressedKey)
			flickRange = 1.25 * minSlide;
		else if(dtdiff > thresholdDelay) 
			flickRange = 1.15 * minSlide;

		if(distanceFromCenter(dx, dy) > flickRange) {
			// The finger has flicked, so the pending long-press countdown is dropped; a later move
			// may start a new one.
			if (cDownTimer!=null) {
				cDownTimer.cancel();
				cDownTimer=null;
			}
			
			float turn = 0;
			// The threshold point equals the down point until the first sample outside the range,
			// which sets it in the else branch. Later samples compare the current segment's angle
			// with the down-to-threshold angle.
			if(!(thresholdPoint.x == touchDownPoint.x && thresholdPoint.y == touchDownPoint.y)) {
				if(distanceFromCenter(dx, dy) > minSlide*1.5 && !thresholdPoint1_5) {
					thresholdPoint.set(x,y);
					thresholdPoint1_5 = true;}
				float moveAngle = calcAngle(prevMoveDragPoint,touchDragPoint);
				turn = Math.abs(calcAngle(touchDownPoint,thresholdPoint) - moveAngle);
				// The absolute difference of two atan2 results can reach 2pi; folding it gives 0
				// to pi, so a difference of 5.8 becomes about 0.48.
				if (turn > Math.PI)
					turn = (float) (2*Math.PI) -turn;
			} else
				thresholdPoint.set(touchDragPoint.x,touchDragPoint.y);
			// cos(turn) shrinks the speed as the motion turns away from the flick and makes it
			// negative past 90 degrees; the factor 1000 turns pixels per ms into pixels per
			// second.
			velocityThresDir = (float) (Math.cos(turn)*velocity*1000);

			double newAngle = angleInDegrees(touchDownPoint.x,touchDownPoint.y,touchDragPoint.x,touchDragPoint.y);

			// When the current angle is within 45 degrees of the threshold angle, the two are
			// averaged to steady the direction: 30 and 50 give 40.
			if(!(touchDownPoint.x == thresholdPoint.x && touchDownPoint.y == thresholdPoint.y)) { //Checks if theres been angle change	
				double thresholdAngle = angleInDegrees(touchDownPoint.x,touchDownPoint.y,thresholdPoint.x,thresholdPoint.y);
				double diffNewThresholdAngle = Math.abs(newAngle - thresholdAngle);
				if(diffNewThresholdAngle < 45 || diffNewThresholdAngle > 315 ) {
					// Example across zero: new 350 and threshold 10 differ by 340; the threshold
					// becomes 370, and (350 + 370) / 2 % 360 gives 0.
					if(diffNewThresholdAngle > 315) { // The two angles lie on both sides of 0/360 degrees
						if(newAngle < thresholdAngle) {
							newAngle += 360;
						}
						else if (newAngle > thresholdAngle) {
							thresholdAngle += 360;
						}
						newAngle = ((newAngle + thresholdAngle)/2)%360;
					} else
						newAngle = (newAngle + thresholdAngle)/2;
				}
			}

			findSlideAngle(newAngle);

			// Only on the first flick of a one-finger gesture with no candidate: an upward flick
			// from delete, space (32) or mode change that started in the key's top band, where
			// distToTopEdge1 is not -1, is re-read as 'e', 't' or 'i'.
			if(lastDirection == 0 && nextPointerID == INVALID_POINTER_ID) {
				if(directionCandidate == -1) {
					if((direction == DrareLinConstants.TOP || direction == DrareLinConstants.TOP_LEFT || direction == DrareLinConstants.TOP_RIGHT) && distToTopEdge1 != -1 && SoftKeyboard.pressedCode == Keyboard.KEYCODE_DELETE) {	
						SoftKeyboard.pressedCode = 'e';
					} 
					else if((direction == DrareLinConstants.TOP || direction == DrareLinConstants.TOP_LEFT || direction == DrareLinConstants.TOP_RIGHT) && distToTopEdge1 != -1 && SoftKeyboard.pressedCode == 32) {
						SoftKeyboard.pressedCode = 't';
					}
					else if((direction == DrareLinConstants.TOP || direction == DrareLinConstants.TOP_LEFT || direction == DrareLinConstants.TOP_RIGHT) && distToTopEdge1 != -1 && SoftKeyboard.pressedCode == Keyboard.KEYCODE_MODE_CHANGE) {
						SoftKeyboard.pressedCode = 'i';
					}
				}
				
			}
			
			// SELECTION ANGLE CODE
			double centerThreshold = flickRange*1.5;
			// Within 1.5 times the flick range, the centre stays a candidate. Because the drag
			// already exceeds the flick range, the weight runs from about 0.167 just past the
			// range to 0.25 at the centre threshold. Example with range 40: threshold 60, distance
			// 50, weight (1 - 10/60) * 0.25, about 0.208.
			if(distanceFromCenter(dx, dy) < centerThreshold) {
				directionCandidateCenter = 0;
				motionThresholdDistance = (1 - (Math.abs(Math.abs(centerThreshold - distanceFromCenter(dx, dy)))/ Math.abs(centerThreshold)))*0.25; 
			}
			else {
				directionCandidateCenter = -1;
				motionThresholdDistance = -1;
			}
			// End of SELECTION ANGLE CODE
			
			if(lastDirection != direction) {
				callGetSuggestions();
			}
			lastDirection = direction;
			
			// A slow move past the range, below the threshold once projected, counts as a long
			// press at once, and the popup follows after 100 ms. Faster moves restart the
			// countdown: with popupDelay 300 that is 75 ms, or 100 ms when faster than twice the
			// threshold.
			if(velocityThresDir < VELOCITY_THRESHOLD && action == MotionEvent.ACTION_MOVE  ) {
				callOnLongPress(me);
				startTimerShowPopup(me, 100);
			}
			else if(action == MotionEvent.ACTION_MOVE) {
				if(velocityThresDir < VELOCITY_THRESHOLD * 2)
					startTimer(me, popupDelay / 4);
				else
					startTimer(me, popupDelay / 3);
			}
		}
		else if(distanceFromCenter(dx, dy) > 0 && distanceFromCenter(dx, dy) <= flickRange && !longPressedKey) {
			double newAngle = angleInDegrees(touchDownPoint.x,touchDownPoint.y,touchDragPoint.x,touchDragPoint.y);
			findSlideAngle(newAngle);
			directionCandidateCenter = direction;
			motionThresholdDistance = (1 - (Math.abs(Math.abs(flickRange - (distanceFromCenter(dx, dy))))/Math.abs(flickRange)))*0.5*0.5;
			direction = 0;
			
		}
		else { direction = 0; }
	}
	
	/**
	 * Pointer 2 resets the second set of edge measures and any other value resets the first;
	 * missThreshold is recomputed from the current minSlide.
	 */
	private void setButtonTouchInitialValues(int pointer) {
		if(pointer == 2) {
			distToRightEdge2 = -1;
			distToLeftEdge2 = -1;
			distToTopEdge2 = -1;
			distToBottomEdge2 = -1;
		}
		else {
			distToRightEdge1 = -1;
			distToLeftEdge1 = -1;
			distToTopEdge1 = -1;
			distToBottomEdge1 = -1;
		}
		missThreshold = 2*minSlide;
	}
	
	private int handleButtonPress(int pointer, int currentX2, int currentY2) {
		List<Keyboard.Key> keys = mService.mInputView.getKeyboard().getKeys();
		// Every key containing the point is visited, so the last match in key order wins. The
		// parameters choose the key and give the edge measures.
		int pressedKey = 0;
		for (int i=0; i < keys.size();i++){
			if (keys.get(i).isInside(currentX2, currentY2)) {
				Keyboard.Key key = keys.get(i);
				pressedKey = key.codes[0];			
				setButtonTouchInitialValues(pointer);
				
				// Each measure grows from 0 at the inner edge of the band to maxMiss at the key
				// edge. Example with missThreshold 60, key.x 100, x 115: 0.3 - (45/60) * 0.3 =
				// 0.075. The top band is 1.25 times as wide, and a key narrower than two bands can
				// get both left and right measures.
				double distRight = -1;
				double distLeft = -1;
				if(currentX2 < key.x + missThreshold)
					distLeft = maxMiss - (Math.abs((key.x + missThreshold) - currentX2)/missThreshold)*maxMiss;
				else
					distLeft = -1;
				if(currentX2 > key.x + key.width - missThreshold)
					distRight = maxMiss - (Math.abs((key.x + key.width - missThreshold) - currentX2)/missThreshold)*maxMiss;
				else
					distRight = -1;
				double distTop = -1;
				if(currentY2 < key.y + missThreshold*1.25)
					distTop = maxMiss - (Math.abs((key.y + missThreshold*1.25) - currentY2)/(missThreshold*1.25))*maxMiss;
				else 
					distTop = -1;
				double distBottom = -1;
				if(currentY2 > key.y + key.height - missThreshold)
					distBottom = maxMiss - (Math.abs((key.y + key.height - missThreshold) - currentY2)/missThreshold)*maxMiss;
				else
					distBottom = -1;
				
				if (pointer == 2)
				{
					distToRightEdge2 = distRight;
					distToLeftEdge2 = distLeft;
					distToTopEdge2 = distTop;
					distToBottomEdge2 = distBottom;
				}
				else {
					distToRightEdge1 = distRight;
					distToLeftEdge1 = distLeft;
					distToTopEdge1 = distTop;
					distToBottomEdge1 = distBottom;
				}
			}
		}
		// 0 when no key contains the point. The keys come from the service's input view keyboard,
		// not from getKeyboard().
		return pressedKey;
	}
	
	/**
	 * Maps a candidate code back to its pointer's edge measure and inverts it, so a touch right on
	 * the key edge gives 0 and one at the band's inner edge gives 0.3; other codes give -1.
	 */
	public static double getDistToEdge(int pcode) {
		if(pcode == LatinKeyboardView.pressedcodeCandidate1)
			return 0.3 - LatinKeyboardView.distToEdge1;
		else if(pcode == LatinKeyboardView.pressedcodeCandidate2)
			return 0.3 - LatinKeyboardView.distToEdge2;
		else return -1;
	}
	
	/**
	 * The first finger's candidate wins. INVALID_POINTER_ID is -1, the same value used for no
	 * candidate.
	 */
	public static int getcandidateButton() {
		if (LatinKeyboardView.pressedcodeCandidate1 != INVALID_POINTER_ID)
			return LatinKeyboardView.pressedcodeCandidate1;
		else if (LatinKeyboardView.pressedcodeCandidate2 != INVALID_POINTER_ID)
			return LatinKeyboardView.pressedcodeCandidate2;
		else
			return INVALID_POINTER_ID;
	}
	
	/**
	 * Edge-closeness measures per finger, set by handleButtonPress; -1 means the touch was outside
	 * that band.
	 */
	double distToRightEdge1 = -1;
	double distToLeftEdge1 = -1;
	double distToTopEdge1 = -1;
	double distToBottomEdge1 = -1;
	
	double distToRightEdge2 = -1;
	double distToLeftEdge2 = -1;
	double distToTopEdge2 = -1;
	double distToBottomEdge2 = -1;
	
	private int setCandidatePressedCode(int pointer) {
		// Only 'e', 't' and 'i' have neighbour candidates. The right edge of 'e' gives 't', the
		// right edge of 't' gives 'i', the left edge of 't' gives 'e' and the left edge of 'i'
		// gives 't'; on 't' the right edge is checked first. The key is pressedCode for pointer 1
		// and nextPressedCode for pointer 2. The edge measure used is kept in
		// distToEdge1 or distToEdge2, and any other key, edge or pointer returns -1.
		int candidatePressedKey = 'e';
		
		if(pointer == 2) 
		{
			if(SoftKeyboard.nextPressedCode == 'e') {	
				if(distToRightEdge2 > 0) {
					candidatePressedKey = 't';
					distToEdge2 = distToRightEdge2;
				}
				else 
					return -1;
			}
			else if(SoftKeyboard.nextPressedCode == 't') {
				if(distToRightEdge2 > 0) {
					candidatePressedKey = 'i';
					distToEdge2 = distToRightEdge2;
				}
				else 
				if(distToLeftEdge2 > 0) {
					candidatePressedKey = 'e';
					distToEdge2 = distToLeftEdge2;
				}
				else
					return -1;
		}
			else if(SoftKeyboard.nextPressedCode == 'i') {
				if(distToLeftEdge2 > 0) {
					candidatePressedKey = 't';
					distToEdge2 = distToLeftEdge2;
				}
				else 
					return -1;
			}
			else
				return -1;
		}
		else if(pointer == 1)
		{
			if(SoftKeyboard.pressedCode == 'e') {	
				if(distToRightEdge1 > 0) {
					candidatePressedKey = 't';
					distToEdge1 = distToRightEdge1;
				}
				else 
					return -1;
			}
			else if(SoftKeyboard.pressedCode == 't') {
				if(distToRightEdge1 > 0) {
					candidatePressedKey = 'i';
					distToEdge1 = distToRightEdge1;
				}
				else 
				if(distToLeftEdge1 > 0) {
					candidatePressedKey = 'e';
					distToEdge1 = distToLeftEdge1;
				}
				else 
					return -1;
			}
			else if(SoftKeyboard.pressedCode == 'i') {
				if(distToLeftEdge1 > 0) {
					candidatePressedKey = 't';
					distToEdge1 = distToLeftEdge1;
				}
				else 
					return -1;
			}
			else
				return -1;
		}
		else
			return -1;	
		return candidatePressedKey;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
        // After a focus change resets it to 0, the first event of the next gesture sets the start
        // time again.
        if (initTouchTime == 0)
        	initTouchTime = me.getEventTime();
        
        // The mask drops the pointer index bits, so pointer-down and pointer-up events of any
        // finger share a case.
        int action = me.getAction() & MotionEvent.ACTION_MASK;
       
        //Bypassing the candidateviewbar and lkv when sending the touch code to lkv
        if((CandidateView.sendActionDownToLKV && CandidateView.scrolledDown) || (SoftKeyboard.sendActionDownToLKV && SoftKeyboard.scrolledDown))
        	action = MotionEvent.ACTION_DOWN;
         
                
        // Recomputed on every event so a changed slide threshold takes effect at once.
        calcMinSlide();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// Moves that do not carry the tracked finger go straight to the base view.
			if(action == MotionEvent.ACTION_MOVE && me.findPointerIndex(currentPointerID) < 0) { 
				return super.onTouchEvent(me);
			} 
			
			// Batched historical samples are replayed oldest first, then the current one, only for
			// the tracked finger, so each speed uses its own sample's timestamp.
			if(action == MotionEvent.ACTION_MOVE) {
				int hSize = me.getHistorySize();
				int count = me.getPointerCount();
				
				for(int i=0; i< hSize ; i++){
					for(int j=0; j< count ; j++){
						if(me.getPointerId(j) == currentPointerID) 
							handleActionMove(me,action,me.getHistoricalX(j,i),me.getHistoricalY(j,i),me.getHistoricalEventTime(i));
					}
				}
				for(int j=0; j< count ; j++){
					if(me.getPointerId(j) == currentPointerID) 
						handleActionMove(me,action,me.getX(j),me.getY(j),me.getEventTime());
				}
				
			}else{
				// An up is sent for the last finger on the screen, so index 0 is the finger that
				// lifted.
				handleActionMove(me,action,me.getX(),me.getY(),me.getEventTime());
			}

			
			// A move returns the base view's result here; only an up goes on to the release steps
			// below.
			if (action == MotionEvent.ACTION_MOVE) {
				return super.onTouchEvent(me);
			}
                    
			else if (action == MotionEvent.ACTION_UP) {
				// On release the countdown and popup go first; a long press then commits the popup
				// choice, and the listener receives onRelease with -1.
				if (cDownTimer!=null) {
					cDownTimer.cancel();
					cDownTimer=null;
				}	
				if (pw!=null) {
					pw.dismiss();
					pw = null;
				}
				
				if(longPressedKey) {
					handleLongPressActionUp();
				}
				else
					popUpTextEntryScheme = false;
				longPressedKey = false;
				currentPointerID = INVALID_POINTER_ID;
			    getOnKeyboardActionListener().onRelease(-1);
			}
			break;

		// A down resets every direction value and sets all three points to the touch, so the next
		// move is measured from here.
		case MotionEvent.ACTION_DOWN:
			accentPressed = false;
			if (pw!=null) {
				pw.dismiss();
				pw = null;
			}	
			lastDirection=0; 
			direction = 0;
			directionCandidate = -1;
			directionCandidateCenter = -1;
			touchDownPoint.set(me.getX(), me.getY());
			touchDragPoint.set(me.getX(), me.getY());
			thresholdPoint.set(me.getX(), me.getY());
			thresholdPoint1_5 = false;
			currentX = me.getX();
			currentY = me.getY();
			currentPointerID = me.getPointerId(0);
			nextPointerID = INVALID_POINTER_ID;
			
			lastMETime = me.getEventTime();
			initTouchTime = lastMETime;
			
			// The popup is built now but shown only when a timer fires; it takes no touches, has a
			// transparent background, and any touch it intercepts dismisses it.
			pw = new PopupWindow(new PopUpView(mService), (int)SoftKeyboard.popUpWidth, (int)SoftKeyboard.popUpHeight, false);
			pw.setTouchable(false);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				pw.setAttachedInDecor(false);	
			}
			
			pw.setBackgroundDrawable(new ColorDrawable(0));
			pw.setTouchInterceptor(new OnTouchListener()
	        {
	           @Override
				public boolean onTouch(View v, MotionEvent event)
	           {
	               // Close pw on touch.
	               pw.dismiss();
	               return false;
	           }
	        });
			// mQuickDelay halves the countdown, 300 ms becoming 150.
			if(!SoftKeyboard.mQuickDelay)
				startTimer(me, popupDelay);
			else
				startTimer(me, popupDelay / 2);
			
			// The candidates are cleared before handleButtonPress fills pointer 1's edge measures,
			// which setCandidatePressedCode then reads.
			distToEdge1 = -1;
			distToEdge2 = -1;
			pressedcodeCandidate1 = -1;
			pressedcodeCandidate2 = -1;
			SoftKeyboard.pressedCode = handleButtonPress(1,(int)currentX, (int)currentY);
						
			pressedcodeCandidate1 = setCandidatePressedCode(1);
			SoftKeyboard.nextPressedCode = 0;
			// Suggestions for the centre direction of the key just pressed.
			callGetSuggestions();
			getOnKeyboardActionListener().onPress(-1);
			break;

		
		case MotionEvent.ACTION_POINTER_DOWN:
			accentPressed = false;
			// A third or later finger is ignored and skips the base view.
			if(me.getPointerCount() > 2)
				return true;
			// With a second finger already tracked, that finger becomes the tracked one and the
			// new finger becomes the next.
			if(nextPointerID == INVALID_POINTER_ID)
				nextPointerID = me.getPointerId(me.getActionIndex());
			else {
				currentPointerID = nextPointerID;
				nextPointerID = me.getPointerId(me.getActionIndex());
			}
			nextTouchDownPoint.set(me.getX(me.getActionIndex()), me.getY(me.getActionIndex())); 
			distToEdge2 = -1;
			pressedcodeCandidate2 = -1;
			// The second finger's key goes into nextPressedCode and its neighbour into
			// pressedcodeCandidate2, using the second set of edge measures.
			SoftKeyboard.nextPressedCode = handleButtonPress(2,(int)nextTouchDownPoint.x,(int) nextTouchDownPoint.y);
			pressedcodeCandidate2 = setCandidatePressedCode(2);
			if (pw==null) {
				pw = new PopupWindow(new PopUpView(mService), (int)SoftKeyboard.popUpWidth, (int)SoftKeyboard.popUpHeight, false);
				pw.setTouchable(false);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					pw.setAttachedInDecor(false);
				}
				pw.setTouchInterceptor(new OnTouchListener()
		        {
		           @Override
					public boolean onTouch(View v, MotionEvent event)
		           {
		               // Close pw on touch.
		               pw.dismiss();
		               return false;
		           }
		        });
			}
			getOnKeyboardActionListener().onPress(-1);
			lastDirection=0;
			break;
		
		// Only the finger ids are cleared; the timer, popup and direction are left as they are.
		case MotionEvent.ACTION_CANCEL:
			currentPointerID = INVALID_POINTER_ID;
			nextPointerID = INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When the tracked finger lifts, the second finger takes over: its down point becomes
			// the start point, the release is handled like an up, pressedCode takes
			// nextPressedCode, and the countdown restarts at the full popupDelay.
			if(me.getPointerId(me.getActionIndex()) == currentPointerID) {
				int otherIndex = 0;
				// With two fingers down, the other finger is at index 1 when index 0 lifted, and
				// at index 0 otherwise.
				if (me.getActionIndex() == 0)
					otherIndex = 1;
				currentPointerID = nextPointerID;
				nextPointerID = INVALID_POINTER_ID;
				touchDownPoint.set ( nextTouchDownPoint.x, nextTouchDownPoint.y);
				if (cDownTimer!=null) {
					cDownTimer.cancel();
					cDownTimer=null;
				}	
				if (pw!=null) {
					pw.dismiss();
					pw = null;
				}
				if(longPressedKey) {
					handleLongPressActionUp();
				}
				else
					popUpTextEntryScheme = false;
				longPressedKey = false;
				getOnKeyboardActionListener().onRelease(-1);
				
				direction = 0;
				directionCandidate = -1;
				directionCandidateCenter = -1;
				touchDragPoint.set(me.getX(otherIndex), me.getY(otherIndex));	
				thresholdPoint.set(nextTouchDownPoint.x, nextTouchDownPoint.y);
				thresholdPoint1_5 = false;
				currentX = touchDragPoint.x;
				currentY = touchDragPoint.y;
				lastMETime = me.getEventTime();
				directionCandidate = -1;
				pressedcodeCandidate1 = -1;
				SoftKeyboard.pressedCode = SoftKeyboard.nextPressedCode;
				
				startTimer(me, popupDelay);
			}
			else{ 
				// The second finger lifted: it is forgotten and any countdown or popup it started
				// is dropped.
				nextPointerID = INVALID_POINTER_ID;
				pressedcodeCandidate2 = -1;
				if (cDownTimer!=null) {
					cDownTimer.cancel();
					cDownTimer=null;
				}	
				if (pw!=null) {
					pw.dismiss();
					pw = null;
				}
			}
			
			break;
			
		}
		
		// Every case that does not return early also hands the event to the base view.
		return super.onTouchEvent(me);
	}


	// Angle from due East, measured counterclockwise, in degrees
	double angleInDegrees(double x1, double y1, double x2, double y2) {
		double dy, dx, angle;
		dx = x2-x1;
		// Screen y grows downward, so y is flipped to make up positive; mRevFlickDir negates both
		// parts, turning the angle by 180 degrees.
		dy = y1-y2;
		if(SoftKeyboard.mRevFlickDir) {
			dx = x1-x2;
			dy = y2-y1;
		}
		// A vertical drag gives about 90 degrees up and 270 down from the rounded radian
		// constants, such as 89.997; no movement gives 0.
		if (dx==0)
		{
			if (dy > 0)
				angle = 1.57075;
			else if(dy < 0)
				angle = 4.71225;
			else angle = 0;
			return  Math.abs(Math.toDegrees(angle));
		}
		// atan gives -90 to 90 degrees, so adding the rounded half-turn moves left-pointing drags
		// to about 90 to 270.
		if (dx<0)
		{
			angle = Math.atan(dy/dx);
			angle = angle + 3.1415;
			return Math.abs(Math.toDegrees(angle));
		}
		// Down-right drags get the rounded full turn added: dx 1, dy -1 gives -0.785 + 6.283 =
		// 5.498 rad, about 315 degrees.
		if(dx>=0 && dy<0)
		{
			angle = Math.atan(dy/dx);
			angle = angle + 6.283;
			return Math.abs(Math.toDegrees(angle));
		}
		angle = Math.atan(dy/dx);

		return Math.abs(Math.toDegrees(angle));
	}
	
	/**
	 * Difference of the two magnitudes, so diff(-3, 2) is 1.
	 */
	public float diff(float a, float b) {
		return Math.abs( Math.abs(a) - Math.abs(b));
	}
	
	/**
	 * Reads the text for the long press being released, from the popup value for the final
	 * direction or, when the popup has no values, from the last swiped character or search string,
	 * and applies it to the service's composing buffer.
	 */
	private void handleLongPressActionUp() {
		StringBuilder candidateTextalue = new StringBuilder();
		
		if(PopUpView.valuesForKey == null) {
			if (PopUpView.LastSwipedWord != null)
				candidateTextalue.append(PopUpView.LastSwipedWord);
			else candidateTextalue.append(popupSearchString);
		}
		else {
			candidateTextalue.append(PopUpView.keyData[direction]);
		}
		if(pw!=null && pw.isShowing()) {
			candidateTextalue.append(PopUpView.keyData[direction]);
		}
		String candidateText = candidateTextalue.toString();
		String wordtoBeReplaced = SoftKeyboard.suggestionWord.toString();
		int composingKeyPos = mService.mComposing.length();
		// Accent shift without an active accent, or an accent with empty text or text equal to the
		// current word ignoring case, aborts: pressedCode becomes delete, direction becomes
		// top-right, and the composing buffer is left alone.
		if((mappedKey == SoftKeyboard.KEYCODE_ACCENT_SHIFT && !accentPressed) || (accentPressed && (candidateText.length() < 1 || candidateText.equalsIgnoreCase(wordtoBeReplaced)) )){ 
			accentPressed=false;
			popUpTextEntryScheme = false;
			SoftKeyboard.pressedCode = Keyboard.KEYCODE_DELETE;
			direction = DrareLinConstants.TOP_RIGHT;
			return;
		}
		
		if(wordtoBeReplaced != null && candidateText != null ) {
			if(!SoftKeyboard.isAccentOn && !accentPressed) {
				// Without an accent, a candidate that starts with the word being typed keeps only
				// its tail: word "hel" and candidate "hello" leave "lo".
				if(candidateText.length() >= wordtoBeReplaced.length() && wordtoBeReplaced.regionMatches(true, 0, candidateText, 0, wordtoBeReplaced.length()))
				{
					String text = candidateText.substring(wordtoBeReplaced.length(), candidateText.length());
					candidateText = text;
				}
			}
			else if(SoftKeyboard.isAccentOn || accentPressed) {
				accentPressed = true;
				// With an accent, the last character is removed from the composing buffer, or from
				// before the cursor when the buffer is empty, unless the text is a single space.
				if(mappedKey == SoftKeyboard.KEYCODE_ACCENT_SHIFT && !candidateText.equals(" ") ) {
					if(composingKeyPos > 0 ) {
						mService.mComposing.delete(composingKeyPos-1, composingKeyPos);
						mService.getCurrentInputConnection().setComposingText(mService.mComposing, 1);
					}else {
						mService.getCurrentInputConnection().deleteSurroundingText(1, 0);		
					}
				}	
			}
		}
		if(candidateText != null && candidateText.length() > 0) {
			if(!(direction==0 && candidateText.length() == 1 && candidateText.charAt(0) < 0) && !SoftKeyboard.isFKCode(candidateText.charAt(0)) ) {
				if(PopUpView.keyData[direction] != null && PopUpView.keyData[direction] != "") {
					// && binds tighter than ||, so the text goes in without a trailing space for a
					// one-character text or at the centre with a title and search string; "lo"
					// flicked in a direction goes in as "lo ".
					if(initialTitle != "" && popupSearchString != null && direction == 0 || candidateText.length() <= 1)
								mService.mComposing.append(candidateText);
					else 
						mService.mComposing.append(candidateText + " ");		
				}
				// A long-pressed mode key whose composing buffer holds exactly that one character
				// value, released at the centre, becomes the language toggle and takes no popup
				// text.
				if(longPressedKey && SoftKeyboard.pressedCode==Keyboard.KEYCODE_MODE_CHANGE && mService.mComposing.length() == 1 
						&& mService.mComposing.charAt(0) == 65534 && direction == 0) {
					SoftKeyboard.pressedCode = SoftKeyboard.KEYCODE_TOGGLE_LANGUAGE;
					direction=0;
					popUpTextEntryScheme=false;
				}
				else {
					popUpTextEntryScheme = true;
				}
			}
		} 
		else {
			popUpTextEntryScheme = true;
		}
		
	}



	/**
	 * Builds the text to look up and passes it to PopUpView.callSuggestions, with its length as
	 * both positions.
	 */
	private void callGetSuggestions() {
		// During a long press the lookup text is the popup value for the current direction;
		// otherwise the pressed key and direction are mapped to a character.
		if(longPressedKey) {
			popupSearchString = PopUpView.keyData[direction];
			if (popupSearchString == null)
				popupSearchString = "";
		}
		else {
			mappedKey = SoftKeyboard.getCharFromKey (SoftKeyboard.pressedCode, direction, mService.mInputView.getKeyboard());
			if(SPECIAL_CODES.contains(mappedKey)) {
				popupSearchString = "";
				return;
			}
			else if (mappedKey == 61441)
				popupSearchString = getResources().getString(R.string.alternate_for_th);
			else
				popupSearchString = Character.toString((char) mappedKey);
		}
		
		// An active accent searches the raw string, accent shift searches the de-accented last
		// letter, a string that extends the current word searches it alone, and anything else is
		// added to the word.
		String wordtoBeReplaced = SoftKeyboard.suggestionWord.toString();
		String resultString = "";
		if(SoftKeyboard.isAccentOn) {
			resultString = popupSearchString; 
		}
		else if(mappedKey == SoftKeyboard.KEYCODE_ACCENT_SHIFT){
			accentPressed = true;
			if(wordtoBeReplaced.length()> 0){
				try{
		            resultString = Normalizer
		                    .normalize(wordtoBeReplaced, Normalizer.Form.NFD);
		            // Example: "café" decomposes into "cafe" plus a combining mark; removing the
		            // mark and keeping the last character gives "e". A few letters with no
		            // decomposition are then replaced one by one.
		            resultString = resultString.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");		              
		    		resultString = resultString.substring(wordtoBeReplaced.length() - 1, wordtoBeReplaced.length());
		    		try{ resultString = resultString.replaceAll("Ħ", "H"); }catch(Exception ignore){}
		    		try{ resultString = resultString.replaceAll("ħ", "h"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("Æ", "A"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("æ", "a"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("Ð", "D"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("đ", "d"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("Œ", "O"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("œ", "o"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("Ø", "O"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("ø", "o"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("þ", "t"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("Þ", "T"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("Ŧ", "T"); }catch(Exception ignore){}
	    		    try{ resultString = resultString.replaceAll("ŧ", "t"); }catch(Exception ignore){}  
				}catch(Exception ignore){}
			}
		}
		else if(popupSearchString.length() > wordtoBeReplaced.length() && wordtoBeReplaced.equalsIgnoreCase(popupSearchString.substring(0, wordtoBeReplaced.length()))) {
			resultString = popupSearchString;
		}
		else if( popupSearchString.length() > 0 && Utility.match(popupSearchString.substring(0, 1), getResources().getString(R.string.regex_aplha))) {
			resultString = popupSearchString;
		}
		else {
			resultString = wordtoBeReplaced + popupSearchString;
		}
		// The cursor position passed in is the end of the lookup text.
		PopUpView.callSuggestions(resultString, resultString.length() , resultString.length() );
	}

	/**
	 * Finds this view's key whose first code equals pressedCode, the last match winning, and does
	 * nothing when none does. The event's action is rewritten to move before the base view sees
	 * it, so the caller's event stays changed.
	 */
	public void callOnLongPress(MotionEvent e) {
		Keyboard.Key pressedKey = null;
		List<Keyboard.Key> keys = getKeyboard().getKeys();
		for(Keyboard.Key k: keys) {
			if(k.codes[0] == SoftKeyboard.pressedCode ) pressedKey = k;
		}
		if(pressedKey != null) {
			e.setAction(MotionEvent.ACTION_MOVE);
			super.onTouchEvent(e);
			simulateLongPress(pressedKey);
		}
	}
	
	public void simulateLongPress(Keyboard.Key pickedKey) {
		directionToPop = direction;
		// Already in a long press: the search string becomes the popup value for the current
		// direction, and the popup is dismissed when that value is known.
		if(longPressedKey)  {
			popupSearchString = PopUpView.keyData[directionToPop];
			if(isValuePresent(popupSearchString) && pw != null) {
				pw.dismiss();
			}
			initialTitle = "";
		}
		else {
			mappedKey = SoftKeyboard.getCharFromKey (SoftKeyboard.pressedCode, direction, mService.mInputView.getKeyboard());	
			// Comma, semicolon and colon codes are turned into their characters before use as
			// text.
			if(mappedKey == SoftKeyboard.KEYCODE_COMMA) mappedKey = ',';
			else if(mappedKey == SoftKeyboard.KEYCODE_SEMICOLON) mappedKey = ';';
			else if(mappedKey == SoftKeyboard.KEYCODE_COLON) mappedKey = ':';
			
			if(mappedKey != 0) {
				PopUpView.LastSwipedWord = Character.toString((char) mappedKey);
			}else PopUpView.LastSwipedWord = null;
			
			if(SPECIAL_CODES.contains(mappedKey)) {
				popupSearchString = "";
				PopUpView.LastSwipedWord = null;
				return;
			}
			else if (mappedKey == 61441)
				popupSearchString = getResources().getString(R.string.alternate_for_th);
			
			else if (mappedKey == SoftKeyboard.KEYCODE_ACCENT_SHIFT){
				// Accent shift sets the first input view's keyboard again on every input view,
				// which the setKeyboard override fits to each view's size.
				accentPressed = true;
				Keyboard current = mService.mInputKeyboardView[0].getKeyboard();
				for(int i=0; i< mService.inputViewIds.length; i++) {
					mService.mInputKeyboardView[i].setKeyboard(current);
				}
				popupSearchString = "";
			}
			else if((mappedKey >= 127744 && mappedKey < 128767) || (mappedKey >= 129280 && mappedKey < 129535)) { 
				String res = "&#" + Integer.toString(mappedKey)+";";
				res = EmojiParser.parseToUnicode(res);
				System.out.println("simulateLongPress popupSearchString: "+res);
				popupSearchString = EmojiParser.parseToAliases(res, EmojiParser.FitzpatrickAction.REMOVE);
				System.out.println("simulateLongPress popupSearchString: "+popupSearchString);
				PopUpView.LastSwipedWord = null;
			}
			else
				popupSearchString = Character.toString((char) mappedKey);
			if(popupSearchString != null && popupSearchString != "")
				initialTitle = popupSearchString;
			else
				initialTitle = "";
		}
		// From here the long press is active, and the three points move to the current position,
		// so a following flick is measured from where the finger rests.
		PopUpView.loadpopupValues();
		longPressedKey = true;
		touchDownPoint.set(currentX, currentY);
		touchDragPoint.set(currentX, currentY);
		thresholdPoint.set(currentX, currentY);
		thresholdPoint1_5 = false;
		dy=0;dx=0;direction = 0;
		if(pickedKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
			getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
		}
	}
	
	/**
	 * True when the lower-cased search string has an entry in keyMaps; otherwise true only when
	 * suggestions exist and the string is not null.
	 */
	private boolean isValuePresent(String initialTitle2) {
		ArrayList<String> values;
		if(ResourceParserActivity.keyMaps != null && popupSearchString != null) {
			values = ResourceParserActivity.keyMaps.get(popupSearchString.toLowerCase());
			if(values != null)
				return true;
		}
		return SoftKeyboard.suggestionsList.size() > 0 && popupSearchString != null;
	}

	/**
	 * One pending countdown at a time: each restart, and every fast move sample restarts it,
	 * pushes the long press back. When it fires it requests suggestions, simulates a long press
	 * with the given event and shows the popup.
	 */
	public void startTimer(final MotionEvent event, int duration) {
		if (cDownTimer!=null) {
			cDownTimer.cancel();
			cDownTimer=null;
		}	
		
		cDownTimer = new CountDownTimer(duration, duration) {
			@Override
			public void onFinish() {
				callGetSuggestions();
				callOnLongPress(event);
				if (pw!=null) {
					showPopup();
				}
			}
			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}
		
	/**
	 * The single pending countdown; release, focus change and a flick past the range all cancel
	 * it.
	 */
	private CountDownTimer cDownTimer;
	
	public void showPopup() {
		if(pw!=null) {
			try { 
				// A round screen places the popup 0.07 inch below the top, a smartwatch 20 px
				// above it, and other devices three quarters of a density-scaled quarter screen
				// above it. Any exception while showing drops the reference, so later calls do
				// nothing.
				if(SoftKeyboard.Round) 
					pw.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) ( 0.07 * SoftKeyboard.yDPI ));
				else if(SoftKeyboard.Smartwatch)
					pw.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, -20);
				else
					pw.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) (-((SoftKeyboard.screenHeight/4)*SoftKeyboard.density*0.75)));
				} 
			catch(Exception e) {
				pw = null;	
			}	
		}
	}
	
	/**
	 * Shows the popup only, after the delay, without asking for suggestions or simulating a long
	 * press.
	 */
	public void startTimerShowPopup(final MotionEvent event, int duration) {
		cDownTimer = new CountDownTimer(duration, duration) {
			@Override
			public void onFinish() {
				if(pw!=null) {
					showPopup();
				}
			}
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
		}.start();
	}
	
	/**
	 * keyTheme 1 to 7 picks a background drawable and any other value gets the default; the
	 * drawable is stretched to each key's bounds, then the base view draws the keys on top. From
	 * Marshmallow on, the drawable is loaded with the context's theme.
	 */
	@Override
    public void onDraw(Canvas canvas) {  
		Drawable keyBackground;
    	switch(SoftKeyboard.keyTheme){
		case 1:
			for(Keyboard.Key key : getKeyboard().getKeys()) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_trans, mContext.getTheme());
	    		else
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_trans);
	    	    
	    		keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y  
	    	                 + key.height);  
	    	        keyBackground.draw(canvas);  
			}
			break;
		case 2:
			for(Keyboard.Key key : getKeyboard().getKeys()) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_wood, mContext.getTheme());
	    		else
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_wood);
	    	        
	    		keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y  
	    	                 + key.height);  
	    	        keyBackground.draw(canvas);  
			}
			break;
		case 3:
			for(Keyboard.Key key : getKeyboard().getKeys()) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    			keyBackground = getResources().getDrawable(R.drawable.btn_keyboard_key_normal, mContext.getTheme());
	    		else
	    			keyBackground = getResources().getDrawable(R.drawable.btn_keyboard_key_normal);
	    	        
	    		keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y  
	    	                 + key.height);  
	    	        keyBackground.draw(canvas);  
			}
			break;
		case 4:
			for(Keyboard.Key key : getKeyboard().getKeys()) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_blk_leather, mContext.getTheme());
	    		else
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_blk_leather);
	    	        
	    		keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y  
	    	                 + key.height);  
	    	        keyBackground.draw(canvas);  
			}
			break;
		case 5:
			for(Keyboard.Key key : getKeyboard().getKeys()) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_flat_grey, mContext.getTheme());
	    		else
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_flat_grey);
	    	        
	    		keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y  
	    	                 + key.height);  
	    	        keyBackground.draw(canvas);  
			}
			break;
		case 6:
			for(Keyboard.Key key : getKeyboard().getKeys()) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_dark_texture, mContext.getTheme());
	    		else
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_dark_texture);
	    	        
	    		keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y  
	    	                 + key.height);  
	    	        keyBackground.draw(canvas);  
			}
			break;
		case 7:
			for(Keyboard.Key key : getKeyboard().getKeys()) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_flat_white, mContext.getTheme());
	    		else
	    			keyBackground = getResources().getDrawable(R.drawable.key_background_flat_white);
	    	        
	    		keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y  
	    	                 + key.height);  
	    	        keyBackground.draw(canvas);  
			}
			break;
		default:
			for(Keyboard.Key key : getKeyboard().getKeys()) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    			keyBackground = getResources().getDrawable(R.drawable.key_background, mContext.getTheme());
	    		else
	    			keyBackground = getResources().getDrawable(R.drawable.key_background);
	    	        
	    		keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y  
	    	                 + key.height);  
	    	        keyBackground.draw(canvas);  
			}
    	}
        super.onDraw(canvas);  
    }  
}
