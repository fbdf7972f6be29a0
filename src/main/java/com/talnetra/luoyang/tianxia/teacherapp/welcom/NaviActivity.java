/*
 * Runs a three-page introduction in a ViewPager, with three dot images that follow and select the
 * current page. The pages are inflated once into pages, and the adapter field serves them by
 * position. The start button on the last page stores "ok" under "mima" in the "pass" preferences,
 * which WelcomActivity checks to skip this screen later. It then opens LoginActivity and closes
 * this screen.
 */
package com.talnetra.luoyang.tianxia.teacherapp.welcom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.my.LoginActivity;

import java.util.ArrayList;

public class NaviActivity extends Activity {
    ViewPager viewPager;
    ArrayList<View> pages;
    ImageView dot1, dot2, dot3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navigation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
    }

    public void initViews() {
        pages = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewPager1);
        dot1 = (ImageView) findViewById(R.id.img1);
        dot2 = (ImageView) findViewById(R.id.img2);
        dot3 = (ImageView) findViewById(R.id.img3);
        LayoutInflater inflater = LayoutInflater.from(NaviActivity.this);
        // Each page is inflated without a parent; the adapter adds it to the pager and removes it
        // again.
        View v2 = inflater.inflate(R.layout.nav_page2, null);
        View v3 = inflater.inflate(R.layout.nav_page3, null);
        View v4 = inflater.inflate(R.layout.nav_page4, null);

        ((Button) v4.findViewById(R.id.start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sp = getSharedPreferences("pass", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("mima", "ok");
                // commit writes synchronously, so the flag is stored before the login screen
                // opens.
                editor.commit();
                Intent intent = new Intent(NaviActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish removes this screen from the back stack, so Back from the login screen
                // does not return here.
                finish();


            }
        });
        // The order of the adds fixes the page positions 0, 1 and 2 that the dot listeners and the
        // page listener rely on.
        pages.add(v2);
        pages.add(v3);
        pages.add(v4);
        // adapter is set by a field initializer, so it already exists here; its getCount reads
        // pages, which must be filled before this call.
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one dot gets the highlighted ic_reminder image; a position outside 0 to
                // 2 changes nothing.
                if (position == 0) {
                    dot1.setImageResource(R.drawable.ic_reminder);
                    dot2.setImageResource(R.drawable.ic_shopping_center_dot_default);
                    dot3.setImageResource(R.drawable.ic_shopping_center_dot_default);
                } else if (position == 1) {
                    dot1.setImageResource(R.drawable.ic_shopping_center_dot_default);
                    dot2.setImageResource(R.drawable.ic_reminder);
                    dot3.setImageResource(R.drawable.ic_shopping_center_dot_default);
                } else if (position == 2) {
                    dot1.setImageResource(R.drawable.ic_shopping_center_dot_default);
                    dot2.setImageResource(R.drawable.ic_shopping_center_dot_default);
                    dot3.setImageResource(R.drawable.ic_reminder);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dot1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        dot2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        dot3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

    }

    /**
     * Serves the pre-built views in pages instead of creating new ones; because instantiateItem
     * returns the view itself, isViewFromObject can compare by identity.
     */
    PagerAdapter adapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached, so the same instance can be added again when the user
            // swipes back.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position);
            container.addView(v);
            return v;
        }
    };
}
