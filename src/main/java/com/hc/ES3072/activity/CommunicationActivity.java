/*
 * Hosts a swipeable page set of test, read and set fragments and ties them to one shared
 * HoldBluetooth connection. Callbacks registered in initDataListener pass incoming bytes, read
 * progress and connection state to the fragments through readData and updateState. Fragments send
 * outgoing frames back through mFragmentHandler, which forwards each item's bytes to its module. A
 * Timer started in onCreate fires every 500 ms and sends alarm-setting, read or handshake
 * commands, chosen by public static flags that this class and the fragments share. The title's
 * right text shows the connection state and also acts as a disconnect/reconnect toggle, and
 * onDestroy resets the shared flags and disconnects.
 */
package com.hc.ES3072.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.hc.ES3072.R;
import com.hc.ES3072.activity.single.HoldBluetooth;
import com.hc.ES3072.customView.UnderlineTextView;
import com.hc.ES3072.dataProcess.DataAnalysis;
import com.hc.ES3072.dataProcess.ToastUtil;
import com.hc.ES3072.fragment.FragmentRead;
import com.hc.ES3072.fragment.FragmentSet;
import com.hc.ES3072.fragment.FragmentTest;
import com.hc.ES3072.recyclerData.itemHolder.FragmentLogItem;
import com.hc.ES3072.recyclerData.itemHolder.FragmentMessageItem;
import com.hc.basiclibrary.ioc.OnClick;
import com.hc.basiclibrary.ioc.ViewById;
import com.hc.basiclibrary.ioc.ViewByIds;
import com.hc.basiclibrary.titleBasic.DefaultNavigationBar;
import com.hc.basiclibrary.viewBasic.BasActivity;
import com.hc.basiclibrary.viewBasic.manage.ViewPagerManage;
import com.hc.basiclibrary.viewBasic.tool.IMessageInterface;
import com.hc.bluetoothlibrary.DeviceModule;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity whose static fields act as shared state between the timer task, the fragments and later
 * instances of this screen.
 */
public class CommunicationActivity extends BasActivity
{
	
	/** 标题*/
	private DefaultNavigationBar mTitle;
	
	/** 测试 ， 读取， 设置， 日志*/
	@ViewByIds( name = {"mTestTV", "mLogTV", "mReadTV", "mSetTV"}, value = {R.id.test, R.id.log, R.id.read, R.id.set} ) private UnderlineTextView mTestTV, mLogTV, mReadTV, mSetTV;
	
	/**测试 ， 读取， 设置， 日志 四个接口*/
	private IMessageInterface mMessage, mRead, mSet, mLog;
	
	/** 当前的下划线选中textview*/
	private UnderlineTextView mUnderlineTV;
	/** 蓝牙功能类*/
	private HoldBluetooth mHoldBluetooth;
	/** 发生错误之前的蓝牙设备*/
	private DeviceModule mErrorDisconnect;
	/** 蓝牙设备信息*/
	private List<DeviceModule> modules;
	/** fragment隐藏*/
	public static final int FRAGMENT_THREE_HIDE = 0, FRAGMENT_CUSTOM_HIDE = 1, FRAGMENT_UNHIDDEN = 2;
	/** 封装数据再往fragment中发送*/
	public static final int DATA_TO_MODULE = 3;
	/** 转发蓝牙数据*/
	public static final int FRAGMENT_STATE_1 = 4, FRAGMENT_STATE_2 = 5, FRAGMENT_STATE_DATA = 6, FRAGMENT_STATE_NUMBER = 7;
	/**
	 * These codes are the first argument of readData and updateState, and they tell a fragment
	 * which kind of message it is receiving.
	 */
	public static final int FRAGMENT_STATE_CONNECT_STATE = 8, FRAGMENT_STATE_SEND_SEND_TITLE = 9, FRAGMENT_STATE_LOG_MESSAGE = 17;
	/** 读取返回的*/
	public static int mReadIndex = 1;
	/** 读取开始*/
	public static boolean mReadFlag;
	/** 读取开关*/
	public static boolean mAlarmButton;
	/** 产生报警*/
	public static boolean mAlarmStatus = true;
	/** 定时任务是否正在发送命令*/
	public static boolean mHandStatus;
	/** 设置界面的显示和隐藏*/
	public static boolean show = false;
	/** 顶端测试界面文字的显示和隐藏*/
	public static boolean TextTime = true;
	/**文字最终设置*/
	public static boolean mTextTime = false;
	// 蓝牙连接的状态
	private final String CONNECTED= "已连接", CONNECTING = "连接中", DISCONNECT = "已断线";
	/**存储数据计数器 */
	public static int r_savenum = 1;
	/** 蓝牙连接状态*/
	public static boolean mConnected = false;
	/** 设置发送报警值*/
	public static boolean mAlarmValueFlag = false;
	/** 设置发送报警值*/
	public static boolean mAlarmClipValue = false;
	/** 设置发送报警值*/
	public static boolean mAlarmSelectValue = false;
	/** 获取的报警值选择*/
	public static byte mAlarm = 0;
	/** alarm值*/
	public static int mAlarmsum = 0;
	/** 获取的报警值三基值*/
	public static float mAlarmThreeValue = 0;
	/** 获取的报警值三基值*/
	public static float mAlarmVolValue = 0;
	/** 获取的报警值切换*/
	public static byte mAlarmEleValue = 0;
	/** 获取的报警值切换*/
	public static byte AlarmEleValue = 0;
	/** 握手计数*/
	public static int Handnum = 0;
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication);
		setContext(this);
		// The first tick comes after 100 ms and later ticks every 500 ms, on the Timer's own
		// thread rather than the UI thread.
		timer.schedule(task, 100, 500);
	}
	
	/**
	 * 线程开启间隔时间
	 */
	Timer timer = new Timer();
	
	/**
	 * 定时器
	 */
	TimerTask task = new TimerTask()
	{
		@Override public synchronized void run()
		{
			// Ticks do nothing until connectSucceed has filled modules and set mConnected, and
			// clearing mConnected pauses all sending.
			if (modules != null && mConnected)
			{
				// Stays true for the whole tick. run is synchronized, so the title click handler and
				// onDestroy wait on the task for a send that is in progress before disconnecting.
				mHandStatus = true;
				DeviceModule m = modules.get(0);
				DataAnalysis data = new DataAnalysis();
				if (mAlarmSelectValue)
				{
					if (m != null)
					{
						// Sends at most one command per tick: first the mode value while it
						// differs from mAlarmVolValue and is nonzero, then the alarm byte while it
						// differs from AlarmEleValue. The flag clears once both match. Both
						// values are floats with one decimal, so a saved 12.5 matches the 12.5 the
						// instrument reports. A target that never matches is resent on every tick.
						if (mAlarm == AlarmEleValue && mAlarmThreeValue == mAlarmVolValue)
							mAlarmSelectValue = false;
						else if (mAlarmThreeValue != mAlarmVolValue && mAlarmThreeValue != 0)
							mHoldBluetooth.sendData(m, data.setmodeCmd(mAlarmThreeValue));
						else if (mAlarm != AlarmEleValue)
							mHoldBluetooth.sendData(m, data.setAlarmCmd(mAlarm));
						else
							mAlarmSelectValue = false;
					}
				}
				else if (!mReadFlag)
				{
					if (m != null)
					{
						// The handshake goes out on every second tick: Handnum becomes 1 (nothing
						// sent), then 2 (send and reset to 0), which gives one handshake per
						// second.
						Handnum++;
						if (Handnum > 1)
						{
							mHoldBluetooth.sendData(m, data.getHandshakeCmd());
							Handnum = 0;
						}
					}
				}
				else
				{
					if (m != null)
					{
						// While reading, a read command for mReadIndex goes out on every tick, and
						// Handnum is reset so the handshake count restarts once reading ends.
						mHoldBluetooth.sendData(m, data.getReadCmd(mReadIndex));
						Handnum = 0;
					}
				}
				mHandStatus = false;
			}
		}
	};
	
	/**
	 * Order matters: mTitle must exist before initFragment hands it to the fragments, and setState
	 * needs both mTitle and mSet.
	 */
	@Override public void initAll()
	{
		// 蓝牙功能初始化
		mHoldBluetooth = HoldBluetooth.getInstance();
		// 界面初始化
		initTitle();
		// 蓝牙数据空间
		initDataListener();
		// 底层的fragment
		initFragment();
		// 先退回的默认选中测试
		mUnderlineTV = mTestTV.setState(true);
	}
	
	/**
	 * Clears the old underline, marks the tapped tab and hides the read and set fragments before
	 * choosing the page. The page listener in initFragment does the same work when the page
	 * changes by swiping.
	 */
	@OnClick( { R.id.test, R.id.log, R.id.read, R.id.set } ) private void onClick(View view)
	{
		UnderlineTextView mView = (UnderlineTextView) view;
		if (mUnderlineTV != null) mUnderlineTV.setState(false);
		mView.setState(true);
		mUnderlineTV = mView;
		if (mRead != null) mRead.updateState(FRAGMENT_CUSTOM_HIDE);
		if (mSet != null) mSet.updateState(FRAGMENT_THREE_HIDE);
		switch (view.getId())
		{
			case R.id.test:
				mTest.setCurrentItem(0);
				if (mReadFlag)
				{
					// Leaving for the test or set tab cancels a read in progress and resets the
					// index to 1 so the next read starts over. Choosing the read or log tab leaves
					// the read running.
					mReadFlag = false;
					mReadIndex = 1;
					ToastUtil.missToast(this);
					ToastUtil.showToast(this, "获取数据取消！", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.read:
				mTest.setCurrentItem(1);
				if (mRead != null) mRead.updateState(FRAGMENT_UNHIDDEN);
				break;
			case R.id.set:
				mTest.setCurrentItem(2);
				// Records that the set page was shown. onDestroy uses this to decide how to
				// restore mAlarmStatus.
				show = true;
				if (mSet != null) mSet.updateState(FRAGMENT_UNHIDDEN);
				if (mReadFlag)
				{
					mReadFlag = false;
					mReadIndex = 1;
					ToastUtil.missToast(this);
					ToastUtil.showToast(this, "获取数据取消！", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.log:
				mTest.setCurrentItem(3);
				break;
		}
	}
	
	/** 测试，读取，设置 viewPager*/
	@ViewById( R.id.communication_fragment ) private ViewPager mTest;
	
	/**
	 * 初始化fragment
	 */
	private void initFragment()
	{
		// The order in which fragments are added sets the page indexes: 0 test, 1 read, 2 set.
		// These match the indexes in onClick and onPageSelected.
		final ViewPagerManage mFragment = new ViewPagerManage(mTest);
		mMessage = (IMessageInterface) mFragment.addFragment(new FragmentTest());
		mRead = (IMessageInterface) mFragment.addFragment(new FragmentRead());
		mSet = (IMessageInterface) mFragment.addFragment(new FragmentSet());
		// fragment关联context handler
		mMessage.setHandler(mFragmentHandler);
		mRead.setHandler(mFragmentHandler);
		mSet.setHandler(mFragmentHandler);
		// Each fragment receives the navigation bar under code 9, with no bytes.
		mMessage.readData(FRAGMENT_STATE_SEND_SEND_TITLE, mTitle, null);
		mRead.readData(FRAGMENT_STATE_SEND_SEND_TITLE, mTitle, null);
		mSet.readData(FRAGMENT_STATE_SEND_SEND_TITLE, mTitle, null);
		mFragment.setDuration(400);
		mFragment.setPositionListener(new ViewPagerManage.PositionListener()
		{
			@Override public void onPageSelected(int position)
			{
				// 先隐藏
				if (mUnderlineTV != null) mUnderlineTV.setState(false);
				// 其他切换
				if (mRead != null) mRead.updateState(position == 1 ? FRAGMENT_UNHIDDEN : FRAGMENT_CUSTOM_HIDE);
				// The read and set fragments each become unhidden only on their own page, and each
				// uses its own hide code otherwise.
				if (mSet != null) mSet.updateState(position == 2 ? FRAGMENT_UNHIDDEN : FRAGMENT_THREE_HIDE);
				// 自己的再执行显示
				switch (position)
				{
					case 0: mUnderlineTV = mTestTV.setState(true); break;
					case 1: mUnderlineTV = mReadTV.setState(true); break;
					case 2: show = true; mUnderlineTV = mSetTV.setState(true); break;
					case 3: if (mLog != null) mUnderlineTV = mLogTV.setState(true); break;
				}
			}
		});
		mTest.setAdapter(mFragment.getAdapter());
		// A limit of 4 keeps every page alive, so hidden fragments still receive Bluetooth data.
		mTest.setOffscreenPageLimit(4);
	}
	
	/**
	 * 初始化接受蓝牙返回数据的
	 */
	private void initDataListener()
	{
		// 实现数据发送间的交流
		HoldBluetooth.OnReadDataListener mOnReadDataListener = new HoldBluetooth.OnReadDataListener()
		{
			@Override public void readData(String macAddress, byte[] bytes)
			{
				// If an exception is thrown, for example because modules is still null before a
				// connection exists, it is printed and those bytes are dropped.
				try
				{
					// 底层fragment的数据传递
					mMessage.readData(FRAGMENT_STATE_DATA, modules.get(0), bytes);
					mRead.readData(FRAGMENT_STATE_DATA, modules.get(0), bytes);
					mSet.readData(FRAGMENT_STATE_DATA, modules.get(0), bytes);
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			
			@Override public void reading(boolean isStart)
			{
				// Only the test fragment is told when reading starts or stops.
				if (isStart) mMessage.updateState(FRAGMENT_STATE_1);
				else mMessage.updateState(FRAGMENT_STATE_2);
			}
			
			@Override public void connectSucceed()
			{
				// The first connected device is treated as the device for this screen, and each
				// fragment receives it with null bytes.
				modules = mHoldBluetooth.getConnectedArray();
				mMessage.readData(FRAGMENT_STATE_DATA, modules.get(0), null);
				mRead.readData(FRAGMENT_STATE_DATA, modules.get(0), null);
				mSet.readData(FRAGMENT_STATE_DATA, modules.get(0), null);
				setState(CONNECTED);
				// Setting this lets the timer start sending handshake and read commands.
				mConnected = true;
				log("连接成功: " + modules.get(0).getName());
			}
			
			@Override public void errorDisconnect(DeviceModule deviceModule)
			{
				// After the first unexpected disconnect, the device is saved and a reconnect is
				// scheduled for 2 s later. mErrorDisconnect is cleared only when the state becomes
				// CONNECTED, so a second error before that shows DISCONNECT and a toast instead.
				// That allows one automatic retry per successful connection.
				if (mErrorDisconnect == null)
				{
					// 首次异常断开时记录设备，2秒后自动重连
					mErrorDisconnect = deviceModule;
					if (mHoldBluetooth != null && deviceModule != null)
					{
						mFragmentHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								mHoldBluetooth.connect(deviceModule);
								setState(CONNECTING);
							}
						}, 2000);
						return;
					}
				}
				setState(DISCONNECT);
				if (deviceModule != null) toast("连接" + deviceModule.getName() + "失败，点击右上角的已断线可尝试重连", Toast.LENGTH_LONG);
				else toast("连接模块失败，请返回上一个页面重连", Toast.LENGTH_LONG);
				
			}
			
			@Override public void readNumber(int num)
			{
				// The count goes to the test fragment only.
				mMessage.readData(FRAGMENT_STATE_NUMBER, num, null);
			}
			
			@Override public void readLog(String className, String logString, String state)
			{
				if (mLog != null) mLog.readData(FRAGMENT_STATE_LOG_MESSAGE, new FragmentLogItem(className, logString, state), null);
			}
		};
		mHoldBluetooth.setOnReadListener(mOnReadDataListener);
	}
	
	private Handler mFragmentHandler;
	{
		// Built in an instance initializer, so it exists before onCreate. Every message's obj must
		// be a FragmentMessageItem. Items with a null module are dropped, and the byte array is
		// cloned before sending.
		mFragmentHandler = new Handler(new Handler.Callback(){@Override public boolean handleMessage(Message msg)
		{
			FragmentMessageItem item = (FragmentMessageItem) msg.obj;
			DeviceModule module = item.getModule();
			// 底层跟上层的数据再传递
			if (module != null) mHoldBluetooth.sendData(module, item.getByteData().clone());
			return false;
		}});
		
	}
	
	private void initTitle()
	{
		View.OnClickListener mOnClickListener = new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The label shown is the current state. CONNECTED disconnects, DISCONNECT
				// reconnects, and a tap while CONNECTING does nothing.
				String name = ((TextView) v).getText().toString();
				if (name.equals(CONNECTED))
				{
					if (modules != null && mHoldBluetooth != null)
					{
						// Waits for a timer tick that is sending to finish and clears mConnected
						// under the task's lock, so no command is sent while the device is
						// disconnecting.
						synchronized (task) { mConnected = false; }// 判断是否正在读取命令
						//临时断开蓝牙
						mHoldBluetooth.tempDisconnect(modules.get(0));
						setState(DISCONNECT);
					}
				}
				else if (name.equals(DISCONNECT))
				{
					if ((modules != null || mErrorDisconnect != null) && mHoldBluetooth != null)
					{
						// Uses the first known module if there is one, otherwise the device saved
						// by the last error disconnect.
						mHoldBluetooth.connect(modules != null && modules.get(0) != null ? modules.get(0) : mErrorDisconnect);
						log("开启连接动画..");
						setState(CONNECTING);
					}
					else
					{
						toast( "连接失败...", Toast.LENGTH_SHORT);
						setState(DISCONNECT);
					}
				}
			}
		};
		// The title starts as CONNECTING with loading shown, and its right text is the value
		// onClick compares against the state constants.
		mTitle = new DefaultNavigationBar.Builder(this, findViewById(R.id.communication_name)).setTitle("直流电阻测试仪").setRightText(CONNECTING)
				.setRightClickListener(mOnClickListener).builer();
		mTitle.updateLoadingState(true);
	}
	
	private void setState(String state)
	{
		// Each state updates the title and is also sent to the set fragment under code 8. Only
		// CONNECTED clears mErrorDisconnect, which allows the next automatic reconnect.
		switch (state)
		{
			case CONNECTED: mTitle.updateRight(CONNECTED); mSet.readData(FRAGMENT_STATE_CONNECT_STATE, CONNECTED, null);  mErrorDisconnect = null; break;
			case CONNECTING:mTitle.updateRight(CONNECTING);mTitle.updateLoadingState(true);mSet.readData(FRAGMENT_STATE_CONNECT_STATE, CONNECTING, null); break;
			case DISCONNECT:mTitle.updateRight(DISCONNECT);mSet.readData(FRAGMENT_STATE_CONNECT_STATE, DISCONNECT, null); break;
		}
	}
	
	@Override protected void onDestroy()
	{
		// Cancelled first so no new tick starts; one already running is waited for below. The
		// reconnect that errorDisconnect may have posted is dropped too.
		timer.cancel();
		mFragmentHandler.removeCallbacksAndMessages(null);
		// 清空所有的数据
		mReadIndex = 1;
		mReadFlag = false;
		mAlarmButton = false;
		mAlarmStatus = false;
		mConnected = false;
		mHandStatus = false;
		mAlarmValueFlag = false;
		Handnum = 0;
		// mAlarmStatus ends as true only if the set page was shown. Otherwise it stays false from
		// the line above.
		if (show)
		{
			mAlarmValueFlag = false;
			mAlarmStatus = true;
		}
		TextTime = true;
		show = false;
		// 退出时先暂时断开当前连接
		if (modules != null && mHoldBluetooth != null)
		{
			synchronized (task) {}// 等待正在发送的定时任务结束
			//临时断开蓝牙
			mHoldBluetooth.tempDisconnect(modules.get(0));
			setState(DISCONNECT);
		}
		// After the temporary disconnect of this screen's device, every connection HoldBluetooth
		// manages is closed as well.
		if (mHoldBluetooth.getmAllBluetoothManage() != null)
			//断开所有的连接
			mHoldBluetooth.disconnectArray(mHoldBluetooth.getmAllBluetoothManage());
		super.onDestroy();
	}
}
