/*
 * A view pager for the report composing flow, limited to exactly three pages, indices 0 to 2. It
 * only accepts a ComposingPagerAdapter, which it links back to itself. Moving forward requires the
 * adapter to validate the current page, and moving back requires the adapter to mark it navigable.
 * After each move the adapter is told which page was selected.
 */
package com.pellerex.kobold.ui.daldezo.composingflow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import app.daldezo.composingflow.ComposingPagerAdapter;
import app.ui.menu.SwipeLockViewPager;

import com.google.android.gms.common.internal.Preconditions;

public final class CommuterReportComposingViewPager extends SwipeLockViewPager {

    public CommuterReportComposingViewPager (@NonNull Context context) {
        super(context);
    }

    public CommuterReportComposingViewPager (@NonNull Context context,
                                @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter (@Nullable ComposingPagerAdapter adapter) {
        // A limit of two on each side keeps all three pages alive from any position.
        setOffscreenPageLimit(2);
        // The super call goes straight to ViewPager's implementation, so the throwing overload
        // below is not reached.
        super.setAdapter(adapter);
        // The adapter needs a reference back to this pager.
        if (adapter != null) {
            adapter.setViewPager(this);
        }
    }

    @Override
    @Deprecated
    public void setAdapter (@Nullable PagerAdapter adapter) {
        // Rejecting the general type keeps every adapter linked back through setViewPager.
        throw new IllegalStateException(
            "setAdapter(PagerAdapter adapter) not supported, use " +
            "setAdapter(MessageComposingPagerAdapter adapter) instead.");
    }

    public void goToPreviousPage (boolean animate) {
        ComposingPagerAdapter adapter = (ComposingPagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        if (canGoToPreviousPage()) {
            // Clamped at 0, so asking to go back from the first page stays on it.
            int index = Math.max(getCurrentItem() - 1, 0);
            setCurrentItem(index, animate);
            // The adapter is told after the item changes, so it sees the new index.
            adapter.notifyPageSelected(index);
        }
    }

    public void goToNextPage (boolean animate) {
        ComposingPagerAdapter adapter = (ComposingPagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        if (canGoToNextPage()) {
            // Clamped at 2, the last of the three pages. A forward request from page 2 stays
            // there.
            int index = Math.min(getCurrentItem() + 1, 2);
            setCurrentItem(index, animate);
            adapter.notifyPageSelected(index);
        }
    }

    public boolean canGoToPreviousPage () {
        ComposingPagerAdapter adapter = (ComposingPagerAdapter) getAdapter();
        if (adapter == null) {
            return false;
        }

        // Without an adapter both directions report false, and the page moves above do nothing.
        return adapter.isPageNavigable(getCurrentItem());
    }

    public boolean canGoToNextPage () {
        ComposingPagerAdapter adapter = (ComposingPagerAdapter) getAdapter();
        if (adapter == null) {
            return false;
        }

        // Forward movement depends on the current page passing validation, and the publish button
        // relies on this same check.
        return adapter.validatePage(getCurrentItem());
    }

    @Override public void setCurrentItem (int item) {
        // Any index outside 0 to 2 throws IllegalArgumentException before ViewPager sees it.
        Preconditions.checkArgument(item >= 0 && item < 3);
        super.setCurrentItem(item);
    }

    @Override public void setCurrentItem (int item, boolean smoothScroll) {
        Preconditions.checkArgument(item >= 0 && item < 3);
        super.setCurrentItem(item, smoothScroll);
    }
}
