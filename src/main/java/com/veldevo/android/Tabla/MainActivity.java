/*
 * Runs a one-screen drum pad: a touch on a screen region plays a percussion sample from a shared
 * SoundPool and advances a dancer animation, two image views play vocal samples, and three buttons
 * choose, stop and speed up or slow down a looping drum track. onCreate loads every sample, builds
 * the views and turns fixed screen fractions into pixel bounds, which onTouchEvent then tests. The
 * loop methods share currentlyPlayingLoopStreamId, where 0 means no loop is running, and
 * currentLoopPlaybackRate, which is used when a loop starts and is pushed to the running stream on
 * each rate button press. The lifecycle callbacks pause, resume and destroy the ad banner and
 * report activity start and stop to analytics.
 */
package com.veldevo.android.Tabla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Random;

public class MainActivity extends Activity {
    DisplayMetrics dm;

    private Menu menu;

    Button btnDecreaseRate;
    Button btnIncreaseRate;
    Button btnPlayLoop;

    RelativeLayout mRelativeLayout;

    Tracker t;

    AdView adView;

    SoundPool soundPool;
    //    maps sound ids to the loaded SoundPool samples
    HashMap<Integer, Integer> soundPoolMap;
    AudioManager audioManager;

    //    actual sounds and volumes
    float volume;
    /**
     * volume is curVolume divided by maxVolume, a 0 to 1 fraction passed as both left and right
     * volume to every play call; with the music stream at 7 of 15 it is about 0.47.
     */
    float curVolume;
    float maxVolume;

    /**
     * Pixel bounds of the touch zones, computed once in onCreate from the screen size and not
     * updated afterwards.
     */
    double doumLowerX, doumLowerY, doumUpperX, doumUpperY;
    double midX, midY;
    double upperLeftLowerX, upperLeftLowerY;
    double sajatLeftUpperX, sajatLeftUpperY, sajatLeftLowerX, sajatLeftLowerY;
    double sajatRightUpperX, sajatRightUpperY, sajatRightLowerX, sajatRightLowerY;
    double upperRightUpperX, upperRightUpperY;
    double zaghrootaUpperX, zaghrootaUpperY, zaghrootaLowerX, zaghrootaLowerY;

    /**
     * Stream id from the last loop play call; 0 means no loop is playing, and SoundPool.play also
     * returns 0 when it fails, so a failed start reads as no loop.
     */
    int currentlyPlayingLoopStreamId;
    /**
     * These ids are passed straight to soundPool.play and stop, not looked up in soundPoolMap, so
     * each must equal the id that load returned for its sample.
     */
    int doumSoundId = 1;
    int takSoundId = 2;
    int tak2SoundId = 3;
    int tak3SoundId = 4;
    int triptakSoundId = 5;
    int sajatLeftSoundId = 6;
    int sajatRightSoundId = 7;
    /**
     * The six vocal ids run consecutively from 8 to 13, so the dancer listener can pick one by
     * adding a random offset to vocal1SoundId.
     */
    int vocal1SoundId = 8;
    int vocal2SoundId = 9;
    int vocal3SoundId = 10;
    int vocal4SoundId = 11;
    int vocal5SoundId = 12;
    int vocal6SoundId = 13;
    int zaghrootaSoundId = 14;
    int drumLoop1SoundId = 15;
    int drumLoop2SoundId = 16;

    ImageView dancerImage;
    /**
     * Number N of the current dancer_fN drawable; moveDancer keeps it from 1 to 43.
     */
    int dancerFrame;

    ImageView zaghrootaImage;

    Random r = new Random();

    // current loop rate
    float currentLoopPlaybackRate = 1.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        t = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        setContentView(R.layout.main);
        dancerFrame = 1;

//        Create the SoundPool
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The dancer and top picture play before onTouchEvent refreshes the volume, so the first
        // touch on them needs the volume set here.
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = curVolume / maxVolume;
        // Up to 100 streams can sound at once, so quick or multi-finger taps overlap instead of
        // cutting each other off.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
        // Each load runs asynchronously, so a tap made before its sample has finished loading
        // plays nothing.
        soundPoolMap = new HashMap<Integer, Integer>();
//        need to be hard coded to match soundId's
        soundPoolMap.put(doumSoundId, soundPool.load(this, R.raw.doum, 1));
        soundPoolMap.put(takSoundId, soundPool.load(this, R.raw.tak, 1));
        soundPoolMap.put(tak2SoundId, soundPool.load(this, R.raw.tak2, 1));
        soundPoolMap.put(tak3SoundId, soundPool.load(this, R.raw.tak3, 1));
        soundPoolMap.put(triptakSoundId, soundPool.load(this, R.raw.triptak, 1));
        soundPoolMap.put(sajatLeftSoundId, soundPool.load(this, R.raw.sajatleft, 1));
        soundPoolMap.put(sajatRightSoundId, soundPool.load(this, R.raw.sajatright, 1));
        soundPoolMap.put(vocal1SoundId, soundPool.load(this, R.raw.vocal1, 1));
        soundPoolMap.put(vocal2SoundId, soundPool.load(this, R.raw.vocal2, 1));
        soundPoolMap.put(vocal3SoundId, soundPool.load(this, R.raw.vocal3, 1));
        soundPoolMap.put(vocal4SoundId, soundPool.load(this, R.raw.vocal4, 1));
        soundPoolMap.put(vocal5SoundId, soundPool.load(this, R.raw.vocal5, 1));
        soundPoolMap.put(vocal6SoundId, soundPool.load(this, R.raw.vocal6, 1));
        soundPoolMap.put(zaghrootaSoundId, soundPool.load(this, R.raw.zaghroota, 1));
        soundPoolMap.put(drumLoop1SoundId, soundPool.load(this, R.raw.loop1, 1));
        soundPoolMap.put(drumLoop2SoundId, soundPool.load(this, R.raw.loop2, 1));

        // screen size, used to scale the touch areas of the drum
        dm = new DisplayMetrics();
        // Fills dm with the display's width and height in pixels; all zone bounds below are
        // derived from these.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // setup the dancer
        dancerImage = new ImageView(this);
        setContentView(R.layout.main);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.ltMainLayout);
        // The dancer starts on frame 1 and its drawable is found by name, which is the same lookup
        // moveDancer uses.
        dancerImage.setImageResource(this.getResources().getIdentifier("dancer_f1", "drawable", this.getPackageName()));
        dancerImage.setAdjustViewBounds(true);
        dancerImage.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mRelativeLayout.addView(dancerImage);
        dancerImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // nextInt(6) yields 0 to 5, so the id ranges from 8 to 13, one of the six vocal
                // samples, e.g. offset 3 plays vocal4.
                soundPool.play(vocal1SoundId + r.nextInt(6), volume, volume, 1, 0, 1.0f);
                // Returning false leaves the touch unconsumed, so only the initial down reaches
                // this listener, and each press plays one clip.
                return false;
            }
        });

        //setup the Zaghroota picture at top
        zaghrootaImage = new ImageView(this);
        zaghrootaImage.setImageResource(R.drawable.zaghroota);
        zaghrootaImage.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams zaghrootaLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the picture to the top centre of the layout.
        zaghrootaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        zaghrootaLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRelativeLayout.addView(zaghrootaImage, zaghrootaLayoutParams);
        zaghrootaImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                soundPool.play(zaghrootaSoundId, volume, volume, 1, 0, 1.0f);
                return false;
            }
        });

        // setup controls for rate
        btnDecreaseRate = (Button) findViewById(R.id.btnDecreaseRate);
        btnDecreaseRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                decreaseLoopPlaybackRate();
            }
        });

        btnIncreaseRate = (Button) findViewById(R.id.btnIncreaseRate);
        btnIncreaseRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                increaseLoopPlaybackRate();
            }
        });

        btnPlayLoop = (Button) findViewById(R.id.btnPlayLoop);
        btnPlayLoop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDrumLoopOptions();
            }
        });

        // touch areas as fractions of the screen size
        doumLowerX = dm.widthPixels * 0.268750;
        doumUpperX = dm.widthPixels * 0.540625;
        doumLowerY = dm.heightPixels * 0.439583;
        doumUpperY = dm.heightPixels * 0.63958333;

        // midX and midY split the screen into quadrants for the tak zones; on 320 by 480 they fall
        // at x 128 and y 256.
        midX =  dm.widthPixels * 0.4;
        midY = dm.heightPixels * 0.533333;

        upperLeftLowerX = dm.widthPixels * 0.025;
        upperLeftLowerY = dm.heightPixels * 0.17608696;

        sajatLeftUpperX = dm.widthPixels * 0.0125;
        sajatLeftUpperY = dm.heightPixels * 0.81304348;
        sajatLeftLowerX = dm.widthPixels * 0.2625;
        sajatLeftLowerY = dm.heightPixels * 0.9826087;

        sajatRightUpperX =  dm.widthPixels * 0.73125;
        sajatRightUpperY =  dm.heightPixels * 0.8;
        sajatRightLowerX =  dm.widthPixels * 0.984375;
        sajatRightLowerY =  dm.heightPixels * 0.96956522;

        upperRightUpperX =  dm.widthPixels * 0.9375;
        upperRightUpperY =  dm.heightPixels * 0.11956522;

        zaghrootaUpperX =  dm.widthPixels * 0.428125;
        zaghrootaUpperY =  dm.heightPixels * 0.00652174;
        zaghrootaLowerX =  dm.widthPixels * 0.56875;
        zaghrootaLowerY =  dm.heightPixels * 0.10434783;

//        set volume to match playbutton
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Create the adView.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        // Insert the adView into the screen.
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Placed at the bottom of the layout, under the drum views.
        mRelativeLayout.addView(adView, childParams);

        // Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // An app-view hit is sent on every pause, resume and destroy.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        // Frees the samples and stops a loop that is still playing.
        soundPool.release();
        super.onDestroy();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void moveDancer() {
        // Frames wrap around: from 43 the counter goes to 44, which is reset to 1.
        dancerFrame++;
        if (dancerFrame > 43) {
            dancerFrame = 1;
        }
        // Resolves dancer_fN by name at run time, so each frame from 1 to 43 must exist as a
        // drawable.
        dancerImage.setImageResource(this.getResources().getIdentifier("dancer_f" + dancerFrame, "drawable", this.getPackageName()));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
//        change volumne to match current player setting
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Read again on each touch, so a change made with the volume keys applies from the next
        // tap on.
        volume = curVolume / maxVolume;

        // Each pointer in the event is checked, but only the one that went down can hit a zone;
        // the other fingers are still held from earlier events.
        final int touchPointerCount = event.getPointerCount();
        for (int touchPointer = 0; touchPointer < touchPointerCount; touchPointer++) {
            final float x = event.getX(touchPointer);
            final float y = event.getY(touchPointer);
            final int action = event.getActionMasked(); // DOWN, UP, MOVE
            final int touchPointerIndex = event.getActionIndex();
            // On ACTION_DOWN the action index is 0; on ACTION_POINTER_DOWN it is the index of the
            // new finger, so held fingers are skipped and each tap sounds once.
            if (touchPointer != touchPointerIndex) {
                continue;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                        // Zones are tested in this order and the first match wins: doum, left and
                        // right sajat, then upper-left triptak, lower-left tak2, upper-right tak3
                        // and lower-right tak. The doum rectangle straddles midX and midY, so on
                        // 320 by 480 a tap at (150, 260) plays doum even though it also lies in
                        // the lower-right tak quadrant.
                        if (x >= doumLowerX &&
                                x < doumUpperX &&
                                y >= doumLowerY &&
                                y < doumUpperY) {
                            //drum was touched
                            soundPool.play(doumSoundId, volume, volume, 1, 0, 1.0f);
                            // Every zone hit advances the dancer by exactly one frame, so the
                            // animation speed follows the tapping speed.
                            moveDancer();
                        } else if (x >= sajatLeftUpperX &&
                                x < sajatLeftLowerX &&
                                y >= sajatLeftUpperY &&
                                y < sajatLeftLowerY) {
                            //drum was touched
                            soundPool.play(sajatLeftSoundId, volume, volume, 1, 0, 1.0f);
                            moveDancer();
                        } else if (x >= sajatRightUpperX &&
                                x < sajatRightLowerX &&
                                y >= sajatRightUpperY &&
                                y < sajatRightLowerY) {
                            //drum was touched
                            soundPool.play(sajatRightSoundId, volume, volume, 1, 0, 1.0f);
                            moveDancer();
                        } else if (x >= upperLeftLowerX &&
                                x < midX &&
                                y >= upperLeftLowerY &&
                                y < midY) {
                            //drum was touched
                            soundPool.play(triptakSoundId, volume, volume, 1, 0, 1.0f);
                            moveDancer();
                        } else if (x >= 0 &&
                                x < midX &&
                                y >= midY) {
                            //drum was touched
                            soundPool.play(tak2SoundId, volume, volume, 1, 0, 1.0f);
                            // Reached only for lower-left touches that missed the doum and left
                            // sajat rectangles tested before it.
                            moveDancer();
                        } else if (x >= midX &&
                                x < upperRightUpperX &&
                                y >= upperRightUpperY &&
                                y < midY) {
                            //drum was touched
                            soundPool.play(tak3SoundId, volume, volume, 1, 0, 1.0f);
                            moveDancer();
                        } else if (x >= midX &&
                                y >= midY) {
                            //drum was touched
                            soundPool.play(takSoundId, volume, volume, 1, 0, 1.0f);
                            // Catches every remaining touch with x at or past midX and y at or
                            // past midY, including the right sajat gaps.
                            moveDancer();
                        } // no else
                    // Touches matching no zone, such as the strip above 0.176 of the height on the
                    // left half or above about 0.12 on the right, play nothing and leave the
                    // dancer still.
                    break;
                }
                default:
                    // do nothing
            }
        }
        // The event is always reported as handled; moves and lifts fall through the switch and do
        // nothing.
        return true;
    }

    /** for option menu **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
//        called when user clicks a menu option
        switch (item.getItemId()) {
            case R.id.menu_exit:
                // Hands the hardware volume keys back to the ringer stream before the activity
                // closes.
                setVolumeControlStream(AudioManager.STREAM_RING);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showDrumLoopOptions() {
        final CharSequence[] items = {"Balady Loop 1", "Balady Loop 2", "Cancel"};
        // Only the label changes; the third entry always calls stopDrumLoop.
        if (currentlyPlayingLoopStreamId > 0) {
            items[2] = "Stop Loop";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Drum Loop");
        // With no loop running, stopDrumLoop sees id 0 and does nothing, so choosing Cancel just
        // closes the dialog.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item) {
                    case 0:
                        playDrumLoop(1);
                        break;
                    case 1:
                        playDrumLoop(2);
                        break;
                    case 2:
                        stopDrumLoop();
                        break;
                }
            }
        });
        builder.show();
    }

    public void playDrumLoop(int loopIndex) {
        // Stopping first keeps at most one loop stream alive, so picking a second loop replaces
        // the first instead of layering on it.
        stopDrumLoop();
        // refresh volume
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = curVolume / maxVolume;

        switch(loopIndex) {
            case 1:
                // Priority 10 is above the taps' 1, so when streams run short the loop is kept
                // over a tap; a loop count of -1 repeats until stop is called, and the stored rate
                // is applied from the start.
                currentlyPlayingLoopStreamId = soundPool.play(drumLoop1SoundId, volume, volume, 10, -1, currentLoopPlaybackRate);
                break;
            case 2:
                currentlyPlayingLoopStreamId = soundPool.play(drumLoop2SoundId, volume, volume, 10, -1, currentLoopPlaybackRate);
                break;
        }
    }

    public void stopDrumLoop() {
        // Resetting to 0 marks that no loop is running, which the dialog label and the rate
        // methods read.
        if (currentlyPlayingLoopStreamId > 0) {
            soundPool.stop(currentlyPlayingLoopStreamId);
            currentlyPlayingLoopStreamId = 0;
        }
    }

    public void increaseLoopPlaybackRate() {
        // The bound is checked before stepping, so from about 1.995 one more press gives about
        // 2.005; float steps of 0.01 also drift slightly from exact hundredths.
        if (currentLoopPlaybackRate < 2.0f) {
            currentLoopPlaybackRate += 0.01f;
        }
        // Applied to the running loop at once; with no loop, the new rate is only stored and is
        // used by the next playDrumLoop.
        if (currentlyPlayingLoopStreamId > 0) {
            soundPool.setRate(currentlyPlayingLoopStreamId, currentLoopPlaybackRate);
        }
    }

    public void decreaseLoopPlaybackRate() {
        // Same step and check as increaseLoopPlaybackRate, so the rate can go one step below 0.5
        // at most.
        if (currentLoopPlaybackRate > 0.5f) {
            currentLoopPlaybackRate -= 0.01f;
        }
        if (currentlyPlayingLoopStreamId > 0) {
            soundPool.setRate(currentlyPlayingLoopStreamId, currentLoopPlaybackRate);
        }
    }
}
