/*
 * Shows one store category as a set of swipeable pages with tabs, plus a drop-down grid for
 * jumping to a tab. initView reads the "buttons" list from the arguments, turns each entry into a
 * StoreFragment and uses its txt as the tab title. It then gives the pages to a ViewPager linked
 * to MyTabLayout. Tapping the arrow area opens or closes a PopupWindow grid of the same buttons;
 * picking a cell selects that tab and closes the popup. The arrow icon's rotation animation
 * follows whether the popup is open.
 */
package com.evbevan.www.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evbevan.www.R;
import com.evbevan.www.adapter.StoreTitleAdapter;
import com.evbevan.www.bean.ClassifyLeft;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.widget.MyTabLayout;
import com.evbevan.www.widget.NestGridView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyDimeStoreFragment extends SHBaseFragment {

    private Animation operatingAnim;
    private ImageView tab;
    private LinearLayout arrowLayout;
    private PopupWindow popupWindow;

    private ViewPager mViewPager;
    private MyTabLayout tabLayout;

    /**
     * Button entries taken from the arguments; they feed both the pages and the popup grid, so the
     * index of a tab matches the index of its grid cell.
     */
    private ArrayList<ClassifyLeft.buttons> buttons;
    private StoreTitleAdapter titleAdapter;

    private ClassifyPagerAdapter pagerAdapter;
    /**
     * Pages and titles are filled side by side, so index i in each list refers to the same button.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.classify_fragment_dime_store);
        buttons = (ArrayList<ClassifyLeft.buttons>) getArguments().getSerializable("buttons");
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // With no "buttons" argument, both lists stay empty and the pager shows no pages.
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                StoreFragment store = new StoreFragment();
                store.setParams(buttons.get(i));
                fragments.add(store);
                titles.add(buttons.get(i).getTxt());
            }
        }

        mViewPager = getViewById(R.id.classify_view_pager);
        tabLayout = getViewById(R.id.tab_layout);
        // The child fragment manager is used so the pages belong to this fragment instead of the
        // activity.
        pagerAdapter = new ClassifyPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(mViewPager);
        // Rotation for the arrow icon; linear interpolation keeps the turning speed constant.
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating_circle);
        operatingAnim.setInterpolator(new LinearInterpolator());
        arrowLayout = getViewById(R.id.arrow_layout);
        tab = getViewById(R.id.classify_tab);
        arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the popup is open closes it and stops the arrow animation. Otherwise
                // the popup is built on first use, dropped below the arrow area, and the animation
                // is started.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    tab.clearAnimation();
                } else {
                    if (popupWindow == null)
                        PopupWindowShow();
                    popupWindow.showAsDropDown(arrowLayout);
                    // 设置动画的伸展结束后是否仍保持动画结束时的状态，不设置为恢复原状态
                    operatingAnim.setFillAfter(!operatingAnim.getFillAfter());
                    tab.startAnimation(operatingAnim);
                }
            }
        });
    }

    /**
     * Builds the popup once. Its width is read from tabLayout and arrowLayout at that moment, so
     * it covers the tab strip plus the arrow (for example 600 + 80 = 680 px) and keeps that size
     * on later openings. Tapping the popup's background closes it, and every dismissal clears the
     * arrow animation through the dismiss listener.
     */
    private void PopupWindowShow() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.stroe_pop_layout, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        int width = tabLayout.getWidth() + arrowLayout.getWidth();
        popupWindow = new PopupWindow(v, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tab.clearAnimation();
            }
        });
        // A fully transparent background; together with outside touch enabled, a tap outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        NestGridView gridView = (NestGridView) v.findViewById(R.id.stroe_pop);
        // The grid's first highlight is the tab that is current when the popup is first built.
        titleAdapter = new StoreTitleAdapter(gridView, tabLayout.getCurrentTab(), getActivity(), buttons);
        gridView.setAdapter(titleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a cell updates the grid highlight, moves the tab layout to that index
                // and then closes the popup.
                titleAdapter.setSelectPosition(position);
                tabLayout.setCurrentTab(position);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void initHeader(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the loading flag in spUtil when this fragment is destroyed.
        spUtil.setIsLoading(false);
    }

    /**
     * Serves pages by reading the enclosing fragment's fragments and titles lists directly.
     */
    public class ClassifyPagerAdapter extends FragmentPagerAdapter {

        public ClassifyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
