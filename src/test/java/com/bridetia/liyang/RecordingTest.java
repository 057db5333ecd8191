/*
 * Tests voice capture on two paths. AudioUtility records AMR with MediaRecorder and samples its
 * amplitude from one Timer thread, while ZIMMP3Recorder reads PCM from AudioRecord and a
 * ZIMDataEncodeThread writes it to a file. A fake microphone set through ShadowAudioRecord feeds
 * exact bytes. record starts a capture and waits until the file holds them all, and endRecord
 * waits until the AudioRecord is released. The last test calls ZIMLameUtility's MP3 encoder
 * directly.
 */
package com.bridetia.liyang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	private AppActivity activity;
	/**
	 * The last AudioRecord the fake microphone read for; it is set on the reading thread and
	 * polled by the test, hence volatile.
	 */
	private volatile AudioRecord device;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void unplugMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Polls every 5 ms and fails with "timed out" after 5 s.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}

	/**
	 * The microphone: gives the PCM bytes, paced, then reads of length 0; after each read that gave
	 * data, the next read first posts the periodic position notification, as the device does.
	 */
	private void plugMicrophone(final byte[] pcm) {
		// given[0] counts the bytes handed out and given[1] is the last read's size, so only a
		// read that follows data posts the notification.
		final int[] given = {0, 0};
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				device = record;
				if (given[1] > 0) {
					// AudioRecord's private static native-event entry is reached by reflection.
					ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
							ClassParameter.from(Object.class, new WeakReference<AudioRecord>(record)),
							ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
							ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
				}
				// Once pcm runs out, n is 0: 55200 bytes read 22080 at a time give 22080, 22080,
				// 11040, then 0 on every later read.
				int n = Math.min(size, pcm.length - given[0]);
				System.arraycopy(pcm, given[0], data, offset, n);
				given[0] += n;
				given[1] = n;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return n;
			}
		});
	}

	private File record(byte[] pcm) throws Exception {
		plugMicrophone(pcm);
		// Reset so that the wait below needs a read made for this recording.
		device = null;
		final File file = File.createTempFile("voice", ".pcm");
		assertEquals(0, ZIMMP3Recorder.startRecord(file.getPath()));
		// Ends only once the microphone was read and the file holds every byte it gave.
		await(() -> device != null && file.length() == pcm.length);
		return file;
	}

	private int endRecord() throws Exception {
		int answer = ZIMMP3Recorder.endRecord();
		// STATE_UNINITIALIZED shows the AudioRecord was released, so the next recording can open
		// one.
		await(() -> device.getState() == AudioRecord.STATE_UNINITIALIZED);
		return answer;
	}

	@Test
	public void amrRecordingRunsAndSamplesTheAmplitude() throws Exception {
		File old = new File(activity.getFilesDir(), "voice.amr");
		new FileOutputStream(old).close();
		assertTrue(AudioUtility.startRecord(old.getPath()));
		// startRecord removed the file that was already at the path.
		assertFalse(old.exists());
		ShadowMediaRecorder recorder = shadowOf(AudioUtility.m_MediaRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(old.getPath(), recorder.getOutputPath());

		// Within 100 ms the recorder's own amplitude (0 on this device) replaces any other.
		AudioUtility.m_maxAmplitude = 16384;
		// 16384 is about half of the 16-bit peak, and the result is 0.5.
		assertEquals(0.5, AudioUtility.getLowPassResults(), 0.001);
		await(() -> AudioUtility.getLowPassResults() == 0);
		Thread.sleep(500);
		// After half a second there is still one Timer thread, so sampling does not start more.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count());

		AudioUtility.endRecord();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(AudioUtility.startRecord(old.getPath()));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(AudioUtility.m_MediaRecorder).getState());
		AudioUtility.endRecord();

		// A stop that fails still releases the recorder.
		MediaRecorder failing = new MediaRecorder() {
			@Override
			public void stop() {
				throw new IllegalStateException();
			}
		};
		// Placed in the static field before startRecord; the check below needs this very object
		// released even though its stop throws.
		AudioUtility.m_MediaRecorder = failing;
		assertTrue(AudioUtility.startRecord(old.getPath()));
		AudioUtility.endRecord();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(failing).getState());
	}

	@Test
	public void pcmRecordingKeepsExactlyWhatTheMicrophoneGave() throws Exception {
		// 2.5 reads of samples +4000, -4000: RMS 4000, half of the reference level.
		byte[] pcm = new byte[55200];
		for (int i = 0; i < pcm.length; i += 2) {
			short sample = (short) (i % 4 == 0 ? 4000 : -4000);
			pcm[i] = (byte) sample;
			pcm[i + 1] = (byte) (sample >> 8);
		}
		File file = record(pcm);
		assertEquals(0.5, ZIMMP3Recorder.getLowPassResults(), 0.001);
		// A start while recording answers 1 and leaves the running capture and its file alone.
		assertEquals(1, ZIMMP3Recorder.startRecord(file.getPath()));
		assertEquals(44100, ZIMMP3Recorder.getSamplingRate());
		assertEquals(1, ZIMMP3Recorder.getChannelCount());

		// 0 means sound was kept; the file must match pcm byte for byte.
		assertEquals(0, endRecord());
		assertArrayEquals(pcm, Files.readAllBytes(file.toPath()));
	}

	/** A microphone that Android denies. */
	@Implements(AudioRecord.class)
	public static class DeniedMicrophone {
		/**
		 * A fixed minimum buffer size lets AudioRecord be built, so only the start itself fails.
		 */
		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			return 3528;
		}

		@Implementation
		protected int native_start(int syncEvent, int sessionId) {
			return AudioRecord.ERROR;
		}
	}

	@Test
	@Config(shadows = DeniedMicrophone.class)
	public void failedStartClosesTheFileAndEndsTheEncodeThread() throws Exception {
		// 2 is the answer when the device refuses to start.
		assertEquals(2, ZIMMP3Recorder.startRecord(File.createTempFile("voice", ".pcm").getPath()));
		Thread encoder = ReflectionHelpers.getStaticField(ZIMMP3Recorder.class, "mEncodeThread");
		encoder.join(5000);
		assertFalse(encoder.isAlive());
	}

	@Test
	public void endRecordTellsSilenceAndNothingApart() throws Exception {
		// Zero bytes only, that is silence, give 1; a microphone with no data gives 2.
		record(new byte[22080]);
		assertEquals(1, endRecord());
		record(new byte[0]);
		assertEquals(2, endRecord());
	}

	@Test
	public void encodeThreadScansForDataAndDrainsItsQueueBeforeClosing() throws Exception {
		File file = File.createTempFile("voice", ".pcm");
		ZIMDataEncodeThread thread = new ZIMDataEncodeThread(file, 4);
		thread.start();
		// DATA_ALL_ZERO is -1 before any notification, 1 after one over zero data, 0 once non-zero
		// data is seen, and it stays 0 after more zeros.
		assertEquals(-1, thread.DATA_ALL_ZERO);
		thread.addTask(new byte[4], 4);
		thread.onPeriodicNotification(null);
		assertEquals(1, thread.DATA_ALL_ZERO);
		thread.addTask(new byte[] {0, 0, 7, 0}, 4);
		thread.onPeriodicNotification(null);
		assertEquals(0, thread.DATA_ALL_ZERO);
		thread.addTask(new byte[4], 4);
		thread.onPeriodicNotification(null);
		assertEquals(0, thread.DATA_ALL_ZERO);

		byte[] last = {1, 2, 3, 4};
		thread.addTask(last, 4);
		thread.addTask(last, 4);
		// The stop is queued behind two tasks, yet both are written, in order, before the thread
		// ends.
		Message.obtain(thread.getHandler(), ZIMDataEncodeThread.PROCESS_STOP).sendToTarget();
		thread.join(5000);
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 1, 2, 3, 4, 1, 2, 3, 4}, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void lameEncodesPcmToMp3() {
		short[] sine = new short[44100];
		for (int i = 0; i < sine.length; i++) {
			// One second of a 440 Hz tone at amplitude 8000, sampled at 44100 Hz.
			sine[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
		}
		// Room for 1.25 bytes per sample plus 7200 bytes; the flush gets 7200 more.
		byte[] mp3 = new byte[(int) (7200 + sine.length * 1.25)];
		byte[] tail = new byte[7200];
		ZIMLameUtility.init(44100, 1, 44100, 32, 7);
		int size = ZIMLameUtility.encode(sine, sine, sine.length, mp3);
		size += ZIMLameUtility.flush(tail);
		ZIMLameUtility.close();

		// An MP3 frame begins with 11 set sync bits: 0xFF, then the top three bits of the next
		// byte.
		assertEquals((byte) 0xFF, mp3[0]);
		assertEquals(0xE0, mp3[1] & 0xE0);
		// One second at 32 kbit/s is about 4000 bytes.
		assertTrue("size " + size, size > 3500 && size < 5000);
	}
}
