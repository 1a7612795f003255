/*
 * Shows instrument readings in a list and sends instrument commands when buttons are tapped.
 * Readings arrive through readData under FRAGMENT_STATE_DATA, carrying a DeviceModule and raw
 * bytes; DataAnalysis turns the bytes into text that replaces the list contents. Button clicks map
 * each view id to a command through DataAnalysis.getCmd and post it to the Handler given through
 * setHandler. mDataList is shared by reference with the adapter, and module is taken from incoming
 * readings. initRecycler must run before any reading arrives, because readData calls
 * notifyDataSetChanged on the adapter.
 */
package com.hc.ES3072.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hc.ES3072.R;
import com.hc.ES3072.activity.CommunicationActivity;
import com.hc.ES3072.dataProcess.DataAnalysis;
import com.hc.ES3072.recyclerData.FragmentMessAdapter;
import com.hc.ES3072.recyclerData.itemHolder.FragmentMessageItem;
import com.hc.ES3072.storage.Storage;
import com.hc.basiclibrary.ioc.OnClick;
import com.hc.basiclibrary.ioc.ViewById;
import com.hc.basiclibrary.ioc.ViewByIds;
import com.hc.basiclibrary.titleBasic.DefaultNavigationBar;
import com.hc.basiclibrary.viewBasic.BasFragment;
import com.hc.bluetoothlibrary.DeviceModule;

import java.util.ArrayList;
import java.util.List;

public class FragmentTest extends BasFragment {
    @ViewById(R.id.recycler_message_fragment)
    private RecyclerView mRecyclerView;

    @ViewByIds(name = {"mPowerBt", "mHoldBt", "mClipBt", "mThreeBt", "mVolBt", "mEleBt", "mSelectBt", "mSoilBt"}, value = {
            R.id.power, R.id.hold, R.id.text3, R.id.mode, R.id.stuff, R.id.print
    })
    private DefaultNavigationBar mTitle;

    /**
     * The adapter holds this same list object, so it is changed in place and then the adapter is
     * notified; it is never reassigned.
     */
    private List<FragmentMessageItem> mDataList=new ArrayList<>();

    private FragmentMessAdapter mAdapter;

    private Storage mStorage;
    private Handler mHandler;

    /**
     * Stays null until the first FRAGMENT_STATE_DATA callback, so items built before then carry a
     * null module.
     */
    private DeviceModule module;

    @Override
    public int setFragmentViewId() {
        return R.layout.fragment_test;
    }

    @Override
    public void initAll() {
        // The adapter is created first, then the waiting message is added to the list it already
        // holds; module is usually still null at this point.
        initRecycler();
        mDataList.add(new FragmentMessageItem(
                "正在获取仪器数据，请耐心等待......",
                null,
                false,
                module,true));
    }

    @Override
    public void initAll(View view, Context context) {
        // Storage is created before delegating to the base class, so it already exists during
        // whatever setup the base runs.
        mStorage=new Storage(context);
        super.initAll(view, context);
    }

    @Override
    public void setHandler(Handler handler) {
        this.mHandler=handler;
    }

    @Override
    public void readData(int FLAG_REQ,Object obj, byte[] bt) {
        switch (FLAG_REQ){
            case CommunicationActivity.FRAGMENT_STATE_DATA:
                // Captures the module even when no bytes came with the callback.
                if(module==null) module=(DeviceModule)obj;
                // Null bytes return early, skipping both the analysis and the adapter refresh.
                if(bt==null) return;
                DataAnalysis data=new DataAnalysis();
                String SText=data.dataProcess(bt);
                // A null result leaves the previous text on screen, but the refresh below still
                // runs.
                if(SText!=null){
                    // Clearing first means the list only ever shows the latest reading, so it
                    // holds a single item after each update.
                    mDataList.clear();
                    // Unlike the null-only assignment above, a successful reading always replaces
                    // module with the sender.
                    module=(DeviceModule)obj;
                    String Text="仪器名称："+module.getName()+"\r\n";
                    Text+=SText;
                    mDataList.add(new FragmentMessageItem(Text,null,false,module,true));
                }
                // mAdapter is null here if initRecycler has not run yet.
                mAdapter.notifyDataSetChanged();
                break;
            case CommunicationActivity.FRAGMENT_STATE_SEND_SEND_TITLE: // the title bar comes here
                mTitle=(DefaultNavigationBar) obj;
                break;
        }
    }

    @OnClick({R.id.power,R.id.hold,R.id.text3,R.id.mode,R.id.stuff,R.id.print})
    private void onClick(View view){
        // While disconnected every button, including power, does nothing and shows no dialog.
        if(CommunicationActivity.mConnected==false) return;
        DataAnalysis data=new DataAnalysis();
        switch (view.getId()){
            case R.id.power:
                // Power goes through a confirmation dialog because it ends the connection; the
                // command is sent only from the positive button.
                AlertDialog powerSet=new AlertDialog.Builder(getContext())
                        .setTitle("你是否要关机？")
                        .setMessage("确认关机，连接将断开！")
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DataAnalysis data=new DataAnalysis();
                                sendData(new FragmentMessageItem(true,data.getCmd(R.id.power),
                                        null,true,module,true));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).create();
                powerSet.show();
                break;
            case R.id.hold:
                sendData(new FragmentMessageItem(true,data.getCmd(R.id.hold),
                        null,true,module,true));
                break;
            case R.id.text3:
                sendData(new FragmentMessageItem(true,data.getCmd(R.id.text3),
                        null,true,module,true));
                break;
            case R.id.mode:
                sendData(new FragmentMessageItem(true,data.getCmd(R.id.mode),
                        null,true,module,true));
                break;
            case R.id.stuff:
                sendData(new FragmentMessageItem(true,data.getCmd(R.id.stuff),
                        null,true,module,true));
                break;
            case R.id.print:
                sendData(new FragmentMessageItem(true,data.getCmd(R.id.print),
                        null,true,module,true));
                break;
        }
    }

    /**
     * If no Handler has been set, the item is dropped without any error. Otherwise it is posted
     * with what code DATA_TO_MODULE, and the item travels as msg.obj to whichever component owns
     * the Handler.
     */
    public void sendData(FragmentMessageItem item){
        if(mHandler==null) return;
        Message msg=mHandler.obtainMessage();
        msg.what=CommunicationActivity.DATA_TO_MODULE;
        msg.obj=item;
        mHandler.sendMessage(msg);
    }

    private void initRecycler(){
        mAdapter=new FragmentMessAdapter(
                getContext(),
                mDataList,
                R.layout.item_message_fragment);
        // A vertical LinearLayoutManager is used, so messages stack top to bottom.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

}
