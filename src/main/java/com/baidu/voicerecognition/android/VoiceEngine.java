package com.baidu.voicerecognition.android;

import android.content.Context;

import com.baidu.android.common.logging.Log;

/**
 * Connects a VoiceRecorder to the native engine. Audio arrives on the recorder thread, goes to
 * JNI, and results go to the EngineListener. Only callbacks from the recorder held in
 * this.recorder are acted on.
 */
final class VoiceEngine implements VoiceRecorder.VoiceRecorderListener {

  private static final String TAG = VoiceEngine.class.getSimpleName();
  static {
    // The native library must be loaded before any JNI method runs. A static block ensures that
    // for every instance.
    System.loadLibrary("BDVoiceRecognitionClient_V1");
  }

  public VoiceEngine() {
    engine = new JNI();
  }

  private EngineListener listener;
  private VoiceRecorder recorder;
  private JNI engine;
  private byte[] callbackBuffer = new byte[8192];

  private boolean running = false;
  private boolean engineReady = false;
  private int lastStatus = 0;

  private int recognitionMode = -1;

  void setListener(EngineListener listener) {
    this.listener = listener;
  }

  /**
   * Initialize the engine with the right parameters.
   *
   * @param recorder its sample rate is passed to JNI.
   * @param mode recognition mode, 0 or 1
   * @see VoiceRecorder
   * @return true if successful, otherwise false
   */
  private boolean initEngine(VoiceRecorder recorder, int mode) {

    // get the voice data and engine parameters
    int sampleRate = recorder.getAudioRecord().getSampleRate();
    // Any rate other than 16000, including 8000, keeps encodeType 0.
    int encodeType = 0;
    if (sampleRate == 8000) {
      encodeType = 0;
    } else if (sampleRate == 16000) {
      encodeType = 4;
    }

    // init, open, then start
    boolean result = false;
    boolean initResult, openResult, startResult;

    // Any mode other than 0 or 1 calls nothing and returns false, so engineReady stays false.
    if (mode == VoiceRecognitionConfig.SPEECHMODE_SINGLE_SENTENCE) {
      // set params
      engine.mfeSetParam(1, 250);
      engine.mfeSetParam(2, 400);
      engine.mfeSetParam(3, 15);
      engine.mfeSetParam(4, 5);
      engine.mfeSetParam(8, 8);
      engine.mfeSetParam(10, 0);
      engine.mfeSetParam(11, 0);
      engine.mfeSetParam(12, 0);

      // init, open, then start
      initResult = engine.mfeInit(sampleRate, encodeType) == 0;
      openResult = engine.mfeOpen() == 0;
      startResult = engine.mfeStart() == 0;

      // All three calls run even if an earlier one fails. The result is true only if each returned
      // 0.
      result = initResult && openResult && startResult;
    } else if (mode == VoiceRecognitionConfig.SPEECHMODE_MULTIPLE_SENTENCE) {

      engine.mfeSetParam(10, 1);
      engine.mfeSetParam(5, 60);
      engine.mfeSetParam(2, 2000);
      engine.mfeSetParam(3, 224);
      engine.mfeSetParam(9, 100);

      // init, open, then start
      initResult = engine.mfeInit(sampleRate, encodeType) == 0;
      openResult = engine.mfeOpen() == 0;
      startResult = engine.mfeStart() == 0;

      result = initResult && openResult && startResult;
    }
    return result;
  }

  @Override
  public boolean onRecorderInit(VoiceRecorder recorder, boolean result) {
    boolean engineResult = false;
    if (result) {
      // Returning false makes the recorder release its AudioRecord without recording.
      engineResult = startEngine(recorder, recognitionMode);
      if (engineResult) {
        this.recorder = recorder;
      }
    }

    // for debug
    if (result && !engineResult) {
      Log.e(TAG, "init engine failure");
    }
    if (listener != null) {
      listener.onInitResult(engineResult);
    }
    // if result is false, the engine will not start at all.
    return engineResult;
  }

  @Override
  public synchronized void onAudioData(VoiceRecorder recorder, short[] samples, int length) {
    if (recorder == this.recorder && running) {
      if (engine.mfeSendData(samples, length) != 0) {
        // if error, just stop
        stop();
      } else {
        int callbackLength = -1;
        // Data is fetched only for status 0, 1 or 2. For any other status the listener receives
        // length -1.
        int status = engine.mfeDetect();

        // input audio data, get the current recognition result,
        // one time one buffer
        if (status == 0) {
          callbackLength = engine.mfeGetCallbackData(callbackBuffer, callbackBuffer.length);
        } else if (status == 1) {
          callbackLength = engine.mfeGetCallbackData(callbackBuffer, callbackBuffer.length);
        } else if (status == 2) {
          callbackLength = engine.mfeGetCallbackData(callbackBuffer, callbackBuffer.length);
        }

        // inform the client the status and last return
        if (listener != null) {
          listener.onResult(status, lastStatus, callbackBuffer, callbackLength);
        }

        // record no longer needed if the engine says it's ending
        if (status > 1) {
          stop();
        }
        lastStatus = status;
      }
    }
  }

  @Override
  public synchronized void onRecordingStopped(VoiceRecorder recorder) {

    // the VoiceEngine ends the recognition once its recorder has stopped
    if (this.recorder == recorder) {

      // if we haven't finished yet, finish it now
      if (running) {
        // After status 1, empty data plus one more detect flushes the final result. After status
        // 0, status 3 with length 0 is reported. Any other value reports nothing.
        if (lastStatus == 1) {
          // send nothing and call mfeDetect
          // to make it end and get the last data
          engine.mfeSendData(null, 0);
          int status = engine.mfeDetect();
          int callbackLength = engine.mfeGetCallbackData(callbackBuffer, callbackBuffer.length);
          if (listener != null) {
            listener.onResult(status, lastStatus, callbackBuffer, callbackLength);
          }
        } else if (lastStatus == 0) {
          // notify the error (no audio data right now!)
          if (listener != null) {
            listener.onResult(3, lastStatus, callbackBuffer, 0);
          }
        }
      }
      // Cleared before release so late callbacks from this recorder no longer match.
      this.recorder = null;

      // release the engine
      releaseEngine();
    }
  }

  @Override
  public void onVolume(VoiceRecorder recorder, long volume) {
    if (this.recorder == recorder && running && listener != null) {
      listener.onVolume(volume);
    }
  }

  // Engine events
  interface EngineListener {
    void onVolume(long volume);

    void onError(int error);

    void onResult(int currentStatus, int lastStatus, byte[] data, int length);

    void onInitResult(boolean result);
  }

  @Override
  public void onError(int error) {
    // close JNI
    releaseEngine();
    // There is no null check here, so setListener must have been called before an error can
    // arrive.
    listener.onError(error);
    recorder = null;
  }

  /**
   * Start the recorder and engine
   *
   * @param context the context used by the recorder
   * @param config the recognition config, including the recognition mode
   */
  void start(Context context, VoiceRecognitionConfig config) {
    // The previous session's engine is released first. The new one is initialized later, on the
    // recorder thread, in onRecorderInit.
    if (recorder != null) {
      VoiceRecorder previous = recorder;
      recorder = null;
      previous.stop(false);
    }
    if (engineReady) {
      releaseEngine();
    }
    // Set before the recorder thread starts so the first buffers are accepted.
    running = true;
    lastStatus = 0;
    recognitionMode = config.speechMode;
    recorder = new VoiceRecorder(context, this, config);
    recorder.start();
  }

  /**
   * Stop all workflows and release resources.
   */
  void stop() {
    running = false;
    if (recorder != null) {
      recorder.stop(true);
    }
    // the engine will be released on onRecordingStopped
  }

  /**
   * cancel recorder, it will stop recording at the current time.
   */
  void cancel() {
    // running stays true here. stop(false) keeps delivering samples up to now, and the engine
    // still processes them.
    if (recorder != null) {
      recorder.stop(false);
    }
    // the engine will be released on onRecordingStopped
  }

  private boolean startEngine(VoiceRecorder recorder, int mode) {
    boolean result = false;
    // If the engine is already ready, this returns false, which is reported as an init failure.
    if (!engineReady) {
      result = initEngine(recorder, mode);
      engineReady = result;
    }
    return result;
  }

  /**
   * Called from the caller thread (start) and the recorder thread. The engineReady check makes a
   * second call do nothing.
   */
  private synchronized void releaseEngine() {
    if (engineReady) {
      engine.mfeStop();
      engine.mfeClose();
      engine.mfeExit();
      engineReady = false;
    }
  }
}
