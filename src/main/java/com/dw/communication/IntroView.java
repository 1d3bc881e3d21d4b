/*
 * Builds a full-screen intro: a background image, a gradient overlay and a bottom text panel with
 * a title, a subtitle and two small labels. It then runs a timed sequence that ends by calling the
 * finish callback. On construction it also migrates the stored translation mode and shuffles the
 * language pages, so the first page shown varies. typeTitle swaps the title and types the subtitle
 * one character at a time. onDetachedFromWindow cancels the tracked callbacks and animators. A
 * click listener wraps the same finish task the timers use.
 */
package com.dw.communication;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridge.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Plays the cinematic eagle intro with a shuffled localized title and a typed subtitle. */
public final class IntroView extends FrameLayout {

    public int currentPage;
    public final TextView titleView;
    public final TextView subtitleView;
    /**
     * Pages for the interface language in random order, read-only after construction; index 0
     * supplies the first title and subtitle.
     */
    public final List<LanguageEntry> messages;
    /**
     * Animators and typing tasks are tracked so onDetachedFromWindow can cancel them.
     */
    public final ArrayList<Animator> animators = new ArrayList<>();
    public final ArrayList<Runnable> typingTasks = new ArrayList<>();
    /**
     * Kept so detaching can remove it before it runs at 2650 ms.
     */
    public TaskRunner pendingRunnable;
    public boolean detached;

    public IntroView(MainActivity activity, boolean animated, Runnable onFinished) {
        super(activity);

        setBackgroundColor(Color.rgb(178, 224, 249));

        // Moves the legacy translation engine setting to the v2 key once.
        Context appContext = activity.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("dw_config", 0);
        // The v2 key is written only when absent, so this runs on the first launch without it and
        // later launches skip it.
        if (!prefs.contains("translation_engine_mode_v2")) {
            String mode;
            // Source order: an existing v1 mode is normalized; otherwise a stored experimental
            // flag of false gives "best"; a true flag or no flag gives "automatic".
            if (prefs.contains("translation_engine_mode_v1")) {
                mode = CommunicatorUtils.normalizeTranslationMode(prefs.getString("translation_engine_mode_v1", ""));
            } else if (prefs.contains("premium_translation_experimental_v1")
                    && !prefs.getBoolean("premium_translation_experimental_v1", false)) {
                mode = "best";
            } else {
                mode = "automatic";
            }
            // A "premium" result from any source is stored as "automatic".
            if ("premium".equals(mode)) {
                mode = "automatic";
            }
            prefs.edit().putString("translation_engine_mode_v2", mode).apply();
        }

        String language = LanguageUtils.normalizeLanguageCode(prefs.getString("interface_language", "en"));
        ArrayList<LanguageEntry> pages = new ArrayList<>(LanguageCatalog.orderedLanguages(language));
        // A fresh Random gives a new page order on each launch; the list must not be empty, since
        // get(0) below needs a first page.
        Collections.shuffle(pages, new Random());
        messages = Collections.unmodifiableList(pages);

        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.dw_cinematic_intro);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setContentDescription("Eagle Communicator eagle carrying a message");
        addView(imageView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        View overlay = new View(activity);
        // The gradient runs from transparent at the top to solid white at the bottom, behind the
        // text panel anchored there.
        overlay.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.TRANSPARENT,
                        Color.argb(64, 255, 255, 255),
                        Color.WHITE
                }
        ));
        addView(overlay, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        LinearLayout textPanel = new LinearLayout(activity);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        textPanel.setGravity(Gravity.CENTER);
        textPanel.setPadding(UiStyles.dp(activity, 24), UiStyles.dp(activity, 12),
                UiStyles.dp(activity, 24), UiStyles.dp(activity, 12));

        titleView = UiStyles.createLabel(
                activity,
                messages.get(0).title,
                27,
                UiStyles.textColor,
                Typeface.BOLD
        );
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(2);
        textPanel.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        subtitleView = UiStyles.createLabel(
                activity,
                messages.get(0).subtitle,
                18,
                UiStyles.accentDarkColor,
                Typeface.NORMAL
        );
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setMinLines(2);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = UiStyles.dp(activity, 6);
        textPanel.addView(subtitleView, subtitleParams);

        TextView promise = UiStyles.createLabel(
                activity,
                "Messages, calls and team tools.",
                13,
                UiStyles.accentDarkColor,
                Typeface.BOLD
        );
        promise.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams promiseParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        promiseParams.topMargin = UiStyles.dp(activity, 8);
        textPanel.addView(promise, promiseParams);

        TextView brand = UiStyles.createLabel(
                activity,
                "Northwind - Field Crew",
                10,
                UiStyles.accentDarkColor,
                Typeface.NORMAL
        );
        brand.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams brandParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        brandParams.topMargin = UiStyles.dp(activity, 9);
        textPanel.addView(brand, brandParams);

        LayoutParams textParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        textParams.leftMargin = UiStyles.dp(activity, 26);
        textParams.rightMargin = UiStyles.dp(activity, 26);
        textParams.bottomMargin = UiStyles.dp(activity, 64);
        addView(textPanel, textParams);

        // One finish task serves the click listener, the short path and the final timer.
        Runnable finishTask = new GuardedRunnable(this, onFinished, 0);
        setOnClickListener(new RunOnClick(finishTask, 1));
        if (!animated) {
            // Without animation, the intro ends after 320 ms with the full texts already shown.
            postDelayed(finishTask, 320);
            return;
        }

        imageView.setScaleX(1.16f);
        imageView.setScaleY(1.16f);
        imageView.setAlpha(0f);
        // Both animate() calls use the same ViewPropertyAnimator; each start() launches only the
        // properties set since the last one, with the duration current then. Alpha therefore takes
        // 900 ms, and the scale takes 3800 ms with the decelerating curve.
        imageView.animate()
                .alpha(1f)
                .setDuration(900)
                .start();
        imageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(3800)
                .setInterpolator(new DecelerateInterpolator(1.4f))
                .start();

        ValueAnimator animatedVisible = ValueAnimator.ofFloat(0f, 1f);
        animatedVisible.setDuration(1500);
        animatedVisible.addUpdateListener(new ImageAnimationListener(imageView, 0));
        animatedVisible.addListener(new OverlayAnimatorListener(imageView, 0));
        animatedVisible.start();
        animators.add(animatedVisible);

        // Everything but the image starts hidden and the subtitle empty, so the later timed steps
        // reveal them.
        overlay.setAlpha(0f);
        textPanel.setAlpha(0f);
        promise.setAlpha(0f);
        brand.setAlpha(0f);
        subtitleView.setText("");
        // Timeline in milliseconds: the image fade ends at 900, the overlay and text panel step
        // runs at 1450, the two small labels at 2100, the pending task at 2650, the image scale
        // ends at 3800 and finish runs at 5200.
        Runnable showUi = new GuardedRunnable(this,
                new AttachmentPreparer(this, overlay, textPanel, 7), 1);
        postDelayed(showUi, 1450);
        Runnable showSupport = new GuardedRunnable(
                this,
                new DispatchRunnable2(promise, brand, 9), 1);
        postDelayed(showSupport, 2100);
        pendingRunnable = new TaskRunner(this, 7);
        postDelayed(pendingRunnable, 2650);
        postDelayed(new GuardedRunnable(this, finishTask, 1), 5200);
    }

    public final void typeTitle(LanguageEntry page) {
        if (page == null) {
            return;
        }
        TextView title = titleView;
        // Cancelling first stops an unfinished fade from a previous call before the title dims to
        // 0.35 and fades back to full over 220 ms.
        title.animate().cancel();
        title.setAlpha(0.35f);
        title.setText(page.title);
        title.animate().alpha(1f).setDuration(220).start();

        String subtitle = page.subtitle;
        // Pending keystrokes of the previous subtitle are removed so two subtitles never
        // interleave.
        for (Runnable typingTask : typingTasks) {
            removeCallbacks(typingTask);
        }
        typingTasks.clear();
        subtitleView.setText("");
        // Each prefix is posted at index times 24 ms, so a 10-character subtitle gains one letter
        // every 24 ms and is complete at 240 ms; an empty subtitle posts nothing and stays blank.
        for (int index = 1; index <= subtitle.length(); index++) {
            Runnable task = new DispatchRunnable2(this, subtitle.substring(0, index), 10);
            typingTasks.add(task);
            postDelayed(task, index * 24L);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // The flag is set first; then the typing tasks, the pending task and the tracked animators
        // are cancelled and their lists cleared before the superclass runs.
        detached = true;
        for (Runnable typingTask : typingTasks) {
            removeCallbacks(typingTask);
        }
        typingTasks.clear();
        TaskRunner task = pendingRunnable;
        if (task != null) {
            removeCallbacks(task);
        }
        pendingRunnable = null;
        for (Animator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        super.onDetachedFromWindow();
    }
}
