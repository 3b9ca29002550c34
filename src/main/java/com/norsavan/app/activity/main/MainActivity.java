/*
 * Hosts the app's four main tabs in a pager and keeps a bottom radio group in step with the
 * selected page, and on start checks the server for a newer version. init builds the fragments in
 * the order main, certification, cash, person; each radio click jumps the pager to its index, and
 * onPageSelected recolours and checks the matching button. detectionVersion compares the installed
 * versionName with the server's; its update dialog can be dismissed or not, depending on isUpdate.
 * Accepting either downloads an APK on a background thread and starts the installer, or opens the
 * address with ACTION_VIEW. Static helpers read the package name, the version name and the signing
 * certificate's SHA1 fingerprint.
 */
package com.norsavan.app.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norsavan.app.R;
import com.norsavan.app.adapter.MainAdapter;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.fragment.certification.CertificationFragment;
import com.norsavan.app.fragment.certification.CertificationFragment_;
import com.norsavan.app.fragment.main.MainFragment;
import com.norsavan.app.fragment.main.MainFragment_;
import com.norsavan.app.fragment.person.CashFragment;
import com.norsavan.app.fragment.person.CashFragment_;
import com.norsavan.app.fragment.person.PersonFragment;
import com.norsavan.app.fragment.person.PersonFragment_;
import com.norsavan.app.model.VersionModel;
import com.norsavan.app.utils.BanbenVersion;
import com.norsavan.app.utils.MyToast;
import com.norsavan.app.utils.NoScrollViewPager;
import com.norsavan.app.utils.VersionUtils;
import com.norsavan.common.Global;
import com.norsavan.common.ui.BaseActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@EActivity(R.layout.activity_man)
public class MainActivity extends BaseActivity {

    public static final String TAG = MainActivity.class.getSimpleName();
    @ViewById
    NoScrollViewPager main_VP;
    @ViewById
    RadioGroup group;
    @ViewById
    RadioButton my;
    @ViewById
    RadioButton borrowings;
    @ViewById
    RadioButton certification;
    @ViewById
    RadioButton duixian;

    private List<Fragment> fragmentList;
    private long oldTime;
    private long nowTime;
    private VersionModel versionModel;

    /**
     * This is created with the activity on the main thread, so messages sent from the download
     * thread run here, where a toast can be shown; its what code is the one set in the catch block
     * of downLoadApk.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 294)
                MyToast.showToast(MainActivity.this, "下载失败");
        }
    };


    @AfterViews
    void init() {

        // The version request runs asynchronously, so any update dialog appears after the tabs
        // below are already set up.
        detectionVersion();

        PersonFragment personFragment = PersonFragment_.builder().build();
        MainFragment mainFragment = MainFragment_.builder().build();
        CashFragment cashFragment = CashFragment_.builder().build();
        CertificationFragment certificationFragment = CertificationFragment_.builder().build();
        fragmentList = new ArrayList<>();
        fragmentList.add(mainFragment);
        fragmentList.add(certificationFragment);
        fragmentList.add(cashFragment);
        fragmentList.add(personFragment);
        // An off-screen limit of 3 with four pages keeps every fragment alive once created, so
        // switching tabs does not rebuild them.
        main_VP.setOffscreenPageLimit(3);
        main_VP.setAdapter(new MainAdapter(getSupportFragmentManager(), fragmentList));
        main_VP.setCurrentItem(0);

        // The listener is only added below, so selecting item 0 does not reach onPageSelected; the
        // first button is highlighted by hand here.
        borrowings.setTextColor(getResources().getColor(R.color.common_light_color));
        borrowings.setChecked(true);

        main_VP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // All four buttons are first reset to black, then only the selected page's button
                // is set to the highlight colour.
                resetColor();
                switch (pos) {
                    case 0:
                        borrowings.setTextColor(getResources().getColor(R.color.common_light_color));
                        borrowings.setChecked(true);
                        certification.setChecked(false);
                        my.setChecked(false);
                        duixian.setChecked(false);
                        break;
                    case 1:
                        certification.setTextColor(getResources().getColor(R.color.common_light_color));
                        certification.setChecked(true);
                        borrowings.setChecked(false);
                        my.setChecked(false);
                        duixian.setChecked(false);
                        break;
                    case 2:
                        duixian.setTextColor(getResources().getColor(R.color.common_light_color));
                        duixian.setChecked(true);
                        borrowings.setChecked(false);
                        certification.setChecked(false);
                        my.setChecked(false);
                        break;
                    case 3:
                        my.setTextColor(getResources().getColor(R.color.common_light_color));
                        my.setChecked(true);
                        borrowings.setChecked(false);
                        certification.setChecked(false);
                        duixian.setChecked(false);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    void resetColor() {
        borrowings.setTextColor(getResources().getColor(R.color.black));
        certification.setTextColor(getResources().getColor(R.color.black));
        my.setTextColor(getResources().getColor(R.color.black));
        duixian.setTextColor(getResources().getColor(R.color.black));
    }


    //************************广播事件*******************************************//
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    //****************************************************************************//

    @Click
    void borrowings() {
        // The jump is made without animation, and a change of page still reaches onPageSelected,
        // which updates the buttons.
        main_VP.setCurrentItem(0, false);
    }

    @Click
    void certification() {
        main_VP.setCurrentItem(1, false);
    }

    @Click
    void duixian() {
        main_VP.setCurrentItem(2, false);
    }

    @Click
    void my() {
        main_VP.setCurrentItem(3, false);
    }


    @Override
    public void onBackPressed() {
        // Two presses less than 2000 ms apart exit; presses at 10000 and 11500 differ by 1500 and
        // exit. oldTime starts at 0, so the first press always shows the toast instead.
        nowTime = System.currentTimeMillis();
        if (nowTime - oldTime < 2000) {
            finish();
            System.exit(0);
        } else {
            MyToast.showToast(getApplicationContext(), "再按一次就退出了哦");
            oldTime = nowTime;
        }
    }


    /**
     * 获得包名
     */
    public static String getPackName(Context context) {
        // An empty string is returned if reading the name throws.
        String packname = "";
        try {
            packname = context.getPackageName();
        } catch (Exception e) {
        }
        return packname;
    }

    /**
     * 获取当前版本信息
     */
    public static String getVerName(Context context) {
        // This stays empty if the package cannot be found, and that empty value is then compared
        // against the server version.
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(getPackName(context), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verName;

    }

    public void detectionVersion() {

        APIManager.getInstance().get_version(this, new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object model) {
                versionModel = (VersionModel) model;
                if (versionModel != null) {
                    String version = getVerName(context);
                    // The dialog is shown only when compareVersion returns exactly -1 for the
                    // installed version against the server's.
                    if (BanbenVersion.compareVersion(version, versionModel.getVerSionNO()) == -1) {


                        // The buttons get null listeners and are rewired after show(), because
                        // getButton works only once the dialog is shown; replacing the listener
                        // also stops the automatic dismiss, so only code closes the dialog.
                        final AlertDialog dialog = new AlertDialog.Builder
                                (MainActivity.this)
                                .setTitle("版本更新")
                                .setMessage("发现新版本，是否更新？\n" + VersionUtils.delHTMLTag(versionModel.getContents()))
                                .setPositiveButton("更新", null)
                                .setNegativeButton("暂不更新", null)
                                .setCancelable(versionModel.getIsUpdate() == 0)
                                .create();
                        dialog.show();

                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // For a required update, the negative button only shows a
                                        // toast and the dialog stays up.
                                        if (versionModel.getIsUpdate() == 0)
                                            dialog.dismiss();
                                        else
                                            MyToast.showToast(MainActivity.this, "此版本为必须更新");
                                    }
                                });

                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Only optional updates close the dialog here; a required
                                        // update keeps it on screen while the download or browser
                                        // runs.
                                        if (versionModel.getIsUpdate() == 0)
                                            dialog.dismiss();
                                        if (versionModel.getAddr() != null) {
                                            // A relative address is made absolute by prefixing the
                                            // host URL; one already starting with "http" is used
                                            // as-is.
                                            if (!versionModel.getAddr().startsWith("http"))
                                                versionModel.setAddr(Global.getHostUrl() + versionModel.getAddr());
                                            // The suffix check ignores case, so ".apk" and ".APK"
                                            // both download in-app; any other address is handed to
                                            // an ACTION_VIEW intent.
                                            if (versionModel.getAddr().toUpperCase().endsWith("APK")) {
                                                downLoadApk(versionModel.getAddr());
                                            } else {
                                                Uri uri = Uri.parse(versionModel.getAddr());
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void Failure(Context context, JSONObject response) {

            }
        });
    }

    protected void downLoadApk(final String downloadUrl) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        // The download and install run off the main thread; the progress dialog is passed to
        // getFileFromServer along with the URL.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = VersionUtils.getFileFromServer(downloadUrl, pd);
                    // This waits three seconds after the download before the installer is started.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); // 结束掉进度条对话框
                } catch (Exception e) {
                    // Any exception from download, wait or install closes the progress dialog and
                    // sends the failure toast through the main-thread handler.
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = 294;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255; byte -1 gives "FF", and
                // byte 10 gives "A", which is padded below to "0A".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Every byte appends a trailing colon, so the last one is cut; 20 digest bytes give 60
            // characters, which trim to 59.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null is returned if the package lookup, the digest or anything else throws.
        return null;
    }


}
