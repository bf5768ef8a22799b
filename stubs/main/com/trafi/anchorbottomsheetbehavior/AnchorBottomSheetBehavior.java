// STAND-IN, not the app's code: com.trafi's anchor-bottom-sheet-behavior is served only from
// JitPack, which can't be reached here. A plain bottom sheet (Material's BottomSheetBehavior) with
// the members the app calls: from(view), the peek height, and an anchor offset (the distance of the
// anchored state from the top of the parent), kept as Material's half-expanded state.
package com.trafi.anchorbottomsheetbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class AnchorBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private int anchorOffset;
    private View sheet;

    public AnchorBottomSheetBehavior() {
    }

    public AnchorBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAnchorOffset() {
        return anchorOffset;
    }

    public void setAnchorOffset(int anchorOffset) {
        this.anchorOffset = anchorOffset;
        ViewParent parent = sheet == null ? null : sheet.getParent();
        int height = parent instanceof ViewGroup ? ((ViewGroup) parent).getHeight() : 0;
        if (height > anchorOffset && anchorOffset > 0) {
            setHalfExpandedRatio((height - anchorOffset) / (float) height);
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        sheet = child;
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof AnchorBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with AnchorBottomSheetBehavior");
        }
        return (AnchorBottomSheetBehavior<V>) behavior;
    }
}
