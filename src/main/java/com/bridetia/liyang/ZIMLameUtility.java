/*
 * Static JNI declarations for the LAME encoder; their bodies are in a native library, which must
 * be loaded before any of them is called.
 */
package com.bridetia.liyang;

/**
 * 功能描述：
 * 是lame工具类，暴露lame库的native方法
 */

public class ZIMLameUtility
{
    public static native void init(int inSampleRate, int inNumChannels, int outSampleRate, int outBitrate, int quality);

    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);//从native层提供的接口

    public static native int flush(byte[] mp3buf);
    public static native void close();
}
