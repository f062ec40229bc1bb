/*
 * Checks MIDI and audio playback through the bridge, using Robolectric's media player shadow.
 * playMidi writes the given data to a temporary .mid file on external storage and plays it. When
 * playback completes it runs the given callback and deletes the file. The audio methods load, play
 * and stop one player held by the bridge, and the tests read the bridge's player and file fields
 * directly.
 */
package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

/** MIDI and audio files. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * The base64 MIDI data passed to playMidi; the tests do not check its content.
	 */
	static final String MIDI = "TVRoZAAAAAYAAAABAGA=";

	/** Robolectric's player plays what it is given media info for: here any source, of half a second. */
	static void playableMedia() {
		// Every data source reports a 500 ms duration, so idling for 600 ms takes playback to its
		// end.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void playMidiPlaysToTheEndAndRunsTheCallback() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		// Storage is not mounted by default, so no temporary file can be made: playMidi returns
		// false, shows an alert and keeps the error for getLastPlayMidiError.
		assertFalse(cam.playMidi(MIDI, "onMidiDone()"));
		assertEquals("Error writing to storage", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(cam.getLastPlayMidiError().startsWith("Unable to create a temporary file. External storage is NOT available"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		playableMedia();
		assertTrue(cam.playMidi(MIDI, "onMidiDone()"));
		assertNull(cam.getLastPlayMidiError());
		File midi = cam._midiFilePlaying;
		assertTrue(midi.getName().endsWith(".mid"));
		StartApp.idle();
		assertTrue(cam._midiPlayer.isPlaying());
		// 600 ms is past the 500 ms duration, so completion runs the callback, drops the player
		// and deletes the file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("javascript:onMidiDone()", StartApp.page(app));
		assertNull(cam._midiPlayer);
		assertFalse(midi.exists());

		assertTrue(cam.playMidi(MIDI, "onMidiDone2()"));
		midi = cam._midiFilePlaying;
		StartApp.idle();
		// Stopping early releases the player and deletes the file without running onMidiDone2, so
		// the last script is still the first callback.
		cam.stopMidiPlayback();
		assertNull(cam._midiPlayer);
		assertFalse(midi.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("javascript:onMidiDone()", StartApp.page(app));
	}

	@Test
	public void audioFileLoadsPlaysAndStops() throws Exception {
		ClientActionManager cam = StartApp.bridge(StartApp.launch());
		playableMedia();
		// Opening this path throws, so loadAudioFile returns false for it.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/missing.mp3"), new FileNotFoundException());
		assertFalse(cam.loadAudioFile("/sdcard/Music/missing.mp3"));
		assertTrue(cam.loadAudioFile("/sdcard/Music/wonderwall.mp3"));
		cam.playCurrentAudioFile();
		assertTrue(cam._audioPlayer.isPlaying());
		// Loading another file while one is playing leaves the player stopped until play is called
		// again.
		assertTrue(cam.loadAudioFile("/sdcard/Music/champagne.mp3"));
		assertFalse(cam._audioPlayer.isPlaying());
		cam.playCurrentAudioFile();
		cam.stopCurrentAudioFile();
		assertFalse(cam._audioPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(cam._audioPlayer).getState());
	}
}
