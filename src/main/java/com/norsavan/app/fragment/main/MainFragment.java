/*
 * Drives the main loan screen: two stepped seek bars let the user pick an amount and a term from
 * server-supplied lists, and a status panel replaces them once a logged-in user has a loan in
 * progress. initStatus is the single refresh entry point. It runs after views are bound, on
 * pull-to-refresh and on loan and login events. It loads the amount list, the term list and the
 * unread-message badge, then asks for the application and certification status only when a token
 * is stored. The chosen amount and days collect in loanModel, which is handed to
 * NecessaryActivity_ on apply, while the loan status, id and tip text arrive asynchronously and
 * are rendered by showView.
 */
package com.norsavan.app.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.WebActivity;
import com.norsavan.app.WebActivity_;
import com.norsavan.app.activity.Login.LoginActivity_;
import com.norsavan.app.activity.certification.NecessaryActivity_;
import com.norsavan.app.activity.loan.RepaymentActivity_;
import com.norsavan.app.activity.person.CashOrderActivity_;
import com.norsavan.app.activity.person.HelpCentreActivity_;
import com.norsavan.app.activity.person.MessageActivity_;
import com.norsavan.app.activity.person.ServiceActivity_;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.cEnum.LoanStatus;
import com.norsavan.app.customview.MySeekBar;
import com.norsavan.app.event.CertificationEvent;
import com.norsavan.app.event.LoanEvent;
import com.norsavan.app.event.UserEvent;
import com.norsavan.app.fragment.common.BaseLazyFragment;
import com.norsavan.app.model.AuthenModel;
import com.norsavan.app.model.LoanModel;
import com.norsavan.app.model.LoanTermModel;
import com.norsavan.app.model.UserModel;
import com.norsavan.app.utils.MatchUtil;
import com.norsavan.app.utils.PrefsUtil;
import com.norsavan.common.Global;
import com.norsavan.common.model.PageInfo;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseLazyFragment {
    /**
     * Status panel shown while a loan exists; rtl_unjk is the selection panel shown when there is
     * none or the user is logged out.
     */
    @ViewById
    RelativeLayout rtl_jk;

    @ViewById
    ScrollView rtl_unjk;

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_remark;
    @ViewById
    TextView tv_status;
    @ViewById
    TextView tv_num;
    /**
     * Pull-to-refresh wrapper for the selection panel; refresh_status wraps the status panel, and
     * each showView branch shows one and hides the other.
     */
    @ViewById
    TwinklingRefreshLayout refresh;

    @ViewById
    TwinklingRefreshLayout refresh_status;
    @ViewById
    Button btn_status;

    @ViewById
    ImageView img_shenhe;

    @ViewById
    LinearLayout ll_help;

    @ViewById
    LinearLayout ll_jilu;
    @ViewById
    TextView min_money;
    @ViewById
    TextView max_money;
    @ViewById
    TextView min_day;
    @ViewById
    TextView max_day;

    @ViewById
    MySeekBar seekBar_term;
    @ViewById
    MySeekBar seekBar_money;

    @ViewById
    View blankLayout;
    /**
     * Contact value from the last applyStatus reply with result 1; empty until then.
     */
    String kfQQ = "";

    /**
     * Its status field is used as the unread message count behind the tv_num badge.
     */
    private UserModel userModel;
    @ViewById
    ImageView iv_message;
    /**
     * Collects the chosen amount and days; both are reset to the first step whenever the lists
     * reload.
     */
    private LoanModel loanModel = new LoanModel();
    /**
     * Amount steps in server order; index 0 supplies the minimum label and the last index the
     * maximum.
     */
    List<LoanTermModel> loanList = new ArrayList<>();
    List<LoanTermModel> termList = new ArrayList<>();
    AuthenModel authenModel;
    /**
     * Request code passed to startForResult when an action needs login.
     */
    private static final int LOGIN_RESULT = 100;
    @AfterViews
    void initMainView() {
        mToolbarTitleTV.setText("安时代");
        // Both refresh layouts rerun the full initStatus load.
        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                initStatus();

            }
        });
        initRefresh(refresh_status, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                initStatus();
            }
        });
        initStatus();

        seekBar_money.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With n steps, the 0-100 progress is split into n-1 equal gaps; fewer than two
                // steps leaves nothing to divide and would divide by zero.
                if (loanList == null || loanList.size() == 0 || loanList.size() == 1) return;
                float stepPercentage = 100 / (float) (loanList.size() - 1);
                // Example: 5 amounts give a step of 25; progress 60 rounds 2.4 to index 2, so the
                // label shows the third amount.
                int closestStepIndex = Math.round(progress / stepPercentage);
                // Keeps the index below the list size before get().
                if (closestStepIndex == loanList.size())
                    closestStepIndex = closestStepIndex - 1;
                seekBar_money.setmTitleText(loanList.get(closestStepIndex).getMoney() + "元");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (loanList == null || loanList.size() == 0 || loanList.size() == 1) return;
                int progress = seekBar.getProgress();
                float stepPercentage = 100 / (float) (loanList.size() - 1);
                int closestStepIndex = Math.round(progress / stepPercentage);
                // Snaps the thumb onto the chosen step: index 2 of 5 goes to floor(2*25)=50, and
                // the last index goes straight to 100 so float error cannot leave it at 99 (4
                // steps give 3*33.33=99.99).
                seekBar_money.setProgress(closestStepIndex == loanList.size() - 1 ? 100 : (int) Math.floor(closestStepIndex * stepPercentage));
                if (closestStepIndex == loanList.size())
                    closestStepIndex = closestStepIndex - 1;
                // Only releasing the thumb commits the amount; dragging just updates the title.
                loanModel.setMoney(loanList.get(closestStepIndex).getMoney());
            }
        });

        seekBar_term.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (termList == null || termList.size() == 0 || termList.size() == 1) return;
                float stepPercentage = 100 / (float) (termList.size() - 1);
                int closestStepIndex = Math.round(progress / stepPercentage);
                seekBar_term.setmTitleText(termList.get(closestStepIndex).getNum() + "天");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (termList == null || termList.size() == 0 || termList.size() == 1) return;
                int progress = seekBar.getProgress();
                float stepPercentage = 100 / (float) (termList.size() - 1);
                int closestStepIndex = Math.round(progress / stepPercentage);
                seekBar_term.setProgress(closestStepIndex == termList.size() - 1 ? 100 : (int) Math.floor(closestStepIndex * stepPercentage));
                // Commits the days the same way the amount is committed.
                loanModel.setDays(termList.get(closestStepIndex).getNum());
            }
        });

    }

    /**
     * Replaces loanList with the server list and resets the amount bar, its labels and loanModel
     * to the first step, so every refresh returns the selection to the minimum. A null list keeps
     * the old contents, an empty result leaves the labels and model untouched, and failures are
     * ignored.
     */
    void getLoanInfo() {
        new APIManager().load_getLoanInfo(getContext(), new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo pageInfo) {
                if (list != null) {
                    // Clearing first stops repeated refreshes from appending duplicate steps.
                    loanList.clear();
                    loanList.addAll(list);
                }
                if (loanList==null || loanList.size() == 0)return;
                loanModel.setMoney(loanList.get(0).getMoney());
                seekBar_money.setmTitleText(loanList.get(0).getMoney() + "元");
                min_money.setText(loanList.get(0).getMoney() + "元");
                max_money.setText(loanList.get(loanList.size() - 1).getMoney() + "元");
                seekBar_money.setProgress(0);
                seekBar_money.repaint();
            }

            @Override
            public void Failure(Context context, JSONObject json) {

            }
        });
    }

    /**
     * Same flow as getLoanInfo for the term list, resetting the day bar and loanModel days to the
     * first term.
     */
    void getTermInfo() {
        new APIManager().load_getTermInfo(getContext(), new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo pageInfo) {
                if (list != null) {
                    termList.clear();
                    termList.addAll(list);
                }
                if (termList == null || termList.size() == 0)return;
                loanModel.setDays(termList.get(0).getNum());
                seekBar_term.setmTitleText(termList.get(0).getNum() + "天");
                min_day.setText(termList.get(0).getNum() + "天");
                max_day.setText(termList.get(termList.size() - 1).getNum() + "天");
                seekBar_term.setProgress(0);
                seekBar_term.repaint();
            }

            @Override
            public void Failure(Context context, JSONObject json) {

            }
        });
    }

    /**
     * Without a token the message icon gets its default image and no request is made; with one,
     * the member info drives the unread badge.
     */
    void getPerInfo() {
        if (PrefsUtil.getString(getContext(), "token")==null){
            iv_message.setImageResource(R.mipmap.icon_news);
        }else {
            new APIManager().member_MemberInfo(getContext(), new APIManager.APIManagerInterface.common_object() {

                @Override
                public void Success(Context context, Object model) {

                    userModel = (UserModel) model;
                    if (userModel != null) {
                        // A count of 0 hides the badge; larger counts show as text capped at 99,
                        // so 7 shows 7 and 150 shows 99.
                        if (userModel.getStatus() == 0) {
                            tv_num.setVisibility(View.GONE);
                        } else {
                            tv_num.setVisibility(View.VISIBLE);

                            if (userModel.getStatus() > 99) {
                                tv_num.setText("99");

                            } else {
                                tv_num.setText(userModel.getStatus() + "");
                            }
                        }
                    }

                }

                @Override
                public void Failure(Context context, JSONObject json) {
                    // A failed request hides the badge rather than keep a stale count.
                    tv_num.setVisibility(View.GONE);
                }
            });
        }
    }

    @Click
    void button_ljjk() {
        // Applying needs a non-null, non-empty token; otherwise Global.AlertLogin is shown instead
        // of opening the certification step.
        if (PrefsUtil.getString(getContext(), "token")!=null&&!PrefsUtil.getString(getContext(), "token").isEmpty()){

            NecessaryActivity_.intent(getContext()).loanModel(loanModel).start();
        }else {
            Global.AlertLogin(getContext());
        }

    }

    @Click
    void iv_message() {
        // Only a null token sends the user to login here, with LOGIN_RESULT as the request code.
        if (PrefsUtil.getString(getContext(), "token")==null){
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        }else {
            MessageActivity_.intent(this).start();
        }

    }

    @Click
    void ll_jilu() {
        if (PrefsUtil.getString(getContext(), "token")==null){
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        }else {
            CashOrderActivity_.intent(getContext()).start();
        }

    }

    @Click
    void ll_help() {
        // The help centre opens without any login check.
        HelpCentreActivity_.intent(this).start();
    }

    /**
     * These lazy visibility hooks are left empty; loading is driven by initMainView,
     * pull-to-refresh and EventBus events.
     */
    @Override
    public void onFirstUserVisible() {

    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onUserInvisible() {

    }

    /**
     * The amount, term and badge loads start first, whatever the login state.
     */
    void initStatus() {
        getLoanInfo();
        getTermInfo();
        getPerInfo();

        // Logged out: both spinners stop here because no status request will stop them, and the
        // selection panel is shown.
        if (PrefsUtil.getString(getContext(), "token")==null){
            refresh.finishRefreshing();
            refresh_status.finishRefreshing();
            refresh.setVisibility(View.VISIBLE);
            refresh_status.setVisibility(View.GONE);
            rtl_jk.setVisibility(View.GONE);
            rtl_unjk.setVisibility(View.VISIBLE);
        }else {
            // Resets the status before the request so the previous value is not reused when the
            // reply carries no new one; applyStatus then renders, and checkStatus stops the
            // spinners.
            loanStatus = -1;
            applyStatus();
            checkStatus();
        }


    }

    /**
     * Set by applyStatus from the reply's Status and ApplyID; loanid is passed to
     * RepaymentActivity_.
     */
    int loanStatus;
    int loanid;

    /**
     * Picks the panel from loanStatus: NoOrder shows the selection panel, while Repayment,
     * Applying and Advanceing show the status panel, each with its own image, texts and button. A
     * value matching none of these changes nothing, so the views shown before stay.
     */
    void showView() {
        if (loanStatus == LoanStatus.NoOrder.getVal()) {
            refresh_status.setVisibility(View.GONE);
            refresh.setVisibility(View.VISIBLE);
            rtl_unjk.setVisibility(View.VISIBLE);
            rtl_jk.setVisibility(View.GONE);
            mToolbarTitleTV.setText("安时代");
        } else if (loanStatus == LoanStatus.Repayment.getVal()) {
            mToolbarTitleTV.setText("还款");
            refresh_status.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
            rtl_unjk.setVisibility(View.GONE);
            rtl_jk.setVisibility(View.VISIBLE);
            img_shenhe.setImageResource(R.mipmap.huankuan);
            tv_status.setText("待还款");
            // The server message from applyStatus is used when non-empty; otherwise the fixed
            // repayment text is shown.
            tv_remark.setText(!statusTipString.isEmpty() ? statusTipString : "资金已成功转到您的账号中，请注意查询。按时还款");
            btn_status.setVisibility(View.VISIBLE);
            btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_bg));
            btn_status.setText("现在就还");
        } else if (loanStatus == LoanStatus.Applying.getVal() || loanStatus == LoanStatus.Advanceing.getVal()) {
            mToolbarTitleTV.setText("借款详情");
            refresh_status.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
            rtl_unjk.setVisibility(View.GONE);
            rtl_jk.setVisibility(View.VISIBLE);
            img_shenhe.setImageResource(loanStatus == LoanStatus.Applying.getVal() ? R.mipmap.icon_shenhe : R.mipmap.icon_shenhefinshed);
            tv_status.setText(loanStatus == LoanStatus.Applying.getVal() ? "审核中" : "恭喜您审核成功");
            tv_remark.setText(loanStatus == LoanStatus.Applying.getVal() ? "稍后告诉您审核结果" : "您的申请已通过，请点击联系您的专属客服，了解放款事宜");
            btn_status.setVisibility(View.VISIBLE);
            // Only Advanceing gets the active button style; Applying gets the grey style.
            if (loanStatus == LoanStatus.Advanceing.getVal()) {
                btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_bg));
                btn_status.setText("联系客服");
            } else {

                btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_grapy_bg));
                btn_status.setText("请耐心等候");
            }
        }
    }

    @Click
    void btn_status() {
        // Other statuses, including Applying, leave the click without effect.
        if (loanStatus == LoanStatus.Advanceing.getVal() ) {
            ServiceActivity_.intent(this).start();
        }
        if (loanStatus == LoanStatus.Repayment.getVal()) {
            RepaymentActivity_.intent(this).loanid(loanid).start();
        }

    }

    /**
     * Shows a non-cancellable-by-outside-touch dialog whose second button opens a chat for the
     * given contact value.
     */
    void setDialog(final String QQ) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // show() runs before setContentView so the dialog's window exists and its content can be
        // replaced with contact_service.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.contact_service);
        alertDialog.setCanceledOnTouchOutside(false);
        Button cancel = window.findViewById(R.id.cancelBN);
        Button qqBn = window.findViewById(R.id.qqBN);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Log.e("咨询客服", "" + QQ);

        qqBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When MatchUtil.isQQ accepts the value, a view intent for the mqqwpa chat URI is
                // started and the dialog closes.
                if (MatchUtil.isQQ(QQ)) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + QQ;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    alertDialog.dismiss();
                } else {
                    // Otherwise the value is opened as a URL in WebActivity with the QQ page
                    // policy, and the dialog stays open.
                    WebActivity_.intent(getContext()).url(QQ).pagePolicyCode(WebActivity.PagePolicyCode.QQ).start();
                }

            }
        });
    }

    /**
     * Server tip text from applyStatus, cleared before each request so an old message is never
     * reused.
     */
    private String statusTipString = "";

    /**
     * Expects a reply whose data field is a JSON string carrying Status, ApplyID and QQ as
     * strings; Status and ApplyID are parsed to ints.
     */
    void applyStatus() {
        statusTipString = "";
        new APIManager().loan_applyLoanStatus(getContext(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject json, int resultNo) {
                Log.e("zz","Success: "+json.toString());
                try {
                    // Only result 1 updates the fields; any other result still reaches showView
                    // through finally, with the values left as they were.
                    if (json.getInt("result")==1){
                        JSONObject responseObject = new JSONObject(json.getString("data"));

                        loanStatus = Integer.valueOf(responseObject.getString("Status"));
                        loanid = Integer.valueOf(responseObject.getString("ApplyID"));
                        kfQQ = responseObject.getString("QQ");
                        statusTipString = json.getString("message");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    // Rendering in finally covers both the normal path and a JSONException.
                    showView();
                }

            }

            @Override
            public void Failure(Context context, JSONObject json, int resultNo) {
                // On failure the current status is rendered, which after initStatus is the reset
                // value.
                showView();
            }
        });
    }

    /**
     * Stores the certification status and ends both pull-to-refresh animations on either outcome;
     * for a logged-in refresh this is the call that stops the spinners.
     */
    void checkStatus() {
        new APIManager().cert_CertStatus(getContext(), new APIManager.APIManagerInterface.common_object() {

            @Override
            public void Success(Context context, Object model) {
                authenModel = (AuthenModel) model;
                refresh.finishRefreshing();
                refresh_status.finishRefreshing();
            }

            @Override
            public void Failure(Context context, JSONObject json) {
                refresh.finishRefreshing();
                refresh_status.finishRefreshing();
            }
        });
    }

    //认证信息刷新
    @Subscribe
    public void onMessage(CertificationEvent.reloadEvent event) {
        // Keeps the certification status current without a new request.
        authenModel = event.authenModel;
    }

    //申请借款成功
    @Subscribe
    public void onMessage(LoanEvent.applyed event) {
        // A new application reloads lists, badge and status so the status panel appears.
        initStatus();
    }

    //缴费成功
    @Subscribe
    public void onMessage(LoanEvent.paymennted event) {
        // Reloads everything so a payment is reflected in the shown status.
        initStatus();
    }

    //重新登录
    @Subscribe
    public void onMessage(UserEvent.loginEvent event) {
        // After login the token exists, so the reload also fetches status and the badge.
        initStatus();
    }

    //阅读消息成功后
    @Subscribe
    public void onMessage(UserEvent.messageEvent event) {
        // Nothing to count down until getPerInfo has set userModel. Each read message lowers the
        // unread count by one.
        if (userModel == null) return;
        // Example: 5 unread becomes 4 and the badge shows 4; reaching 0 hides it.
        int num = userModel.getStatus();
        userModel.setStatus(num - 1);
        if (userModel.getStatus() == 0) {
            tv_num.setVisibility(View.GONE);
        } else {
            tv_num.setVisibility(View.VISIBLE);

            if (userModel.getStatus() > 99) {
                tv_num.setText("99");

            } else {
                tv_num.setText(userModel.getStatus() + "");
            }
        }
    }

    //全部阅读
    @Subscribe
    public void onMessage(UserEvent.allMessageEvent event) {
        // The badge is hidden even when userModel is still null.
        if (userModel != null) userModel.setStatus(0);
        tv_num.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events reach the fragment for
        // its whole life between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events arriving during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
