/*
 * Tests for TablaRecorder on a freshly set up MainActivity: init binds the recorder to the
 * activity before each test, and any timer left running is cancelled after it so it cannot fire
 * into later tests. They check that recording files each action under the millisecond it happened,
 * that the map survives the text format both ways in key order, that replay calls the activity's
 * methods by name and skips an unknown one, and that saving writes that text to the app's files
 * directory.
 */
package com.veldevo.android.Tabla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TablaRecorderTest {
    MainActivity activity;
    /**
     * JUnit makes a new test instance per method, so each test gets its own recorder.
     */
    TablaRecorder recorder = new TablaRecorder();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        recorder.init(activity);
    }

    @After
    public void cancelTimer() {
        // The timer is null when a test never started recording or playback.
        if (recorder.tablaRecorderTimer != null) {
            recorder.tablaRecorderTimer.cancel();
        }
    }

    @Test
    public void recordsActionsAtTheirMillisecond() throws Exception {
        recorder.startRecording();
        recorder.recordAction("moveDancer");
        // The 50 ms pause puts the second action under a later millisecond key; the key-set order
        // then matches call order.
        Thread.sleep(50);
        recorder.recordAction("increaseLoopPlaybackRate");
        recorder.stopRecording();
        List<Integer> times = new ArrayList<Integer>(recorder.recordingMap.keySet());
        assertEquals(2, times.size());
        assertTrue(times.get(1) > times.get(0));
        assertEquals(Arrays.asList("moveDancer"), recorder.recordingMap.get(times.get(0)));
        assertEquals(Arrays.asList("increaseLoopPlaybackRate"), recorder.recordingMap.get(times.get(1)));
    }

    @Test
    public void recordingTurnsIntoTextAndBack() {
        LinkedHashMap<Integer, List<String>> recording = new LinkedHashMap<Integer, List<String>>();
        recording.put(5, Arrays.asList("a", "b"));
        recording.put(9, Arrays.asList("c"));
        recorder.recordingMap = recording;
        // Each entry is the time, an asterisk, each name followed by a comma, then a bar; so 5
        // with a and b becomes "5*a,b,|".
        assertEquals("5*a,b,|9*c,|", recorder.recordingMapToStringFileContents());

        recorder.loadRecordingMapFromStringFileContents("5*a,b,|9*c,|");
        assertEquals(recording, recorder.recordingMap);
        assertEquals(Arrays.asList(5, 9), new ArrayList<Integer>(recorder.recordingMap.keySet()));

        // Empty text yields an empty map.
        recorder.loadRecordingMapFromStringFileContents("");
        assertTrue(recorder.recordingMap.isEmpty());
    }

    @Test
    public void replayCallsTheRecordedMethodsPastAnUnknownName() throws Exception {
        recorder.loadRecordingMapFromStringFileContents("0*moveDancer,noSuchMethod,increaseLoopPlaybackRate,|");
        recorder.playRecording();
        // The 200 ms wait lets the timer fire the time-0 entry; frame 1 to 2 and rate 1.0 to 1.01
        // show both known methods ran despite the unknown name between them.
        Thread.sleep(200);
        recorder.stopPlaying();
        assertEquals(2, activity.dancerFrame);
        assertEquals(1.01f, activity.currentLoopPlaybackRate, 0.0001);
    }

    @Test
    public void savesTheRecordingsTextToPrivateStorage() throws Exception {
        recorder.loadRecordingMapFromStringFileContents("5*a,b,|9*c,|");
        recorder.saveRecordingFile();
        // The file sits under getFilesDir and must hold exactly the recording text.
        File saved = new File(activity.getFilesDir(), TablaRecorder.RECORDING_FILE_NAME);
        assertEquals("5*a,b,|9*c,|", new String(Files.readAllBytes(saved.toPath())));
    }
}
