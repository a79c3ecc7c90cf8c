// Stand-in for the youth Banner library (not served here): only the members this app calls.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout with one ImageView per image; only the current page is visible. Auto-play moves
 * to the next page (wrapping around) every delay ms while the view is attached to a window.
 * Style 1 adds a row of page dots at the bottom.
 */
public class Banner extends FrameLayout {
    private static final int STYLE_CIRCLE_INDICATOR = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> pages = new ArrayList<>();
    private final List<Object> images = new ArrayList<>();
    private LinearLayout indicator;

    private OnBannerListener listener;
    private ImageLoader imageLoader;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private int bannerStyle;
    private boolean started;
    private int current;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (!started || !autoPlay || pages.size() < 2) {
                return;
            }
            showPage((current + 1) % pages.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && current >= 0 && current < pages.size()) {
                    listener.OnBannerClick(current);
                }
            }
        });
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Only style 1 draws anything extra here, a row of dots; the library's number and title
     * indicator styles are accepted and ignored.
     */
    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    public Banner setImages(List<?> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }
        return this;
    }

    public Banner start() {
        handler.removeCallbacks(advance);
        removeAllViews();
        pages.clear();
        indicator = null;
        current = 0;
        for (Object path : images) {
            // Each image becomes a stacked ImageView switched by visibility, so unlike the
            // library, which pages through a ViewPager, the user cannot swipe between images.
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setVisibility(GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), path, page);
            }
        }
        if (bannerStyle == STYLE_CIRCLE_INDICATOR && pages.size() > 1) {
            addIndicator();
        }
        started = true;
        if (!pages.isEmpty()) {
            showPage(0);
        }
        schedule();
        return this;
    }

    private void addIndicator() {
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(6 * density);
        int gap = Math.round(3 * density);
        indicator = new LinearLayout(getContext());
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap, 0, gap, 0);
            indicator.addView(dot, lp);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = Math.round(8 * density);
        addView(indicator, lp);
    }

    private void showPage(int position) {
        current = position;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        if (indicator != null) {
            for (int i = 0; i < indicator.getChildCount(); i++) {
                GradientDrawable shape = (GradientDrawable) indicator.getChildAt(i).getBackground();
                shape.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            }
        }
    }

    private void schedule() {
        handler.removeCallbacks(advance);
        if (started && autoPlay && pages.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(advance, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
