/*
 * Per-session settings for VoiceRecognitionClient. Public setters fill package-private fields that
 * the client and its uploaders read directly; the client, for example, reads appId, userDataUrl
 * and the tone flags and ids. Defaults are single-sentence mode, a sample rate of -1, both tones
 * off and voice power off.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioRecord;

/**
 * 语音识别服务配置类
 * 
 * 
 */
public class VoiceRecognitionConfig {
    /**
     * Fixed at construction; the client passes it to ResultUploader when results are uploaded.
     */
    final int appId;
    int speechMode = SPEECHMODE_SINGLE_SENTENCE;
    /**
     * 语音任务类型：每句话录音结束后，只返回这句话的结果。这也是默认的模式
     */
    public static final int SPEECHMODE_SINGLE_SENTENCE = 0;
    /**
     * 语音任务类型：多句话模式
     */
    public static final int SPEECHMODE_MULTIPLE_SENTENCE = 1;
    String serverUrl = Settings2.DEFAULT_SERVER_URL;
    String userDataUrl = Settings2.DEFAULT_USER_DATA_URL;
    /**
     * Stays -1 until setSampleRate accepts 8000 or 16000.
     */
    int sampleRate = -1;
    AudioRecord mockRecord;
    boolean beginSoundEffectEnabled = false;
    /**
     * Raw resource id handed to MediaPlayer.create when the begin tone is enabled; disabling the
     * tone sets it back to 0.
     */
    int beginSoundEffectId;
    boolean endSoundEffectEnabled = false;
    int endSoundEffectId;
    boolean voicePowerEnabled = false;
    String statisticInfo;
    /**
     * Compared with String.length, so the limit counts UTF-16 chars, not bytes.
     */
    public static final int MAX_STATISTIC_LENGTH = 128;
    /**
     * No setter in this class, so it stays null unless assigned elsewhere.
     */
    String exportDirectory;

    /**
     * 构造函数
     * 
     * @param appId
     *            用户的appid
     */
    public VoiceRecognitionConfig(int appId) {
        this.appId = appId;
    }

    /**
     * 设定服务器URL
     * 
     * @param serverUrl
     *            服务器地址
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * 设定用户数据URL
     * 
     * @param userDataUrl
     *            用户数据上传地址
     */
    public void setUserDataUrl(String userDataUrl) {
        this.userDataUrl = userDataUrl;
    }

    /**
     * 设置录音采样率，可设置为8000或者16000
     * 
     * @param rate
     *            采样率，8000或者16000。
     * @throws IllegalArgumentException
     *             非8000或16000的会抛出异常
     */
    public void setSampleRate(int rate) {
        // Any other value throws and leaves the earlier rate in place.
        if (rate != 8000 && rate != 16000) {
            throw new IllegalArgumentException(
                    "the sample rate can only be set to 8000 or 16000");
        }
        this.sampleRate = rate;
    }

    /**
     * 开启开始提示音，并指定音频文件
     * 
     * @param id
     *            raw目录下的提示音
     */
    public void enableBeginSoundEffect(int id) {
        beginSoundEffectEnabled = true;
        beginSoundEffectId = id;
    }

    /**
     * 关闭开始提示音
     */
    public void disableBeginSoundEffect() {
        beginSoundEffectEnabled = false;
        beginSoundEffectId = 0;
    }

    /**
     * 开启结束提示音，并指定音频文件
     * 
     * @param id
     *            raw目录下的提示音
     */
    public void enableEndSoundEffect(int id) {
        endSoundEffectEnabled = true;
        endSoundEffectId = id;
    }

    /**
     * 关闭结束提示音
     */
    public void disableEndSoundEffect() {
        endSoundEffectEnabled = false;
        endSoundEffectId = 0;
    }

    /**
     * 设置统计信息，最大不超过128字符，超长或为null时忽略
     * 
     * @param info
     *            统计信息
     */
    public void setStatisticInfo(String info) {
        // A null or over-long string is ignored and the previous value is kept; for example, a
        // 129-char string leaves the old info unchanged.
        if (info != null && info.length() <= MAX_STATISTIC_LENGTH) {
            statisticInfo = info;
        }
    }

    /**
     * 设置是否返回当前的音量值
     * 
     * @param enabled
     *            是否返回当前的音量值
     */
    public void enableVoicePower(boolean enabled) {
        voicePowerEnabled = enabled;
    }

    /**
     * 设置录音模式，可以设置为 SPEECHMODE_SINGLE_SENTENCE或者
     * SPEECHMODE_MULTIPLE_SENTENCE模式。
     * 
     * @param speechMode
     *            录音模式
     */
    public void setSpeechMode(int speechMode) {
        // The value is not checked against the two mode constants.
        this.speechMode = speechMode;
    }

    /**
     * 
     * 设置MockRecord，可以使用用户自定义的AudioRecord进行录音。
     * 
     * @param record
     *            自定义的AudioRecord
     */
    public void setMockRecord(AudioRecord record) {
        mockRecord = record;
    }

    /**
     * 获取导出资源的目录
     * 
     * @return 导出资源的目录名
     */
    public String getExportDirectroyName() {
        return exportDirectory;
    }

}
