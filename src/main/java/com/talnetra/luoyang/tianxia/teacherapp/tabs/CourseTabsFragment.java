/*
 * Shows two activities, MyStudentActivity and AskActivity, as swipeable pages of a ViewPager. It
 * runs them inside a LocalActivityManager and uses each window's decor view as a page.
 * onCreateView inflates the layout, binds the views, builds the page list and then hands it to the
 * adapter field. The two tab labels jump to pages 0 and 1, and a page change swaps which of the
 * two indicators is visible.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.student.AskActivity;
import com.talnetra.luoyang.tianxia.teacherapp.student.MyStudentActivity;

import java.util.ArrayList;

public class CourseTabsFragment extends Fragment {

    View rootView;
    ViewPager pager;
    LocalActivityManager activityManager;
    /**
     * Index 0 holds the MyStudentActivity view and index 1 the AskActivity view; tab positions,
     * indicators and adapter positions all follow this order.
     */
    ArrayList<View> pages;
    TextView yueyueTab;
    TextView askTab;
    TextView yueyueIndicator;
    TextView askIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //instantiate layout
        rootView = inflater.inflate(R.layout.fragment_xingche,container,false);
        //bind views
        bindViews();
        //initialize view pager
        pages = new ArrayList<>();
        // dispatchCreate must run before startActivity. Both pages are created once here, and
        // their decor views are reused for the lifetime of this view; onDestroyView destroys them.
        activityManager = new LocalActivityManager(getActivity(),true);
        activityManager.dispatchCreate(savedInstanceState);
        View page_one = activityManager.startActivity("one",new Intent(getActivity(), MyStudentActivity.class)).getDecorView();
        View page_two = activityManager.startActivity("two",new Intent(getActivity(), AskActivity.class)).getDecorView();
        pages.add(page_one);
        pages.add(page_two);

        // pages must be filled first, because setting the adapter lets the pager call getCount and
        // instantiateItem, which read pages by position.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // The listener is attached after the initial setCurrentItem, so that first selection does
        // not run onPageSelected.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the two known positions change the indicators; any other position leaves
                // both as they are.
                if(position==0){
                    yueyueIndicator.setVisibility(View.VISIBLE);
                    askIndicator.setVisibility(View.INVISIBLE);
                }else if(position==1){
                    yueyueIndicator.setVisibility(View.INVISIBLE);
                    askIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // 添加点击事件监听
        yueyueTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        askTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts both pages anew with a new manager: this manager's pages go with the view.
        activityManager.dispatchDestroy(true);
    }

    /**
     * Needs rootView to be inflated first; onCreateView calls it before anything touches pager or
     * the tabs.
     */
    public void bindViews(){
        pager = (ViewPager) rootView.findViewById(R.id.student_viewPager);
        yueyueTab = (TextView) rootView.findViewById(R.id.title_yueyue);
        askTab = (TextView) rootView.findViewById(R.id.title_ask);
        yueyueIndicator = (TextView) rootView.findViewById(R.id.imgyuyue);
        askIndicator = (TextView) rootView.findViewById(R.id.imgask);
    }

    /**
     * Serves the prebuilt views instead of creating any: each position maps straight to the same
     * View object in pages, so the view itself is the key the pager tracks.
     */
    PagerAdapter pagerAdapter= new PagerAdapter(){

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view from its parent is what lets instantiateItem add the very same
            // instance again later, since addView fails for a view that still has a parent.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }
    };

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The view can be absent when this is called before onCreateView or after the view is
        // gone, hence the null check; hiding uses GONE so the fragment takes no space.
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

}
