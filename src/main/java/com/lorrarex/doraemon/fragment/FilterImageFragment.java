/*
 * Previews one photo under every available filter in a pager that can be swiped endlessly either
 * way, with a row of filter names whose current entry is drawn in white. The photo path comes from
 * the host activity's intent, and the starting filter is the one saved in Config the last time
 * this view was destroyed. Done reapplies the shown page's filter to the decoded file on a pool
 * thread, saves the result to the cache directory, posts a TakePictureEvent with both paths and
 * finishes the activity. Close returns to FilterCameraActivity instead.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.FilterCameraActivity;
import com.lorrarex.doraemon.customview.filter.GPUImage;
import com.lorrarex.doraemon.customview.filter.GPUImageView;
import com.lorrarex.doraemon.event.TakePictureEvent;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.filter.FilterTools;

import de.greenrobot.event.EventBus;

import java.io.File;

public class FilterImageFragment extends Fragment {

    ViewPager viewPager;
    ImageView doneButton;
    ImageView closeButton;
    LinearLayout filterIndexLayout;
    String filePath;
    /**
     * Index into the filter list, kept in range by taking the page position modulo the filter
     * count.
     */
    int selectedIndex = 0;
    /**
     * The highlighted name label; it stays null until addFilterIndexViews reaches the label for
     * selectedIndex.
     */
    TextView selectedTextView = null;
    FilterFilePagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.filter_image_fragment, container, false);
        // Must come before setupPager, which uses viewPager and filterIndexLayout.
        ButterKnife.inject(this, root);
        setupPager();
        bindListeners();
        return root;
    }

    private void setupPager() {
        filePath = getActivity().getIntent().getStringExtra("file_path");
        String filterName = Config.getFilterName();
        // With no saved filter name the first filter is selected.
        if (TextUtils.isEmpty(filterName)) {
            selectedIndex = 0;
        } else {
            selectedIndex = FilterTools.getFilterIndex(filterName);
        }
        // Runs after selectedIndex is settled so the right label starts highlighted.
        addFilterIndexViews();
        pagerAdapter = new FilterFilePagerAdapter(filePath);
        // Keeps one neighbouring page on each side alive, each a full GPUImageView with its own
        // filter.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Start far into the "endless" pager so the user can swipe both ways
        viewPager.setCurrentItem(FilterTools.getFilterCount()*100 + selectedIndex);
    }


    private void addFilterIndexViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < FilterTools.getFilterCount(); i++) {
            // Inflated without a parent; the layout params are supplied when the label is added
            // below.
            TextView textView = (TextView) inflater.inflate(R.layout.filter_index_name_textview, null);
            textView.setText(FilterTools.filterNames.get(i));
            textView.setTypeface(FontsUtils.getRobotoSlabFont());
            if (selectedIndex == i) {
                textView.setTextColor(Color.WHITE);
                selectedTextView = textView;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.filter_index_name_ml);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.filter_index_name_ml);
            // Labels are added in filter order, so child i is the label for filter i, which
            // onPageSelected relies on.
            filterIndexLayout.addView(textView, params);
        }
    }

    private void bindListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                }
                // currentView is the page the ViewPager last marked primary, so its GPUImage holds
                // the filter the user is looking at.
                final GPUImage gpuImage = ((GPUImageView) pagerAdapter.currentView).getGPUImage();
                // Captured now because the runnable runs later on a pool thread, when the fragment
                // may no longer be attached.
                final Activity activity = getActivity();
                ThreadPool.execute(new Runnable() {
                    public void run() {
                        // The filter is applied again to the decoded source file rather than to
                        // the preview view's contents.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        Bitmap newBitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
                        String filename = System.currentTimeMillis() + "f.jpg";
                        // Saved at quality 100 under a name built from the current time in
                        // milliseconds.
                        FileUtils.saveBitmap(newBitmap, FileUtils.cacheDir, filename, 100);
                        EventBus.getDefault()
                                .post(new TakePictureEvent(filePath, FileUtils.cacheDir + filename));
                        activity.finish();
                    }
                });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing relaunches the camera screen, then finishes this activity.
                Intent toCameraIntent = new Intent(getActivity(), FilterCameraActivity.class);
                startActivity(toCameraIntent);
                getActivity().finish();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Returns the previous label to the normal name colour before another is
                // highlighted.
                if (selectedTextView != null) {
                    selectedTextView.setTextColor(getResources().getColor(R.color.filter_index_name_color));
                }
                // Maps the large pager position back to a filter index, e.g. 1004 % 10 = 4.
                selectedIndex = position % FilterTools.getFilterCount();
                selectedTextView = (TextView) filterIndexLayout.getChildAt(selectedIndex);
                selectedTextView.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stores the last selected filter so the next setupPager opens on it.
        Config.setFilterName(FilterTools.getFilterName(selectedIndex));
    }

    /**
     * Presents the filter list as a very long cycle: page n shows filter n modulo the filter
     * count, always on the same image file.
     */
    class FilterFilePagerAdapter extends PagerAdapter {

        private String filePath;
        View currentView;

        private FilterFilePagerAdapter(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public int getCount() {
            // The maximum int count lets the user swipe far in either direction from the starting
            // item.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new GPUImageView is inflated for every instantiated page; pages are never
            // recycled.
            GPUImageView gpuImageView = (GPUImageView)LayoutInflater.from(getActivity()).inflate(R.layout.filter_file_item_image_view, null);
            gpuImageView.setFilter(FilterTools.createFilter(position % FilterTools.getFilterCount()));
            gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            gpuImageView.setImage(new File(filePath));
            container.addView(gpuImageView);
            return gpuImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leaving the offscreen window are removed here and rebuilt if swiped back into
            // view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity comparison suffices.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The ViewPager calls this for its current page, keeping currentView pointed at what
            // the done button should use.
            currentView = (View) object;
        }
    }
}
