/*
 * Panel that slides in from the right, shows a hint and a button, and tells a DismissListener when
 * the device is shaken. show stores the listener and starts the shared ShakeDetector with this
 * view as its callback. If the content is hidden, show also makes it visible, reveals the button
 * only when a given package is installed, enables detection and animates in. hide disables
 * detection and slides out. release stops the detector and drops the reference to it, so it must
 * be the last call.
 */
package com.lenovo.ms.show.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;

public class ShortCutView extends LinearLayout implements View.OnClickListener, ShakeDetector.OnShakeListener {

    public interface DismissListener {
        void onDismiss();
    }

    private final Context context;

    private final LayoutInflater inflater;

    private final View contentView;

    private ShakeDetector shakeDetector;

    private Button barcodeButton;
    private TextView shakeHint;

    private DismissListener listener;

    public ShortCutView(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated without a parent and then added as this view's only child in
     * initViews.
     */
    public ShortCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shakeDetector = ShakeDetector.getInstance(this.context);
        contentView = inflater.inflate(R.layout.mshow_short_cut_view, null);
        initViews();
    }

    private void initViews() {
        addView(contentView);
        shakeHint = (TextView) contentView.findViewById(R.id.shake);
        barcodeButton = (Button) contentView.findViewById(R.id.barcode);
        // The button starts hidden, and only showIfAppInstalled makes it visible.
        barcodeButton.setVisibility(View.GONE);
        barcodeButton.setOnClickListener(this);
    }

    /**
     * This runs from the sensor callback and relies on show having set the listener first.
     */
    @Override
    public void onShake() {
        // 当堆短动作检测到后的回调；
        listener.onDismiss();
    }

    /* 现实快捷方式的视图 */
    public void show(DismissListener listener) {

        // 设置堆短动作监听器；
        this.listener = listener;
        // start runs even when the panel is already visible, replacing the detector's callback
        // with this view and resetting its shaking flag.
        shakeDetector.start(this);
        // MagicShow应用是否已下载，（是，显示扫描二维码按钮;否，不显示）
        barcodeButton.setVisibility(View.GONE);
        if(contentView.getVisibility() == View.GONE || contentView.getVisibility() == View.INVISIBLE) {
            contentView.setVisibility(View.VISIBLE);
            showIfAppInstalled("com.lenovo.ms.magicshow");
            shakeDetector.setEnabled(true);
            contentView.startAnimation(createSlideInAnimation(600));
        }
    }

    /**
     * Calling stop also clears the detector's callback. After the detector reference is nulled,
     * show, hide and refresh would have no detector to use.
     */
    public void release() {
        shakeDetector.stop();
        shakeDetector.setEnabled(false);
        shakeDetector = null;
        listener = null;
    }

    /**
     * A NameNotFoundException leaves packageInfo null, so the button keeps its current visibility.
     * This method only ever reveals the button and never hides it.
     */
    private void showIfAppInstalled(final String packageName) {
        // 查询包，  如果存在，  显示扫描二维码按钮;
        PackageInfo packageInfo = null;
        try {
            final PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            barcodeButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the scan button again when the panel is visible and the scanning app is installed.
     */
    public void refresh() {
        if (contentView.getVisibility() == View.VISIBLE) {
            showIfAppInstalled("com.lenovo.ms.magicshow");
        }
    }

    /**
     * Using INVISIBLE, which show also treats as hidden, means a later show runs the slide-in
     * again.
     */
    public void hide() {
        if(contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.INVISIBLE);
            shakeDetector.setEnabled(false);
            contentView.startAnimation(createSlideOutAnimation(600));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The X offset goes from one full parent width to the right back to 0, and Y stays unchanged.
     */
    private static Animation createSlideInAnimation(int duration) {
        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

        animation.setDuration(duration);
        return animation;
    }

    /**
     * This mirrors the slide-in: it moves from 0 to one parent width to the right.
     */
    private static Animation createSlideOutAnimation(int duration) {
        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

        animation.setDuration(duration);
        return animation;
    }

    /**
     * No view id is handled, so clicks on the button have no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

}
