/*
 * Writes raw PCM chunks from the recorder to a file on its own Looper thread while tracking
 * whether every byte seen so far is zero. The recorder's read thread queues copies of each chunk
 * with addTask. The AudioRecord periodic notification, delivered through this thread's handler,
 * removes and writes at most one queued chunk per call via processData. A PROCESS_STOP message
 * drains the rest of the queue, closes the file and quits the looper, which ends run. start must
 * be called before getHandler, since getHandler blocks until run has built the handler.
 */
package com.bridetia.liyang;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 功能描述：
 * 负责将录音得到的PCM数据写入文件。
 * 重点负责：
 * 1.检测数据是否全为0；
 * 2.缓存该文件；
 */
public class ZIMDataEncodeThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {
    /**
     * Tri-state result read by the recorder's endRecord: -1 means no byte has been scanned yet, 1
     * means every scanned byte was zero, and 0 means a nonzero byte was found, after which
     * scanning stops.
     */
    public int DATA_ALL_ZERO = -1;
    /**
     * Counts zero bytes scanned while the state was not yet 0; it is only logged.
     */
    public int DATA_ZERO_TIMES = 0;

    private StopHandler mHandler;
    /**
     * Counted down exactly once, in run, after mHandler exists.
     */
    private CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private FileOutputStream mFileOutputStream;
    private byte[] mMp3Buffer;
    /**
     * Synchronized because addTask runs on the recorder's read thread while processData removes
     * chunks on this thread.
     */
    private List<Task> mTasks = Collections.synchronizedList(new ArrayList<Task>());
    public static final int PROCESS_STOP = 1;

    static class StopHandler extends Handler {
        WeakReference<ZIMDataEncodeThread> encodeThread;

        public StopHandler(ZIMDataEncodeThread encodeThread) {
            this.encodeThread = new WeakReference<ZIMDataEncodeThread>(encodeThread);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROCESS_STOP) {
                ZIMDataEncodeThread threadEncode = encodeThread.get();
                int flushResult = 0;

                // Repeats until processData returns 0, which happens when the queue is empty, so
                // every chunk queued before PROCESS_STOP reaches the file.
                do {
                    flushResult = threadEncode.processData();
                } while (flushResult > 0);

                // Cancel any event left in the queue
                removeCallbacksAndMessages(null);

                // close the file
                threadEncode.flushAndRelease();
                // Quitting the looper lets Looper.loop return so run ends; the recorder's next
                // startRecord joins this thread.
                this.getLooper().quit();
            }

            super.handleMessage(msg);
        }
    }

    public ZIMDataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        //1.给予文件写入流
        mFileOutputStream = new FileOutputStream(file);
        // For a bufferSize of 3840 this gives 7200 + 3840 * 2 * 1.25 = 16800 bytes.
        int bSize = (int) (7200 + (bufferSize * 2 * 1.25));
        //2.给予缓存音频输入流数据片段
        mMp3Buffer = new byte[bSize];
    }

    @Override
    public void run() {
        // The looper must exist before the handler is created, so the handler, and with it the
        // AudioRecord callbacks, runs on this thread.
        Looper.prepare();
        mHandler = new StopHandler(this);
        mHandlerInitLatch.countDown();
        Looper.loop();
    }

    public Handler getHandler() {
        try {
            // If interrupted, the stack trace is printed and mHandler is returned as is, possibly
            // still null.
            mHandlerInitLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mHandler;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {

    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {

        // Each notification writes at most one chunk; anything left waits for later notifications
        // or for the drain on PROCESS_STOP.
        processData();
    }

    private int processData() {
        // Chunks are removed from the front of the list, so they are written in the order they
        // were added.
        if (mTasks.size() > 0) {
            //1.得到原始的pcm数据片段
            Task task = mTasks.remove(0);

            //2.取出原始pcm音频数据
            byte[] buffer = task.getData();
            //3.取出数据长度
            int readSize = task.getReadSize();

            //检测数据是否全为0
            if (DATA_ALL_ZERO != 0) {
                // For a chunk [0, 0, 5] the first two bytes raise DATA_ZERO_TIMES by 2 and set the
                // state to 1, then the 5 sets it to 0 and stops the scan; an all-zero chunk adds
                // readSize and leaves the state at 1.
                for (int i = 0; i < readSize; i++) {
                    if (buffer[i] != 0) {
                        DATA_ALL_ZERO = 0;
                        break;
                    } else {
                        DATA_ZERO_TIMES++;
                        DATA_ALL_ZERO = 1;
                    }
                }
            }

            try {
                //4.直接将原始数据写入文件
                mFileOutputStream.write(buffer, 0, readSize);
                mFileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return readSize;
        } else {
            return 0;
        }

    }

    private void flushAndRelease() {
        if (null != mFileOutputStream) {
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加一段待写入文件的PCM数据（数据会被复制）
     */
    public void addTask(byte[] data, int readSize) {
        mTasks.add(new Task(data, readSize));
    }

    private class Task {
        private byte[] rawData;
        private int readSize;

        public Task(byte[] data, int readSize) {
            // The copy is needed because the recorder reuses one buffer for every read; without
            // it, a queued chunk would be overwritten by the next read before it is written.
            rawData = data.clone();
            this.readSize = readSize;
        }

        public byte[] getData() {
            return rawData;
        }

        public int getReadSize() {
            return readSize;
        }
    }
}
