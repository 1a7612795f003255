/*
 * Shows the connected device's details and an alarm panel: a radio group that picks a level from 0
 * to 6 and a text field for a numeric value. FRAGMENT_STATE_DATA replies fill the labels and, when
 * the shared flags allow, are parsed by DataAnalysis.dataProcess so the radio group and the field
 * follow values stored in CommunicationActivity. User changes flow the other way: checking a radio
 * button or pressing save builds a command with DataAnalysis and posts it to the host handler.
 * Static flags such as mAlarmStatus, mAlarmValueFlag and mTextTime decide which direction applies
 * at a given moment.
 */
package com.hc.ES3072.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.ES3072.R;
import com.hc.ES3072.activity.CommunicationActivity;
import com.hc.ES3072.dataProcess.DataAnalysis;
import com.hc.ES3072.dataProcess.ToastUtil;
import com.hc.ES3072.recyclerData.itemHolder.FragmentMessageItem;
import com.hc.basiclibrary.ioc.OnClick;
import com.hc.basiclibrary.ioc.ViewByIds;
import com.hc.basiclibrary.viewBasic.BasFragment;
import com.hc.bluetoothlibrary.DeviceModule;

public class FragmentSet extends BasFragment {

    //View
    @ViewByIds(name = {"mNameTv", "mMacTv", "mTypeTv", "mStateTv", "mServiceTv", "mSendTv", "mReadTv", "mAlarmSaveBt",
            "mAlarmGetBt", "mClipBig", "mClipSmall", "mThreeBig", "mThreeSmall", "mVolBig", "mVolSmall", "mEleBig",
            "mEleSmall", "mSelectBig", "mSelectSmall"}, value = {R.id.general_fragment_name, R.id.general_fragment_mac,
            R.id.general_fragment_type, R.id.general_fragment_state, R.id.general_fragment_service,
            R.id.general_fragment_send, R.id.general_fragment_read, R.id.radioOff, R.id.radio5min, R.id.radio10min,
            R.id.radio15min, R.id.radio20min, R.id.radio25min, R.id.radio30min, R.id.alarm_save, R.id.alarm_get})
    private TextView mNameTv, mMacTv, mTypeTv, mStateTv, mServiceTv, mSendTv, mReadTv;
    /**
     * This is the field the text watcher rewrites; it is only ever assigned mThreeEt.
     */
    private EditText mNowEt;
    private EditText mThreeEt;

    //Fragment Handler
    private Handler mHandler;
    //State
    private State mState = State.hidden;
    //Module
    private DeviceModule module;

    //标准线束定义
    private RadioGroup radioGroup;
    private RadioButton mradioOff;
    private RadioButton mradio5min;
    private RadioButton mradio10min;
    private RadioButton mradio15min;
    private RadioButton mradio20min;
    private RadioButton mradio25min;
    private RadioButton mradio30min;

    @Override
    public int setFragmentViewId() {
        return R.layout.fragment_set;
    }

    /**
     * Setup happens in initAll(View, Context) instead.
     */
    @Override
    public void initAll() {
    }

    private void initView() {
        mThreeEt.setText("" + CommunicationActivity.mAlarmThreeValue);
    }

    /**
     * Sets the maximum number of digits the watcher keeps after the decimal point; focusing the
     * field sets it to 1.
     */
    private int EtIndex = 1;

    //EditView内容变化监控
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The watcher rewrites the text while it changes. Each setText call re-enters this
            // method, but the rewritten text passes every check, so the recursion stops after one
            // round.
            CharSequence temp = charSequence;
            // countStr returns -1 rather than 0 when there is no point, so each branch first tests
            // contains(".").
            if (temp.toString().contains(".") && countStr(temp.toString(), '.') == 1)
            { //小数位数超过EtIndex时，截掉多余的数字
                // With EtIndex 1, "12.345" has length 6 and its point at index 2. Since 6 - 1 - 2
                // = 3 > 1, the text is cut to subSequence(0, 4), giving "12.3".
                if (temp.length() - 1 - temp.toString().indexOf(".") > EtIndex) {
                    temp = temp.toString().subSequence(0, temp.toString().indexOf(".") + 1 + EtIndex);
                    mNowEt.setText(temp);
                    mNowEt.setSelection(temp.length());
                }
            }
            else if (temp.toString().contains(".") && countStr(temp.toString(), '.') > 1)
            {
                // A second point is removed by dropping the last character; for example, typing at
                // the end turns "1.2." into "1.2".
                temp = temp.toString().subSequence(0, temp.length() - 1);
                mNowEt.setText(temp);
                mNowEt.setSelection(temp.length());
            }
            // A lone "." becomes "0.", and the cursor is placed after the point at position 2.
            if (temp.toString().trim().substring(0).equals(".")) {
                temp = "0" + temp;
                mNowEt.setText(temp);
                mNowEt.setSelection(2);
            }
            // A leading zero followed by anything other than a point is cut back to "0"; for
            // example, "05" becomes "0".
            if (temp.toString().startsWith("0")
                    && temp.toString().trim().length() > 1) {
                if (!temp.toString().substring(1, 2).equals(".")) {
                    mNowEt.setText(temp.subSequence(0, 1));
                    mNowEt.setSelection(1);
                    return;
                }
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    //初始化
    @Override
    public void initAll(View v, Context context) {
        radioGroup = v.findViewById(R.id.clipRadioGroup);
        radioGroup.setOnCheckedChangeListener(new myOnCheckedChangeListener());
        radioGroup.setOnCheckedChangeListener(new myOnCheckedChangeListener());
        mradioOff = v.findViewById(R.id.radioOff);
        mradio5min = v.findViewById(R.id.radio5min);
        mradio10min = v.findViewById(R.id.radio10min);
        mradio15min = v.findViewById(R.id.radio15min);
        mradio20min = v.findViewById(R.id.radio20min);
        mradio25min = v.findViewById(R.id.radio25min);
        mradio30min = v.findViewById(R.id.radio30min);
        // The listener is already attached, so this initial check runs onCheckedChanged. That can
        // set mAlarmValueFlag and send an alarm command for level 0 when the shared flags allow.
        mradioOff.setChecked(true);
        mThreeEt = v.findViewById(R.id.vol_edit_text);
        initView();
        mThreeEt.addTextChangedListener(textWatcher);
        // Gaining focus makes this field the watcher's target, with one decimal digit allowed.
        mThreeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNowEt = mThreeEt;
                    EtIndex = 1;
                }
            }
        });
    }

    //设置Handler
    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    //状态更新
    @Override
    public void updateState(int start) {
        // FRAGMENT_UNHIDDEN marks the fragment as shown and FRAGMENT_THREE_HIDE as hidden; other
        // values, such as FRAGMENT_CUSTOM_HIDE, leave mState unchanged.
        if (CommunicationActivity.FRAGMENT_UNHIDDEN == start) {
            setHiddenChanged(true);
        } else if (start == CommunicationActivity.FRAGMENT_THREE_HIDE) {
            setHiddenChanged(false);
        }
    }

    //设备回传信息处理与相关操作
    @Override
    public void readData(int flag, Object o, byte[] value) {
        // Every FRAGMENT_STATE_DATA event with a device object refreshes the labels, whether or not
        // a payload is present.
        if (flag == CommunicationActivity.FRAGMENT_STATE_DATA && o != null) {
            this.module = (DeviceModule) o;
            mNameTv.setText(this.module.getName());
            mMacTv.setText(this.module.getMac());
            mTypeTv.setText(this.module.isBLE() ? "经典蓝牙BLE" : "蓝牙2.0");
            mServiceTv.setText(this.module.getServiceUUID());
            mSendTv.setText(this.module.getSendUUID());
            mReadTv.setText(this.module.getReadUUID());
            //数据更改
            if (value != null && !CommunicationActivity.mAlarmValueFlag && CommunicationActivity.show) {
                CommunicationActivity.mAlarmStatus =  true;
                DataAnalysis data = new DataAnalysis();
                data.dataProcess(value);
                //设置更新
                //根据返回值选中对应的单选按钮
                switch (CommunicationActivity.mAlarmEleValue) {
                    case 0:
                        mradioOff.setChecked(true);
                        CommunicationActivity.mAlarmsum = R.id.radioOff;
                        break;
                    case 1:
                        mradio5min.setChecked(true);
                        CommunicationActivity.mAlarmsum = R.id.radio5min;
                        break;
                    case 2:
                        mradio10min.setChecked(true);
                        CommunicationActivity.mAlarmsum = R.id.radio10min;
                        break;
                    case 3:
                        mradio15min.setChecked(true);
                        CommunicationActivity.mAlarmsum = R.id.radio15min;
                        break;
                    case 4:
                        mradio20min.setChecked(true);
                        CommunicationActivity.mAlarmsum = R.id.radio20min;
                        break;
                    case 5:
                        mradio25min.setChecked(true);
                        CommunicationActivity.mAlarmsum = R.id.radio25min;
                        break;
                    case 6:
                        mradio30min.setChecked(true);
                        CommunicationActivity.mAlarmsum = R.id.radio30min;
                        break;
                    default:
                        break;
                }
                // Only the change made for the instrument's level is ignored; a user's choice
                // after it is sent.
                CommunicationActivity.mAlarmStatus = false;
                //倒角
                if (CommunicationActivity.TextTime) {
                    CommunicationActivity.TextTime = false;
                    mNowEt = mThreeEt;
                    mNowEt.setText("" + CommunicationActivity.mAlarmVolValue);
                }
            }
            //将值设置入控件中
            if (CommunicationActivity.mTextTime) {
                CommunicationActivity.mTextTime = false;
                mNowEt = mThreeEt;
                mNowEt.setText("" + CommunicationActivity.mAlarmVolValue);
            }
        }
        // FRAGMENT_STATE_CONNECT_STATE delivers connection state text, shown as is.
        if (flag == CommunicationActivity.FRAGMENT_STATE_CONNECT_STATE && o != null) {
            mStateTv.setText(o.toString());
        }

    }

    //设置状态
    private void setHiddenChanged(boolean show) {
        // Returns early when the fragment is already in the requested state; otherwise it records
        // the new one.
        if (show) {
            if (mState == State.unhidden) {
                return;
            }
        } else {
            if (mState == State.hidden) {
                return;
            }
        }
        if (!show) {
            this.mState = State.hidden;
        } else {
            this.mState = State.unhidden;
        }
    }

    //使用注解的单击事件
    @OnClick({R.id.alarm_save, R.id.alarm_get})
    private void onClick(View v) {
        // Both buttons do nothing while disconnected.
        if (CommunicationActivity.mConnected) {
            DataAnalysis data = new DataAnalysis();
            switch (v.getId()) {
                case R.id.alarm_save:
                    float value;
                    try {
                        // Empty or non-numeric text throws, so mAlarmThreeValue keeps its previous
                        // value and only the toast appears.
                        value = Float.parseFloat(mThreeEt.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast(getContext(), "无效数据！", Toast.LENGTH_SHORT);
                        break;
                    }
                    // Values above 0 and up to 120 are sent; for example, 0 and 120.5 are rejected
                    // and 120 is sent. Only a value that is sent is stored in mAlarmThreeValue.
                    if ((value > 0) && (value <= 120)) {
                        CommunicationActivity.mAlarmThreeValue = value;
                        sendData(new FragmentMessageItem(true, data.setmodeCmd(CommunicationActivity.mAlarmThreeValue), null, true, module, true));
                        CommunicationActivity.mAlarmSelectValue = true;
                        ToastUtil.showToast(getContext(), "已发送！", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(getContext(), "无效数据！", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.alarm_get:
                    // Only arms mTextTime; the field is filled at the next FRAGMENT_STATE_DATA
                    // event in readData.
                    CommunicationActivity.mTextTime = true;
                    break;
                default:
                    break;
            }
        }
    }
    //监听radiogroup的状态，改变相应radiobutton的状态
    private class myOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            DataAnalysis data = new DataAnalysis();
            int id = group.getCheckedRadioButtonId();
            // Acts only on changes made by the user, not those caused by a device update marked
            // with mAlarmStatus, and only while show is set.
            if (!CommunicationActivity.mAlarmStatus && CommunicationActivity.show) {
                // Raising this flag stops readData from parsing device values, so a pending user
                // choice is not overwritten.
                CommunicationActivity.mAlarmValueFlag = true;
                switch (id) {
                    case R.id.radioOff:
                        CommunicationActivity.mAlarm = 0;
                        break;
                    case R.id.radio5min:
                        CommunicationActivity.mAlarm = 1;
                        break;
                    case R.id.radio10min:
                        CommunicationActivity.mAlarm = 2;
                        break;
                    case R.id.radio15min:
                        CommunicationActivity.mAlarm = 3;
                        break;
                    case R.id.radio20min:
                        CommunicationActivity.mAlarm = 4;
                        break;
                    case R.id.radio25min:
                        CommunicationActivity.mAlarm = 5;
                        break;
                    case R.id.radio30min:
                        CommunicationActivity.mAlarm = 6;
                        break;
                    default:
                        break;
                }
                if (CommunicationActivity.mConnected) {
                    // A set mAlarmClipValue swallows exactly one change: the flag is cleared and
                    // no command is sent.
                    if (!CommunicationActivity.mAlarmClipValue) {
                        CommunicationActivity.mAlarmSelectValue = true;
                        sendData(new FragmentMessageItem(true, data.setAlarmCmd(CommunicationActivity.mAlarm), null, true, module, true));
                    } else {
                        CommunicationActivity.mAlarmClipValue = false;
                    }
                }
            }
        }
    }

    //Fragment显示状态
    private enum State {
        /**
         * Only read and written by setHiddenChanged.
         */
        hidden, unhidden
    }

    //统计字符串中含有几个指定的字符
    public static int countStr(String str, char key) {
        int temp = 0;
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            temp = str.charAt(i);
            if (temp == key) {
                count++;
            }
        }
        if (count == 0) {
            return -1;
        }

        return count;
    }

    //重写发送函数
    public void sendData(FragmentMessageItem messageItem) {
        // Same routing as in FragmentRead: the item goes to the host handler as DATA_TO_MODULE, and
        // is dropped while no handler is set.
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage();
        message.what = CommunicationActivity.DATA_TO_MODULE;
        message.obj = messageItem;
        mHandler.sendMessage(message);
    }
}
