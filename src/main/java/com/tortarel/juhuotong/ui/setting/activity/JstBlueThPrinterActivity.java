/*
 * Lists the phone's bonded Bluetooth devices so the user can pick a printer, and saves the chosen
 * MAC address and a one-to-one printing flag in the shared settings. Each time the screen resumes
 * it gets the default adapter: if Bluetooth is off it asks the system to turn it on, otherwise it
 * builds the device list half a second later and then starts discovery. Tapping a row makes it the
 * only selected one and saves its address at once. Discovery is cancelled when the screen is
 * destroyed, and the right title text opens the print template screen.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.adapter.ErpSettingAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JstBlueThPrinterActivity extends BaseActivity {
    private BluetoothAdapter mBluetoothAdapter;
    private CheckBox mCheckBox;
    private ListView mListView;
    private View backBtn;
    private TextView titleTxt;
    private TextView rightText;
    private List<NavInfo> menuList = new ArrayList<>();
    /**
     * Bonded devices already listed, keyed by MAC address, so that repeated resumes never add the
     * same device to menuList twice.
     */
    private Map<String, String> data = new HashMap<>();
    private ErpSettingAdapter menuAdapter;
    /**
     * Saved printer address, read once in initValue and used to pre-select the matching row.
     */
    private String printerMacAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blueth_result_list);
        ActivityManagerTool.getActivityManager().add(this);
        initComponse();
        initValue();
    }

    private void initComponse() {
        mListView = findViewById(R.id.phone_menu_list);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = findViewById(R.id.top_title);
        mCheckBox = findViewById(R.id.phone_blueth_checkBox);
        backBtn.setOnClickListener(btnClick);
        mListView.setOnItemClickListener(itemClick);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as the strings "true" or "false", which initValue compares against when
                // it restores the box.
                if (isChecked) {
                    mSp.addJustSetting("BLUETH_PRINTER_ONE_TO_ONE", "true");
                } else {
                    mSp.addJustSetting("BLUETH_PRINTER_ONE_TO_ONE", "false");
                }
            }
        });
        rightText = findViewById(R.id.right_title_text_view);
        rightText.setText("模板配置");
    }

    private void initValue() {
        menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        titleTxt.setText("选择蓝牙打印机");
        menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
        mListView.setAdapter(menuAdapter);
        // The listener is already attached by initComponse, so restoring the box below also writes
        // the same value back to the setting.
        printerMacAddress = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
        if (mSp.getJustSetting("BLUETH_PRINTER_ONE_TO_ONE").equals("true")) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JstBlueThPrinterActivity.this, PrintModelSetActivity.class);
                startActivityAni(intent);
            }
        });
    }


    private void searchBth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Fills menuList from the bonded set, skipping addresses already in data; if there are no
     * bonded devices, the list is not refreshed and discovery is not started.
     */
    private void initBlueTh() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String deviceMac = device.getAddress();
                if (data.containsKey(deviceMac)) continue;
                NavInfo info = new NavInfo();
                info.setText(device.getName());
                info.setValue(deviceMac);
                // Pre-selects the device whose address matches the saved printer, so the last
                // choice shows as checked.
                if (deviceMac.equals(printerMacAddress)) {
                    info.setSelected(true);
                }
                data.put(deviceMac, device.getName());
                menuList.add(info);
            }
            menuAdapter.changeListData(menuList);
            // Discovery starts only after the bonded devices are shown.
            searchBth();
        }
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBluetoothAdapter stays null until onResume or searchBth assigns it, so the null check
        // covers a screen destroyed before either ran.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after the user returns from the enable prompt with Bluetooth
        // on, this second pass builds the list.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(mIntent);
        } else {
            showToastNoSound("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
            // The Handler is created here and posts initBlueTh on the thread that runs onResume,
            // 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBlueTh();
                }
            }, 500);
        }


    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clears every row first so that only one printer is ever marked selected.
            for (NavInfo n : menuList) {
                n.setSelected(false);
            }
            NavInfo info = menuList.get(position);
            // position indexes menuList directly, because the adapter shows that same list; the
            // address is saved on tap and there is no separate confirm step.
            mSp.addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", info.getValue());
            info.setSelected(true);
            menuAdapter.changeListData(menuList);
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                // Plays the left-to-right exit animation after finish.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };


}
