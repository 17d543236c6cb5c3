/*
 * A voice-input dialog that drives the shared VoiceRecognitionClient: the constructor inflates the
 * view and starts recognition at once, and the client reports progress through VoiceRecogListener.
 * While recording runs, a PowerThread posts a volume reading to the main Handler every 200 ms, and
 * showVoiceStrength maps each reading to a level index for the mic image. Submit either ends
 * speech or, when idle, restarts recognition; cancel and the back key stop recognition, dismiss
 * the dialog and release the client. A finished recognition passes its first result string to
 * OnVoiceResultSucListener.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

import java.util.Arrays;
import java.util.List;

public class VoiceInputDialog extends android.app.AlertDialog implements View.OnClickListener {

	private Context mContext;
	private TextView voice_input_status;
	private ImageView voice_input_mic;
	private ProgressBar voice_input_waitingProgressBar;
	private Button voice_input_cancle;
	private Button voice_input_submit;

	private Handler mHandler;

	// 是否正在识别
	private boolean isRecognition = false;
	private final static int PRODUCT_ID = 848;
	// 实时获取音量
	private boolean isEnableVoicePower = true;
	private final static int POWER_UPDATE_INTERVAL = 200;
	private Thread powerThread;
	private VoiceRecogListener mListener = new VoiceRecogListener();

	private static int[] voiceInputFrame = {};

	/**
	 * Ascending volume thresholds searched by showVoiceStrength: a reading maps to the index of
	 * the first threshold not below it, capped at the last index, 6.
	 */
	private static int[] voiceInputFrameRange = {5,10,20,30,40,50,60};

	/**
	 * These hold the last level index and the last reading; showVoiceStrength skips its work when
	 * either one is unchanged.
	 */
	private int curVoiceInputIndex = 0;
	private int curVoiceVol = 0;

	private static final String TAG = "VoiceInputDialog";

	public interface OnVoiceResultSucListener {
		void onVoiceResultSuc(String result);
	}

	private OnVoiceResultSucListener onVoiceResultSucListener;

	public VoiceInputDialog(Context context) {
		super(context);
		mContext = context;
		// The Handler is bound to the constructing thread's looper; PowerThread posts its UI
		// updates here so that views are touched only on that thread.
		mHandler = new Handler();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dlg_voice_input_view,null);

		initView(view);
		initListener();
		initData();


		view.computeScroll ();
		setView(view);
		// Recognition starts as soon as the dialog is constructed, even before show, and its
		// callbacks arrive through mListener.
		setVoiceInput();
	}

	private void initData(){
	}

	private void initView(View view) {
		voice_input_status = (TextView) view.findViewById(R.id.voice_input_status);
		voice_input_mic = (ImageView) view.findViewById(R.id.voice_input_mic);
		voice_input_waitingProgressBar = (ProgressBar) view.findViewById(R.id.voice_input_waitingProgressBar);
		voice_input_cancle = (Button) view.findViewById(R.id.voice_input_cancle);
		voice_input_submit = (Button) view.findViewById(R.id.voice_input_submit);
	}

	private void initListener() {
		voice_input_cancle.setOnClickListener(this);
		voice_input_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_input_cancle:
			cancleVoiceInput();
			break;
		case R.id.voice_input_submit:
			// While recording, submit means the user has finished speaking: volume polling stops,
			// but the dialog stays open for the client's later status callbacks.
			if (isRecognition) {
				VoiceRecognitionClient.getInstance(mContext).speakFinish();
				cancleVoicePower();
			} else {
				// When idle, submit acts as a retry: polling is stopped, the spinner is hidden and
				// a new recognition session starts.
				cancleVoicePower();
				voice_input_waitingProgressBar.setVisibility(View.INVISIBLE);
				setVoiceInput();
			}
			break;
		default:
			break;
		}
	}

	private void cancleVoiceInput() {
		// The steps run in order: stop the session, close the dialog, stop volume polling, then
		// release the shared client instance.
		VoiceRecognitionClient.getInstance(mContext).stopVoiceRecognition();
		dismiss();
		cancleVoicePower();
		VoiceRecognitionClient.getInstance(mContext);
		VoiceRecognitionClient.releaseInstance();
	}

	private void cancleVoicePower() {
		if (powerThread != null) {
			powerThread.interrupt();
		}
	}

	/**
	 * onError stores this code and the ERROR status case reads it, so the message shown reflects
	 * the last code reported.
	 */
	private int clientErrorCode;

	class VoiceRecogListener implements VoiceRecognitionClient.VoiceClientStatusChangeListener {

		@Override
		public void onClientStatusChange(int status, Object obj) {

			switch (status) {

			case VoiceRecognitionClient.CLIENT_STATUS_START_RECORDING:
				isRecognition = true;
				voice_input_mic.setVisibility(View.VISIBLE);
				voice_input_status.setText(R.string.please_speak);
				voice_input_submit.setText(R.string.tofinish);
				// Each START_RECORDING starts a fresh PowerThread and stores it in powerThread,
				// which is the thread cancleVoicePower interrupts.
				if (isEnableVoicePower) {
					powerThread = new PowerThread();
					powerThread.start();
				}

				break;

			case VoiceRecognitionClient.CLIENT_STATUS_SPEECH_END:
				voice_input_mic.setVisibility(View.INVISIBLE);
				voice_input_waitingProgressBar.setVisibility(View.VISIBLE);
				voice_input_status.setText(R.string.in_recog);

				break;

			case VoiceRecognitionClient.CLIENT_STATUS_FINISH:
				@SuppressWarnings("unchecked")
				List<String> result = convertNullString((List<String>) obj);
				isRecognition = false;
				cancleVoicePower();
				// The dialog closes only when a listener is set and at least one result exists;
				// otherwise it stays open with isRecognition false, so submit acts as a retry.
				if (onVoiceResultSucListener != null && result.size() > 0) {
					String voiceResult = result.get(0);
					onVoiceResultSucListener.onVoiceResultSuc(voiceResult);
					dismiss();
				}
				break;

			case VoiceRecognitionClient.CLIENT_STATUS_USER_CANCELED:
				voice_input_status.setText("");
				isRecognition = false;
				break;

			case VoiceRecognitionClient.CLIENT_STATUS_ERROR:
				// The hex form is only for the log: for example, code 0x40003 is logged as 40003
				// and maps to the network message.
				String errorCode = Integer.toHexString(clientErrorCode);
				LogUtils.d(TAG, "errorCode=" + errorCode);
				int statusMsg = VoiceInputHandler.getErrorMsg(clientErrorCode);
				voice_input_status.setText(statusMsg);
				voice_input_submit.setText(R.string.try_again);
				voice_input_mic.setVisibility(View.VISIBLE);
				isRecognition=false;
				break;

			default:
				break;
			}
		}

		@Override
		public void onError(int errorType, int errorCode) {
			clientErrorCode = errorCode;
		}

		@Override
		public void onNetworkStatusChange(int status, Object obj) {
		}
	}

	private void setVoiceInput() {
		VoiceRecognitionConfig config = new VoiceRecognitionConfig(PRODUCT_ID);
		config.enableVoicePower(isEnableVoicePower);
		config.setServerUrl("http://stt.baidu.com/echo.fcgi");
		VoiceRecognitionClient.getInstance(mContext).setOpenResultToServer(false);
		int status = VoiceRecognitionClient.getInstance(mContext).startVoiceRecognition(mListener, config);
		// Any start status other than WORKING, whether or not the network is unusable, shows the
		// voice_net_error text and turns submit into a retry button.
		if (status != VoiceRecognitionClient.START_WORK_RESULT_WORKING) {
			if (status == VoiceRecognitionClient.START_WORK_RESULT_NET_UNUSABLE) {
				voice_input_status.setText(R.string.voice_net_error);
				voice_input_submit.setText(R.string.try_again);
			} else {
				voice_input_status.setText(R.string.voice_net_error);
				voice_input_submit.setText(R.string.try_again);
			}
		}
	}

	class PowerThread extends Thread {

		/**
		 * This flag works alongside super.interrupt: the flag ends the loop at its next check,
		 * while the real interrupt wakes a pending sleep, which then exits through the
		 * InterruptedException branch.
		 */
		private boolean isInterrupted = false;

		@Override
		public void interrupt() {
			isInterrupted = true;
			super.interrupt();
		}

		@Override
		public void run() {
			while (!isInterrupted) {
				try {
					// The dB level is read and the mic is updated inside the posted Runnable, so
					// both happen on the Handler's thread; the loop itself only schedules the
					// Runnable and sleeps 200 ms.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							long voicePower = VoiceRecognitionClient.getInstance(mContext).getCurrentDBLevelMeter();
							showVoiceStrength((int)voicePower);
						}
					});
					Thread.sleep(POWER_UPDATE_INTERVAL);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			// Only the down event cancels; the key is still passed to super, so the default back
			// handling also runs.
			case KeyEvent.ACTION_DOWN:
				cancleVoiceInput();
				break;

			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Edits the given list in place and returns it: null entries stay null, blank entries become
	 * empty strings, and all others are trimmed, so [" ok ", "  ", null] becomes ["ok", "", null].
	 * A null list is returned as null.
	 */
	private static List<String> convertNullString(List<String> originResult) {
		if (originResult != null) {
			for (int i = 0; i < originResult.size(); ++i) {
				String data = originResult.get(i);
				if (data == null) {
				} else if (data.trim().length() == 0) {
					originResult.set(i, "");
				} else {
					originResult.set(i, data.trim());
				}
			}
		} else {
			originResult = null;
		}
		return originResult;
	}

	/**
	 * Error codes grouped by their high hex digit, plus a mapper from a code to the string
	 * resource id used for the status text.
	 */
	public static class VoiceInputHandler{

		/* 所有错误定义 */
		// 网络问题: 0x4xxxx
		public static final int ERROR_NETWORK = 0x40000; // 0x4xxxx为网络问题
		public static final int ERROR_NETWORK_START_CODE = ERROR_NETWORK;
		public static final int ERROR_NETWORK_UNUSABLE = ERROR_NETWORK + 1;
		public static final int ERROR_NETWORK_CONNECT_ERROR = ERROR_NETWORK + 2;
		public static final int ERROR_NETWORK_TIMEOUT = ERROR_NETWORK + 3;
		public static final int ERROR_NETWORK_PARSE_EERROR = ERROR_NETWORK + 4;
		/**
		 * The network range runs inclusively from 0x40000 to 0x40004; the end code has the same
		 * value as ERROR_NETWORK_PARSE_EERROR.
		 */
		public static final int ERROR_NETWORK_END_CODE = ERROR_NETWORK + 4;

		// 客户端问题 : 0x2xxxx
		public static final int ERROR_CLIENT = 0x20000; // 0x2xxxx为客户端问题
		public static final int ERROR_CLIENT_UNKNOWN = ERROR_CLIENT + 1;
		public static final int ERROR_CLIENT_NO_SPEECH = ERROR_CLIENT + 2;
		public static final int ERROR_CLIENT_TOO_LONG = ERROR_CLIENT + 4;
		public static final int ERROR_CLIENT_TOO_SHORT = ERROR_CLIENT + 3;
		public static final int ERROR_CLIENT_JNI_EXCEPTION = ERROR_CLIENT + 5;

		// 服务器问题 : 0x5xxxx
		public static final int ERROR_SERVER = 0x50000; // 0x5xxxx为服务器问题
		public static final int ERROR_SERVER_RECOGNITION_TIMEOUT = ERROR_SERVER + 1;
		public static final int ERROR_SERVER_SPEECH_TOO_SHORT = ERROR_SERVER + 2;
		public static final int ERROR_SERVER_SPEECH_TOO_LONG = ERROR_SERVER + 3;
		public static final int ERROR_SERVER_NO_RESULT_FINDED = ERROR_SERVER + 4;
		public static final int ERROR_SERVER_SPEECH_SILENCE = ERROR_SERVER + 5;
		public static final int ERROR_SERVER_DECODER_6 = ERROR_SERVER + 6;
		public static final int ERROR_SERVER_DECODER_7 = ERROR_SERVER + 7;
		public static final int ERROR_SERVER_DECODER_8 = ERROR_SERVER + 8;
		public static final int ERROR_SERVER_DECODER_9 = ERROR_SERVER + 9;
		public static final int ERROR_SERVER_DECODER_10 = ERROR_SERVER + 16;
		public static final int ERROR_SERVER_FORMAT_UNKNOWN = ERROR_SERVER + 17;

		public static final int ERROR_SERVER_PARAMETER_ERROR = ERROR_SERVER + 4097;
		public static final int ERROR_SERVER_RECOGNITION_ERROR = ERROR_SERVER + 4098;
		public static final int ERROR_SERVER_INTERNAL_ERROR = ERROR_SERVER + 4099;
		public static final int ERROR_SERVER_UNKNOWN_ERROR = ERROR_SERVER + 4100;
		public static final int ERROR_SERVER_INVALID_APP_NAME = ERROR_SERVER + 4101;


		/**
		 * Returns true only for 0x20002 and 0x50005, the two codes that get the voice_small
		 * message.
		 */
		private static boolean isVoiceError(int errorCode) {
			switch (errorCode) {
				case VoiceInputHandler.ERROR_CLIENT_NO_SPEECH :
				case VoiceInputHandler.ERROR_SERVER_SPEECH_SILENCE :
					return true;
				default :
					return false;
			}
		}

		/**
		 * Example: 0x40002 falls in the network range and yields voice_net_error, 0x20002 yields
		 * voice_small, and 0x50001 or any unlisted code yields voice_other_error.
		 */
		public static int getErrorMsg(int errorCode) {
			int msg;
			if (errorCode >= ERROR_NETWORK_START_CODE && errorCode <= ERROR_NETWORK_END_CODE) {
				msg = R.string.voice_net_error;
			} else if (isVoiceError(errorCode)) {
				msg = R.string.voice_small;
			} else {
				msg = R.string.voice_other_error;
			}
			return msg;
		}
	}


	public void setOnVoiceResultSucListener(OnVoiceResultSucListener onVoiceResultSucListener) {
		this.onVoiceResultSucListener = onVoiceResultSucListener;
	}

	private void showVoiceStrength(int voiceVol){
		if(curVoiceVol != voiceVol ){
			curVoiceVol = voiceVol;
			// binarySearch returns the match index or -(insertion point) - 1. For example, 20
			// gives 2; 25 gives -4, which becomes 3; 0 gives -1, which becomes 0; and 100 gives
			// -8, which becomes 7 and is then capped to 6.
			int index = Arrays.binarySearch(voiceInputFrameRange, voiceVol);
			if(index <= -1){
				index = -index - 1;
			}
			if(index > voiceInputFrameRange.length-1){
				index = voiceInputFrameRange.length-1;
			}
			if(curVoiceInputIndex != index){
				LogUtils.d(TAG, voiceVol + "vol index=" + index);
				// only switch the image when a frame exists for this level
				if (index < voiceInputFrame.length) {
					voice_input_mic.setImageResource(voiceInputFrame[index]);
				}
				// The index is recorded even when no frame exists for it, so the same level is not
				// handled again on every reading.
				curVoiceInputIndex = index;
			}
		}
	}

}
