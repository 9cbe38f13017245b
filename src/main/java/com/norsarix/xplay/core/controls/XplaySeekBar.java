/*
 * A RelativeLayout seek bar that places a thumb child by its left or top margin and maps that
 * pixel offset to an integer progress between 0 and mMax. initControls runs after inflation and
 * again on each window focus gain. It finds the thumb and fill area by tag, attaches drag
 * listeners to the thumb and the track, sets the fill area's fit types and reapplies the stored
 * progress. Drags turn pointer movement into a clamped offset and then a progress; setProgress
 * goes the other way. Vertical bars are inverted, so offset 0 at the top means progress mMax.
 * Touches report progress with fromUser true, programmatic changes with false.
 */
package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.IChangeListener;

public class XplaySeekBar extends RelativeLayout implements IParameterModificator, IProgressControl {


    private static final String TAG = "seekbar";
    /**
     * Static, so one value is shared by every seek bar: the tag of whichever bar was last pressed.
     * The tag must be an Integer for the cast in the touch handlers.
     */
    public static int SeekBarTag = -1;

    IChangeListener mChangeListener;
    private XplayImageView mFillArea;

    TranslateAnimation mMoveRightAinimation;

    /**
     * Mirrors window focus; setProgress moves the thumb and notifies the listener only while this
     * is true.
     */
    private boolean isFocused = false;
    boolean mIsVertical = false;

    /**
     * When false, the track's touch listener ignores the events but still consumes them.
     */
    boolean mIsTrackTouchable = false;

    private String mAction;
    private String mPlacementType = "placement_type_default";

    // Default for bars built without attributes; the attribute constructor falls back to it too.
    String mSeekMode = "seek_mode_from_touch_point";

    XplayImageView mSeekBarThumb;
    /**
     * Drag anchors captured on ACTION_DOWN. The thumb's own coordinates shift as it moves, so raw
     * screen coordinates give a stable reference for the drag delta.
     */
    float startTouchY = 0;
    float topOffset = 0;
    float startTouchX = 0;
    float leftOffset = 0;

    /**
     * Can hold an unclamped value if setProgress is called while the window is unfocused.
     */
    protected int mProgress;
    protected int mMax = 100;

    public XplaySeekBar(Context context) {
        super(context);
    }

    public XplaySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getSeekMode() {
        return mSeekMode;
    }

    public void setSeekMode(String seekMode) {
        mSeekMode = seekMode;
    }

    public void setIsVertical(boolean isVertical) {
        mIsVertical = isVertical;
    }

    public boolean isIsTrackTouchable() {
        return mIsTrackTouchable;
    }

    public void setIsTrackTouchable(boolean isTrackTouchable) {
        mIsTrackTouchable = isTrackTouchable;
    }

    public boolean getIsVertical() {
        return mIsVertical;
    }

    @Override
    public void setMax(int max) {
        this.mMax = max;
    }

    public String getPlacementType() {
        return mPlacementType;
    }

    public void setPlacementType(String mPlacementType) {
        this.mPlacementType = mPlacementType;
    }

    @Override
    public int getMax() {
        return mMax;
    }

    /**
     * Only this constructor reads XML attributes; the other two keep the field defaults.
     */
    public XplaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.XplaySeekBar);
        mIsVertical = arr.getBoolean(R.styleable.XplaySeekBar_IsVertical, false);
        mIsTrackTouchable = arr.getBoolean(R.styleable.XplaySeekBar_IsTrackTouchable, false);
        mAction = arr.getString(R.styleable.XplaySeekBar_Action);

        mSeekMode = arr.getString(R.styleable.XplaySeekBar_SeekMode);

        // An absent or empty SeekMode attribute falls back to touch-point mode, so mSeekMode is
        // never null here.
        if (mSeekMode == null || mSeekMode.length() == 0) mSeekMode = "seek_mode_from_touch_point";

        mMax = arr.getInteger(R.styleable.XplaySeekBar_Max, 100);

        // An absent attribute leaves this null, replacing the default; initControls then leaves
        // the fill area's fit types unchanged.
        mPlacementType = arr.getString(R.styleable.XplaySeekBar_PlacementType);
        arr.recycle();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs here because findViewWithTag and getChildAt need the inflated children.
        initControls();
    }

    @Override
    public void setProgress(int progress) {
        // The raw value is stored before clamping, and clamping happens only when focused. For
        // example, with mMax 100, a width of 300, a thumb of 20 and an input of 150 while focused,
        // progress becomes 100 and offset 280.
        mProgress = progress;
        if (isFocused) {
            if (mProgress > mMax)
                mProgress = mMax;
            if (mProgress < 0)
                mProgress = 0;
            int offset = 0;
            if (mIsVertical) {
                offset = getTopOffsetFromProgress(mProgress);
                updateY(offset);
            } else {
                offset = getLeftOffsetFromProgress(mProgress);
                updateX(offset);
            }
            if (mChangeListener != null)
                mChangeListener.onProgressChanged(XplaySeekBar.this, mProgress, false);
        }
    }

    /**
     * Unlike setProgress, this clamps, moves the thumb and notifies regardless of window focus.
     * Horizontal bars go through the updateXAnimated hook; vertical bars go straight to updateY.
     */
    public void setAnimatedProgress(int progress) {
        mProgress = progress;
        if (mProgress > mMax)
            mProgress = mMax;
        if (mProgress < 0)
            mProgress = 0;
        if (mIsVertical) {
            int offset = getTopOffsetFromProgress(mProgress);
            updateY(offset);
        } else {
            int offset = getLeftOffsetFromProgress(mProgress);
            updateXAnimated(offset);
        }
        if (mChangeListener != null) mChangeListener.onProgressChanged(XplaySeekBar.this, mProgress, false);
    }

    @Override
    public int getProgress() {
        return mProgress;
    }


    /**
     * Runs on every focus gain, so the touch listeners are replaced each time rather than stacked.
     */
    public void initControls() {
        mFillArea = (XplayImageView) this.findViewWithTag("fillArea");
        mSeekBarThumb = (XplayImageView) findViewWithTag("seekbar_thumb");
        // With no tagged thumb, the last child is taken as the thumb, so it must be an
        // XplayImageView.
        if(mSeekBarThumb == null) mSeekBarThumb= (XplayImageView) this.getChildAt(this.getChildCount() -1);
        mSeekBarThumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getTag() != null) {
                        SeekBarTag = (Integer) getTag();
                    }
                    if (mIsVertical) {
                        topOffset = mSeekBarThumb.getTop();
                        startTouchY = motionEvent.getRawY();
                        // Thumb-center mode shifts the start point by the touch's distance from
                        // the thumb center, so the first move jumps the center under the finger.
                        // For example, with a thumb height of 40 and a touch at local y 30, dY is
                        // 10 and a zero-distance move gives offset top+10, putting the center at
                        // top+30.
                        if (mSeekMode.equals("seek_mode_from_thumb_center")) {
                            float dY = motionEvent.getY() - (mSeekBarThumb.getHeight() / 2);
                            startTouchY -= dY;
                        }
                    } else {
                        leftOffset = mSeekBarThumb.getLeft();
                        startTouchX = motionEvent.getRawX();
                        if (mSeekMode.equals("seek_mode_from_thumb_center")) {
                            float dX = motionEvent.getX() - (mSeekBarThumb.getWidth() / 2);
                            startTouchX -= dX;
                        }
                    }

                    if (mChangeListener != null) {
                        mChangeListener.onStartTrackingTouch(XplaySeekBar.this);
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mIsVertical) {
                        // The new top is the thumb's starting top plus the raw finger delta,
                        // clamped to 0 through track height minus thumb height; here view is the
                        // thumb.
                        int offset = (int) (topOffset + (motionEvent.getRawY() - startTouchY));
                        if (offset < 0)
                            offset = 0;
                        if (view.getHeight() + offset > getHeight()) {
                            offset = (getHeight() - view.getHeight());
                        }

                        mProgress = getTopProgressFromOffset(offset);
                        updateY(offset);
                    } else {
                        int offset = (int) (leftOffset + (motionEvent.getRawX() - startTouchX));
                        if (offset < 0)
                            offset = 0;
                        if (view.getWidth() + offset > getWidth()) {
                            offset = (getWidth() - view.getWidth());
                        }

                        mProgress = getLeftProgressFromOffset(offset);
                        updateX(offset);
                    }
                    if (mChangeListener != null) {
                        mChangeListener.onProgressChanged(XplaySeekBar.this,mProgress, true);
                    }

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mChangeListener != null) mChangeListener.onStopTrackingTouch(XplaySeekBar.this);
                }

                // Consuming ACTION_DOWN is what keeps the later MOVE and UP events coming to this
                // listener.
                return true;
            }
        });

        // Touches on the track itself move the thumb there, if enabled
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mIsTrackTouchable) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        if (getTag() != null) {
                            SeekBarTag = (Integer) getTag();
                        }

                        if (mChangeListener != null)
                            mChangeListener.onStartTrackingTouch(XplaySeekBar.this);

                        int offset = 0;
                        if (mIsVertical) {
                            // These anchors are recorded for the thumb listener's use; the track's
                            // own MOVE handling positions from local coordinates instead.
                            topOffset = mSeekBarThumb.getTop();
                            startTouchY = motionEvent.getRawY();
                            offset = Math.round(motionEvent.getY() - (mSeekBarThumb.getHeight() / 2));
                            if (offset < 0)
                                offset = 0;
                            if (mSeekBarThumb.getHeight() + offset > getHeight()) {
                                offset = (getHeight() - mSeekBarThumb.getHeight());
                            }

                            mProgress = getTopProgressFromOffset(offset);
                            updateY(offset);
                        } else {
                            leftOffset = mSeekBarThumb.getLeft();
                            startTouchX = motionEvent.getRawX();
                            // Centers the thumb on the touch point. For example, with a width of
                            // 300, a thumb of 20 and x 150, offset is 140 and progress is
                            // round(140/280*100) = 50.
                            offset = Math.round(motionEvent.getX() - (mSeekBarThumb.getWidth() / 2));
                            if (offset < 0)
                                offset = 0;
                            if (mSeekBarThumb.getWidth() + offset > getWidth()) {
                                offset = (getWidth() - mSeekBarThumb.getWidth());
                            }

                            mProgress = getLeftProgressFromOffset(offset);
                            updateX(offset);
                        }
                        if (mChangeListener != null) {
                            mChangeListener.onProgressChanged(XplaySeekBar.this,mProgress, true);
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        int offset = 0;
                        if (mIsVertical) {
                            // Each move recomputes from the absolute touch position within the
                            // track, not from a delta, so the thumb stays centered under the
                            // finger.
                            offset = Math.round(motionEvent.getY() - (mSeekBarThumb.getHeight() / 2));
                            if (offset < 0)
                                offset = 0;
                            if (mSeekBarThumb.getHeight() + offset > getHeight()) {
                                offset = (getHeight() - mSeekBarThumb.getHeight());
                            }
                            mProgress = getTopProgressFromOffset(offset);
                            updateY(offset);
                        } else {
                            offset = Math.round(motionEvent.getX() - (mSeekBarThumb.getWidth() / 2));
                            if (offset < 0)
                                offset = 0;
                            if (mSeekBarThumb.getWidth() + offset > getWidth()) {
                                offset = (getWidth() - mSeekBarThumb.getWidth());
                            }

                            mProgress = getLeftProgressFromOffset(offset);
                            updateX(offset);
                        }
                        if (mChangeListener != null) {
                            mChangeListener.onProgressChanged(XplaySeekBar.this,mProgress, true);
                        }

                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (mChangeListener != null) mChangeListener.onStopTrackingTouch(XplaySeekBar.this);
                    }
                }
                // Returns true even when track touches are disabled, so the event stops here.
                return true;
            }
        });

        // The fill area's fit types depend on the placement type and the orientation. Clip and
        // slide pick opposite ends along the bar's axis, and the cross axis is always set to
        // fit_fll.
        if (mFillArea != null && mPlacementType != null && !mPlacementType.equals("placement_type_default")) {
            if (mIsVertical) {
                if (mPlacementType.equals("placement_type_clip")) {
                    mFillArea.setVerticalFitType("fit_top");
                } else if (mPlacementType.equals("placement_type_slide")) {
                    mFillArea.setVerticalFitType("fit_bottom");
                }
                mFillArea.setHorizontalFitType("fit_fll");
            } else {
                if (mPlacementType.equals("placement_type_clip")) {
                    mFillArea.setHorizontalFitType("fit_right");
                } else if (mPlacementType.equals("placement_type_slide")) {
                    mFillArea.setHorizontalFitType("fit_left");
                }
                mFillArea.setVerticalFitType("fit_fll");
            }
        }

        // Puts the thumb where the stored progress says, once the thumb and the layout are known;
        // it has an effect only while focused.
        setProgress(mProgress);
    }

    /**
     * A fresh LayoutParams drops any alignment rules the thumb had in XML, leaving only the margin
     * offset. It keeps the thumb's declared size, which is there even before the first layout.
     */
    protected void updateX(int offset) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSeekBarThumb.getLayoutParams().width, mSeekBarThumb.getLayoutParams().height);
        params.setMargins(offset, 0, 0, 0);
        mSeekBarThumb.setLayoutParams(params);
    }

    /**
     * A hook that subclasses can override; here it places the thumb with no animation.
     */
    protected void updateXAnimated(int offset) {
        updateX(offset);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus re-runs initControls, which also reapplies the current progress now that
        // the view has its size.
        this.isFocused = hasWindowFocus;
        if (isFocused) {
            initControls();
        }
    }

    /**
     * Same as updateX, but the offset goes into the top margin.
     */
    protected void updateY(int offset) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSeekBarThumb.getLayoutParams().width, mSeekBarThumb.getLayoutParams().height);
        params.setMargins(0, offset, 0, 0);
        mSeekBarThumb.setLayoutParams(params);
    }

    protected int getTopOffsetFromProgress(int progress) {
        // Inverted, so full progress sits at the top. For example, with a height of 240, a thumb
        // of 40 and progress 25 of 100, the result is (1-0.25)*200 = 150.
        return Math.round((1 - ((float) progress / (float) mMax)) * (getHeight() - mSeekBarThumb.getHeight()));
    }

    protected int getTopProgressFromOffset(int offset) {
        // The inverse of getTopOffsetFromProgress: offset 150 on the same 200-pixel travel gives
        // (1-0.75)*100 = 25.
        return Math.round(((1 - ((float) offset / (float) (getHeight() - mSeekBarThumb.getHeight()))) * mMax));
    }


    protected int getLeftOffsetFromProgress(int progress) {
        // Scales progress over the free travel, track width minus thumb width. For example, 50 of
        // 100 on a width of 300 with a thumb of 20 gives 140.
        return Math.round((progress / (float) mMax) * (getWidth() - mSeekBarThumb.getWidth()));
    }

    protected int getLeftProgressFromOffset(int offset) {
        // The inverse of getLeftOffsetFromProgress: offset 140 over 280 pixels of travel with mMax
        // 100 gives 50.
        return Math.round(((offset) / (float) (getWidth() - mSeekBarThumb.getWidth())) * mMax);

    }

    @Override
    public String getAction() {
        return mAction;
    }

    @Override
    public void setChangeListener(IChangeListener changeTrackListener) {
        mChangeListener = changeTrackListener;
    }

}
