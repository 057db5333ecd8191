/*
 * Records microphone audio as 16-bit PCM into a file and exposes a running loudness level, with
 * all state kept in static fields. startRecord finds a supported sample rate, builds the
 * AudioRecord and its writer thread in initAudioRecorder, starts capture and launches a reader
 * thread. While mIsRecording is set, the reader thread queues each read into the writer and
 * updates mVolume. endRecord clears that flag; the reader then stops and releases the AudioRecord
 * and sends PROCESS_STOP, so the writer drains its queue and closes the file. A new startRecord
 * joins the previous writer before reusing the shared fields.
 */
package com.bridetia.liyang;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 功能描述：
 * 重点负责：1.开启录音和停止录音的过程，并给写入线程传递录音数据，以及计算录音音量；
 */
public class ZIMMP3Recorder {

    /**
     * Divisor for getLowPassResults and the value returned by getMaxVolume.
     */
    private static final int MAX_VOLUME = 8000;

    private static final int DEFAULT_LAME_IN_CHANNEL = 1;

    private static final int DEFAULT_LAME_MP3_BIT_RATE = 32;

    private static final int DEFAULT_LAME_MP3_QUALITY = 7;

    //PCM的采样频率，采样频率越高，音质就精细，文件就越大
    private static int DEFAULT_SAMPLING_RATE = 44100;//采样频率

    /**
     * Mutable because initAudioParameters rewrites it; getChannelCount reports 1 for mono and 2
     * for any other value.
     */
    private static int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;//单声道
    //PCM_16BIT用16个位表示一个音频采样
    private static final ZIMPCMFormat DEFAULT_AUDIO_FORMAT = ZIMPCMFormat.PCM_16BIT;//音频格式

    /**
     * Size in bytes both of the AudioRecord buffer and of each read, after initAudioRecorder
     * rounds it up.
     */
    private static int mBufferSize;
    //设置音频的录制来源：麦克风
    private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;//录音

    //采样帧大小
    private static final int FRAME_COUNT = 160;

    private static int mVolume = 0;

    private static AudioRecord mAudioRecord = null;

    /**
     * Volatile because endRecord writes it on the caller's thread while the reader thread polls it
     * in its loop.
     */
    private static volatile boolean mIsRecording = false;

    private static File mRecordFile = null;

    private static byte[] mPCMBuffer;

    private static ZIMDataEncodeThread mEncodeThread;

    /************************************************************
     * 功能描述：
     * 提供外部类调用来得到录音配置的通道数量的值；
     ************************************************************/
    public static int getChannelCount() {
        return DEFAULT_CHANNEL_CONFIG == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
    }

    /************************************************************
     * 功能描述：
     * 提供外部类调用来得到录音配置的采样频率的值；
     ************************************************************/
    public static int getSamplingRate() {//采样频率
        return DEFAULT_SAMPLING_RATE;
    }

    /************************************************************
     * 功能描述：
     * 查找设备支持的通道配置和采样频率
     ************************************************************/
    public static boolean initAudioParameters() {
        //1.单声道录制 2.pcm 16位->2字节
        int size = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        //2.支持单声道时使用单声道
        if (size > 0) {
            Log.d("gamedemo", "DEFAULT_CHANNEL_CONFIG is " + AudioFormat.CHANNEL_IN_MONO);
            DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
        }

        //3.找到一个对此录音生效的率值
        final int[] rates = new int[]{44100, 44056, 37800, 32000, 22050, 16000, 11025, 8000};
        for (int rate : rates) {
            size = AudioRecord.getMinBufferSize(rate, DEFAULT_CHANNEL_CONFIG, AudioFormat.ENCODING_PCM_16BIT);
            if (size > 0) {
                Log.d("gamedemo", "DEFAULT_SAMPLING_RATE is " + rate);
                DEFAULT_SAMPLING_RATE = rate;
                break;
            }
        }
        // Without a break, size holds the result for 8000, so false means none of the eight rates
        // is supported.
        if (size > 0) {
            return true;
        } else {
            return false;
        }
    }


    /************************************************************
     * 功能描述：开始录音
     * 返回值：0 成功，1 正在录音，2 失败
     ************************************************************/
    public static int startRecord(String mp3FileName) throws IOException {
        Log.d("gamedemo", "------------------------------------- startRecord " + mp3FileName + ", isRecording: " + mIsRecording);

        //1.检测是否开启录音
        if (mIsRecording) {
            // 1 means a recording is already running; no state is changed.
            return 1;
        }

        // The previous recording's threads must be done with the shared recorder.
        if (mEncodeThread != null) {
            try {
                // The previous writer only finishes after PROCESS_STOP has drained its queue and
                // closed the file, so this waits for that file to be complete.
                mEncodeThread.join();
            } catch (InterruptedException e) {
                // An interrupted wait fails with 2 before any new recorder or file is created.
                return 2;
            }
        }

        //2.如果开启过程中没有找到可用的采样率和通道数配置，直接返回录音失败
        if (!initAudioParameters()) {
            return 2;
        }

        //3.获取源头pcm文件
        mRecordFile = new File(mp3FileName);

        //4.配置AudioRecord的缓存区域与开启录音
        initAudioRecorder();
        try {
            mAudioRecord.startRecording();
        } catch (Exception e) {
            // startRecording throws IllegalStateException on an AudioRecord that failed to
            // initialize; the partly built recorder and writer are torn down and 2 is returned.
            return releaseAfterFailedStart();
        }

        //5.检测是否开启成功
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // Covers a start that does not throw but leaves the recorder idle, which is logged as
            // denied permission.
            Log.d("gamedemo", "ZIMMP3Recorder permission denied");
            return releaseAfterFailedStart();
        }

        //6.开启录音配置
        mIsRecording = true;

        //7.volume 等于0
        mVolume = 0;

        //8.开启子线程去读取录音数据
        new Thread() {
            // Runs the capture loop at urgent-audio priority until endRecord clears mIsRecording,
            // then finishes the teardown that endRecord leaves to it.
            @Override
            public void run() {
                // 提高录音线程的优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                //如果没有停止录音，则一直读取录音数据，
                // {@link ZIMMP3Recorder#endRecord()}会结束循环体
                while (mIsRecording) {
                    //返回录入缓冲区的音频原始数据PCM
                    int bufferReadResult = mAudioRecord.read(mPCMBuffer, 0, mBufferSize);
                    // Zero or negative results, which AudioRecord uses for error codes, are
                    // skipped and the loop keeps reading.
                    if (bufferReadResult > 0) {
                        //将原始数据交给写入线程处理
                        mEncodeThread.addTask(mPCMBuffer, bufferReadResult);
                        // Two bytes per 16-bit sample, so a 3840-byte read gives 1920 shorts,
                        // decoded from little-endian byte pairs at the start of mPCMBuffer.
                        short[] shorts = new short[bufferReadResult / 2];
                        // to turn bytes to shorts as either
                        // we have to change the buffer read or the calculation
                        ByteBuffer.wrap(mPCMBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
                        calculateRealVolume(shorts, shorts.length);
                    }
                }

                // release and finalize audioRecord
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;

                // stop the encoding thread
                Message msg = Message.obtain(mEncodeThread.getHandler(),
                        ZIMDataEncodeThread.PROCESS_STOP);
                // Sent after the final addTask, and the writer handles messages in order, so every
                // queued chunk is written before the file closes.
                msg.sendToTarget();
            }

            // 计算音量（均方根）
            private void calculateRealVolume(short[] buffer, int readSize) {
                double sum = 0;
                for (int i = 0; i < readSize; i++) {
                    // Each product is computed as an int; the largest, 32768 * 32768 = 1073741824,
                    // still fits.
                    sum += buffer[i] * buffer[i];
                }
                if (readSize > 0) {
                    double amplitude = sum / readSize;
                    // Root mean square: samples 3 and -4 give a sum of 25, a mean of 12.5 and a
                    // square root of about 3.54, so mVolume is 3.
                    mVolume = (int) Math.sqrt(amplitude);
                }
            }


        }.start();
        return 0;
    }

    /**
     * The writer thread is already running and holds the open file, so it is stopped too;
     * otherwise its looper never quits and the next startRecord would wait forever on join.
     */
    private static int releaseAfterFailedStart() {
        mAudioRecord.release();
        mAudioRecord = null;
        Message.obtain(mEncodeThread.getHandler(), ZIMDataEncodeThread.PROCESS_STOP).sendToTarget();
        return 2;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    public static double getLowPassResults() {
        //Return the sample level (semi-)normalized to 0..1
        double results = (double) mVolume / MAX_VOLUME;
        // Clamped to 1.0: an mVolume of 4000 gives 0.5, and 12000 gives 1.5, which becomes 1.0.
        return results > 1 ? 1.0 : results;
    }

    /************************************************************
     * 功能描述：
     * 停止录音
     * 返回值：0 有数据，1 数据全为0，2 没有数据
     ************************************************************/
    public static int endRecord() {
        // mEncodeThread must have been created by an earlier startRecord, or this line throws
        // NullPointerException.
        Log.d("gamedemo", "------------------------------------- endRecord, DATA_ALL_ZERO: " + mEncodeThread.DATA_ALL_ZERO + ", DATA_ZERO_TIMES: " + mEncodeThread.DATA_ZERO_TIMES);
        // Clearing the flag ends the reader loop, which then stops the recorder and the writer on
        // its own thread; this method does not wait for that.
        mIsRecording = false;
        mVolume = 0;
        // The flag reflects only chunks the writer has already scanned: 1 maps to 1 (all zero), -1
        // to 2 (nothing scanned) and 0 to 0.
        if (mEncodeThread.DATA_ALL_ZERO == 1) {
            return 1;
        } else if (mEncodeThread.DATA_ALL_ZERO == -1) {
            return 2;
        } else {
            return 0;
        }

    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /************************************************************
     * 功能描述：
     * 初始化录制缓存Buffer等相关的数据
     ************************************************************/
    private static void initAudioRecorder() throws IOException {
        //1.得到录制的pcm的数据空间最小值
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT.getAudioFormat());

        //2.每帧占用的字节数
        int bytesPerFrame = DEFAULT_AUDIO_FORMAT.getBytesPerFrame();

        //3.帧数向上取整为FRAME_COUNT的倍数
        int frameSize = mBufferSize / bytesPerFrame;
        // Rounds the frame count up to a multiple of FRAME_COUNT: with 2 bytes per frame, 3528
        // bytes is 1764 frames, 1764 % 160 = 4, so 156 frames are added, giving 1920 frames or
        // 3840 bytes.
        if (frameSize % FRAME_COUNT != 0) {
            frameSize += (FRAME_COUNT - frameSize % FRAME_COUNT);
            mBufferSize = frameSize * bytesPerFrame;
        }

        //4.创建AudioRecord
        mAudioRecord = new AudioRecord(
                // 要记录的音频源 -- 麦克风
                DEFAULT_AUDIO_SOURCE,
                // 音频采样率
                DEFAULT_SAMPLING_RATE,
                // 音频通道 Mono--单声道
                DEFAULT_CHANNEL_CONFIG,
                // 音频存储格式
                DEFAULT_AUDIO_FORMAT.getAudioFormat(),
                // 缓存大小
                mBufferSize);


        // Same length as each read request, so a single read can fill it completely.
        mPCMBuffer = new byte[mBufferSize];
        //5.创建写入线程
        mEncodeThread = new ZIMDataEncodeThread(mRecordFile, mBufferSize);
        // The thread must be started before getHandler, which blocks until run creates the
        // handler; position callbacks then arrive on the writer thread.
        mEncodeThread.start();
        //6.绑定AudioRecord录制和写入线程
        mAudioRecord.setRecordPositionUpdateListener(mEncodeThread, mEncodeThread.getHandler());
        //每FRAME_COUNT帧回调一次
        mAudioRecord.setPositionNotificationPeriod(FRAME_COUNT);

        // 开启降噪、自动增益和回声消除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Log.i("gamedemo", "Trying to clean up audio because running on SDK " + Build.VERSION.SDK_INT);
            // The three effects are attached to this recorder's audio session; create returns null
            // when the device lacks an effect, which is only logged.
            int sessionid = mAudioRecord.getAudioSessionId();
            //降噪
            if (NoiseSuppressor.create(sessionid) == null) {
                Log.i("gamedemo", "NoiseSuppressor not present :(");
            } else {
                Log.i("gamedemo", "NoiseSuppressor enabled!");
            }
            //自动增益
            if (AutomaticGainControl.create(sessionid) == null) {
                Log.i("gamedemo", "AutomaticGainControl not present :(");
            } else {
                Log.i("gamedemo", "AutomaticGainControl enabled!");
            }
            //回声消除
            if (AcousticEchoCanceler.create(sessionid) == null) {
                Log.i("gamedemo", "AcousticEchoCanceler not present :(");
            } else {
                Log.i("gamedemo", "AcousticEchoCanceler enabled!");
            }
        }
    }
}
