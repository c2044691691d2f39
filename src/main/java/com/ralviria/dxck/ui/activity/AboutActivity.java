/*
 * About screen. On creation it loads the layout and sets the version label from the stored version
 * name. It also wires four rows: back closes the screen, the website and QQ rows copy their string
 * resource to the clipboard and show a toast, and the service-phone row opens the dialer.
 */
package com.ralviria.dxck.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.R;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.util.SharedPreferenceUtils;
import com.ralviria.dxck.util.ToastUtils;

public class AboutActivity extends BaseActivity{
    private RelativeLayout rlBack;
    private RelativeLayout rlWebSite;
    private RelativeLayout rlServiceTel;
    private RelativeLayout rlServiceQQ;

    private TextView tvVersion;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The order matters: initView looks up views only after setContentView, and initListener
        // needs the views that initView found.
        initValue();
        initView();
        initListener();
    }

    protected void initValue() {

    }

    protected void initView() {
        rlBack = (RelativeLayout)findViewById(R.id.rl_back);
        rlWebSite = (RelativeLayout)findViewById(R.id.rl_website);
        rlServiceTel = (RelativeLayout)findViewById(R.id.rl_service_tel);
        rlServiceQQ = (RelativeLayout)findViewById(R.id.rl_service_qq);

        tvVersion = (TextView)findViewById(R.id.tv_version);
        String versionContent = getString(R.string.about_version);
        // context is inherited from BaseActivity. If no name is stored, the default "" is used.
        String currVersionName = SharedPreferenceUtils.getData(context,
                AppKey.KEY_VERSION_NAME, "").toString();
        // Replaces every literal "1.0" in the template. For example, "V1.0" with a stored "2.3.1"
        // gives "V2.3.1", and with "" it gives "V".
        versionContent = versionContent.replace("1.0", currVersionName);
        tvVersion.setText(versionContent);
    }

    protected void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//复制到粘贴板
                String webSite = getString(R.string.about_website);
                setClipboard(webSite);
            }
        });
        rlServiceTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strips every hyphen, so "400-123-4567" becomes "4001234567".
                String telNumber = getString(R.string.about_service_tel).replaceAll("-", "");
                dialPhoneNumber(telNumber);
            }
        });
        rlServiceQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//复制到粘贴板
                String serviceQQ = getString(R.string.about_service_qq);
                setClipboard(serviceQQ);
            }
        });
    }
    /**
     * setText on ClipboardManager is deprecated; the annotation hides that warning.
     */
    @SuppressWarnings("deprecation")
    public void setClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService
                (Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        ToastUtils.showToast(context, R.string.about_copy_content_success);
    }

    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL with a "tel:" URI only fills in the dialer and does not place the call.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // When no app handles dialing, resolveActivity returns null and the tap does nothing,
        // which avoids an ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
