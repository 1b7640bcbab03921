/*
 * Plays the quiz activity under Robolectric with the choreographer paused, so time moves only when
 * the main looper is idled frame by frame, and timers, animations and round changes land at known
 * moments. Each test calls launch() first, because every helper reads quiz. Helpers wait for a
 * round label that names a company, find the right or a wrong logo by comparing drawable resource
 * ids with the logo array at the same index, and touch it. Sounds are captured through a media
 * player create listener. Vibration, toasts, dialogs and shared preferences show the score, the
 * record and the interstitial count.
 */
package com.sylavio.kits1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Plays SylaVio as a player would, frame by frame, from the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class SylaVioTest {

    /**
     * The six image views a round fills; logo() searches them in this order and returns the first
     * match.
     */
    private static final int[] LOGO_VIEWS = {R.id.imageView1, R.id.imageView2, R.id.imageView3,
            R.id.imageView4, R.id.imageView5, R.id.imageView6};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Edits committed here before launch() are what the activity reads, under the keys "score" and
     * "inter_show".
     */
    private final SharedPreferences prefs = app.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    /**
     * The company at index i pairs with the drawable at index i of R.array.logo, which logo()
     * relies on.
     */
    private final List<String> companies = Arrays.asList(app.getResources().getStringArray(R.array.company));
    /**
     * Holds every player created during the test, including finished ones; playing() filters them
     * by state.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    private ActivityController<? extends SylaVio> controller;
    private SylaVio quiz;
    /**
     * Set just before the frame in which the round's name first showed, so it bounds the answer
     * time from below.
     */
    private long roundShownAfter;

    @Before
    public void pauseFramesAndKnowTheSounds() {
        // Paused, frames run only when the looper is idled, so the test alone decides how much
        // time passes.
        ShadowChoreographer.setPaused(true);
        // Every sound source reports 200 ms length and no preparation delay, so players start
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /** Starts the manifest's launcher activity and returns the company that its first round names. */
    private String launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher is not a SylaVio, so the test fails at once.
        Class<? extends SylaVio> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(SylaVio.class);
        roundShownAfter = System.currentTimeMillis();
        controller = Robolectric.buildActivity(launcher, intent).setup();
        quiz = controller.get();
        return nextRound();
    }

    /** Advances the looper by ms, one frame a step, so that view animations keep its time. */
    private void frames(long ms) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        // A request of 1 ms still runs one whole frame because t starts at 0, and longer spans
        // round up to whole frames.
        for (long t = 0; t < ms; t += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    private String text(int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    /** Runs frames until a round names a company, and returns that name. */
    private String nextRound() {
        // Waits up to 100 frames; labels such as "Good!" or "Time's up!" are not company names, so
        // they keep it waiting.
        for (int i = 0; i < 100 && !companies.contains(text(R.id.textViewLogo)); i++) {
            // Reset before each frame, so the last value comes before the frame that showed the
            // name.
            roundShownAfter = System.currentTimeMillis();
            frames(1);
        }
        assertTrue(text(R.id.textViewLogo), companies.contains(text(R.id.textViewLogo)));
        return text(R.id.textViewLogo);
    }

    /** The drawable resource that an image view shows. */
    private int shownLogo(int view) {
        return shadowOf(((ImageView) quiz.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    /** The shown logo that is the company's, or one that is not. */
    private ImageView logo(String company, boolean named) {
        // Looks up the company's index in the company array and takes the logo at that index; an
        // unknown company gives -1 there.
        int id = app.getResources().obtainTypedArray(R.array.logo).getResourceId(companies.indexOf(company), 0);
        for (int view : LOGO_VIEWS) {
            // With named true this finds the view showing the company's drawable; with false, the
            // first view showing any other.
            if ((shownLogo(view) == id) == named) {
                return quiz.findViewById(view);
            }
        }
        throw new AssertionError("no such logo shown for " + company);
    }

    private void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN at (10,10) is sent; the tests expect the answer to be judged on that
        // alone. The idle then runs posted work without moving the clock.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> playing() {
        List<Integer> playing = new ArrayList<>();
        for (ShadowMediaPlayer sound : sounds) {
            // Only started players count, so a sound that stopped or completed drops out.
            if (sound.getState() == ShadowMediaPlayer.State.STARTED) {
                playing.add(sound.getSourceResId());
            }
        }
        return playing;
    }

    private long vibrated() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private void pressBack() {
        // Back is acted on at key up after a tracked down, so both events are needed.
        quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Clicks a dialog button; the next frame lets its handler run past the window's layout barrier. */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        frames(1);
    }

    /** Plays all 20 rounds, each answered at once, and the second after the last. */
    private void playQuiz(boolean right) {
        // The counter already shows the round before its company name appears, so it is checked
        // first.
        for (int round = 1; round <= 20; round++) {
            assertEquals("/" + round + " of 20", text(R.id.textViewTotalAnswers));
            String name = nextRound();
            touch(logo(name, right));
            // One second lets the answer message clear and the next round, or after round 20 the
            // end of the game, begin.
            frames(1000);
        }
    }

    @Test
    public void startsOnRoundOneAndARightAnswerScoresByTime() throws Exception {
        String name = launch();
        assertEquals("/1 of 20", text(R.id.textViewTotalAnswers));
        assertEquals("0", text(R.id.textViewScore));
        Set<Integer> shown = new HashSet<>();
        for (int view : LOGO_VIEWS) {
            shown.add(shownLogo(view));
        }
        // Six distinct drawables: no logo repeats within a round.
        assertEquals(6, shown.size());

        touch(logo(name, true));
        long elapsed = System.currentTimeMillis() - roundShownAfter;
        assertEquals("Good!", text(R.id.textViewLogo));
        assertEquals(Arrays.asList(R.raw.corrects), playing());
        long score = Long.parseLong(text(R.id.textViewScore));
        // The score must lie between 8050 minus the elapsed time, floored at 50 ms, and 8000. For
        // example, 120 ms elapsed allows 7930 to 8000, and 10 ms is floored to 50, which allows
        // only 8000.
        assertTrue(score + " after " + elapsed + " ms", score <= 8000 && score >= 8050 - Math.max(elapsed, 50));
        assertEquals("1", text(R.id.textViewCorrect));

        frames(1000);
        assertEquals("/2 of 20", text(R.id.textViewTotalAnswers));
        // The second round must name a different company.
        assertFalse(nextRound().equals(name));
    }

    @Test
    public void aWrongAnswerVibratesAndOnlyTheFirstTouchCounts() throws Exception {
        String name = launch();
        touch(logo(name, false));
        assertEquals("Wrong answer!", text(R.id.textViewLogo));
        // A wrong answer vibrates for 500 ms.
        assertEquals(500, vibrated());
        // The right logo touched afterwards changes neither the label nor the counts below.
        touch(logo(name, true));
        assertEquals("Wrong answer!", text(R.id.textViewLogo));
        assertEquals(Arrays.asList(R.raw.error), playing());
        assertEquals("0", text(R.id.textViewScore));
        assertEquals("0", text(R.id.textViewCorrect));
    }

    @Test
    public void theClockRunsOutAfterEightSecondsAndTheNextRoundFollows() throws Exception {
        String name = launch();
        // At 7.9 s the name still shows; 200 ms more crosses the eight-second limit.
        frames(7900);
        assertEquals(name, text(R.id.textViewLogo));
        frames(200);
        assertEquals("Time's up!", text(R.id.textViewLogo));
        assertEquals(500, vibrated());
        frames(1000);
        assertEquals("/2 of 20", text(R.id.textViewTotalAnswers));
    }

    @Test
    public void aRecordIsStoredAtTheEndAndTheExitDialogFollows() throws Exception {
        // A stored best of 1 lets any positive final score beat it.
        prefs.edit().putLong("score", 1).commit();
        launch();
        playQuiz(true);
        assertEquals(Long.parseLong(text(R.id.textViewScore)), prefs.getLong("score", 0));
        assertEquals(app.getString(R.string.personal_record), ShadowToast.getTextOfLatestToast());
        // The exit dialog is not shown yet; it only appears after one more second.
        assertNull(ShadowAlertDialog.getLatestDialog());
        frames(1000);
        dialog("Do you really want exit?");
    }

    @Test
    public void aTieIsARecordAndALowerScoreLeavesTheBest() throws Exception {
        launch();
        // Every answer is wrong, so the score stays 0, the same as the empty default, and that tie
        // must count as a record.
        playQuiz(false);
        assertEquals(app.getString(R.string.personal_record), ShadowToast.getTextOfLatestToast());

        prefs.edit().putLong("score", 5).commit();
        ShadowToast.reset();
        // With the best raised to 5, a pause and resume must neither lower it nor show another
        // toast.
        controller.pause().resume();
        assertEquals(5, prefs.getLong("score", 0));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theExitAndCompletionDialogsCountInterstitialsUpToTwo() throws Exception {
        launch();
        pressBack();
        // The negative button only closes the dialog; the activity keeps running.
        click(dialog("Do you really want exit?"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(quiz.isFinishing());
        pressBack();
        click(dialog("Do you really want exit?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(quiz.isFinishing());
        assertEquals(1, prefs.getLong("inter_show", 0));

        // A fresh activity is started and one answer is given, then the level is ended directly
        // instead of playing all 20 rounds.
        touch(logo(launch(), true));
        quiz.onFinishLevel();
        // The message must match the app's text character for character, including the current
        // score.
        click(dialog("Congratulation you completed the game !! Yuor score is " + text(R.id.textViewScore)),
                DialogInterface.BUTTON_POSITIVE);
        assertTrue(quiz.isFinishing());
        assertEquals(2, prefs.getLong("inter_show", 0));

        // A third exit must leave the count at 2, since the dialogs raise it only up to two.
        launch();
        pressBack();
        click(dialog("Do you really want exit?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(quiz.isFinishing());
        assertEquals(2, prefs.getLong("inter_show", 0));
    }

    @Test
    public void comingBackStartsANewRoundAndTheCountCarriesOn() throws Exception {
        String name = launch();
        // A full stop and restart moves the counter to round 2 at once.
        controller.pause().stop().restart().start().resume();
        assertEquals("/2 of 20", text(R.id.textViewTotalAnswers));
        // Two frames are enough for the new round to show its name.
        frames(2);
        String next = text(R.id.textViewLogo);
        assertFalse(next.equals(name));
        touch(logo(next, true));
        assertEquals("Good!", text(R.id.textViewLogo));
    }
}
