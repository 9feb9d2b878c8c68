/*
 * Plays the timing game under Robolectric by launching the activity that the manifest lists for
 * MAIN/LAUNCHER, then clicking its buttons and reading its views and fields. The game changes its
 * views from its own threads by posting to the main looper. For that reason every wait here idles
 * that looper and polls on the real wall clock. start sets the static controller, which the
 * lifecycle tests then use, and each test sets the activity field, which the after-test hook
 * reads. The tests cover the layout, a full five-round game and a restart, scoring, clear, return,
 * exit and the MyCommn timer threads.
 */
package click.nobiru.time_game1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each test starts the app from its launcher intent and plays through its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    private MainActivity2 activity;
    /**
     * Static so that tests can destroy the activity that start built; each call to start
     * overwrites it.
     */
    private static ActivityController<? extends Activity> controller;

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, as the phone would. */
    static MainActivity2 start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The cast below needs the launcher entry to be MainActivity2; setup runs create, start
        // and resume before the activity is handed back.
        controller = Robolectric.buildActivity(type, intent).setup();
        return (MainActivity2) controller.get();
    }

    /** Runs what the game's threads post until the condition holds, or fails after timeoutMs. */
    static void until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline is on the real clock because the game threads sleep in real time; fail
        // throws, which is the only other way out of the loop.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idles before each check so that whatever the threads posted has reached the views.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives the background threads time to post more.
            Thread.sleep(10);
        }
    }

    /** Lets the threads run for ms, then runs what they posted. */
    static void pause(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs the work it posted to the main looper before the caller
        // reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the round with this many rounds left to begin. */
    void awaitRound(int left) throws InterruptedException {
        // A round counts as begun only when text_left_num shows this number and textTimer2 is
        // visible; for example, awaitRound(4) waits for "4" together with a visible textTimer2.
        until(() -> text(R.id.text_left_num).equals(String.valueOf(left))
                && visibility(R.id.textTimer2) == View.VISIBLE, 5000);
    }

    @After
    public void idleLoop() {
        // activity stays null if start threw before it was assigned, so n1_StartButton is cleared
        // only on an activity that exists.
        if (activity != null) {
            activity.n1_StartButton = false;
        }
    }

    @Test
    public void launch() throws Exception {
        activity = start();
        assertNotNull(activity.getSupportActionBar());
        View frame = activity.findViewById(R.id.lLWaku1);
        for (int id : new int[] {R.id.text_kadai_time, R.id.textTimer1, R.id.textTimer2,
                R.id.text_point, R.id.text_total_point, R.id.text_left_num}) {
            View view = activity.findViewById(id);
            // Climbs the parent chain; if it reaches null, the view lies outside lLWaku1 and
            // assertSame fails.
            while (view != null && view != frame) {
                view = (View) view.getParent();
            }
            assertSame(frame, view);
        }
        assertEquals(View.VISIBLE, visibility(R.id.buttonStart));
        assertEquals(View.INVISIBLE, visibility(R.id.buttonStop));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // thread2 is already running after setup; after destroy it must end within the 5-second
        // join.
        assertTrue(activity.thread2.isAlive());
        controller.destroy();
        activity.thread2.join(5000);
        assertFalse(activity.thread2.isAlive());
    }

    @Test
    public void playsFiveRoundsThenASecondGame() throws Exception {
        activity = start();
        // The index is the number of rounds left; slot 0 is unused and slot 5 is never compared,
        // so the round with 3 left expects #00ff2f.
        String[] colours = {null, "#e64417", "#e6e317", "#00ff2f", "#17afe6"};
        click(R.id.buttonStart);
        awaitRound(5);
        assertEquals(View.INVISIBLE, visibility(R.id.buttonStart));
        assertEquals(View.VISIBLE, visibility(R.id.buttonStop));
        // The target is in whole seconds, from 1 to 10.
        int target = Integer.parseInt(text(R.id.text_kadai_time));
        assertTrue(target >= 1 && target <= 10);
        String shown = text(R.id.textTimer1);
        until(() -> !text(R.id.textTimer1).equals(shown), 2000);
        // Stops the first round with under 900 ms left, so it scores.
        until(() -> activity.zannTime < 900, 11000);
        int total = 0;
        long stopped = 0;
        for (int left = 5; left >= 1; left--) {
            if (left < 5) {
                awaitRound(left);
                // A new round must start no sooner than 1000 ms after the stop press.
                assertTrue(System.currentTimeMillis() - stopped >= 1000);
                int colour = ((ColorDrawable) activity.findViewById(R.id.lLWaku1).getBackground())
                        .getColor();
                assertEquals(Color.parseColor(colours[left]), colour);
            }
            stopped = System.currentTimeMillis();
            click(R.id.buttonStop);
            int point = Integer.parseInt(text(R.id.text_point));
            if (left == 5) {
                // Stopping under 900 ms gives at least 20 points: 899 ms is 8 whole hundreds, and
                // 100 - 80 = 20.
                assertTrue(point >= 20 && point <= 100);
                // A second press in the pause between rounds neither scores nor counts a round.
                click(R.id.buttonStop);
            }
            total += point;
            // The shown total must equal the sum of the points read, which proves the extra press
            // added nothing.
            assertEquals(String.valueOf(total), text(R.id.text_total_point));
            // Waits for textTimer2 to hide before the next round is awaited.
            until(() -> visibility(R.id.textTimer2) == View.INVISIBLE, 2000);
        }
        assertEquals(View.VISIBLE, visibility(R.id.buttonStart));
        assertEquals(View.INVISIBLE, visibility(R.id.buttonStop));
        // After the fifth round the countdown must be halted: the text read 100 ms in must be
        // unchanged 1300 ms later.
        pause(100);
        String last = text(R.id.textTimer1);
        pause(1300);
        assertEquals(last, text(R.id.textTimer1));
        assertEquals(View.INVISIBLE, visibility(R.id.textTimer2));

        // A second game: its first round keeps its target and its cover.
        click(R.id.buttonStart);
        // Start resets the point and the total at once, before the first round begins.
        assertEquals("0", text(R.id.text_point));
        assertEquals("0", text(R.id.text_total_point));
        until(() -> text(R.id.text_left_num).equals("5"), 2000);
        String second = text(R.id.text_kadai_time);
        // Polls every 20 ms for 1.5 s; the target, the visible textTimer2 and the count of 5 must
        // all stay fixed.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            pause(20);
            assertEquals(second, text(R.id.text_kadai_time));
            assertEquals(View.VISIBLE, visibility(R.id.textTimer2));
            assertEquals("5", text(R.id.text_left_num));
        }
    }

    @Test
    public void scoresByTimeLeft() throws Exception {
        activity = start();
        // Each pair is a time left in ms and the expected point; they fit 100 minus 10 per whole
        // 100 ms for 1 to 999 ms (250 gives 100 - 2*10 = 80) and 0 at or below 0 or from 1000 up.
        int[][] cases = {{-5, 0}, {0, 0}, {1, 100}, {99, 100}, {100, 90}, {250, 80}, {999, 10},
                {1000, 0}, {5000, 0}};
        for (int[] c : cases) {
            activity.zannTime = c[0];
            activity.calcPoint_1();
            assertEquals("time left " + c[0], c[1], activity.point);
        }
    }

    @Test
    public void clearStopsTheLoop() throws Exception {
        activity = start();
        click(R.id.buttonStart);
        awaitRound(5);
        click(R.id.buttonClear);
        // Gives the threads 100 ms to react, then requires the timer text to stay frozen for 500
        // ms while the buttons stay as they were in play.
        pause(100);
        String shown = text(R.id.textTimer1);
        pause(500);
        assertEquals(shown, text(R.id.textTimer1));
        assertEquals(View.INVISIBLE, visibility(R.id.buttonStart));
        assertEquals(View.VISIBLE, visibility(R.id.buttonStop));
    }

    @Test
    public void returnToMainRebindsAndPlays() throws Exception {
        activity = start();
        View oldTimer = activity.textTimer1;
        click(R.id.buttonReturn);
        // Return must bind the fields to the newly inflated views, the same ones findViewById now
        // finds.
        assertNotSame(oldTimer, activity.textTimer1);
        assertSame(activity.findViewById(R.id.textTimer1), activity.textTimer1);
        assertSame(activity.findViewById(R.id.buttonStop), activity.buttonStop);
        click(R.id.buttonStart);
        awaitRound(5);
        assertEquals(View.VISIBLE, visibility(R.id.buttonStop));
        // The timer must move off "00:00:00", which proves the rebound view still receives
        // updates.
        until(() -> !text(R.id.textTimer1).equals("00:00:00"), 2000);
    }

    /** Thrown in place of System.exit, so the test JVM lives on. */
    static class Exit extends SecurityException {
        /**
         * The status code that was passed to System.exit.
         */
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Test
    public void endDestroysThenExits() throws Exception {
        activity = start();
        // A one-slot array, so the anonymous callback can write a result that the test reads
        // afterwards.
        boolean[] destroyed = {false};
        activity.getApplication().registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    public void onActivityDestroyed(Activity a) {
                        destroyed[0] = a == activity;
                    }
                    public void onActivityCreated(Activity a, Bundle b) {}
                    public void onActivityStarted(Activity a) {}
                    public void onActivityResumed(Activity a) {}
                    public void onActivityPaused(Activity a) {}
                    public void onActivityStopped(Activity a) {}
                    public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                });
        // checkPermission is left empty so that only exit is blocked and the manager can still be
        // removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            // An Exit thrown inside the click handler comes back wrapped in an
            // IllegalStateException, so the catch walks the cause chain to find it.
            click(R.id.buttonEnd);
            fail("no exit");
        } catch (IllegalStateException onClick) {
            Throwable exit = onClick;
            while (!(exit instanceof Exit)) {
                exit = exit.getCause();
            }
            assertEquals(-1, ((Exit) exit).status);
        } finally {
            System.setSecurityManager(null);
        }
        // The activity must already have been destroyed by the time exit was called.
        assertTrue(destroyed[0]);
    }

    @Test
    public void myStartCountsDownAndMyStopEndsIt() throws Exception {
        activity = start();
        // A blank timer and a visible textTimer2 give a known starting state.
        activity.textTimer1.setText("");
        activity.textTimer2.setVisibility(View.VISIBLE);
        long begun = System.currentTimeMillis();
        activity.myStart();
        shadowOf(Looper.getMainLooper()).idle();
        int target = Integer.parseInt(text(R.id.text_kadai_time));
        assertTrue(target >= 1 && target <= 10);
        // maxTime is the target in ms; a target of 7 means 7000.
        assertEquals(target * 1000, activity.maxTime);
        until(() -> visibility(R.id.textTimer2) == View.INVISIBLE, 2000);
        until(() -> text(R.id.textTimer1).equals("00:00:00"), 20000);
        // A run lasts at least 3000 ms even when the target is shorter: a 2 s target still takes
        // 3000 ms or more, and an 8 s target takes at least 8000.
        assertTrue(System.currentTimeMillis() - begun >= Math.max(3000, target * 1000));

        activity.myStart();
        pause(500);
        // After myStop, the text the test sets must survive 4 s, so no further ticks reach the
        // view.
        activity.myStop();
        activity.textTimer1.setText("stopped");
        pause(4000);
        assertEquals("stopped", text(R.id.textTimer1));
    }

    @Test
    public void myCommnTimersRunUntilTheirFlagIsCleared() throws Exception {
        activity = start();
        MyCommn commn = activity.myCommn;
        TextView up = new TextView(activity);
        TextView late = new TextView(activity);
        TextView never = new TextView(activity);
        // late and never both start hidden; late must become visible, while never must stay
        // hidden.
        late.setVisibility(View.INVISIBLE);
        never.setVisibility(View.INVISIBLE);
        activity.textTimer2.setVisibility(View.VISIBLE);
        long begun = System.currentTimeMillis();
        // Each run is stopped by clearing the goFlg slot of its number: clearing 7 keeps never
        // hidden, and clearing 4 and 5 freezes the text of up and timer[5].
        commn.timeStart1(4, up, activity.handler);
        commn.gettime11(5);
        commn.testDisp(0, 6, late, activity.handler);
        commn.testDisp(0, 7, never, activity.handler);
        commn.setThreadTextView1(null, 8, activity.handler);
        until(() -> visibility(R.id.textTimer2) == View.INVISIBLE, 2000);
        pause(300);
        // Slot 7 is cleared 300 ms after textTimer2 hides, before late appears at least 1000 ms
        // after begun, so never's run is cut off in time.
        commn.goFlg[7] = false;
        until(() -> late.getVisibility() == View.VISIBLE, 3000);
        assertTrue(System.currentTimeMillis() - begun >= 1000);
        String first = up.getText().toString();
        long firstTimed = commn.timer[5];
        // Both the counting view and timer[5] must still be advancing after late has shown.
        until(() -> !first.equals(up.getText().toString()) && commn.timer[5] > firstTimed, 2000);

        commn.goFlg[4] = false;
        commn.goFlg[5] = false;
        // The 200 ms lets any iteration already in progress finish; the values sampled then must
        // match 300 ms later.
        pause(200);
        String counted = up.getText().toString();
        long timed = commn.timer[5];
        pause(300);
        assertEquals(counted, up.getText().toString());
        assertEquals(timed, commn.timer[5]);
        assertEquals(View.INVISIBLE, never.getVisibility());
    }
}
