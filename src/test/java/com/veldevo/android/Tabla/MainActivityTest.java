/*
 * Robolectric tests that build MainActivity fully through setup before each test and drive it with
 * synthetic touches, view taps, button clicks, dialog choices, a menu action and lifecycle steps.
 * They never hear audio: each outcome is read back from the shadow SoundPool's per-resource
 * playback record, the resource id the dancer drawable was created from, the loop dialog's item
 * labels, or log messages filtered by tag. The helpers turn screen fractions into pixel touches
 * and count playbacks by resource. Every test gets a fresh controller, activity and shadow from
 * start(), so no state carries between tests.
 */
package com.veldevo.android.Tabla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowSoundPool sounds;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The shadow records every play call by the resource it was loaded from; the tests assert
        // on this record.
        sounds = shadowOf(activity.soundPool);
    }

    /** Touches the screen at the given fractions of its width and height. */
    void touch(int action, double... fractions) {
        // Fractions come in x, y pairs, one pair per pointer; for example (0.4, 0.5, 0.2, 0.7)
        // gives two pointers, and an odd trailing value is dropped by the integer division.
        int pointers = fractions.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Fractions scale by the display metrics, so on a screen 1000 pixels wide, 0.6 lands
            // at x = 600 whatever device size Robolectric reports.
            coords[i].x = (float) (activity.dm.widthPixels * fractions[2 * i]);
            coords[i].y = (float) (activity.dm.heightPixels * fractions[2 * i + 1]);
        }
        long now = SystemClock.uptimeMillis();
        // Calling onTouchEvent directly skips view dispatch, so the activity's own zone lookup
        // handles the event. The trailing zeros and ones are meta state, button state, x and y
        // precision, device id, edge flags, source and flags.
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A single down at (1, 1) dispatched through the view itself, so the view's own touch
        // handling runs rather than the activity's zone lookup.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Returns each listed id once per recorded playback, grouped in argument order. If tak played
     * twice this gives [tak, tak], so comparing against a list checks both which samples played
     * and how often.
     */
    List<Integer> playedResources(int... resIds) {
        List<Integer> played = new ArrayList<Integer>();
        for (int resId : resIds) {
            for (int i = 0; i < sounds.getResourcePlaybacks(resId).size(); i++) {
                played.add(resId);
            }
        }
        return played;
    }

    int dancerResource() {
        return shadowOf(activity.dancerImage.getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks up drawable dancer_fN by name; an unknown name yields 0, which matches no created
     * drawable.
     */
    int frameResource(int frame) {
        return activity.getResources().getIdentifier("dancer_f" + frame, "drawable", activity.getPackageName());
    }

    ShadowAlertDialog openLoopDialog() {
        activity.findViewById(R.id.btnPlayLoop).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startShowsTheScreenAndLoadsTheSamplesInSoundIdOrder() {
        RelativeLayout layout = activity.findViewById(R.id.ltMainLayout);
        assertSame(layout, activity.mRelativeLayout);
        for (int id : new int[] {R.id.btnDecreaseRate, R.id.btnPlayLoop, R.id.btnIncreaseRate}) {
            assertFalse(((Button) activity.findViewById(id)).getText().toString().isEmpty());
        }
        assertSame(layout, activity.dancerImage.getParent());
        assertEquals(frameResource(1), dancerResource());
        int[] zaghrootaRules = ((RelativeLayout.LayoutParams) activity.zaghrootaImage.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, zaghrootaRules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, zaghrootaRules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(R.drawable.zaghroota, shadowOf(activity.zaghrootaImage.getDrawable()).getCreatedFromResId());
        assertSame(layout, activity.adView.getParent());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) activity.adView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertNotNull(activity.t);

        int[] samples = {R.raw.doum, R.raw.tak, R.raw.tak2, R.raw.tak3, R.raw.triptak, R.raw.sajatleft,
                R.raw.sajatright, R.raw.vocal1, R.raw.vocal2, R.raw.vocal3, R.raw.vocal4, R.raw.vocal5,
                R.raw.vocal6, R.raw.zaghroota, R.raw.loop1, R.raw.loop2};
        // SoundPool ids start at 1 in load order, so playing id n must add exactly one playback of
        // the nth sample; this pins both the loading order and a one-to-one mapping.
        for (int soundId = 1; soundId <= samples.length; soundId++) {
            activity.soundPool.play(soundId, 1, 1, 1, 0, 1);
            assertEquals(1, sounds.getResourcePlaybacks(samples[soundId - 1]).size());
        }
    }

    @Test
    public void drumHitPlaysItsSampleAndStepsTheDancer() {
        touch(MotionEvent.ACTION_DOWN, 0.6, 0.8);
        assertEquals(Arrays.asList(R.raw.tak), playedResources(R.raw.tak));
        assertEquals(2, activity.dancerFrame);
        assertEquals(frameResource(2), dancerResource());
    }

    @Test
    public void firstZoneThatHoldsTheTouchPlays() {
        // each point lies in the named zone and, but for doum's and the sajats', in no earlier one
        double[][] points = {{0.4, 0.5}, {0.1, 0.9}, {0.8, 0.9}, {0.35, 0.3}, {0.2, 0.7}, {0.6, 0.3}, {0.6, 0.8}};
        int[] samples = {R.raw.doum, R.raw.sajatleft, R.raw.sajatright, R.raw.triptak, R.raw.tak2, R.raw.tak3, R.raw.tak};
        for (int i = 0; i < points.length; i++) {
            // Clearing between points makes each assertion see only that point's playback.
            sounds.clearPlayed();
            touch(MotionEvent.ACTION_DOWN, points[i]);
            assertEquals(Arrays.asList(samples[i]), playedResources(samples));
        }
        // Seven hits, each stepping the dancer once from frame 1, leave it on frame 8.
        assertEquals(8, activity.dancerFrame);
    }

    @Test
    public void touchInNoZoneOrNotADownPlaysNothing() {
        // This point lies in no zone, and the up and move at tak's point must be ignored because
        // only down actions play.
        touch(MotionEvent.ACTION_DOWN, 0.99, 0.45);
        touch(MotionEvent.ACTION_UP, 0.6, 0.8);
        touch(MotionEvent.ACTION_MOVE, 0.6, 0.8);
        assertEquals(0, playedResources(R.raw.doum, R.raw.sajatleft, R.raw.sajatright, R.raw.triptak,
                R.raw.tak2, R.raw.tak3, R.raw.tak).size());
        assertEquals(1, activity.dancerFrame);
    }

    @Test
    public void onlyThePointerThatWentDownPlays() {
        // The pointer index 1 is shifted into the action bits: pointer 1, at tak2's point, goes
        // down while pointer 0 rests on doum's point, and only tak2 may sound.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.4, 0.5, 0.2, 0.7);
        assertEquals(Arrays.asList(R.raw.tak2), playedResources(R.raw.doum, R.raw.tak2));
        assertEquals(2, activity.dancerFrame);
    }

    @Test
    public void dancerWrapsAfterTheLastFrame() {
        // Starting from frame 1, 42 steps reach frame 43, the last; the next step wraps back to 1.
        for (int i = 0; i < 42; i++) {
            activity.moveDancer();
        }
        assertEquals(frameResource(43), dancerResource());
        activity.moveDancer();
        assertEquals(1, activity.dancerFrame);
        assertEquals(frameResource(1), dancerResource());
    }

    @Test
    public void dancerPlaysAVocal() {
        tap(activity.dancerImage);
        // Which vocal plays is not fixed, so only the total across all six is checked.
        assertEquals(1, playedResources(R.raw.vocal1, R.raw.vocal2, R.raw.vocal3, R.raw.vocal4, R.raw.vocal5,
                R.raw.vocal6).size());
    }

    @Test
    public void topPicturePlaysZaghroota() {
        tap(activity.zaghrootaImage);
        assertEquals(Arrays.asList(R.raw.zaghroota), playedResources(R.raw.zaghroota));
    }

    @Test
    public void loopDialogPlaysAndStopsTheLoop() {
        ShadowAlertDialog dialog = openLoopDialog();
        assertEquals("Select Drum Loop", dialog.getTitle().toString());
        assertEquals(Arrays.asList("Balady Loop 1", "Balady Loop 2", "Cancel"), Arrays.asList(labels(dialog)));
        // Item 0 starts loop1; a loop count of -1 is SoundPool's endless repeat, at the default
        // rate 1.0.
        dialog.clickOnItem(0);
        ShadowSoundPool.Playback loop = sounds.getResourcePlaybacks(R.raw.loop1).get(0);
        assertEquals(-1, loop.loop);
        assertEquals(1.0f, loop.rate, 0);

        dialog = openLoopDialog();
        // While a loop plays, the third item reads "Stop Loop"; choosing item 1 switches to loop2
        // and the label stays.
        assertEquals("Stop Loop", labels(dialog)[2]);
        dialog.clickOnItem(1);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.loop2).size());
        assertEquals("Stop Loop", labels(openLoopDialog())[2]);

        // With a loop playing, item 2 stops it and clears the stream id to 0, which brings
        // "Cancel" back.
        openLoopDialog().clickOnItem(2);
        assertEquals(0, activity.currentlyPlayingLoopStreamId);
        assertEquals("Cancel", labels(openLoopDialog())[2]);
    }

    String[] labels(ShadowAlertDialog dialog) {
        CharSequence[] items = dialog.getItems();
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = items[i].toString();
        }
        return labels;
    }

    @Test
    public void rateButtonsStepTheRateUsedByTheNextLoop() {
        activity.findViewById(R.id.btnIncreaseRate).performClick();
        activity.findViewById(R.id.btnIncreaseRate).performClick();
        activity.findViewById(R.id.btnDecreaseRate).performClick();
        // The first loop plays at rate 1.0, so two increases and one decrease of 0.01 give 1.0 +
        // 0.02 - 0.01 = 1.01.
        assertEquals(1.01f, activity.currentLoopPlaybackRate, 0.0001);
        // The next loop started must pick up the stepped rate.
        activity.playDrumLoop(2);
        assertEquals(1.01f, sounds.getResourcePlaybacks(R.raw.loop2).get(0).rate, 0.0001);
    }

    @Test
    public void rateStaysWithinItsBounds() {
        for (int i = 0; i < 200; i++) {
            activity.increaseLoopPlaybackRate();
        }
        // 200 steps far overshoot either bound; the tolerance of 0.011 allows about one 0.01 step
        // of float drift at 2.0 and at 0.5.
        assertEquals(2.0f, activity.currentLoopPlaybackRate, 0.011);
        for (int i = 0; i < 200; i++) {
            activity.decreaseLoopPlaybackRate();
        }
        assertEquals(0.5f, activity.currentLoopPlaybackRate, 0.011);
    }

    @Test
    public void exitMenuFinishesWithTheRingStream() {
        // Fires the options-menu item as if chosen; true means the activity handled it.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_exit, 0));
        assertEquals(AudioManager.STREAM_RING, activity.getVolumeControlStream());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleDrivesTheAdAndAnalyticsAndDestroyReleasesTheSounds() {
        // Setup has already created, started and resumed the activity; these further steps must
        // appear in the logs in exactly this order.
        controller.pause().resume().pause().destroy();
        // The pool's released state is read from its private field mState by reflection.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(activity.soundPool, "mState"));
        assertEquals(Arrays.asList("loadAd", "resume", "pause", "resume", "pause", "destroy"), logs("AdView"));
        String start = "reportActivityStart " + MainActivity.class.getName();
        String stop = "reportActivityStop " + MainActivity.class.getName();
        String send = "send {type=appview}";
        // The expected tracker id and message order must match exactly, so any change in which
        // lifecycle step reports or sends breaks this list.
        assertEquals(Arrays.asList("newTracker UA-00000000-0", start, send, stop, send, start, send, stop, send, stop, send),
                logs("GoogleAnalytics"));
    }

    /**
     * Collects the message text of every captured log entry for the tag, in logging order.
     */
    List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
