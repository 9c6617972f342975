/*
 * Shows a modal waiting screen for the Quavifen queue and closes it when the queue lets the user
 * through, stops or fails. The static Show, isShow and Close methods keep at most one dialog, tied
 * to the Context it was built with. The dialog is itself the Quavifen listener: quavifenMessage
 * records the Quavifen object and posts the event code to a Handler, and the Handler updates the
 * progress bar, wait time and queue position or dismisses the dialog. The Handler is only created
 * in onCreate, so the dialog must be shown before events arrive.
 */
package com.mo.kosaf.ui.external;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.quavifen.api.ContinueData;
import com.quavifen.api.Quavifen;

import java.text.DecimalFormat;

/**
 *   [넷퍼넬] 대기 화면 다이얼로그
 */
public class QuavifenDialog extends Dialog implements Quavifen.Listener {

	private static final String TAG = "Quavifen";

	/**
	 * The shared dialog and the Context it was created for; getInstance replaces both, and onStop
	 * clears them.
	 */
	private static QuavifenDialog instance_ = null;
	private static Context context_ = null;

	/**
	 * Root layout of the waiting content, kept invisible until the notice counter reaches 1.
	 */
	private LinearLayout mLoQuavifenMain_ = null;

	private TextView mTxtQuavifenMessageRunning_ = null; // 메세지 애니메이션
	private ProgressBar mPgbQuavifenWaitPercent_ = null; // 프로그레스 바
	private TextView mTxtQuavifenWaitTime_ = null; // 대기시간
	private TextView mTxtQuavifenWaitCount_ = null; // 대기순번
	private TextView mBtnQuavifenStop_= null; // 닫기 버튼

	/**
	 * Created in onCreate; quavifenMessage posts every listener event to it so that views are
	 * updated on its thread.
	 */
	private Handler quavifen_handler_ = null; // [핸들러] 넷퍼넬 리스너 메세지
	/**
	 * Last Quavifen object passed to the listener; while it is null the stop button only dismisses
	 * the dialog.
	 */
	private Quavifen quavifen_ = null; // [넷퍼넬] 넷퍼넬 객체

	// -------------------------------------------------------------------------------------------
	//  생성자
	// -------------------------------------------------------------------------------------------

	private static QuavifenDialog getInstance(Context context) {
		// A null context yields null instead of a dialog.
		if (context == null) return null;
		// Contexts are compared by reference, so a different Context dismisses the old dialog and
		// builds a new one bound to the new Context.
		if (context_ != context) {
			Dismiss(instance_);
			instance_ = null;
		}
		if (instance_ == null) {
			instance_ = new QuavifenDialog(context);
			context_ = context;
		}
		return instance_;
	}
	/**
	 * Only instance_ is cleared here, so the next getInstance call builds a fresh dialog even for
	 * the same Context.
	 */
	public static void Close() {
		Dismiss(instance_);
		instance_ = null;
	}
	public static QuavifenDialog Show(Context context) {
		QuavifenDialog dialog = getInstance(context);
		dialog.show();
		return dialog;
	}
	public static QuavifenDialog isShow(Context context, boolean isShow) {
		QuavifenDialog dialog = getInstance(context);
		// show() always runs first so that onCreate builds the views and the Handler; with isShow
		// false the dialog is then hidden but stays created and can still receive events.
		dialog.show();
		if (isShow == false)
			dialog.hide();
		return dialog;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The statics are cleared only when this dialog is still the current one, so a replaced
		// dialog that stops later does not wipe a newer instance.
		if (instance_ == this) {
			instance_ = null;
			context_ = null;
		}
	}
	private static void Dismiss(QuavifenDialog alertDialog) {
		// Any exception from dismiss is swallowed so that Close and getInstance still reset the
		// instance.
		try {
			if (alertDialog != null)
				alertDialog.dismiss();
		} catch (Exception e) {

		}
	}

	/**
	 * [생성자] 생성자
	 * @param context
	 */
	public QuavifenDialog(Context context) {
		super(context, R.style.quavifen_simple_transparent);
	}

	// -------------------------------------------------------------------------------------------
	//  다이얼로그 콜백
	// -------------------------------------------------------------------------------------------

	/**
	 * [콜백] 생성 콜백 함수
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.e(TAG, "QuavifenDialog.onCreate() start");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_quavifen); // [레이아웃] 넷퍼넬 대기 화면
		// With cancelling turned off, neither back nor a touch outside closes the screen; only the
		// stop button and the Handler's event codes do.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		mTxtQuavifenMessageRunning_ = findViewById(R.id.txtQuavifenMessageRunning);
		mTxtQuavifenWaitTime_ = findViewById(R.id.txtQuavifenWaitTime);
		mPgbQuavifenWaitPercent_ = findViewById(R.id.pgbQuavifenWaitPercent);
		mBtnQuavifenStop_ = findViewById(R.id.btnQuavifenStop);
		mTxtQuavifenWaitCount_ = findViewById(R.id.txtQuavifenWaitCount);

		mLoQuavifenMain_ = findViewById(R.id.loQuavifenMain);
		mLoQuavifenMain_.setVisibility(View.INVISIBLE);

		// Captured so that the click lambda can dismiss this dialog.
		QuavifenDialog dialog = QuavifenDialog.this;

		mBtnQuavifenStop_.setOnClickListener(view -> {
			try {
				if(quavifen_ == null) {
					dialog.dismiss();
					return; // 정상적인 종료 방식이 아님
				}

				// The stop request goes through Quavifen, and the dialog stays open until an event
				// code that dismisses it reaches the Handler.
				quavifen_.StopContinue();
			}catch(Exception e) {
				e.printStackTrace();
			}
		});

		// [핸들러] 넷퍼넬 리스너 메세지
		quavifen_handler_ = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					msg.getData();
					// msg.what carries code.value() from quavifenMessage, converted back to the
					// enum here.
					Quavifen.EvnetCode code = Quavifen.EvnetCode.toEnum(msg.what);
					Quavifen quavifen = (Quavifen) msg.obj;
					Log.d(TAG,"simpledialog::handleMessage -> code: " + code +" / " + quavifen.getResponse().getCode() + " ttl=" + quavifen.getResponse().getTTL());
					if (code.isContinue()) { // [계속동작] 넷퍼넬 동작 (success, stop, error 가 아닐 때)
						ContinueData continueData = quavifen.getContinueData();

						// Wrap width for the notice texts: the message area's width minus 70
						// pixels.
						int mWidth = findViewById(R.id.loQuavifenMessage).getWidth()-70;

						// [공지사항] 넷퍼넬 대기 화면 - 대기시간/대기인원 세팅
						if(continueData.getAcountNotice() == 1) {
							mLoQuavifenMain_.setVisibility(View.VISIBLE);
							applyNewLineCharacter((TextView) findViewById(R.id.txtQuavifenWaitCountText1), mWidth);
							applyNewLineCharacter((TextView) findViewById(R.id.txtQuavifenWaitCountText2), mWidth);
						}

						// -------------------------------------------------------------------------------------------
						//  실시간 대기 처리
						// -------------------------------------------------------------------------------------------
						if (code == Quavifen.EvnetCode.ContinueInterval) { // [실시간 계속대기] 비동기 상태로 체크
							Log.e(TAG, "quavifen_handler ContinueInterval: " + continueData.getCurrentWaitPercent());
						} else { // [계속대기] 동기 상태로 체크
							// -------------------------------------------------------------------------------------------
							// 프로그래스 바, 대기 시간, 대기 순번 처리
							// -------------------------------------------------------------------------------------------
							DecimalFormat decFormat = new DecimalFormat("#,##0");

							// 프로그래스 바(대기시간)
							mPgbQuavifenWaitPercent_.setProgress((int) continueData.getCurrentWaitPercent());

							// 대기시간 처리
							float _temp_wait_time_ = continueData.getCurrentWaitTimeSecond();
							// A positive limit caps the shown time, while a limit of zero or less
							// shows the real value; for example, 250 s with a limit of 180 shows
							// 180.
							if (quavifen.getProperty().getUiWaitTimeLimit() > 0 && continueData.getCurrentWaitTimeSecond() > quavifen.getProperty().getUiWaitTimeLimit())
								_temp_wait_time_ = quavifen.getProperty().getUiWaitTimeLimit();

							// The time is rounded up before formatting, so 12.2 s displays as 13,
							// and the placeholder in the string resource is replaced and then
							// rendered as HTML.
							String strWaitTime = getContext().getString(R.string.quavifen_waittime_text).replace("[[wait_time]]", ""+decFormat.format((int)Math.ceil(_temp_wait_time_)));
							mTxtQuavifenWaitTime_.setText(Html.fromHtml(strWaitTime));

							// 대기 순번 처리
							int	_temp_before_wait_count_ = continueData.getCurrentWaitCount();
							// The people ahead and behind are capped by their own limits, by the
							// same rule as the wait time.
							if (quavifen.getProperty().getUiWaitCountLimit() > 0 && continueData.getCurrentWaitCount() > quavifen.getProperty().getUiWaitCountLimit())
								_temp_before_wait_count_ = quavifen.getProperty().getUiWaitCountLimit();

							int _temp_after_wait_count_ = continueData.getCurrentNextCount();
							if (quavifen.getProperty().getUiNextCountLimit() > 0 && continueData.getCurrentNextCount() > quavifen.getProperty().getUiNextCountLimit())
								_temp_after_wait_count_ = quavifen.getProperty().getUiNextCountLimit();

							String strWaitCount = getContext().getString(R.string.quavifen_waitcount_text).replace("[[wait_before_count]]", decFormat.format(_temp_before_wait_count_)).replace("[[wait_after_count]]", decFormat.format(_temp_after_wait_count_));
							mTxtQuavifenWaitCount_.setText(Html.fromHtml(strWaitCount));
						}

						// -------------------------------------------------------------------------------------------
						//  대기 공지사항 애니메이션
						// -------------------------------------------------------------------------------------------
						String strMsgAnimation = ".";
						// The dots cycle with the counter: 4 gives 4 % 3 = 1, which shows two
						// dots; a negative counter matches no case and keeps one dot.
						switch (continueData.getAcountNotice() % 3) {
							case 0:
								strMsgAnimation = ".";
								break;
							case 1:
								strMsgAnimation = "..";
								break;
							case 2:
								strMsgAnimation = "...";
								break;
						}
						mTxtQuavifenMessageRunning_.setText(strMsgAnimation); // [애니메이션] ... 처리

					} else if (code.isSuccess()) { // [완료] 넷퍼넬 동작 성공
						// Every success code, including an immediate pass, ends the same way, by
						// closing the screen.
						if (code == Quavifen.EvnetCode.Success || code == Quavifen.EvnetCode.NotUsed || code == Quavifen.EvnetCode.Bypass || code == Quavifen.EvnetCode.ErrorBypass) {

						} else if(code == Quavifen.EvnetCode.ExpressNumber) { // [완료/바로입장] 넷퍼넬 동작 완료

						}

						dismiss();

					} else if (code.isBlocking()) { // [대기/블록 등] 넷퍼넬 대기 처리, 화면 유지

						if(code == Quavifen.EvnetCode.Block) { // [QPS] QPS 초과

						}else if(code == Quavifen.EvnetCode.IpBlock) { // [IP] IP 밴

						}

					} else if(code.isStop()) { // [중지] 넷퍼넬 종료 후 닫기
						// Quavifen.END() runs before the dialog is dismissed.
						Quavifen.END();
						dismiss();

					} else {
						// Any other code, including both error codes, closes the dialog.
						if(code == Quavifen.EvnetCode.ErrorService) { // [에러/서비스에러] 넷퍼넬 서비스 오류

						} else if(code == Quavifen.EvnetCode.ErrorSystem) { // [에러/시스템에러]

						}

						dismiss();
					}
				} catch(Exception e) {
					// Any failure while handling an event, such as a null object from Quavifen,
					// also closes the dialog.
					e.printStackTrace();
					dismiss();
				}
			}
		};

		Log.d(TAG, "QuavifenDialog.onCreate() end");
	}

	// 넷퍼넬 대기 화면 폭에 따라 줄바꿈 처리
	private void applyNewLineCharacter(TextView view, int width) {
		// Splits the text into lines no wider than the given pixel width, measured with the view's
		// Paint; if 10 characters fit in a 25-character text, the lines hold 10, 10 and 5
		// characters.
		Paint paint = view.getPaint();

		// Concatenating with an empty string turns the CharSequence into a plain String, so any
		// styling spans are dropped.
		String strText = view.getText()+"";
		float fLength = width;

		// Each pass takes at least one character, so the loop always ends. With no usable width
		// the text is left as it is.
		if (width <= 0) return;
		int nLength = paint.breakText(strText, true, fLength, null);
		String strResultText = strText.substring(0, nLength);
		while(true) {
			strText = strText.substring(nLength);
			if(strText.length() == 0) break;
			nLength = Math.max(1, paint.breakText(strText, true, fLength, null));
			strResultText += ("\n"+strText.substring(0, nLength));
		}

		view.setText(strResultText);
	}

	@Override
	public void onBackPressed() {
		// Because the dialog is not cancelable, the super call does not close it.
		super.onBackPressed();

	}

	// -------------------------------------------------------------------------------------------
	//  콜백
	// -------------------------------------------------------------------------------------------

	/**
	 * [콜백] 넷퍼넬 리스너 콜백 함수
	 * @param quavifen
	 * @param code
	 */
	@Override
	public void quavifenMessage(Quavifen quavifen, Quavifen.EvnetCode code) {
		try {
			// Stored before posting so that the stop button can call StopContinue once the first
			// event has arrived.
			quavifen_ = quavifen;

			// Can run on any thread; the message hands the code and the object over to the
			// Handler's thread.
			Message msg = quavifen_handler_.obtainMessage();
			msg.what = code.value();
			msg.obj = quavifen;
			quavifen_handler_.sendMessage(msg);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
