/*
 * Robolectric tests that drive MainActivity through views looked up by resource name and check the
 * sounds, icons, texts, permission requests and ad state that follow. Each test starts from a
 * freshly set-up activity with microphone permission granted. Work posted to the main looper, such
 * as an interstitial load or the timed ad, runs only when a test idles or steps the looper, and
 * many ad checks depend on that.
 */
package com.evrario.sazbaglama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Raw melody names in button order: noteText_btn n loads MELODIES[n - 1]; the first is loaded
     * at start.
     */
    static final String[] MELODIES = {"yallahshufer", "hayvayzara", "zedastemahbub", "zalmzalm",
            "shammebuke", "amanechashm", "lejane", "montazerat", "ajabrasmeyeh", "golneshan", "ghatarek",
            "gavhare", "bjahani", "aydadaybedad", "aylamnu", "agrkatya", "lagolo", "aydlbare",
            "golepamchal", "navaie", "doosetdaram", "buke", "zamana", "kavyar"};
    /**
     * 1-based melody buttons after which the interstitial should have been shown, so no longer
     * loaded.
     */
    static final List<Integer> MELODIES_WITH_AD = Arrays.asList(2, 4, 7, 10, 13, 16, 19, 22, 24);

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void start() {
        // Set before setup because start prepares the first melody; the MediaPlayer shadow cannot
        // prepare a source it has no media info for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Granted after setup, so the start-time request is still recorded while record clicks see
        // the permission held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * getIdentifier gives 0 for an unknown name, so a misspelt id surfaces as a null view, not a
     * compile error.
     */
    int res(String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    View view(String id) {
        return activity.findViewById(res("id", id));
    }

    String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    int drawable(String id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the private mInterstitialAd by reflection; renaming it breaks every ad check.
     */
    InterstitialAd interstitial() {
        return ReflectionHelpers.getField(activity, "mInterstitialAd");
    }

    /**
     * Read afresh each call because stop and leaving the screen replace the player.
     */
    ShadowMediaPlayer melody() {
        return shadowOf(activity.mnote);
    }

    /**
     * Passes only when the player was given this exact android.resource URI with the numeric raw
     * id.
     */
    void assertMelody(String raw) {
        Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + res("raw", raw));
        assertEquals(DataSource.toDataSource(activity, uri), melody().getDataSource());
    }

    /**
     * Playbacks are appended, so the last is the newest start, such as the restart after a speed
     * step.
     */
    ShadowSoundPool.Playback lastPlayback(SoundPool pool, String raw) {
        List<ShadowSoundPool.Playback> played = shadowOf(pool).getResourcePlaybacks(res("raw", raw));
        assertFalse(raw + " was not played", played.isEmpty());
        return played.get(played.size() - 1);
    }

    @Test
    public void startShowsFirstMelodyAndSchedulesTheAdTask() {
        assertTrue(text("note_show_txt").startsWith("نام آهنگ : یالا شوفر :"));
        assertMelody("yallahshufer");
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        // onCreate scheduled it; the rest of the start took the clock a few milliseconds on.
        assertEquals(400_000, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis(), 100);
    }

    @Test
    public void fretDownPlaysItsNoteAndTurnsYellowUpRestoresParde() {
        // View id and raw name per fret; they match except do1, which plays do_one.
        String[][] frets = {{"fa", "fa"}, {"sol", "sol"}, {"la", "la"}, {"si", "si"}, {"do1", "do_one"},
                {"re", "re"}, {"mi", "mi"}, {"fa2", "fa2"}, {"sol2", "sol2"}, {"la2", "la2"}};
        for (String[] fret : frets) {
            View button = view(fret[0]);
            // Frets react to touch: down must play the note once (loop 0) on sp2 and paint plain
            // yellow, up must restore parde.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            ShadowSoundPool.Playback note = lastPlayback(activity.sp2, fret[1]);
            assertEquals(0, note.loop);
            assertEquals(Color.YELLOW, ((ColorDrawable) button.getBackground()).getColor());
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertEquals(res("drawable", "parde"), drawable(fret[0]));
        }
    }

    @Test
    public void eachRhythmButtonLoopsItsSampleAndEveryThirdShowsAnAd() {
        for (int n = 1; n <= 46; n++) {
            // Lets the reload posted after a shown ad run, so each click starts with a loaded ad.
            looper.idle();
            view("ritm_btn" + n).performClick();
            // 1–16 play r1–r16, 17–30 play ritm_17–ritm_30, and 31–46 wrap to ritm_1–ritm_16;
            // button 35 plays ritm_5.
            String raw = n <= 16 ? "r" + n : "ritm_" + (n <= 30 ? n : n - 30);
            ShadowSoundPool.Playback rhythm = lastPlayback(activity.sp, raw);
            assertEquals(-1, rhythm.loop);
            assertEquals(1f, rhythm.rate, 0f);
            // Every third rhythm should show the ad: isLoaded is false for n = 3, 6, …, 45.
            assertEquals("ad shown after rhythm " + n, n % 3 != 0, interstitial().isLoaded());
        }
    }

    @Test
    public void stopOffersAnAdThatReloadsAfterItCloses() {
        // Rhythm 1 is not a third click, so the ad stays loaded; stop shows it and the new load
        // arrives only when the looper idles.
        view("ritm_btn1").performClick();
        assertTrue(interstitial().isLoaded());
        view("btn_stop").performClick();
        assertFalse(interstitial().isLoaded());
        looper.idle();
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void speedStepsRestartTheRhythmAndResetGivesRateOne() {
        view("ritm_btn2").performClick();
        // Each step adds 0.01 to the rate and restarts the rhythm, so two ups show 3 and the
        // newest r2 playback runs at 1.02; tapping the counter resets both.
        view("r_speedup").performClick();
        view("r_speedup").performClick();
        assertEquals("3", text("showspeed_tv"));
        assertEquals(1.02f, lastPlayback(activity.sp, "r2").rate, 1e-4);
        view("r_speeddown").performClick();
        assertEquals("2", text("showspeed_tv"));
        assertEquals(1.01f, lastPlayback(activity.sp, "r2").rate, 1e-4);
        view("showspeed_tv").performClick();
        assertEquals("1", text("showspeed_tv"));
        assertEquals(1f, lastPlayback(activity.sp, "r2").rate, 0f);
    }

    void press(String id, int times) {
        for (int i = 0; i < times; i++) {
            view(id).performClick();
        }
    }

    @Test
    public void speedCountStopsWhereTheRateStops() {
        // Rate = 1 + 0.01 × (count − 1): ups stop at 40 and 1.39, so 6 of 45 presses do nothing,
        // and 39 downs return to 1.
        press("r_speedup", 45);
        assertEquals("40", text("showspeed_tv"));
        assertEquals(1.39f, activity.rSpeed, 1e-4);
        press("r_speeddown", 39);
        assertEquals("1", text("showspeed_tv"));
        assertEquals(1f, activity.rSpeed, 1e-4);
        // Downs stop at -40 and 0.59, 41 steps below 1, so 4 presses do nothing and 41 ups return
        // to 1.
        press("r_speeddown", 45);
        assertEquals("-40", text("showspeed_tv"));
        assertEquals(0.59f, activity.rSpeed, 1e-4);
        press("r_speedup", 41);
        assertEquals("1", text("showspeed_tv"));
        assertEquals(1f, activity.rSpeed, 1e-4);
    }

    @Test
    public void eachMelodyButtonShowsItsTextAndLoadsItsMelody() {
        for (int n = 1; n <= 24; n++) {
            looper.idle();
            // Starting the current melody first shows that a melody button stops it: old and new
            // players must be idle and the play icon back.
            view("note_play").performClick();
            MediaPlayer playing = activity.mnote;
            Button button = (Button) view("noteText_btn" + n);
            button.performClick();
            assertTrue(text("note_show_txt").startsWith("نام آهنگ : " + button.getText() + " :"));
            assertMelody(MELODIES[n - 1]);
            assertFalse(playing.isPlaying());
            assertFalse(activity.mnote.isPlaying());
            assertEquals(res("drawable", "play"), drawable("note_play"));
            assertEquals("ad shown after melody " + n, !MELODIES_WITH_AD.contains(n),
                    interstitial().isLoaded());
        }
    }

    @Test
    public void playPausesRhythmsAndLoopsStopPreparesAnew() {
        view("note_play").performClick();
        assertTrue(activity.mnote.isPlaying());
        assertTrue(activity.mnote.isLooping());
        assertEquals(res("drawable", "stop"), drawable("note_play"));
        view("note_play").performClick();
        assertFalse(activity.mnote.isPlaying());
        assertEquals(res("drawable", "play"), drawable("note_play"));
        view("note_play").performClick();
        MediaPlayer stopped = activity.mnote;
        // Stop must release the old player to END and leave a new one prepared on the same melody,
        // so the next play starts at once.
        view("note_stop").performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, melody().getState());
        assertMelody("yallahshufer");
        assertEquals(res("drawable", "play"), drawable("note_play"));
        view("note_play").performClick();
        assertTrue(activity.mnote.isPlaying());
    }

    @Test
    public void recordPressedTwiceRecordsFromTheMicIntoANewFile() {
        // Denied: a click must start nothing, keep the mic icon and ask again, seen as a different
        // last-request object.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Object asked = shadowOf(activity).getLastRequestedPermission();
        view("btnRec").performClick();
        assertFalse(activity.recState);
        assertEquals(null, activity.recorder);
        assertEquals(res("drawable", "mic"), drawable("btnRec"));
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        view("btnRec").performClick();
        ShadowMediaRecorder recorder = shadowOf(activity.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        String first = recorder.getOutputPath();
        // Each take is a 36-character hex-and-dash name plus _audio_rec.mp4 in recAddress; the
        // last click checks a second take gets another name.
        assertTrue(first.matches(G.recAddress + "/[0-9a-f-]{36}_audio_rec\\.mp4"));
        assertTrue(new File(G.recAddress).isDirectory());
        assertEquals("ضبط کردن شروع شد", ShadowToast.getTextOfLatestToast());
        assertEquals(res("drawable", "stop"), drawable("btnRec"));
        view("btnRec").performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals("ضبط کردن متوقف شد", ShadowToast.getTextOfLatestToast());
        assertEquals(res("drawable", "mic"), drawable("btnRec"));
        view("btnRec").performClick();
        assertNotEquals(first, shadowOf(activity.recorder).getOutputPath());
    }

    /**
     * A new RecFiles per call lists the folder as it is now; its ListView is the content frame's
     * first child because it is set as the whole content.
     */
    ListView recordings(Intent intent) {
        ViewGroup content = Robolectric.buildActivity(RecFiles.class, intent).setup().get()
                .findViewById(android.R.id.content);
        return (ListView) content.getChildAt(0);
    }

    @Test
    public void recordingsListsTheFilesAndPlaysTheOneTapped() throws Exception {
        view("rec_play_btn").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecFiles.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, recordings(intent).getCount());
        // An empty file suffices: listing goes by name and the MediaPlayer shadow plays from media
        // info, not file contents.
        File take = new File(G.recAddress, "take_audio_rec.mp4");
        assertTrue(take.createNewFile());
        ListView list = recordings(intent);
        assertEquals(1, list.getCount());
        // A null view works because the listener uses only the position.
        list.performItemClick(null, 0, 0);
        MediaPlayer player = ((RecFiles) list.getContext()).player;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(take.getPath()), shadowOf(player).getDataSource());
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        view("about_btn").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(about_dev.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(about_dev.class, intent).setup().get());
    }

    @Test
    public void otherAppsSendsAViewIntentAndNothingFailsWithoutAnApp() {
        shadowOf(activity).clearNextStartedActivities();
        // With checkActivities on, an intent no activity resolves throws, so this click passes
        // only if the activity handles that and starts nothing; earlier intents were cleared so
        // the null check counts.
        shadowOf(activity.getApplication()).checkActivities(true);
        view("apps_tv").performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).checkActivities(false);
        view("apps_tv").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void bannerLoadsAndTimedAdShowsEvery400SecondsUntilDestroyed() {
        assertTrue(view("adView").getBackground() instanceof ColorDrawable);
        assertTrue(interstitial().isLoaded());
        // The first queued task should be the timed ad, which moves the clock and uses the ad up;
        // next comes the reload it caused, then the next timed ad 400 000 ms on.
        looper.runOneTask();
        long first = SystemClock.uptimeMillis();
        assertFalse(interstitial().isLoaded());
        looper.runOneTask();
        assertTrue(interstitial().isLoaded());
        looper.runOneTask();
        assertEquals(400_000, SystemClock.uptimeMillis() - first);
        assertFalse(interstitial().isLoaded());
        looper.idle();
        // Destroy must cancel the timed ad: had it run in the next 400 s, isLoaded would be false.
        controller.pause().stop().destroy();
        looper.idleFor(Duration.ofSeconds(400));
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void leavingTheScreenEndsRecordingAndStopsThePlayingMelody() {
        view("btnRec").performClick();
        MediaRecorder recorder = activity.recorder;
        view("note_play").performClick();
        MediaPlayer playing = activity.mnote;
        // Pausing alone must end the recording and swap the playing melody for a fresh prepared
        // player, resetting both icons.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertFalse(activity.recState);
        assertEquals(res("drawable", "mic"), drawable("btnRec"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, melody().getState());
        assertEquals(res("drawable", "play"), drawable("note_play"));
        controller.stop().destroy();
        // Destroy must release both pools; their private mState is read by reflection.
        for (SoundPool pool : new SoundPool[]{activity.sp, activity.sp2}) {
            assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
                    (int) ReflectionHelpers.getField(pool, "mState"));
        }
    }
}
