/*
 * Records named actions against a millisecond counter and replays them by calling MainActivity's
 * public no-argument methods of the same names. While recording, a timer increments timeStampInMs
 * about every millisecond, and recordAction files each name under the current count in
 * recordingMap. Playback resets the counter and, on each tick, invokes the names stored at that
 * count before advancing it. The map can be turned into "key*name,name,|" text, parsed back from
 * it, and written to private storage. Call init before playing or saving, and create or load the
 * map before recording or playing.
 */
package com.veldevo.android.Tabla;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
Format:
       <TimeStamp in ms>*<RECORDINGEVENT>,<RECORDINGEVENT>,...|

*/
public class TablaRecorder {

    /**
     * Name of the file in app-private storage that saveRecordingFile writes.
     */
    static final String RECORDING_FILE_NAME = "TablaRecording.txt";

    /**
     * Recording and playback share this field, so each stop cancels whichever timer started last;
     * each start builds a new one because a cancelled Timer cannot be rescheduled.
     */
    Timer tablaRecorderTimer ;
    MainActivity myMainActivity;
    // volatile, as the timer thread advances it while recordAction reads it on the caller's thread
    volatile int timeStampInMs;
    /**
     * Maps a tick count to the action names recorded at that tick; the LinkedHashMap keeps entries
     * in first-recorded order when written out.
     */
    LinkedHashMap<Integer,List<String>> recordingMap ;

    public void init(MainActivity mainActivity){
        myMainActivity = mainActivity;
    }

    public void startRecording() {
        // A fresh map discards any earlier or loaded recording.
        recordingMap = new LinkedHashMap<Integer,List<String>>();
        tablaRecorderTimer = new Timer("TablaRecorderTimer");
        timeStampInMs = 0;

        // First run after 1 ms, then every 1 ms; fixed-rate scheduling runs late ticks in quick
        // succession, so the count follows elapsed time.
        tablaRecorderTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                increaseTimeStamp();
            }
        }, 1, 1);
    }

    public void increaseTimeStamp(){
        timeStampInMs++;
    }

    public void stopRecording(){
        tablaRecorderTimer.cancel();

    }

    /**
     * Replays the current recordingMap, which must already exist from recording or loading.
     */
    public void playRecording(){
        tablaRecorderTimer = new Timer("TablaRecorderTimer");
        timeStampInMs = 0;

        tablaRecorderTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The step runs before the increment, so actions stored under 0 fire on the first
                // tick.
                playRecordingStepForMs();
                increaseTimeStamp();
            }
        }, 1, 1);
    }
    public void stopPlaying(){
        tablaRecorderTimer.cancel();
    }

    // Invokes, by name, each MainActivity method recorded at the current timestamp
    private void playRecordingStepForMs(){
        List<String> actionNames = recordingMap.get(timeStampInMs);
        if (actionNames != null) {
            for (String actionName : actionNames) {
                if (actionName != null) {
                    try {
                        // getMethod finds only public, no-argument methods, inherited ones
                        // included; an unknown name is printed and skipped, and the rest of the
                        // list still runs.
                        Method m = MainActivity.class.getMethod(actionName);
                        m.invoke(myMainActivity);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void recordAction(String actionMethodName){
        addValueToRecordingMap(timeStampInMs,actionMethodName);
    }

    private void addValueToRecordingMap(Integer timeStampInMs, String actionMethodName) {
        // Actions in the same millisecond share one list, kept in call order.
        List<String> actionNames = recordingMap.get(timeStampInMs);
        if(actionNames == null) {
            actionNames = new ArrayList<String>();
            recordingMap.put(timeStampInMs, actionNames);
        }
        actionNames.add(actionMethodName);
    }
    /**
     * Example: {5:[a,b], 12:[c]} gives "5*a,b,|12*c,|", with a comma after every name and a pipe
     * after every entry.
     */
    public String recordingMapToStringFileContents(){

        String returnString = "";
        for (Map.Entry<Integer, List<String>> entry : recordingMap.entrySet()) {
            returnString += entry.getKey().toString();
            returnString += "*";
            for(String iteratorString :entry.getValue()){
                returnString += iteratorString;
                returnString += ",";
            }
            returnString += "|";
        }
        return returnString;
    }

    public void loadRecordingMapFromStringFileContents(String fileContent){
        //Split into '|'
        recordingMap = new LinkedHashMap<Integer,List<String>>();
        // The pipe is escaped because split takes a regex; trailing empty strings are dropped, so
        // the final "|" adds no element.
        List<String> recordingArray = new ArrayList(Arrays.asList(fileContent.split("\\|")));
        String timestampInMsString;
        Integer timestampInMs;
        String actionNamesString;
        List<String> actionNames;
        for(String pipeCommaSeparatedString : recordingArray ){
            // Empty content, a recording with no actions, splits into one empty element.
            if (pipeCommaSeparatedString.isEmpty()) {
                continue;
            }
            //split by * -> timestamp: str[0], action names: str[1]
            timestampInMsString = pipeCommaSeparatedString.split("\\*")[0];

            //Make comma separated string in actionNames
            actionNamesString = pipeCommaSeparatedString.split("\\*")[1];
            // "a,b," splits to [a,b], since the trailing empty string is dropped.
            actionNames = new ArrayList(Arrays.asList(actionNamesString.split(",")));

            // A non-numeric key throws NumberFormatException.
            timestampInMs = Integer.valueOf(timestampInMsString);
            // If a key repeats, the later list replaces the earlier one.
            recordingMap.put(timestampInMs,actionNames);
        }
    }
    // Writes the recording's text to a file of the app's private storage
    public void saveRecordingFile(){
        // MODE_PRIVATE replaces any existing file, and try-with-resources closes the stream even
        // when write fails.
        try (FileOutputStream recordingFile = myMainActivity.openFileOutput(RECORDING_FILE_NAME, Context.MODE_PRIVATE)) {
            // getBytes uses the platform default charset.
            recordingFile.write(recordingMapToStringFileContents().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




}
