// Stand-in for the buihha MP3 recorder (com.buihha.audiorecorder): records the microphone through
// Android's own AudioRecord and encodes MP3 with jump3r (de.sciss:jump3r, a Java LAME port).
// While recording, BeatNum.getBeatNum gets the peak level (0..32767) of each buffer read.
package com.buihha.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {

    /** Receives the level of each recorded buffer (called on the recording thread). */
    public interface BeatNum {
        int getBeatNum(int num);
    }

    private final int sampleRate;
    private final int channelConfig;
    private final PCMFormat format;
    private final int channels;

    private volatile BeatNum beatNum;
    private volatile boolean recording;
    private Thread recordThread;

    public Mp3Recorder(int sampleRate, int channelConfig, PCMFormat format) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.format = format;
        this.channels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    public void setBeateNum(BeatNum beatNum) {
        this.beatNum = beatNum;
    }

    /** Records into dir/name; false when the microphone or the file cannot be opened. */
    public boolean startRecording(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return startRecording(new File(folder, name).getAbsolutePath());
    }

    /** Records into the file at path; false when the microphone or the file cannot be opened. */
    public synchronized boolean startRecording(String path) {
        if (recording) {
            return false;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format.getAudioFormat());
        if (minBufferSize <= 0) {
            return false;
        }
        // about 100 ms of audio per read, never less than the platform minimum
        int readSize = Math.max(minBufferSize, sampleRate * channels * format.getBytesPerFrame() / 10);
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    format.getAudioFormat(), readSize * 2);
        } catch (Exception e) {
            return false;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return false;
        }
        final OutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            audioRecord.release();
            return false;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            audioRecord.release();
            closeQuietly(out);
            return false;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            closeQuietly(out);
            return false;
        }
        recording = true;
        final int bufferSize = readSize;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(audioRecord, out, bufferSize);
            }
        }, "Mp3Recorder");
        recordThread.start();
        return true;
    }

    /** Stops recording and waits until the MP3 file is complete. */
    public void stopRecording() {
        Thread thread;
        synchronized (this) {
            recording = false;
            thread = recordThread;
            recordThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record(AudioRecord audioRecord, OutputStream out, int bufferSize) {
        javax.sound.sampled.AudioFormat pcm16 = new javax.sound.sampled.AudioFormat(sampleRate, 16,
                channels, true, false);
        int bitRate = (sampleRate <= 16000 ? 32 : 64) * channels;
        LameEncoder encoder = new LameEncoder(pcm16, bitRate,
                channels == 2 ? LameEncoder.CHANNEL_MODE_STEREO : LameEncoder.CHANNEL_MODE_MONO,
                LameEncoder.QUALITY_MIDDLE, false);
        byte[] buffer = new byte[bufferSize];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int bytesPerSecond = sampleRate * channels * format.getBytesPerFrame();
        long started = System.nanoTime();
        long bytesRead = 0;
        try {
            while (recording) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) {
                    break;
                }
                if (n == 0) {
                    continue;
                }
                byte[] samples = format == PCMFormat.PCM_16BIT ? buffer : to16Bit(buffer, n);
                int length = format == PCMFormat.PCM_16BIT ? n : n * 2;
                BeatNum beat = beatNum;
                if (beat != null) {
                    beat.getBeatNum(peak(samples, length));
                }
                int step = encoder.getPCMBufferSize();
                for (int offset = 0; offset < length; offset += step) {
                    int encoded = encoder.encodeBuffer(samples, offset, Math.min(step, length - offset), mp3);
                    if (encoded > 0) {
                        out.write(mp3, 0, encoded);
                    }
                }
                // keep to real time when the source hands data faster than it is spoken
                bytesRead += n;
                long ahead = bytesRead * 1000L / bytesPerSecond - (System.nanoTime() - started) / 1000000L;
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            int encoded = encoder.encodeFinish(mp3);
            if (encoded > 0) {
                out.write(mp3, 0, encoded);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            encoder.close();
            closeQuietly(out);
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            recording = false;
        }
    }

    /** 8-bit unsigned PCM to 16-bit signed little-endian. */
    private static byte[] to16Bit(byte[] data, int length) {
        byte[] result = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            int sample = ((data[i] & 0xff) - 128) << 8;
            result[2 * i] = (byte) sample;
            result[2 * i + 1] = (byte) (sample >> 8);
        }
        return result;
    }

    private static int peak(byte[] pcm16, int length) {
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = Math.abs((short) ((pcm16[i] & 0xff) | (pcm16[i + 1] << 8)));
            if (sample > max) {
                max = sample;
            }
        }
        return max;
    }

    private static void closeQuietly(OutputStream out) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
