/*
 * Shows a full-screen, swipeable viewer for a list of image URLs, starting at a chosen index, and
 * closes itself once the viewer finishes its exit-hiding state. The static launcher puts the URL
 * list and start index into the Intent extras "data" and "imagePosition". onCreate reads them
 * back, sets up the watcher with a Glide-based loader and an error image, and calls show. The
 * window is marked secure, so Android blocks screenshots of it.
 */
package com.nortatra.xidi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.nortatra.xidi.R;
import com.nortatra.xidi.widget.imagewatchor.GlideSimpleLoader;
import com.nortatra.xidi.widget.imagewatchor.ImageWatcher;

import java.util.ArrayList;
import java.util.List;

public class TxLookMaxImageActivity extends AppCompatActivity {


    /**
     * Starts nothing for a null or empty list, so onCreate never gets an empty "data" list through
     * this path.
     */
    public static void luncher(Context context, ArrayList<String> images, int position) {
        if (images != null && images.size() > 0) {
            context.startActivity(new Intent(context, TxLookMaxImageActivity.class).putStringArrayListExtra("data", images).putExtra("imagePosition", position));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_activity_look_max_image);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .navigationBarColor(R.color.colorPrimary).statusBarAlpha(0f)
                .statusBarDarkFont(false)
                .init();
        ImageWatcher watcher = findViewById(R.id.v_image_watcher);
        watcher.setErrorImageRes(R.drawable.default_bg); // 配置error图标
        watcher.setLoader(new GlideSimpleLoader());

        // 配置回调，退出隐藏时关闭界面
        watcher.setOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
            @Override
            public void onStateChangeUpdate(ImageWatcher imageWatcher, ImageView clicked, int position, String url, float animatedValue, int actionTag) {
            }

            @Override
            public void onStateChanged(final ImageWatcher imageWatcher, int position, String uri, int actionTag) {
                // Only STATE_EXIT_HIDING closes the screen. Every other state change is ignored.
                if (actionTag == ImageWatcher.STATE_EXIT_HIDING) {
                    finish();
                }
            }
        });

        watcher.setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
            @Override
            public void onPictureLongPress(ImageView v, String url, int pos) {
            }
        });
        List<Object> dataList = new ArrayList<>();
        // Needs the "data" extra, as luncher sets it. The strings are copied into a List<Object>
        // because that is the list type passed to show.
        dataList.addAll(getIntent().getStringArrayListExtra("data"));

        int position = getIntent().getIntExtra("imagePosition", 0);
        // An index past the end falls back to the first image. For example, position 5 with 3
        // images shows image 0.
        if (position >= dataList.size()) {
            position = 0;
        }
        watcher.show(dataList, position);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

    }
}
