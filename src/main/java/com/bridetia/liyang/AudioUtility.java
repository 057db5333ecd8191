/*
 * Records microphone audio to a file through one shared MediaRecorder and reports a live loudness
 * level. startRecord builds or reuses the recorder and starts it, then starts a timer that samples
 * the peak amplitude every 100 ms into a shared field, which getLowPassResults reads. endRecord
 * stops the timer and releases the recorder.
 */
package com.bridetia.liyang;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioUtility {

    static Context m_context = null;

    public static void init(Context context){
        m_context=context;
    }

    static MediaRecorder m_MediaRecorder=null;
    static Timer m_timer =null;
    static TimerTask m_task=null;
    static double m_maxAmplitude=0;
    // 每100毫秒采样一次最大振幅
    public static void starttorec(){
        m_timer=new Timer();
        m_task= new TimerTask() {
            @Override
            public void run() {
                // Locks the same monitor as the static synchronized endRecord, so a sample never
                // reads the recorder while it is being stopped and released.
                synchronized (AudioUtility.class) {
                    if (m_MediaRecorder!=null)
                        m_maxAmplitude=m_MediaRecorder.getMaxAmplitude();
                }
            }
        };
        // The first sample comes after 100 ms, then one every 100 ms on the timer's own thread.
        m_timer.schedule(m_task, 100, 100);
    }

    public static boolean startRecord(String path) {
        Log.d("mark", "AudioUtility.startRecord: " + path);
        if (m_MediaRecorder==null)
            createMediaRecord(path);

        // Resets the level so a new recording does not report the previous one's last peak.
        m_maxAmplitude=0;

        try {
            //准备录制
            m_MediaRecorder.prepare();
            //开始录制
            m_MediaRecorder.start();
            starttorec();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After a failed prepare or start, the recorder is released and nulled so the next call
        // builds a fresh one.
        m_timer=null;
        m_task=null;
        m_MediaRecorder.release();
        m_MediaRecorder=null;
        return false;
    }

    public static synchronized void endRecord() {
        try {
            Log.d("mark", "AudioUtility.endRecord");
            if (m_timer!=null) {
                m_timer.cancel();
                m_timer=null;
            }
            m_task=null;
            if (m_MediaRecorder != null) {
                m_MediaRecorder.stop();
                m_MediaRecorder.release();
                m_MediaRecorder = null;
            }
        }catch (RuntimeException e){
            //在调stop方法的时候崩了
            e.printStackTrace();
        }finally {
            if (m_MediaRecorder!=null)
                m_MediaRecorder.release();
            m_timer=null;
            m_task=null;
            m_MediaRecorder=null;
        }
    }

    //获取录音的相对振幅
    public static double getLowPassResults() {
        // Scales the raw peak to roughly 0..1, so a peak of 16383 gives 16383 / 32767, about 0.5.
        return m_maxAmplitude/Short.MAX_VALUE;
    }


    private static void createMediaRecord(String path){
        m_MediaRecorder=new MediaRecorder();
        // MediaRecorder needs the source set before the output format, the format before the
        // encoder, and the output file before prepare.
        m_MediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置所录制的声音的编码格式
        m_MediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        m_MediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        //判断路径中的文件是否存在
        File file = new File(path);
        if (file.exists()){
            //存在则删除
            file.delete();
        }
        //设置所录制的声音保存路径
        m_MediaRecorder.setOutputFile(path);
    }
}
