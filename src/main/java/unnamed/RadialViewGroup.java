/*
 * Places its children on a circle around the circle_center view using ConstraintLayout circular
 * constraints, and paints its background with a white n11 shape drawable. Positions are set once
 * after inflation. They are set again through a Runnable posted to the view's Handler whenever a
 * child is added or removed, so a burst of changes triggers one relayout. Children tagged "skip"
 * and the center view keep the constraints they already have.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;

public abstract class RadialViewGroup extends ConstraintLayout {

  public final n11 shapeDrawable;

  public int circleRadius;

  public final PositionUpdater updateRunnable;

  public RadialViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);

    shapeDrawable = new n11();
    // The same tg1 instance goes to all four corners of the builder, so every corner matches.
    tg1 cornerSize = new tg1(0.5f);
    wa0 shapeAppearanceBuilder = shapeDrawable.a.a.f();
    shapeAppearanceBuilder.e = cornerSize;
    shapeAppearanceBuilder.f = cornerSize;
    shapeAppearanceBuilder.g = cornerSize;
    shapeAppearanceBuilder.h = cornerSize;
    shapeDrawable.setShapeAppearanceModel(shapeAppearanceBuilder.a());
    shapeDrawable.l(ColorStateList.valueOf(Color.WHITE));
    ViewCompat.setBackground(this, shapeDrawable);

    TypedArray a =
        context.obtainStyledAttributes(
            attrs, R.styleable.RadialViewGroup, defStyleAttr, 0);
    // The radius is in pixels and is 0 when the attribute is absent, which places every circled
    // child on the center.
    circleRadius = a.getDimensionPixelSize(R.styleable.RadialViewGroup_materialCircleRadius, 0);
    // One instance is reused for every post, so removeCallbacks can cancel a pending update.
    updateRunnable = new PositionUpdater(this, 13);
    a.recycle();
  }

  @Override
  public final void onFinishInflate() {
    super.onFinishInflate();
    updateChildPositions();
  }

  public final void updateChildPositions() {
    int childCount = getChildCount();
    // Starts at 1 to count the center view, and each "skip"-tagged child adds one; only the
    // remaining children share the 360 degrees.
    int staticViews = 1;
    for (int index = 0; index < childCount; index++) {
      View child = getChildAt(index);
      if ("skip".equals(child.getTag())) {
        staticViews++;
      }
    }
    float childAtAngle = 0;
    ConstraintSet set = new ConstraintSet();
    // Cloning copies the current constraints, so children keep their other constraints; applyTo
    // writes the changed set back.
    set.clone(this);
    int circleCenter = R.id.circle_center;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child.getId() != circleCenter) {
        if ("skip".equals(child.getTag())) {
          continue;
        }
        set.constrainCircle(child.getId(), circleCenter, circleRadius, childAtAngle);
        // For example, 5 children including the center and one skipped child give staticViews=2,
        // so the 3 circled children sit at 0, 120 and 240 degrees.
        childAtAngle = childAtAngle + (360f / (childCount - staticViews));
      }
    }
    set.applyTo(this);
  }

  @Override
  public final void onViewRemoved(View v) {
    super.onViewRemoved(v);
    Handler handler = getHandler();
    // Before the view is attached, getHandler() returns null and nothing is queued;
    // onFinishInflate positions the inflated children.
    if (handler != null) {
      handler.removeCallbacks(updateRunnable);
      handler.post(updateRunnable);
    }
  }

  @Override
  public final void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);

    // Circular constraints are keyed by view id, so a child without one gets a generated id.
    if (child.getId() == View.NO_ID) {
      child.setId(ViewCompat.generateViewId());
    }

    Handler handler = getHandler();
    if (handler != null) {
      handler.removeCallbacks(updateRunnable);
      handler.post(updateRunnable);
    }
  }

  @Override
  public final void setBackgroundColor(int backgroundColor) {
    // Recolors the shaped drawable instead of replacing the background, so the shape survives a
    // color change.
    shapeDrawable.l(ColorStateList.valueOf(backgroundColor));
  }
}
