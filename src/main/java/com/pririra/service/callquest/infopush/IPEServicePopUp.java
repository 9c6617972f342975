/*
 * Shows a pop-up above the lock screen with a title and a colour-marked body taken from the
 * CallQuestServiceData in its launch intent, and lets the user either run an action or close it.
 * onCreate restores or reads the intent, unpacks the payload and service data, styles the two
 * labels, pulls coloured labels out of the body markup and registers a status receiver. While the
 * keyguard is locked, the action button registers a PopUpReceiver and marks itself so the next
 * dismiss or cancel request is absorbed. When unlocked, it launches an activity, runs
 * performAction and closes. Every closing path reports through FeedbackReporter before calling
 * finish.
 */
package com.pririra.service.callquest.infopush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import app.callflow.AppConfig;
import app.callflow.AppConstants;
import app.callflow.Callback2;
import app.callflow.ConfigKey;
import app.callflow.ConfigTable;
import app.callflow.DeviceInfo;
import app.callflow.FeedbackReporter;
import app.callflow.PopUpActionReceiver;
import app.callflow.PopUpReceiver;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;
import app.callflow.VisualLinkLauncher;

/**
 * Serves as its own click listener and as the Callback2 that receives dismiss and cancel requests.
 */
public class IPEServicePopUp extends Activity implements View.OnClickListener, Callback2
{
	private static final String typeLabel = StringDecoder.decode("");
	private static final String layoutName = StringDecoder.decode("");
	private static final String emptyValue = StringDecoder.decode("");
	private static final String flagSeparator = StringDecoder.decode("");
	private static final String pageTag = StringDecoder.decode("");
	private static final String displayTag = StringDecoder.decode("");
	private static final String dialogTag = StringDecoder.decode("");
	private static final String resultKey = StringDecoder.decode("");
	private static final String intentAction = StringDecoder.decode("");
	private static final String categoryName = StringDecoder.decode("");
	/**
	 * Holds the most recently created instance; onCreate sets it and the shown code never clears
	 * it.
	 */
	public static Activity currentActivity = null;

	/**
	 * Filled by parseMarkup with one entry per marked token, so index i of listLabels pairs with
	 * index i of listColors.
	 */
	private ArrayList<String> listLabels = null;
	private ArrayList<String> listColors = null;

	private Intent intent = null;
	/**
	 * Text left after the last marked token; it stays null unless at least two characters remain.
	 */
	private String markupBody;
	/**
	 * May still be null after unpacking, and it is passed in that state to reports and to
	 * VisualLinkLauncher.
	 */
	private CallQuestPayloadData payloadData = null;
	private CallQuestServiceData serviceData;
	private Button actionButton;
	private PopUpActionReceiver statusReceiver;
	private Callback2 eventListener;
	private PopUpReceiver receiver;
	/**
	 * True when any one of the three flag bits is set; performAction passes it to every
	 * VisualLinkLauncher call.
	 */
	private boolean hasSecurityFlag;
	/**
	 * Read from an intent extra with a default of 0, and a 0 makes isExpired skip its check.
	 */
	private long timeStamp;

	/**
	 * These static accessors let code outside the class read the private listener and receiver and
	 * run performAction on a given instance.
	 */
	public static Callback2 getEventListener(IPEServicePopUp popUp) { return popUp.eventListener; }
	public static PopUpReceiver getReceiver(IPEServicePopUp popUp) { return popUp.receiver; }
	public static void triggerAction(IPEServicePopUp popUp) {
		popUp.performAction();
	}

	/**
	 * Every failure to get the intent, the extras or the service data returns early through
	 * finish() before the status receiver is registered. In those cases statusReceiver stays null,
	 * and onDestroy relies on that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

		currentActivity = this;

		int idActivity = ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""));
		setContentView(idActivity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		int id = ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""));
		LinearLayout containerLayout = (LinearLayout) findViewById(id);
		id = ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""));
		TextView headerLabel = (TextView) findViewById(id);
		id = ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""));
		TextView bodyLabel = (TextView) findViewById(id);
		id = ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""));
		actionButton = (Button) findViewById(id);
		actionButton.setOnClickListener(this);
		id = ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""));
		Button closeButton = (Button) findViewById(id);
		closeButton.setOnClickListener(this);
		// The backdrop is transparent only when some display is on and the keyguard is unlocked;
		// otherwise it is opaque black.
		if(hasActiveDisplay() && !DeviceInfo.isKeyguardLocked(this))
		{
			containerLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			containerLayout.setBackgroundColor(Color.rgb(0, 0, 0));
		}

		// A fresh launch uses getIntent(), while a recreated activity reads the Intent that
		// onSaveInstanceState stored, so the pop-up rebuilds from the same data.
		if(savedInstanceState == null)
		{
			this.intent = getIntent();
		}
		else
		{
			// Android 13 and above use the typed getParcelable overload, and any exception there
			// is reported before the activity closes.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				try
				{
					this.intent = savedInstanceState.getParcelable(StringDecoder.decode(""), Intent.class);
				}
				catch(Exception e)
				{
					String scenario = StringDecoder.decode("");
					FeedbackReporter.reportFeedback(this, scenario, StringDecoder.decode(""), StringDecoder.decode(""));
					finish();
					return;
				}
			}
			else
			{
				this.intent = savedInstanceState.getParcelable(StringDecoder.decode(""));
			}
		}

		if(this.intent == null)
		{
			finish();
			return;
		}

		try
		{
			// Extras are read in three ways: typed getParcelableExtra on API 34 and above, untyped
			// on API 33 exactly, and from a nested Bundle below 33. A missing nested bundle throws
			// on getParcelable, and the catch turns that into a report and finish.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			{
				this.payloadData = this.intent.getParcelableExtra(StringDecoder.decode(""), CallQuestPayloadData.class);
				this.serviceData = this.intent.getParcelableExtra(StringDecoder.decode(""), CallQuestServiceData.class);
			}
			else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU)
			{
				this.payloadData = this.intent.getParcelableExtra(StringDecoder.decode(""));
				this.serviceData = this.intent.getParcelableExtra(StringDecoder.decode(""));
			}
			else
			{
				Bundle bundle = this.intent.getBundleExtra(StringDecoder.decode(""));
				this.payloadData = (CallQuestPayloadData) bundle.getParcelable(StringDecoder.decode(""));
				this.serviceData = (CallQuestServiceData) bundle.getParcelable(StringDecoder.decode(""));
			}
		}
		catch (Exception e)
		{
			String scenario = StringDecoder.decode("");
			FeedbackReporter.reportFeedback(this, scenario, StringDecoder.decode(""), StringDecoder.decode(""));
			finish();
			return;
		}

		this.timeStamp = this.intent.getLongExtra(StringDecoder.decode(""), 0);

		// Everything below depends on serviceData, so it must be present; payloadData is allowed
		// to stay null.
		if(this.serviceData == null)
		{
			finish();
			return;
		}

		// 보안 관련 플래그 중 하나라도 설정되어 있는지 확인
		byte bitmask = this.serviceData.getFlags();
		this.hasSecurityFlag = (bitmask & AppConstants.SECURITY_FLAG) != 0;
		this.hasSecurityFlag = this.hasSecurityFlag || (bitmask & AppConstants.PRIVACY_FLAG) != 0;
		this.hasSecurityFlag = this.hasSecurityFlag || (bitmask & AppConstants.PROTECTED_FLAG) != 0;

		PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + this.hasSecurityFlag);

		// An empty summary falls back to a string resource, and the markup below uses the same
		// fallback.
		String title = this.serviceData.getSummary();
		if (StringUtil.isEmpty(title))
		{
			CharSequence text = getText(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
			title = (String) text;
		}

		String markup = this.serviceData.getBonus();
		if(StringUtil.isEmpty(markup))
		{
			CharSequence text = getText(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
			markup = (String) text;
		}

		// When the title colour lacks its decoded prefix, the prefix is added before the value
		// reaches Color.parseColor; the body colour below follows the same rule.
		String titleColor = this.serviceData.getRegion();
		if (StringUtil.isEmpty(titleColor))
		{
			titleColor = StringDecoder.decode("");
		}
		else
		{
			if(!titleColor.startsWith(StringDecoder.decode("")))
			{
				titleColor = StringDecoder.decode("") + titleColor;
			}
		}

		String titleSize = this.serviceData.getNotes();
		if (StringUtil.isEmpty(titleSize))
		{
			titleSize = StringDecoder.decode("");
		}

		String titleBGColor = this.serviceData.getHint();
		if (StringUtil.isEmpty(titleBGColor))
		{
			titleBGColor = StringDecoder.decode("");
		}

		String bodyColor = this.serviceData.getOwner();
		if (StringUtil.isEmpty(bodyColor))
		{
			bodyColor = StringDecoder.decode("");
		}
		else
		{
			if(!bodyColor.startsWith(StringDecoder.decode("")))
			{
				bodyColor = StringDecoder.decode("") + bodyColor;
			}
		}

		String bodySize = this.serviceData.getProgress();
		if(StringUtil.isEmpty(bodySize))
		{
			bodySize = StringDecoder.decode("");
		}

		String bodyBGColor = this.serviceData.getTag();
		if(StringUtil.isEmpty(bodyBGColor))
		{
			bodyBGColor = StringDecoder.decode("");
		}

		// The titleBGColor value is used here only as a bold switch: when it matches a decoded
		// keyword, the header gets fake bold.
		if(titleBGColor.equalsIgnoreCase(StringDecoder.decode("")))
		{
			headerLabel.setPaintFlags(headerLabel.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}

		// Three decoded keywords select 16, 18 or 20 sp; any other value keeps the size set in the
		// layout.
		if(titleSize.equalsIgnoreCase(StringDecoder.decode("")))
		{
			headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		}
		else if (titleSize.equalsIgnoreCase(StringDecoder.decode("")))
		{
			headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		}
		else if (titleSize.equalsIgnoreCase(StringDecoder.decode("")))
		{
			headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		}

		headerLabel.setTextColor(Color.parseColor(titleColor));
		headerLabel.setText(title);

		if(bodyBGColor.equalsIgnoreCase(StringDecoder.decode("")))
		{
			bodyLabel.setPaintFlags(bodyLabel.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}

		// The body uses the same scheme with 12, 14 or 16 sp.
		if(bodySize.equalsIgnoreCase(StringDecoder.decode("")))
		{
			bodyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		}
		else if(bodySize.equalsIgnoreCase(StringDecoder.decode("")))
		{
			bodyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		}
		else if(bodySize.equalsIgnoreCase(StringDecoder.decode("")))
		{
			bodyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		}

		this.listLabels = new ArrayList<>();
		this.listColors = new ArrayList<>();

		// Fills listLabels, listColors and markupBody for the branch below.
		parseMarkup(markup);

		// When tokens were found, each non-empty label is appended followed by a decoded
		// separator, the leftover body is appended after them, and each label gets its own colour
		// span.
		if(this.listLabels.size() > 0 && this.listColors.size() > 0 && this.listLabels.size() == this.listColors.size())
		{
			bodyLabel.setTextColor(Color.parseColor(bodyColor));
			StringBuilder buffer = new StringBuilder();
			for(int i = 0; i < this.listLabels.size(); i++)
			{
				String label = this.listLabels.get(i);
				if(!StringUtil.isEmpty(label))
				{
					buffer.append(label).append(StringDecoder.decode(""));
				}
			}
			if(!StringUtil.isEmpty(this.markupBody))
			{
				buffer.append(this.markupBody);
			}
			SpannableStringBuilder spannable = new SpannableStringBuilder(buffer.toString());
			int index = 0;
			int start = 0;
			int end = 0;
			// index marks where the next label starts and moves one character past each label's
			// end. With labels "ab" and "cde" and a one-character separator, the spans are [0,2)
			// and [3,6), and the body starts at 7. Empty labels are skipped in both loops, so the
			// offsets stay aligned.
			for(int i = 0; i < this.listColors.size(); i++)
			{
				String label = this.listLabels.get(i);
				// Each stored six-character colour gets the decoded prefix before parsing.
				String color =  StringDecoder.decode("") + this.listColors.get(i);
				if(!StringUtil.isEmpty(label))
				{
					start = index;
					end = start + label.length();
					spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					index = end + 1;
				}
			}
			bodyLabel.setText(spannable);
		}
		else
		{
			// Without tokens, the whole markup is shown as plain text in the body colour.
			bodyLabel.setTextColor(Color.parseColor(bodyColor));
			bodyLabel.setText(markup);
		}

		this.eventListener = this;
		this.statusReceiver = new PopUpActionReceiver(this);
		IntentFilter intentFilter = new IntentFilter(StringDecoder.decode(""));
		// Registered with RECEIVER_EXPORTED; it stays registered until onDestroy unregisters it.
		registerReceiver(this.statusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
	}

	/**
	 * Works out how much of the validity window is left: duration seconds converted to
	 * milliseconds, minus the gap between two times parsed with the same pattern. For example, a
	 * duration of "30" gives 30000 ms; times 10 s apart leave an expiry of 20000, so the method
	 * reports and returns true once 20000 ms have passed since timeStamp.
	 */
	private boolean isExpired()
	{
		boolean isOut = false;

		// With no payload or no launch time, the check is skipped and the method returns false.
		if(this.payloadData != null && this.timeStamp > 0)
		{
			String startTime = this.payloadData.getServiceName();
			String endTime = this.serviceData.getContact();
			String duration = this.serviceData.getDurationSeconds();

			PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + startTime);
			PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + endTime);
			PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + duration);

			if(!StringUtil.isEmpty(startTime) && !StringUtil.isEmpty(endTime) && !StringUtil.isEmpty(duration))
			{
				try
				{
					// Any parse or number failure is only logged, and the result stays false.
					SimpleDateFormat s = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
					long start = Objects.requireNonNull(s.parse(startTime)).getTime();
					long end = Objects.requireNonNull(s.parse(endTime)).getTime();
					long available = Long.parseLong(duration) * 1000;

					// A duration of zero or less turns the expiry check off.
					if(available > 0)
					{
						PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + start);
						PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + end);
						PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + available);

						long interval = end - start;
						long expiry = available - interval;
						PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + expiry);

						PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + (System.currentTimeMillis() - this.timeStamp));

						if(System.currentTimeMillis() - this.timeStamp >= expiry)
						{
							String scenario = StringDecoder.decode("");
							FeedbackReporter.reportCallQuestError(this, scenario, "", this.payloadData);
							isOut = true;
						}
					}
				}
				catch(Exception e)
				{
					PririRaLog.printStackTrace(e);
				}
			}
		}

		return isOut;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))
		{
			// On the locked path the pop-up stays open and waits; it neither runs performAction
			// nor finishes here.
			if(DeviceInfo.isKeyguardLocked(this))
			{ // 보안잠금 상태
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
				{
					// This tag records that an unlock flow started from the button;
					// onDismissRequested and onCancelRequested read it to absorb one request.
					this.actionButton.setTag(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")), true);
				}

				PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

				// Unregisters any earlier receiver first, so repeated taps never leave two
				// registered.
				if(this.receiver != null)
				{
					unregisterReceiver(this.receiver);
					this.receiver = null;
				}
				this.receiver = new PopUpReceiver(this, null);

				try
				{
					// Registration and launch share one try block, so any exception is only logged
					// and the pop-up stays open.
					registerReceiver(this.receiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_EXPORTED);
					Intent intent = new Intent();
					intent.setAction(StringDecoder.decode(""));
					intent.addCategory(StringDecoder.decode(""));
					startActivity(intent);
				}
				catch(Exception e)
				{
					PririRaLog.printStackTrace(e);
				}
			}
			else
			{
				// On the unlocked path, a failed launch is logged and does not stop performAction
				// or finish.
				try
				{
					Intent intent = new Intent();
					intent.setAction(StringDecoder.decode(""));
					intent.addCategory(StringDecoder.decode(""));
					startActivity(intent);
				}
				catch(Exception e)
				{
					PririRaLog.printStackTrace(e);
				}

				performAction();

				finish();
			}
		}
		else if(id == ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))
		{
			// The close button reports through FeedbackReporter and then finishes.
			String scenario = StringDecoder.decode("");
			FeedbackReporter.reportCallQuestError(this, scenario, "", this.payloadData);

			finish();
		}
	}

	private void performAction()
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

		// The launcher is built from the payload and the service ticket; the quest name then picks
		// what it shows.
		VisualLinkLauncher visualLink = new VisualLinkLauncher(this, this.payloadData, this.serviceData.getTicket());

		String type = this.serviceData.getQuestName();
		// Only two decoded type keywords lead to an action; any other type does nothing.
		if(type.equalsIgnoreCase(StringDecoder.decode("")))
		{
			// Android 11 and above get the detail link, which includes the category; older
			// versions get the text link without it.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				visualLink.showDetailLink(this.serviceData.getThumbnailUrl(), this.serviceData.getCategory(), this.serviceData.getDescription(), this.serviceData.getSubtitle(), this.hasSecurityFlag, this.serviceData.getRank());
			}
			else
			{
				visualLink.showTextLink(this.serviceData.getThumbnailUrl(), this.serviceData.getDescription(), this.serviceData.getSubtitle(), this.hasSecurityFlag, this.serviceData.getRank());
			}
		}
		else if(type.equalsIgnoreCase(StringDecoder.decode("")))
		{
			visualLink.showNotice(this.serviceData.getImageUrl(), this.hasSecurityFlag, this.serviceData.getRank());
		}
	}

	// 마크업에서 색상이 지정된 라벨과 색상값을 추출하고, 남은 뒷부분은 본문으로 보관한다.
	private void parseMarkup(String markup)
	{	
		// Each token runs from startIdx through the end of the next subDivider. Inside a token,
		// six colour characters start one character after divider's length, and the label starts
		// at divider length plus 8 and ends just before subDivider.
		String content = markup;

		String divider = StringDecoder.decode("");
		String subDivider = StringDecoder.decode("");

		int startIdx = 0;
		int endIdx = 0;
		
		while(endIdx >= 0)
		{
			// The loop ends once no further subDivider is found after startIdx.
			endIdx = content.indexOf(subDivider, startIdx);
			if(endIdx >= 0)
			{
				endIdx += subDivider.length();
				String token = content.substring(startIdx, endIdx);
				// For example, with a divider two characters long, the colour is token characters
				// 3 to 8 and the label begins at index 10.
				int labelIdx = divider.length() + 8;
				int subEndIdx = token.indexOf(subDivider);
				int size = divider.length();
				String data = token.substring(labelIdx, subEndIdx);
				String color = token.substring(size + 1, size + 7);
				this.listLabels.add(data);
				this.listColors.add(color);
				startIdx = endIdx;
			}
		}
		
		// The rest becomes markupBody only when at least two characters remain; if content has
		// length 20 and startIdx is 19, markupBody stays unset.
		if(content.length() > startIdx + 1)
		{
			this.markupBody = content.substring(startIdx);
		}
	}

	/**
	 * Stores the launch intent so that onCreate can rebuild a recreated pop-up from the same data.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(this.intent != null)
		{
			outState.putParcelable(StringDecoder.decode(""), this.intent);
		}
	}

	/**
	 * Runs AppConfig.init on every call, then loads a ConfigTable from the file AppConfig names
	 * and looks up the key. If that file name is empty, it returns the first decoded default; if
	 * the lookup finds nothing, it returns a second decoded fallback.
	 */
	public String fetchValue(ConfigKey name)
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		String value = StringDecoder.decode("");
		AppConfig config = AppConfig.getInstance();
		config.init(this);
		String file = config.getCardList();
		if(!StringUtil.isEmpty(file))
		{
			ConfigTable table = ConfigTable.getInstance();
			table.load(getApplicationContext(), file);
			value = table.getValue(name);
			if(StringUtil.isEmpty(value))
			{
				value = StringDecoder.decode("");
			}
		}
		return value;
	}

	/**
	 * Unregisters statusReceiver and clears eventListener only when onCreate reached its end and
	 * registered the receiver.
	 */
	@Override
	public void onDestroy()
	{
		if(this.statusReceiver != null)
		{
			unregisterReceiver(this.statusReceiver);
			this.eventListener = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns true as soon as one display reports STATE_ON, and false when none do.
	 */
	private boolean hasActiveDisplay()
	{
		Display[] displays = ((DisplayManager) getSystemService(StringDecoder.decode(""))).getDisplays();
		for(Display display : displays)
		{
			if(display.getState() == Display.STATE_ON)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * On Android 11 and above, when the keyguard is locked and the button tag is true, the request
	 * is absorbed: the tag is reset to false and the pop-up stays open. The null check comes
	 * before the Boolean unboxing so an unset tag falls through. Every other case reports and
	 * finishes.
	 */
	@Override
	public void onDismissRequested()
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			if(DeviceInfo.isKeyguardLocked(this) && this.actionButton.getTag(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))) != null && (Boolean) this.actionButton.getTag(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
			{
				this.actionButton.setTag(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")), false);
			}
			else
			{
				String scenario = StringDecoder.decode("");
				FeedbackReporter.reportCallQuestError(this, scenario, "", this.payloadData);

				finish();
			}
		}
		else
		{
			String scenario = StringDecoder.decode("");
			FeedbackReporter.reportCallQuestError(this, scenario, "", this.payloadData);

			finish();
		}
	}

	/**
	 * Follows the same absorb-once rule as onDismissRequested.
	 */
	@Override
	public void onCancelRequested()
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			if(DeviceInfo.isKeyguardLocked(this) && this.actionButton.getTag(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))) != null && (Boolean) this.actionButton.getTag(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))))
			{
				this.actionButton.setTag(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")), false);
			}
			else
			{
				String scenario = StringDecoder.decode("");
				FeedbackReporter.reportCallQuestError(this, scenario, "", this.payloadData);

				finish();
			}
		}
		else
		{
			String scenario = StringDecoder.decode("");
			FeedbackReporter.reportCallQuestError(this, scenario, "", this.payloadData);

			finish();
		}
	}

	/**
	 * Reports and finishes without calling super, so a back press always goes through the report.
	 */
	@Override
	public void onBackPressed()
	{
		String scenario = StringDecoder.decode("");
		FeedbackReporter.reportCallQuestError(this, scenario, "", this.payloadData);

		finish();
	}

	/**
	 * Adds nothing to the default behaviour.
	 */
	@Override
	public void onUserLeaveHint()
	{
		super.onUserLeaveHint();
	}
}
