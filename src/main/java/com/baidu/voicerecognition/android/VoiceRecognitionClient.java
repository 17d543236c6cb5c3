/*
 * Singleton that runs one recognition session at a time. startVoiceRecognition checks its
 * preconditions, picks an uploader, then either plays a begin tone or starts the engine directly.
 * RecognitionCallback receives engine events, feeds copied audio to the uploader and posts status
 * and error codes to a main-looper Handler; uploaders post network codes to the same Handler.
 * handleMessage routes each code by category to handleStatus, handleNetworkStatus or handleError,
 * which move the internal clientStatus and forward events to the listener. A finish, cancel or
 * error ends in reset, which drops the uploader, listener and config and returns clientStatus to 0
 * so a new session can start.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.common.net.ConnectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别服务Client，一次完整的服务会经历如下过程：<br>
 * <ul>
 * <li>开始录音：CLIENT_STATUS_START_RECORDING</li>
 * <li>开始语音录入：CLIENT_STATUS_SPEECH_START</li>
 * <li>语音录入结束（自动检测静音结束或手动结束）：CLIENT_STATUS_SPEECH_END</li>
 * <li>开始网络传输：NETWORK_STATUS_START</li>
 * <li>网络返回结束：NETWORK_STATUS_FINISH</li>
 * <li>结束状态：CLIENT_STATUS_FINISH</li>
 * </ul>
 * 
 */
public final class VoiceRecognitionClient {

    private static final String TAG = VoiceRecognitionClient.class
            .getSimpleName();

    /* API */
    // 一次服务开始~结束（自动停止录音/点击停止按钮）
    public final static int CLIENT_STATUS_START_RECORDING = 0;
    // 一次服务开始~开始语音
    public final static int CLIENT_STATUS_SPEECH_START = 2;

    // 一次服务开始~语音结束
    public final static int CLIENT_STATUS_SPEECH_END = 4;
    // 一次服务（服务器已响应，否则是错误）
    public final static int CLIENT_STATUS_FINISH = 5;
    // 播放开始提示音开始
    public final static int CLIENT_STATUS_PLAY_BEGINE_TONE_START = 6;
    // 播放开始提示音完毕
    public final static int CLIENT_STATUS_PLAY_BEGINE_TONE_END = 7;
    // 播放结束提示音开始
    public final static int CLIENT_STATUS_PLAY_END_TONE_START = 8;
    // 播放结束提示音完毕
    public final static int CLIENT_STATUS_PLAY_END_TONE_END = 9;

    // 尚未开始工作
    public final static int CLIENT_STATUS_NONE = 1;
    // 一次服务过程出错，发生该错误时，CLIENT的状态将被重置
    public final static int CLIENT_STATUS_ERROR = 65535;
    // 用户取消（调用{@link #stopVoiceRecognition}之后），CLIENT的状态将被重置
    public final static int CLIENT_STATUS_USER_CANCELED = 61440;

    /**
     * The high part, 0x00010000, matches the network case label in handleMessage's switch, and the
     * same holds for NETWORK_STATUS_FINISH.
     */
    public final static int NETWORK_STATUS_START = 0x00010001;

    public final static int NETWORK_STATUS_FINISH = 0x00010002;

    /* misc */
    public final static int ERROR_CLIENT = 0x00020000;

    /**
     * Each error code is its block base plus an offset; for example, ERROR_CLIENT_NO_SPEECH is
     * 0x00020000 + 2 = 0x00020002.
     */
    public final static int ERROR_CLIENT_UNKNOWN = ERROR_CLIENT + 1;

    // 录音时听不到声音，或者声音太小
    public final static int ERROR_CLIENT_NO_SPEECH = ERROR_CLIENT + 2;

    // 录音过程中说话时间过短
    public final static int ERROR_CLIENT_TOO_SHORT = ERROR_CLIENT + 3;

    // 录音过程中说话时间过长
    public final static int ERROR_CLIENT_TOO_LONG = ERROR_CLIENT + 4;

    // JNI调用时异常
    public final static int ERROR_CLIENT_JNI_EXCEPTION = ERROR_CLIENT + 5;

    /* recorder */
    public final static int ERROR_RECORDER = 0x00030000;

    public final static int ERROR_RECORDER_UNAVAILABLE = ERROR_RECORDER + 1;

    public final static int ERROR_RECORDER_INTERCEPTED = ERROR_RECORDER + 2;

    /* local network */
    public final static int ERROR_NETWORK = 0x00040000;

    public final static int ERROR_NETWORK_UNUSABLE = ERROR_NETWORK + 1;

    public final static int ERROR_NETWORK_CONNECT_ERROR = ERROR_NETWORK + 2;

    public final static int ERROR_NETWORK_TIMEOUT = ERROR_NETWORK + 3;

    public final static int ERROR_NETWORK_PARSE_EERROR = ERROR_NETWORK + 4;

    /* server */
    public final static int ERROR_SERVER = 0x00050000;

    public final static int ERROR_SERVER_RECOGNITION_TIMEOUT = ERROR_SERVER + 1; // 1

    public final static int ERROR_SERVER_SPEECH_TOO_SHORT = ERROR_SERVER + 2; // 2

    public final static int ERROR_SERVER_SPEECH_TOO_LONG = ERROR_SERVER + 3; // 3

    public final static int ERROR_SERVER_NO_RESULT_FINDED = ERROR_SERVER + 4; // 4

    public final static int ERROR_SERVER_SPEECH_SILENCE = ERROR_SERVER + 5; // 5

    public final static int ERROR_SERVER_DECODER_6 = ERROR_SERVER + 6; // 6

    public final static int ERROR_SERVER_DECODER_7 = ERROR_SERVER + 7; // 7

    public final static int ERROR_SERVER_DECODER_8 = ERROR_SERVER + 8; // 8

    public final static int ERROR_SERVER_DECODER_9 = ERROR_SERVER + 9; // 9

    /**
     * Offsets 10 to 15 are skipped: this constant is base + 16, so ERROR_SERVER_FORMAT_UNKNOWN is
     * base + 17 = 0x00050011.
     */
    public final static int ERROR_SERVER_DECODER_10 = ERROR_SERVER + 16; // 16

    public final static int ERROR_SERVER_FORMAT_UNKNOWN = ERROR_SERVER_DECODER_10 + 1; // 17

    /**
     * 4097 is 0x1001, so this code is 0x00051001 and the four that follow run up to 0x00051005.
     */
    public final static int ERROR_SERVER_PARAMETER_ERROR = ERROR_SERVER
            + 4097;
    public final static int ERROR_SERVER_RECOGNITION_ERROR = ERROR_SERVER
            + 4098;
    public final static int ERROR_SERVER_INTERNAL_ERROR = ERROR_SERVER
            + 4099;
    public final static int ERROR_SERVER_UNKNOWN_ERROR = ERROR_SERVER + 4100;
    public final static int ERROR_SERVER_INVALID_APP_NAME = ERROR_SERVER
            + 4101;

    /** {@link #startVoiceRecognition} 返回值，语音直接开始 */
    public final static int START_WORK_RESULT_WORKING = 0;
    /** {@link #startVoiceRecognition} 返回值，网络不可用 */
    public final static int START_WORK_RESULT_NET_UNUSABLE = 1;
    /** {@link #startVoiceRecognition} 返回值，没有识别监听器 */
    public final static int START_WORK_RESULT_NULL_LISTENER = 2;
    /** {@link #startVoiceRecognition} 返回值，不能录音 */
    public final static int START_WORK_RESULT_RECORDER_UNUSABLE = 3;
    /** {@link #startVoiceRecognition} 返回值，正在进行语音识别 */
    public final static int START_WORK_RESULT_RECOGNITING = 4;
    /** {@link #startVoiceRecognition} 返回值，引擎已经释放 */
    public final static int START_WORK_RESULT_RELEASED = 5;

    /** {@link #speakFinish} 返回值，说话结束请求被接收 */
    public final static int SPEAK_FINISH_RESULT_OK = 0;
    /** {@link #speakFinish} 返回值，非法的状态 */
    public final static int SPEAK_FINISH_RESULT_ILLEGAL_STATE = -1;

    /**
     * Created lazily by getInstance and set back to null by releaseInstance.
     */
    private static VoiceRecognitionClient sInstance;
    private VoiceRecognitionConfig config;
    private Handler handler;
    private Context context;
    // 内部状态：0空闲，1播放开始提示音，2录音中，3说话中，4说话结束，5播放结束提示音
    private int clientStatus;
    private VoiceClientStatusChangeListener listener;
    /**
     * 0 means no transfer, 1 means NETWORK_STATUS_START was seen and 2 means it finished.
     * releaseUploader checks for 1 to decide whether to report a closing finish.
     */
    private int networkState = 0;
    private DataUploader uploader;
    private VoiceEngine engine;
    private MediaPlayer beginTonePlayer = null;
    private MediaPlayer endTonePlayer = null;
    /**
     * Last volume reported by the engine, read by getCurrentDBLevelMeter and cleared by reset.
     */
    long dbLevel;
    private List<String> resultCandidates = null; // 上一次识别的候选结果
    private String resultKey = ""; // 当前结果的key
    /**
     * One callback object is reused as the engine listener for every session.
     */
    private RecognitionCallback callback = new RecognitionCallback();

    /**
     * The handler is bound to the main looper, so status handling and all listener calls run on
     * that thread, whichever thread the engine or uploader posts from.
     */
    private VoiceRecognitionClient(Context ctx) {
        context = ctx;
        handler = new Handler(ctx.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after reset, when the listener is null, are dropped here.
                if (listener == null)
                    return;
                int what = msg.what;
                int type = Utility.getMessageCategory(what);
                switch (type) {
                case 0:// call back from voice engine, engine
                       // state parameter is msg.what
                    handleStatus(what);
                    break;
                case 0x00010000: // call back from network
                                 // thread, network parameter is
                                 // msg.what
                    if (uploader == msg.obj) {
                        Bundle bundle = msg.getData();
                        handleNetworkStatus(what, bundle);
                    }
                    break;
                case ERROR_CLIENT: // error call back from voice engine,
                                   // error parameter is msg.what
                case ERROR_RECORDER: // from recorder
                case ERROR_NETWORK: // from local network
                case ERROR_SERVER: // from server
                    // The category is passed to the listener as the error type, and the full code
                    // as the detail.
                    handleError(type, what);
                    break;
                }
            };
        };
        engine = new VoiceEngine();
        clientStatus = 0;
    }

    /**
     * releaseUploader runs first because it may call listener.onNetworkStatusChange; clearing the
     * listener before it would leave that call with a null listener.
     */
    private void reset() {
        releaseUploader();
        engine.stop();
        listener = null;
        config = null;
        dbLevel = 0;
        networkState = 0;
        clientStatus = 0;
    }

    /**
     * The listener is captured before the switch because the FINISH, USER_CANCELED and ERROR
     * branches call reset, which clears the field, yet the final event must still reach the
     * listener.
     */
    private void handleStatus(int msgStatus) {
        VoiceClientStatusChangeListener l = listener;
        ArrayList<String> cancandidates = null;
        switch (msgStatus) {
        case CLIENT_STATUS_START_RECORDING:
        // CLIENT_STATUS_NONE (1) also counts as recording.
        case CLIENT_STATUS_NONE:
            clientStatus = 2;
            break;
        case CLIENT_STATUS_SPEECH_START:
        // Raw value 3 is handled the same as speech start.
        case 3:
            clientStatus = 3;
            break;
        case CLIENT_STATUS_SPEECH_END:
            clientStatus = 4;
            break;
        case CLIENT_STATUS_FINISH:
            // The candidates are stored for setUserSelection and also passed to the listener as
            // the event object.
            RecognitionResult result = uploader.getResult();
            cancandidates = result.candidates;
            resultCandidates = cancandidates;
            resultKey = result.bestText;

            // 传结果到服务器
            if (isOpenResultToServer()) {
                ResultUploader.getInstance().setAppId(config.appId);
                ResultUploader.getInstance().setUserDataUrl(config.userDataUrl);
                ResultUploader.getInstance().upload(context);
            }
            reset();
            break;
        case CLIENT_STATUS_PLAY_BEGINE_TONE_START:
            clientStatus = 1;
            break;
        case CLIENT_STATUS_PLAY_BEGINE_TONE_END:
            // The check means a tone that ends after a cancel or error does not move the idle
            // client back to recording.
            if (clientStatus == 1) {
                clientStatus = 2;
            }
            break;
        case CLIENT_STATUS_PLAY_END_TONE_START:
            clientStatus = 5;
            break;
        case CLIENT_STATUS_PLAY_END_TONE_END:
            // stop after the end tone
            if (clientStatus == 5)
                clientStatus = 4;
            break;
        case CLIENT_STATUS_USER_CANCELED:
            reset();
            break;
        case CLIENT_STATUS_ERROR:
            reset();
            break;
        }
        if (l != null) {
            l.onClientStatusChange(msgStatus, cancandidates);
        }
        // Runs after the listener has heard SPEECH_END. The config check matters because a branch
        // that resets has already cleared it. The recursive call sets status 5 and tells the
        // listener the end tone has started.
        if (msgStatus == CLIENT_STATUS_SPEECH_END
                && config != null && config.endSoundEffectEnabled) {
            endTonePlayer = MediaPlayer.create(context, config.endSoundEffectId);
            endTonePlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The identity check skips a player that has been replaced. The END
                            // message is posted only while status is still 5, so a cancel during
                            // the tone posts nothing. The player is stopped and released in every
                            // case.
                            if (mp == endTonePlayer) {
                                if (handler != null
                                        && VoiceRecognitionClient.this.clientStatus == 5) {
                                    handler.obtainMessage(
                                            VoiceRecognitionClient.CLIENT_STATUS_PLAY_END_TONE_END)
                                            .sendToTarget();
                                }
                                endTonePlayer = null;
                            }
                            mp.stop();
                            mp.release();
                        }
                    });
            endTonePlayer.start();
            handleStatus(CLIENT_STATUS_PLAY_END_TONE_START);
        }

    }

    /**
     * handleMessage has already checked that the listener is set, so onError can be called
     * directly. The ERROR status that follows resets the session.
     */
    private void handleError(int type, int what) {
        if (type == 3) {
            networkState = 3;
        }
        listener.onError(type, what);
        handleStatus(CLIENT_STATUS_ERROR);
    }

    /**
     * Codes other than START and FINISH are ignored. FINISH goes on to CLIENT_STATUS_FINISH, which
     * reads the uploader's result and resets.
     */
    private void handleNetworkStatus(int what, Bundle bundle) {
        if (what == NETWORK_STATUS_START) {
            networkState = 1;
            listener.onNetworkStatusChange(what, null);
        } else if (what == NETWORK_STATUS_FINISH) {
            networkState = 2;
            listener.onNetworkStatusChange(what, null);
            handleStatus(VoiceRecognitionClient.CLIENT_STATUS_FINISH);
        }
    }

    /**
     * 获取VoiceRecognitionClient实例，第一次调用时创建。
     * 
     * @return 实例化后的VoiceRecognitionClient
     */
    public static VoiceRecognitionClient getInstance(Context ctx) {
        // Only the first context is kept; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new VoiceRecognitionClient(ctx);
        }
        return sInstance;
    }

    /**
     * 停止识别并释放实例
     */
    public static void releaseInstance() {
        // Clearing the context makes any retained reference return START_WORK_RESULT_RELEASED from
        // startVoiceRecognition.
        if (sInstance != null) {
            sInstance.stopVoiceRecognition();
            sInstance.context = null;
            sInstance =null;
        }
    }

    /**
     * 是否可以录音，当前始终返回true
     * 
     * @return 是否可以录音
     */
    public boolean isCanRecord() {
        return true;

    }

    /**
     * 启动语音识别
     * 
     * @param statusListener
     *            VoiceClientStatusChangeListener事件监听器
     * @param config
     *            VoiceRecognizeConfig识别参数
     * @return {@link #START_WORK_RESULT_RECORDER_UNUSABLE}.<br>
     *         值如：
     *         <ul>
     *         <li>{@link #START_WORK_RESULT_WORKING}<li>
     *         <li>{@link #START_WORK_RESULT_NET_UNUSABLE}<li>
     *         <li>{@link #START_WORK_RESULT_NULL_LISTENER}<li>
     *         <li>{@link #START_WORK_RESULT_RECORDER_UNUSABLE}<li>
     *         <li>{@link #START_WORK_RESULT_RECOGNITING}<li>
     *         <li>{@link #START_WORK_RESULT_RELEASED}<li>
     *         </ul>
     */
    public int startVoiceRecognition(VoiceClientStatusChangeListener statusListener,
            VoiceRecognitionConfig config) {
        return startVoiceRecognition(statusListener, config, null);
    }

    /**
     * 启动语音识别，可带上定制的数据上传器，为null时使用默认的上传器。
     * 
     * @param statusListener
     *            VoiceClientStatusChangeListener事件监听器
     * @param config
     *            VoiceRecognizeConfig识别参数
     * @param uploader
     *            定制数据上传器
     * @return {@link #START_WORK_RESULT_RECORDER_UNUSABLE}.<br>
     *         值如：
     *         <ul>
     *         <li>{@link #START_WORK_RESULT_WORKING}<li>
     *         <li>{@link #START_WORK_RESULT_NET_UNUSABLE}<li>
     *         <li>{@link #START_WORK_RESULT_NULL_LISTENER}<li>
     *         <li>{@link #START_WORK_RESULT_RECORDER_UNUSABLE}<li>
     *         <li>{@link #START_WORK_RESULT_RECOGNITING}<li>
     *         <li>{@link #START_WORK_RESULT_RELEASED}<li>
     *         </ul>
     */
    public int startVoiceRecognition(VoiceClientStatusChangeListener statusListener,
            VoiceRecognitionConfig config, DataUploader uploader) {
        // Cleared even when the start is refused, so setUserSelection does nothing until a new
        // result arrives.
        resultCandidates = null;
        if (context == null) {
            return START_WORK_RESULT_RELEASED;
        }
        // The checks run in this order and the first one that fails decides the return value; for
        // example, a busy client with no network returns START_WORK_RESULT_RECOGNITING.
        if (statusListener == null || config == null) {
            return START_WORK_RESULT_NULL_LISTENER;
        }
        if (!isCanRecord()) {
            return START_WORK_RESULT_RECORDER_UNUSABLE;
        }
        // Any non-zero status means a session is in progress; only reset sets it back to 0.
        if (clientStatus != 0) {
            return START_WORK_RESULT_RECOGNITING;
        }
        if (!ConnectManager.isNetworkConnected(context)) {
            return START_WORK_RESULT_NET_UNUSABLE;
        }
        this.config = config;
        this.listener = statusListener;
        engine.setListener(this.callback);
        if (uploader == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                this.uploader = new LegacyDataUploader(context, config);
            } else {
                this.uploader = new HttpDataUploader(context, config);
            }
        } else {
            this.uploader = uploader;
        }
        // Must happen before any data reaches the uploader, because notifyNetworkStatus posts
        // through this handler.
        this.uploader.setHandler(handler);
        // With a begin tone, the engine starts only from the completion callback, and only while
        // status is still 1. The handleStatus call sets status 1 and notifies the listener.
        if (config.beginSoundEffectEnabled) {
            beginTonePlayer = MediaPlayer.create(context, config.beginSoundEffectId);
            beginTonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (beginTonePlayer == mp) {
                        if (engine != null && clientStatus == 1) {
                            // Reads the field rather than the parameter, so it uses the config
                            // that is current when the tone finishes.
                            engine.start(context, VoiceRecognitionClient.this.config);
                            handler.obtainMessage(CLIENT_STATUS_PLAY_BEGINE_TONE_END).sendToTarget();
                        }
                        beginTonePlayer = null;
                    }
                    mp.stop();
                    mp.release();
                }
            });
            beginTonePlayer.start();
            handleStatus(CLIENT_STATUS_PLAY_BEGINE_TONE_START);
        } else {
            if (engine != null) {
                engine.start(context, config);
                // Without a tone, the client is marked as recording at once.
                clientStatus = 2;
            }
        }
        return START_WORK_RESULT_WORKING;
    }

    /**
     * 说话结束，进入服务器等待识别结果阶段
     * 
     * @return {@link #SPEAK_FINISH_RESULT_OK}.<br>
     *         值如：
     *         <ul>
     *         <li>{@link #SPEAK_FINISH_RESULT_OK}<li>
     *         <li>{@link #SPEAK_FINISH_RESULT_ILLEGAL_STATE}<li>
     *         </ul>
     */
    public int speakFinish() {
        // Allowed only while recording (2) or speaking (3). During a tone (1) or after speech end
        // (4), it returns ILLEGAL_STATE and leaves the engine alone.
        if (clientStatus == 2
                || clientStatus == 3) {
            if (engine != null) {
                engine.cancel();
            }
            return SPEAK_FINISH_RESULT_OK;
        } else {
            return SPEAK_FINISH_RESULT_ILLEGAL_STATE;
        }
    }

    /**
     * 停止语音识别
     */
    public void stopVoiceRecognition() {
        // Works in any state: the listener hears USER_CANCELED if one is set, and reset then
        // clears the session.
        handleStatus(CLIENT_STATUS_USER_CANCELED);
    }

    /**
     * Synchronized with dispatchData, so audio is never handed to an uploader while it is being
     * stopped; once the field is null, later chunks are dropped. If a transfer had started but not
     * finished, a closing NETWORK_STATUS_FINISH is sent so the listener still sees both events.
     * This relies on the listener still being set.
     */
    private synchronized void releaseUploader() {
        if (uploader != null) {
            uploader.stop();
            if (networkState == 1) {
                networkState = 2;
                listener.onNetworkStatusChange(NETWORK_STATUS_FINISH, null);
            }
            uploader = null;
        }
    }

    public String getLibVer() {
        return "1.0.1.17";
    }

    /**
     * 得到当前音量效果（0~100）
     * 
     * @return 当前的音量效果
     */
    public long getCurrentDBLevelMeter() {
        // Clamps to 5000 and divides by 50, giving 0 to 100; for example, 3210 gives 64 and 9000
        // gives 100.
        long dbLevelTmp = dbLevel > 5000 ? 5000 : dbLevel;
        return dbLevelTmp / 50;
    }

    /**
     * ind is 1-based. For 1 to 5, the index itself is recorded as text; above 5, the candidate
     * string is recorded instead. For example, ind 7 with 8 candidates records
     * resultCandidates.get(6). An ind of 0 or beyond the list size is ignored.
     */
    public void setUserSelection(int ind) {
        if (isOpenResultToServer() && ind > 0 && resultCandidates != null 
                && ind <= resultCandidates.size()) {
            if (ind > 5) {
                ResultUploader.getInstance().addSelection(context, resultKey, resultCandidates.get(ind - 1));
            } else {
                ResultUploader.getInstance().addSelection(context, resultKey, ind + "");
            }
        }
    }

    /**
     * 是否允许传该次结果到服务器
     * 
     * @return 默认不允许
     */
    public boolean isOpenResultToServer() {
        return SharedPrefs.getBoolean(context, Settings2.PREF_OPEN_RESULT_TO_SERVER, false);
    }

    /**
     * 设置允许传该次结果到服务器
     * 
     * @param opened
     *            默认不允许
     */
    public void setOpenResultToServer(boolean opened) {
        SharedPrefs.putBoolean(context, Settings2.PREF_OPEN_RESULT_TO_SERVER, opened);
        // Turning the option off also clears any results already queued.
        if (!opened) {
            ResultUploader.getInstance().clear(context);
        }
    }

    private synchronized void dispatchData(byte[] data, boolean start, boolean end) {
        if (uploader != null) {
            uploader.onReceiveData(data, start, end);
        }
    }

    /**
     * Engine events may arrive off the main thread. Apart from dispatchData and the volume field,
     * they are all posted to the handler.
     */
    private class RecognitionCallback implements VoiceEngine.EngineListener {

        @Override
        public void onInitResult(boolean success) {
            if (success) {
                handler.obtainMessage(CLIENT_STATUS_START_RECORDING).sendToTarget();
            } else {
                handler.obtainMessage(ERROR_RECORDER_UNAVAILABLE).sendToTarget();
            }
        }

        @Override
        public void onResult(int state, int prevState, byte[] data, int res) {
            if (listener == null) {
                return;
            }
            // 复制有效的数据
            byte[] datas = null;
            // A fresh array of exactly res bytes is made, so the uploader and the posted message
            // do not share the engine's array or see bytes past res.
            if (res > 0) {
                datas = new byte[res];
                System.arraycopy(data, 0, datas, 0, res);
            }
            // Raw states 2 and 5 end the stream. start is true only on the 0 to 1 transition; for
            // example, prevState 0 with state 1 gives true, while 1 with 1 gives false.
            boolean end = state == 2 || state == 5;
            boolean start = state == 1
                    && prevState == 0;
            if (res > 0) {
                dispatchData(datas, start, end);
            } else if (end) {
                dispatchData(null, false, end);
            }
            // Only changes are posted. Raw codes are translated first, and NONE is not posted; raw
            // 3, for example, becomes ERROR_CLIENT_NO_SPEECH, which handleMessage sends to
            // handleError.
            if (state != prevState) {
                // state转为CLIENT_STATE
                state = translateStatus(state);
                if (state != CLIENT_STATUS_NONE) {
                    handler.obtainMessage(state, datas).sendToTarget();
                }
            }

        }

        /**
         * Unknown raw states fall to CLIENT_STATUS_NONE, so onResult posts nothing for them.
         */
        private int translateStatus(int s) {
            int res = 0;
            switch (s) {
            case 0:
                res = CLIENT_STATUS_NONE;
                break;
            case 1:
                res = CLIENT_STATUS_SPEECH_START;
                break;
            case 2:
                res = CLIENT_STATUS_SPEECH_END;
                break;
            case 3:
                res = ERROR_CLIENT_NO_SPEECH;
                break;
            case 4:
                res = ERROR_CLIENT_TOO_LONG;
                break;
            case 5:
                res = CLIENT_STATUS_SPEECH_END;
                break;
            default:
                res = CLIENT_STATUS_NONE;
            }
            return res;
        }

        @Override
        public void onVolume(long dbLevel) {
            // Only stored here; getCurrentDBLevelMeter scales it when a caller asks.
            VoiceRecognitionClient.this.dbLevel = dbLevel;
        }

        @Override
        public void onError(int errorCode) {
            // Error codes are posted unchanged, and handleMessage sorts them by category.
            handler.obtainMessage(errorCode).sendToTarget();
        }
    }

    /**
     * 语音识别监听器，提供语音识别结果、录音状态改变、网络状态改变以及错误消息的提醒
     */
    public interface VoiceClientStatusChangeListener {
        /**
         * 语音识别功能的状态改变，有录音，语音采样，结束
         * 
         * @param status
         *            状态代码，见{@link com.baidu.voicerecognition.android.VoiceRecognitionClient}
         * @param obj
         *            各状态返回的数据，结束时为识别结果列表
         */
        public abstract void onClientStatusChange(int status, Object obj);

        /**
         * 网络状态改变通知
         * 
         * @param status
         *            状态代码，见{@link com.baidu.voicerecognition.android.VoiceRecognitionClient}
         * @param obj
         *            各状态返回时的数据
         */
        public abstract void onNetworkStatusChange(int status, Object obj);

        /**
         * 出现错误通知
         * 
         * @param status
         *            错误类别，见{@link com.baidu.voicerecognition.android.VoiceRecognitionClient}中以ERROR为前缀的常量
         * @param obj
         *            错误代码
         */
        public abstract void onError(int status, int obj);
    }

}
