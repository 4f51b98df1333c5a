/*
 * Shows one remote image in a zoomable PhotoView, with a title in the toolbar and a back button
 * that closes the screen. Callers open it through start or startWithTransition. Both build the
 * same intent through createIntent, which stores the title and URL as extras. initData reads those
 * extras back through getTitleText and getImageUrl. initData loads the image into photoView, which
 * is assigned in initView, so initView must run first.
 */
package com.bramebex.gridsplus.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.utils.IntentUtils;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity {
    private PhotoView photoView;

    public static void start(Context context, String title, String url) {
        context.startActivity(createIntent(context, title, url));
    }

    /**
     * Scales the new screen up from transitionView. For a 200x100 view, the animation starts at
     * (100, 50) relative to the view with an initial size of 200x100.
     */
    public static void startWithTransition(Activity activity, String title, String url,
                                           View transitionView) {
        Intent intent = createIntent(activity, title, url);
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeScaleUpAnimation(
                transitionView,
                transitionView.getWidth() / 2,
                transitionView.getHeight() / 2,
                transitionView.getWidth(),
                transitionView.getHeight()
        );
        try {
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            start(activity, title, url);
        }

    }

    /**
     * The extra keys written here must match the keys read by getTitleText and getImageUrl, or the
     * screen shows no title and no image.
     */
    @NonNull
    private static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("ARGUMENT_TITLE", title);
        intent.putExtra("ARGUMENT_URL", url);
        return intent;
    }


    @Override
    protected int getLayoutId() {
        // The layout must contain an iv_photo view, because initView casts it to PhotoView.
        return R.layout.activity_modify_avatar;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();

        photoView = (PhotoView) findViewById(R.id.iv_photo);
        // Names the image view for shared-element transitions, using a fixed name.
        ViewCompat.setTransitionName(photoView, "PhotoViewActivity");

        toolbarLeftImage.setVisibility(View.VISIBLE);

        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void initData() {
        Glide.with(this).load(getImageUrl())
                .into(photoView);

        toolbarTitle.setText(getTitleText());
    }

    /**
     * Reads back the title extra that createIntent stored.
     */
    public String getTitleText() {
        return IntentUtils.getStringExtraOrNull(getIntent(), "ARGUMENT_TITLE");
    }

    public String getImageUrl() {
        return IntentUtils.getStringExtraOrNull(getIntent(), "ARGUMENT_URL");
    }
}
