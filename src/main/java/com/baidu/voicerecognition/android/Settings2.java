package com.baidu.voicerecognition.android;

/**
 * Fixed settings of the voice client: preference keys and default server addresses.
 */
final class Settings2 {

    private Settings2() {
    }

    /** Preference: whether results and the user's choices go to the user data server. */
    static final String PREF_OPEN_RESULT_TO_SERVER = "open_result_to_server";

    /** The recognition server: takes the speech, answers the recognized texts. */
    static final String DEFAULT_SERVER_URL = "http://stt.baidu.com/echo.fcgi";

    /** The user data server: takes the results the user chose. */
    static final String DEFAULT_USER_DATA_URL = "http://stt.baidu.com/userdata.fcgi";

    /** Preferences file of the voice client. */
    static final String PREFS_NAME = "voice_recognition";
}
