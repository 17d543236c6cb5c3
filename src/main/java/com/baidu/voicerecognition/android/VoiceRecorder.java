package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.android.common.logging.Log;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.Locale;

/**
 * Records mono 16-bit PCM on its own thread and passes it on in chunks of at least 320 ms. The
 * listener is cleared after onRecordingStopped.
 */
class VoiceRecorder {

  private static final String TAG = VoiceRecorder.class.getSimpleName();

  private AudioRecord audioRecord; // will stay null until initAudioRecord()
  private VoiceRecorderListener listener;
  private boolean recording = false;
  private boolean released = false;
  private long recordStartTime;
  private long stopTime = 0;
  private int totalSamples = 0;

  private Context context;
  private VoiceRecognitionConfig config;

  /**
   * VoiceRecorder will do these things:
   * <li>Initialize the audio record</li>
   * <li>Fixed size of audio buffering</li>
   * <li>Notify the listener the voice data</li>
   * The voice recorder is able to start/stop by itself.
   *
   * @param listener
   */
  public VoiceRecorder(Context context, VoiceRecorderListener listener,
                       VoiceRecognitionConfig config) {

    this.context = context;
    // The message names only the listener, but a null config also throws.
    if (listener == null || config == null) {
      throw new IllegalArgumentException("When creating a VoiceRecorder, " +
              "VoiceRecorderListener SHOULD NOT be null");
    }
    this.listener = listener;
    this.config = config;
  }

  private void initAudioRecord() {
    int sampleRateInHz = 0;
    if (config.sampleRate <= 0) {
      // With no configured rate, Wi-Fi picks 16000 and anything else picks 8000. These are the two
      // rates VoiceEngine maps to an encode type.
      sampleRateInHz = isWifiConnected(context) ? 16000 : 8000;
    } else {
      sampleRateInHz = config.sampleRate;
    }
    int mBufferSize = 0;
    // Below ECLAIR_MR1 the older CHANNEL_CONFIGURATION_MONO constant is used instead of
    // CHANNEL_IN_MONO.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR_MR1) {
      mBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
              AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    } else {
      mBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
              AudioFormat.ENCODING_PCM_16BIT);
    }
    // use at least the buffer size for 8000 ms of audio
    int defaultBufferSize =
            Utility.getVoiceDataSizeInShort(8000, sampleRateInHz, AudioFormat.ENCODING_PCM_16BIT)
                    * 2;
    // The short count is doubled to bytes, the unit getMinBufferSize returns.
    if (defaultBufferSize > mBufferSize) {
      mBufferSize = defaultBufferSize;
    }

    // use the configured record if one is given
    audioRecord = config.mockRecord != null ? config.mockRecord :
            android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR_MR1 ?
                    new AudioRecord(AudioSource.MIC, sampleRateInHz,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize) :
                    new AudioRecord(AudioSource.VOICE_RECOGNITION, sampleRateInHz,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
  }

  AudioRecord getAudioRecord() {
    return audioRecord;
  }

  /**
   * Start recording audio data
   */
  public void start() {
    if (!isRecording()) {
      setRecording(true);
      RecordThread r = new RecordThread();
      r.start();
    }
  }

  /**
   * Stop recording
   *
   * @param immediate when set to true, stop recording and release resources immediately,
   *                  otherwise keep the data recorded until now
   */

  public synchronized void stop(boolean immediate) {
    // ensure we only stop once
    if (recording) {
      recording = false;

      /**
       * we have to make sure we can always stop the audio record
       */
      if (immediate) {
        // AudioRecord.stop() throws IllegalStateException if recording never started. It is
        // ignored. The record thread may be inside a read, so it releases the record itself when
        // it ends.
        if (!released && audioRecord != null) {
          try {
            audioRecord.stop();
          } catch (IllegalStateException e) {
          }
          released = true;
        }
      } else {
        // stopTime is the cutoff. The record thread keeps reading until the samples up to it have
        // been delivered.
        stopTime = System.currentTimeMillis();
      }
    }
  }

  /**
   * Check the state of recorder
   *
   * @return true if recording, false if not
   */
  public synchronized boolean isRecording() {
    return recording;
  }

  /**
   * Get the pending recorded samples.
   *
   * @param maximum the value returned while still recording
   * @return the number of samples still to read, or -1 if there are none
   */
  private synchronized int getPendingSamples(int maximum) {
    // Returns maximum while recording and -1 after stop(true). After stop(false), it returns the
    // samples for stopTime - recordStartTime minus those already delivered. For example, 16000 for
    // the span minus 15000 delivered leaves 1000. Zero or less ends the read loop.
    if (!recording) {
      if (!released) {
        // pending the data until stopTime
        if (stopTime > recordStartTime) {
          int samples = Utility.getVoiceDataSizeInShort((int) (stopTime - recordStartTime),
                  audioRecord.getSampleRate(), audioRecord.getAudioFormat()) - totalSamples;
          return samples;
        } else {
          // no stop time recorded
          return -1;
        }
      } else {
        // done all recording
        return -1;
      }
    } else {
      // pending nothing
      return maximum;
    }
  }

  private void markStartTime() {
    recordStartTime = System.currentTimeMillis();
  }

  private synchronized void setRecording(boolean value) {
    recording = value;
  }


  interface VoiceRecorderListener {

    public boolean onRecorderInit(VoiceRecorder recorder, boolean result);

    public void onError(int error);

    public void onAudioData(VoiceRecorder recorder, short[] samples, int length);

    public void onRecordingStopped(VoiceRecorder recorder);

    public void onVolume(VoiceRecorder recorder, long volume);
  }

  private class RecordThread extends Thread {

    public RecordThread() {
      this.setName("VoiceRecordThread");
    }

    @Override
    public void run() {
      // Raised priority helps reads keep pace with the device buffer.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

      // create the AudioRecord on the recording thread
      initAudioRecord();
      // A local copy of the record made above.
      AudioRecord audioRecord = VoiceRecorder.this.audioRecord;
      if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
        boolean accept = listener.onRecorderInit(VoiceRecorder.this, true);
        if (accept) {
          int sampleRate = audioRecord.getSampleRate();
          int bufferSamples = 0;
          // 32 ms of buffer size
          bufferSamples = Utility.getVoiceDataSizeInShort(
                  32, sampleRate,
                  audioRecord.getAudioFormat());
          // The ShortBuffer holds threshold + one read. It is drained once its position reaches
          // the threshold, so a single put never overflows it.
          int sendThreashold = Utility.getVoiceDataSizeInShort(
                  320, sampleRate,
                  audioRecord.getAudioFormat());
          short[] buffer = new short[bufferSamples];
          ShortBuffer shortBuffer = ShortBuffer.allocate(sendThreashold + bufferSamples);
          // The same array is reused for every delivery. A listener must consume it before
          // returning.
          short[] sendBuffer = new short[shortBuffer.capacity()];
          openDumpStream(audioRecord);
          // The start time is taken just before recording starts. getPendingSamples measures the
          // span after stop(false) from it.
          markStartTime();
          try {
            audioRecord.startRecording();
          } catch (IllegalStateException e) {
            // On this path and on a read error, onRecordingStopped is not called, and released
            // stays false.
            setRecording(false);
            listener.onError(VoiceRecognitionClient.ERROR_RECORDER_INTERCEPTED);
            audioRecord.release();
            return;
          }
          // just loop until there are no pending samples left
          int pendingSamples;
          int readed;
          while (true) {
            // While recording, a full buffer is read. After stop(false), only the remainder is
            // read.
            pendingSamples = getPendingSamples(bufferSamples);
            // the below situation means ended, due to pending 0
            if (pendingSamples <= 0) {
              break;
            }

            readed = audioRecord.read(buffer, 0, Math.min(pendingSamples, bufferSamples));
            // a read error ends the recording; a read cut short by stop() is no error
            if (readed <= 0) {
              if (!isRecording()) {
                break;
              }
              setRecording(false);
              listener.onError(VoiceRecognitionClient.ERROR_RECORDER_UNAVAILABLE);
              try {
                audioRecord.stop();
              } catch (IllegalStateException e) {
              }
              audioRecord.release();
              return;
            }

            // Checked again after the blocking read because stop() may have run meanwhile. After
            // stop(true) this is -1, and the read is discarded.
            readed = Math.min(readed, getPendingSamples(bufferSamples));
            if (readed > 0) {
              // to get the voice volume
              if (config.voicePowerEnabled) {
                long volume = computeRms(buffer, readed);
                if (listener != null) {
                  listener.onVolume(VoiceRecorder.this, volume);
                }
              }

              // send to the listener for recognition
              if (listener != null) {
                int sbReady = drainBuffer(buffer, readed, shortBuffer, sendThreashold, sendBuffer);
                if (sbReady > 0) {
                  listener.onAudioData(VoiceRecorder.this, sendBuffer, sbReady);
                }
              }
              // Counts only delivered samples, which getPendingSamples subtracts.
              totalSamples += readed;
            }
          }

          // the remaining need to be sent
          if (!released && shortBuffer.position() > 0 && listener != null) {
            int sbReady = shortBuffer.position();
            ((Buffer) shortBuffer).flip();
            shortBuffer.get(sendBuffer, 0, shortBuffer.limit());
            ((Buffer) shortBuffer).clear();
            if (sbReady > 0) {
              Log.v(TAG, 2 * sbReady + " bytes notified to listener");
              listener.onAudioData(VoiceRecorder.this, sendBuffer, sbReady);
            }
          }
        } else {
          // listener said no
          setRecording(false);
          audioRecord.release();
          // The listener declined, so onRecordingStopped is not called.
          VoiceRecorder.this.audioRecord = null;
          return;
        }

      } else {
        Log.e(TAG, "AudioRecord init fail");
        // to make sure stopped state
        setRecording(false);
        // Recording is reset first so isRecording() is false when the listener learns of the
        // failure.
        listener.onRecorderInit(VoiceRecorder.this, false);
        // don't need to release
        return;
      }

      // Synchronized with stop(), which only stops the record; it is released here.
      synchronized (VoiceRecorder.this) {
        // stop AudioRecord
        try {
          VoiceRecorder.this.audioRecord.stop();
        } catch (IllegalStateException e) {
        }
        VoiceRecorder.this.audioRecord.release();
        released = true;
      }
      if (listener != null) {
        // Called once at the end of a normal session. The listener is then cleared so nothing more
        // is delivered.
        listener.onRecordingStopped(VoiceRecorder.this);
        listener = null;
      }
    }
  }

  /**
   * Drain the buffer from input to the shortBuffer Attention, the buffer will be flipped and
   * cleared.
   *
   * @return the position of buffer, return -1 if not reached yet
   * @throws IllegalStateException if there is no that much space to store
   */
  private int drainBuffer(short[] input, int length, ShortBuffer shortBuffer, int threashold,
                          short[] buffer) {
    // ensure the shortBuffer can have enough space to store this length
    if (shortBuffer.remaining() < length) {
      // this will never happen
      throw new IllegalStateException(
              "need to set right sizes for buffers to ensure puttingg data");
    }
    shortBuffer.put(input, 0, length);
    int breadySize = -1;
    // Returns the number of shorts copied into buffer once the threshold is reached, otherwise -1.
    if (shortBuffer.position() >= threashold) {
      breadySize = shortBuffer.position();
      ((Buffer) shortBuffer).flip();
      shortBuffer.get(buffer, 0, shortBuffer.limit());
      ((Buffer) shortBuffer).clear();
    }
    return breadySize;
  }

  // debug dump of the recorded data; disabled, always returns null
  private FileOutputStream openDumpStream(AudioRecord audioRecord) {
    return null;
  }

  // RMS is simply the square root of the mean of the squared of the audio
  private static long computeRms(short[] audioData, int length) {
    long squareSum = 0;
    if (audioData != null) {
      System.currentTimeMillis();
      // don't waste too much time
      int counter = Math.min(length / 2, 512);
      if (counter > 0) {
        for (int i = 0; i < counter; i++) {
          squareSum = squareSum + audioData[i * 2] * audioData[i * 2];
        }
        long mean = squareSum / counter;
        squareSum = (long) Math.sqrt(mean);
      }
    }
    return squareSum;
  }

  // helper method to work out if the user is on WifI or not
  private static boolean isWifiConnected(Context context) {
    ConnectivityManager connManager =
            (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    // Returns false with no active network. Otherwise it compares the lowercased type name with
    // "wifi".
    if (networkInfo == null || !"wifi".equals(networkInfo.getTypeName().toLowerCase(Locale.US))) {
      return false;
    } else {
      return true;
    }
  }
}
