/*
 * Opens the microphone, hands out one frame of samples per record() call and then closes it. All
 * three methods share the one AudioRecord, so beforeStart must run before any record and
 * beforeFinish once after them.
 */
package com.naver.speech.clientapi;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** The microphone side of a session: 16 kHz mono 16-bit PCM, read in frames of 100 ms. */
class AudioCapture {

    private static final int SAMPLE_RATE = 16000;
    /**
     * Samples per frame: 16000 / 10 = 1600.
     */
    private static final int FRAME_SIZE = SAMPLE_RATE / 10;

    private AudioRecord mAudioRecord;

    void beforeStart() {
        // The buffer always holds at least one frame, FRAME_SIZE * 2 = 3200 bytes, since each
        // 16-bit sample takes two bytes.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 2);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // Freed here because the exception ends setup, though mAudioRecord still refers to the
            // released recorder.
            mAudioRecord.release();
            throw new IllegalStateException("AudioRecord is not initialized");
        }
        mAudioRecord.startRecording();
    }

    short[] record() {
        short[] speech = new short[FRAME_SIZE];
        int read = mAudioRecord.read(speech, 0, FRAME_SIZE);
        if (read < 0) {
            throw new IllegalStateException("AudioRecord read error " + read);
        }
        // Trims to the samples actually read, so a short read gives a shorter array and a read of
        // zero gives an empty one.
        return java.util.Arrays.copyOf(speech, read);
    }

    void beforeFinish() {
        mAudioRecord.stop();
        mAudioRecord.release();
    }
}
