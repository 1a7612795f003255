/*
 * Lists records read from the connected device and drives a read loop. A click on the read button
 * sends the first read command through the host handler. Each FRAGMENT_STATE_DATA reply is parsed,
 * added to the list and, while CommunicationActivity.mReadFlag stays set, followed by the next read
 * command. Read progress lives in static CommunicationActivity fields (mReadIndex, mReadFlag) that
 * setReadIndex can overwrite. Replies are processed only while mUnhidden is true, which
 * updateState sets for FRAGMENT_UNHIDDEN.
 */
package com.hc.ES3072.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hc.ES3072.R;
import com.hc.ES3072.activity.CommunicationActivity;
import com.hc.ES3072.dataProcess.DataAnalysis;
import com.hc.ES3072.dataProcess.ToastUtil;
import com.hc.ES3072.recyclerData.FragmentMessAdapter;
import com.hc.ES3072.recyclerData.itemHolder.FragmentMessageItem;
import com.hc.basiclibrary.ioc.OnClick;
import com.hc.basiclibrary.ioc.ViewById;
import com.hc.basiclibrary.ioc.ViewByIds;
import com.hc.basiclibrary.titleBasic.DefaultNavigationBar;
import com.hc.basiclibrary.viewBasic.BasFragment;
import com.hc.basiclibrary.viewBasic.manage.BasFragmentManage;
import com.hc.bluetoothlibrary.DeviceModule;

import java.util.ArrayList;
import java.util.List;

public class FragmentRead extends BasFragment {

    //View
    @ViewById(R.id.read_fragment)
    private FrameLayout mFragment;
    @ViewById(R.id.read_fragment_recycler)
    @ViewByIds(name = "mReadBt", value = R.id.read_button)
    private RecyclerView mRecyclerView;
    //RecyclerAdapter
    private FragmentMessAdapter mAdapter;
    //RecyclerData
    private List<FragmentMessageItem> mDataList = new ArrayList<FragmentMessageItem>();

    //Fragment Handler
    private Handler mHandler;
    //ManageFragment
    private BasFragmentManage mFragmentManager;
    //State
    private boolean mUnhidden = false;
    //Module
    private DeviceModule module;
    //DefaultNavigationBar
    private DefaultNavigationBar mTitle;

    //ToastUtil
    private Object ToastUtils;

    /**
     * Used only to build read commands from the current read index.
     */
    DataAnalysis mReadBt = new DataAnalysis();
    CommunicationActivity read = new CommunicationActivity();

    @Override
    public int setFragmentViewId() {
        return R.layout.fragment_read;
    }

    //初始化
    @Override
    public void initAll() {
        initRecycler();
        // Half a second after setup, the frame's height is fixed once the layout has been
        // measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewHeight();
            }
        }, 500);
    }

    //设置Handler
    @Override
    public void setHandler(Handler handler) {
        // Until the host supplies this handler, sendData drops every item.
        mHandler = handler;
    }

    //状态更新
    @Override
    public void updateState(int start) {
        // Any other value leaves mUnhidden as it was.
        if (start == CommunicationActivity.FRAGMENT_CUSTOM_HIDE) {
            mUnhidden = false;
        } else if (start == CommunicationActivity.FRAGMENT_UNHIDDEN) {
            mUnhidden = true;
        }
    }

    //设备回传信息处理与相关操作
    @Override
    public void readData(int flag, Object o, byte[] value) {
        // The first FRAGMENT_STATE_DATA object is kept as the device for all outgoing items; later
        // ones do not replace it.
        if (this.module == null && flag == CommunicationActivity.FRAGMENT_STATE_DATA) {
            this.module = (DeviceModule) o;
        }
        if (value != null && flag == CommunicationActivity.FRAGMENT_STATE_DATA && mUnhidden) {
            DataAnalysis data = new DataAnalysis();
            //返回回传的数据
            String SText = data.dataReadProcess(value, CommunicationActivity.mReadIndex, CommunicationActivity.mReadFlag);
            if (SText != null) {
                if (SText == "数据获取完毕") {
                    ToastUtil.missToast(getContext());
                    ToastUtil.showToast(getContext(), "数据获取完毕！",Toast.LENGTH_SHORT);
                } else if (SText == "无数据可获取") {
                    // The list is emptied only when nothing is found on the first read of a run
                    // (index 1). Otherwise earlier records stay visible.
                    if (CommunicationActivity.mReadIndex == 1) {
                        mDataList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    ToastUtil.missToast(getContext());
                    ToastUtil.showToast(getContext(), "无数据可获取！", Toast.LENGTH_SHORT);
                } else {
                    // While the index is at most 2, the list is cleared before adding, so a new
                    // run replaces the old records instead of appending to them.
                    if (CommunicationActivity.mReadIndex <= 2) {
                        mDataList.clear();
                    }
                    //每读到一条记录，列表显示SText
                    mDataList.add(new FragmentMessageItem(SText, null, false, this.module, true));
                    //连续获取数据
                    if (CommunicationActivity.mReadFlag) {
                        //发送命令，从设备获取数据
                        sendData(new FragmentMessageItem(true, mReadBt.getReadCmd(CommunicationActivity.mReadIndex), null, true, this.module, true));
                        ToastUtil.missToast(getContext());
                        // The count shown is mReadIndex - 1; for example, index 4 shows "已获取3条数据".
                        ToastUtil.showToast(getContext(), "已获取" + (CommunicationActivity.mReadIndex - 1) + "条数据！", Toast.LENGTH_SHORT);
                    }
                    // The list refreshes even when the flag is cleared and no further command goes
                    // out.
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
        // FRAGMENT_STATE_SEND_SEND_TITLE delivers the navigation bar object.
        if (flag == CommunicationActivity.FRAGMENT_STATE_SEND_SEND_TITLE) {
            mTitle = (DefaultNavigationBar) o;
        }
    }

    //初始化recyclerview
    private void initRecycler()
    {
        //设置Adapter、Layout、Manager
        mAdapter = new FragmentMessAdapter(getContext(), mDataList, R.layout.item_message_fragment);
        // The adapter shares mDataList, so readData only edits that list and then calls
        // notifyDataSetChanged.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    //在布局完成后执行获取高度的操作
    private void  setViewHeight()
    {
        //在Layout加载完成后获取组件高度并设置
        mFragment.post(new Runnable() {
            // The measured height is written back as a fixed layout height, so the frame stays at
            // this size rather than following its content.
            @Override
            public void run() {
                //获取组件的高度
                final int height = mFragment.getHeight();
                //获取组件的布局
                ViewGroup.LayoutParams layoutParams = mFragment.getLayoutParams();
                //设置高度
                layoutParams.height = height;
                //设置组件的布局高度
                log("height is " + height, "e");
                mFragment.setLayoutParams(layoutParams);
            }
        });
    }


    //使用注解的单击事件
    @OnClick(R.id.read_button)
    private void onClick(View v)
    {
        //判断是否为自定义在注解中的ID
        if (CommunicationActivity.mConnected) {
            // The click is ignored while disconnected.
            if (v.getId() == R.id.read_button) {
                //标志打开
                if (!CommunicationActivity.mReadFlag) {
                    // Setting the flag before sending means a second click during a run only shows
                    // the wait toast.
                    CommunicationActivity.mReadFlag = true;
                    sendData(new FragmentMessageItem(true, mReadBt.getReadCmd(CommunicationActivity.mReadIndex), null, true, module, true));
                } else {
                    ToastUtil.missToast(getContext());
                    ToastUtil.showToast(getContext(), "数据还未获取完毕！请等待......", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    //设置ReadIndex
    public void setReadIndex(int sendNumber, boolean read) {
        // These are static fields shared with the activity and other screens, not state of this
        // fragment.
        CommunicationActivity.mReadIndex = sendNumber;
        CommunicationActivity.mReadFlag = read;
    }

    //发送信息, 发送数据到中心Activity
    public void sendData(FragmentMessageItem messageItem) {
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage();
        // Both fragments tag outgoing items with DATA_TO_MODULE for the host handler.
        message.what = CommunicationActivity.DATA_TO_MODULE;
        message.obj = messageItem;
        mHandler.sendMessage(message);
    }
}
