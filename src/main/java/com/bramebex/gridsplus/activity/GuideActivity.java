/*
 * Three-page onboarding. initView inflates the pages once into pageViews, and GuidePagerAdapter
 * attaches and detaches them as the ViewPager scrolls, while a CircleIndicator tracks the current
 * page. On the last page the indicator is hidden, and that page's enter-login button opens
 * LoginActivity and finishes this screen.
 */
package com.bramebex.gridsplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * 欢迎界面
 */
public class GuideActivity extends BaseActivity {

    private List<View> pageViews;
    private GuidePagerAdapter pagerAdapter;
    private CircleIndicator indicator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // This is still before the status-bar check in onCreate, so the page uses setTranslucentStatus
        // instead of the primary colour.
        setStatusBarEnabled(false);
        StatusBarUtils.setTranslucentStatus(this);
        ViewPager vpDefault = (ViewPager) findViewById(R.id.vp_default);
        indicator = (CircleIndicator) findViewById(R.id.ci_default); // 可复用组件 圆形指示器
        pageViews = new ArrayList<>();

        pageViews.add(getLayoutInflater().inflate(R.layout.viewpager_guide_1, null));

        pageViews.add(getLayoutInflater().inflate(R.layout.viewpager_guide_2, null));

        pageViews.add(getLayoutInflater().inflate(R.layout.viewpager_guide_3, null));

        pagerAdapter = new GuidePagerAdapter();
        vpDefault.setAdapter(pagerAdapter); // 设置Adapter
        indicator.setViewPager(vpDefault); // 设置圆形指示器
        vpDefault.setCurrentItem(0);
        // 设置页面变化监听器
        vpDefault.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last of the three pages added above, so the indicator is shown
                // only on pages 0 and 1.
                if (position == 2) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Pages are never recreated. instantiateItem adds the stored view and returns it as the key,
     * isViewFromObject matches by identity, and destroyItem removes that same view from the
     * container.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 销毁页面
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 设置页面显示
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            // The button is looked up through the container, which now holds the last page; the
            // listener is set again each time that page is instantiated.
            if (position == 2) {
                // 设置点击事件
                Button btnEnterLogin = (Button) container.findViewById(R.id.btn_enter_login);
                btnEnterLogin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(GuideActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Finishing the guide stops back navigation from the login screen from
                        // returning here.
                        finish();
                    }
                });
            }
            return pageViews.get(position);
        }
    }

}
