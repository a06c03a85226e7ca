/*
 * Holds the three composing pages in order (reaction, message, nickname) and lets the host check
 * or notify a page by its position. Each helper asks FragmentStatePagerAdapter.instantiateItem for
 * the page, which returns the existing fragment or builds one through getItem, and then calls a
 * BasePageFragment hook. setViewPager must be called before any helper, otherwise the helpers
 * throw.
 */
package app.daldezo.composingflow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.common.base.Preconditions;
import com.pellerex.kobold.ui.daldezo.composingflow.CommuterReportComposingViewPager;

import app.location2.BaseLocationFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ComposingPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Serves as the container argument to instantiateItem; stays null until setViewPager is
     * called.
     */
    @Nullable
    public CommuterReportComposingViewPager viewPager;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {
    }

    public static final int POSITION_REACTION = 0;
    public static final int POSITION_COMPOSE = 1;
    public static final int POSITION_NICKNAME = 2;

    /**
     * Must equal the number of cases in getItem, since the pager only asks for positions 0 to
     * PAGE_COUNT - 1.
     */
    public static final int PAGE_COUNT = 3;

    public ComposingPagerAdapter(@NonNull FragmentManager fragmentManager) {
        super(Preconditions.checkNotNull(fragmentManager));
    }

    public void setViewPager(@Nullable CommuterReportComposingViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void notifyPageSelected(int position) {

        if (viewPager == null) {
            throw new IllegalStateException("No ViewPager registered!");
        }

        // The cast holds because getItem only returns BasePageFragment subclasses.
        final BasePageFragment basePageFragment = (BasePageFragment) instantiateItem(viewPager, position);
        basePageFragment.onPageSelected();
    }

    public boolean isPageNavigable(int position) {

        if (viewPager == null) {
            throw new IllegalStateException("No ViewPager registered!");
        }

        final BasePageFragment basePageFragment = (BasePageFragment) instantiateItem(viewPager, position);
        return basePageFragment.isNavigable();
    }

    public boolean validatePage(int position) {

        if (viewPager == null) {
            throw new IllegalStateException("No ViewPager registered!");
        }

        final BasePageFragment basePageFragment = (BasePageFragment) instantiateItem(viewPager, position);
        return basePageFragment.validate();
    }

    @Override
    @NonNull
    public BasePageFragment getItem(int position) {

        switch (position) {

            case POSITION_REACTION:
                return new ReactionPageFragment();

            case POSITION_COMPOSE:
                return new ComposePageFragment();

            case POSITION_NICKNAME:
                return new NicknamePageFragment();

            default:
                // Any position outside 0..2 fails here.
                throw new IllegalStateException("Couldn't instantiate a Fragment for Pager Adapter position: " + position);
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * The contract each page implements, so the adapter can validate and notify a page without
     * knowing its concrete type.
     */
    public abstract static class BasePageFragment extends BaseLocationFragment {

        /**
         * @return {@code true} if it should be possible to navigate away from this page via
         * the ViewPager
         */
        public abstract boolean isNavigable();

        /**
         * Called through notifyPageSelected when the pager shows this page.
         */
        public abstract void onPageSelected();

        /**
         * Validate the data on this page.
         *
         * @return {@code true} if valid, {@code false} if not
         */
        public abstract boolean validate();
    }
}
