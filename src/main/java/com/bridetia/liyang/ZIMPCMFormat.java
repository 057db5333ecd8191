/*
 * Names the single PCM layout in use, 16-bit, pairing its 2 bytes per frame with Android's
 * matching AudioFormat encoding constant.
 */
package com.bridetia.liyang;

import android.media.AudioFormat;

/**
 * 功能描述：
 * PCM数据格式：每帧的字节数与对应的AudioFormat编码
 */
public enum ZIMPCMFormat {
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

    private int bytesPerFrame;
    private int audioFormat;

    ZIMPCMFormat(int bytesPerFrame, int audioFormat) {
        this.bytesPerFrame = bytesPerFrame;
        this.audioFormat = audioFormat;
    }

    public int getBytesPerFrame() {
        return bytesPerFrame;
    }

    public int getAudioFormat() {
        return audioFormat;
    }
}
