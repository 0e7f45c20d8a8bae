/*
 * Debug screen that shows the current server and image addresses and, on save, stores the edited
 * ones through ApplicationConfig.setServerUrl and closes.
 */
package com.nordaza.code.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

/**
 * 调试面板: 修改服务器地址
 */
public class DebugPanelActivity extends BaseActivity {
    private EditText serverEdit = null;
    private EditText imageServerEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_panel_activity);
        // Reloads the stored addresses so the fields show what was last saved.
        ApplicationConfig.init();
        serverEdit = (EditText) findViewById(R.id.debug_server_url_edit);
        imageServerEdit = (EditText) findViewById(R.id.debug_image_server_edit);
        serverEdit.setText(ApplicationConfig.serverUrl);
        imageServerEdit.setText(ApplicationConfig.imageServer);
        findViewById(R.id.debug_save_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void initTitleBar() {
        setTitleText("调试面板");
    }

    private void save() {
        String url = serverEdit.getText().toString().trim();
        // An empty server address is rejected and the panel stays open.
        if (CheckUtil.isEmpty(url)) {
            ToastUtil.toast("请输入服务器地址");
            return;
        }
        // Guarantees a trailing slash, e.g. an address ending in api becomes api/, so request
        // paths and files/ append cleanly.
        if (!url.endsWith("/")) {
            url += "/";
        }
        String imageUrl = imageServerEdit.getText().toString().trim();
        // A blank image address defaults to the server address plus files/.
        ApplicationConfig.setServerUrl(url, CheckUtil.isEmpty(imageUrl) ? url + "files/" : imageUrl);
        ToastUtil.toast("已保存");
        finish();
    }
}
