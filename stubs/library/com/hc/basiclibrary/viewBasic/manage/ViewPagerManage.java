/*
 * Stand-in for the maker's helper library (not served by any registry): the pages of a ViewPager,
 * in the order they are added, with a listener for the selected page and the scroll's duration.
 */
package com.hc.basiclibrary.viewBasic.manage;

import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerManage {

    public interface PositionListener {
        void onPageSelected(int position);
    }

    private final ViewPager mViewPager;
    private final List<Fragment> mFragments = new ArrayList<>();

    public ViewPagerManage(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public Fragment addFragment(Fragment fragment) {
        mFragments.add(fragment);
        return fragment;
    }

    public FragmentPagerAdapter getAdapter() {
        return new FragmentPagerAdapter(((FragmentActivity) mViewPager.getContext()).getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
    }

    public void setPositionListener(final PositionListener listener) {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }

    public void setDuration(final int duration) {
        // ViewPager keeps its Scroller private; one with a fixed duration takes its place
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(mViewPager, new Scroller(mViewPager.getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
