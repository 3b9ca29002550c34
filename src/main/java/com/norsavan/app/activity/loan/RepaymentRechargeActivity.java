/*
 * Shows the amount due on a repayment and instructions for paying it by manual transfer to an
 * official account, then sends the user's transfer remark to the server. On start, initView
 * requests the account details, and only their success callback fills wxAccount, zfbAccount and
 * bzgeshi and then calls setDataToView, so the instructions are built after those fields are set.
 * ll_select_date switches between the two entries of list, which sets payStyle and rebuilds the
 * instructions with the matching account. btn_submit collects a remark and passes it to repayment,
 * which on success posts LoanEvent.paymennted; this activity also subscribes to that event and
 * finishes when it arrives.
 */
package com.norsavan.app.activity.loan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.customview.NoScrollWebView;
import com.norsavan.app.event.LoanEvent;
import com.norsavan.app.model.RepayModel;
import com.norsavan.app.utils.MyToast;
import com.norsavan.common.Global;
import com.norsavan.common.LoginEditText;
import com.norsavan.common.ui.BaseActivity;
import com.bigkoo.pickerview.OptionsPickerView;
import com.dou361.dialogui.DialogUIUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_repayment_recharge)
public class RepaymentRechargeActivity extends BaseActivity {

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView tv_money_tip;
    @ViewById
    TextView tv_money;
    @ViewById
    TextView tv_payStyle;
    @ViewById
    NoScrollWebView wv_detail;

    @Extra
    RepayModel repayModel;

    private OptionsPickerView payStylePicker;
    /**
     * Index into list of the chosen payment option, starting at 0; repayment sends it as payStyle
     * + 1, so index 0 goes out as 1 and index 1 as 2.
     */
    int payStyle = 0;
    String wxAccount;
    String zfbAccount;
    /**
     * Remark format text from the server, shown as-is at the end of the instructions.
     */
    String bzgeshi;

    /**
     * Option labels, filled only in setDataToView, so the list is empty until the account request
     * succeeds; index 0 pairs with zfbAccount and index 1 with wxAccount.
     */
    private ArrayList<String> list = new ArrayList<String>();

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("自助还款");

        // Nothing about the amount or instructions is shown until this request succeeds and calls
        // setDataToView.
        getAccountInfo();
    }

    void setDataToView() {
        list.add("支付宝支付");
        list.add("微信支付");

        if (repayModel != null) {
            // An objectType of 0 shows paymoney as the fee to deduct; any other value shows
            // adoptBackM plus finePayable, so 500 plus a 20 fine is displayed as the formatted
            // 520.
            if (repayModel.getObjectType() == 0) {
                tv_money_tip.setText("应扣费用: ");
                tv_money.setText(Global.fmtMoney(repayModel.getPaymoney()));
            } else {
                tv_money_tip.setText("还款费用: ");
                tv_money.setText(Global.fmtMoney(repayModel.getAdoptBackM()+repayModel.getFinePayable()));
            }

            // The first option is shown by default, which matches the initial payStyle of 0, so
            // the first instructions use zfbAccount.
            tv_payStyle.setText(list.get(0));
            wv_detail.setVisibility(View.GONE);

            String str = "<span style='color:#ff8400;font-size:15px;'>1.请将应还款打入到指定的官方账号中，转账时请务必按照备注格式添加备注<br/><br/>2.转账完成后，请回到APP进行下步操作</span>" +
                    "<br/>官方账号:  " + zfbAccount +
                    "<br/><br/>转账金额:  <span style='color:#ff8400;font-size:15px;'>" +
                    (repayModel.getObjectType() == 0 ?  Global.fmtMoney(repayModel.getPaymoney())  : Global.fmtMoney(repayModel.getAdoptBackM()+repayModel.getFinePayable())) +
                    "元</span>" +
                    "<br/><br/>转账格式备注:  " + bzgeshi;
            // The base URL is null because the HTML holds only text and inline styles.
            wv_detail.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
            wv_detail.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void ll_select_date() {
        // A new picker is built on each click, and it always reads the current list.
        payStylePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // This guards an index past the end of list; if the account request has not
                // succeeded, list is empty, size() - 1 is -1, and even index 0 shows the error
                // toast.
                if(options1>list.size()-1){
                    MyToast.showToast(RepaymentRechargeActivity.this,"选择出错");
                }else{
                    payStyle = options1;
                    tv_payStyle.setText(list.get(options1));

                    // This is the same text as in setDataToView, except that the account shown
                    // follows the picked index.
                    String str = "<span style='color:#ff8400;font-size:15px;'>1.请将应还款打入到指定的官方账号中，转账时请务必按照备注格式添加备注<br/><br/>2.转账完成后，请回到APP进行下步操作</span>" +
                            "<br/>官方账号:  " + (options1 == 0 ? zfbAccount : wxAccount) +
                            "<br/><br/>转账金额:  <span style='color:#ff8400;font-size:15px;'>" +
                            (repayModel.getObjectType() == 0 ?  Global.fmtMoney(repayModel.getPaymoney())  : Global.fmtMoney(repayModel.getAdoptBackM()+repayModel.getFinePayable())) +
                            "元</span>" +
                            "<br/><br/>转账格式备注:  " + bzgeshi;
                    wv_detail.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

                    wv_detail.setVisibility(View.VISIBLE);
                }

            }
        }).build();

        payStylePicker.setPicker(list);
        payStylePicker.show();
    }

    @Click
    void btn_submit() {
        // This inflates the shared input layout and makes its detail line visible for the
        // confirmation.
        final View rootView = View.inflate(this, R.layout.alert_input, null);
        TextView tv_title = rootView.findViewById(R.id.tv_inputTitle);
        TextView tv_detail = rootView.findViewById(R.id.tv_detail);
        tv_detail.setVisibility(View.VISIBLE);
        tv_title.setText(payStyle == 0 ? "支付宝还款确认"  : "微信还款确认");
        final LoginEditText inputRemark = rootView.findViewById(R.id.edit_input);
        inputRemark.setHint("请输入转账备注");

        // The dialog handle is kept so both buttons can close it.
        final DialogInterface dialog = DialogUIUtils.showCustomAlert(this, rootView).show();

        Button btn_ok = rootView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = inputRemark.getText().toString();
                // An empty remark keeps the dialog open; text of only spaces passes, since isEmpty
                // does not trim.
                if (str.isEmpty()) {
                    MyToast.showToast(RepaymentRechargeActivity.this, "请输入转账备注");
                } else {
                    DialogUIUtils.dismiss(dialog);
                    repayment(inputRemark.getText().toString());
                }

            }
        });

        Button btn_cancel = rootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUIUtils.dismiss(dialog);
            }
        });
    }


    void repayment(String remark) {
        // This uses the same amount rule as the display, but as the raw float rather than the
        // formatted string.
        float money = repayModel.getObjectType() == 0 ? repayModel.getPaymoney() : repayModel.getAdoptBackM()+repayModel.getFinePayable();
        //还款接口
        showBlackLoading("正在提交...");
        // The server receives the record's renewid, the amount, the payment option shifted to
        // start at 1, the remark and objectType.
        APIManager.getInstance().loan_RenewPayWithRenewid(RepaymentRechargeActivity.this, repayModel.getRenewid(), money,
                payStyle + 1, remark, repayModel.getObjectType(), new APIManager.APIManagerInterface.baseBlock() {

                    @Override
                    public void Success(Context context, JSONObject response, int result) {
                        try {
                            MyToast.showToast(context, response.getString("message"));
                            // The event is posted before finish; this activity's own onMessage
                            // also receives it and calls finish.
                            EventBus.getDefault().post(new LoanEvent.paymennted());
                            RepaymentRechargeActivity.this.finish();

                        } catch (JSONException e) {
                            MyToast.showToast(context, e.getMessage());
                        }
                        // The loading indicator is hidden after both the normal path and the JSON
                        // error path.
                        hideProgressDialog();
                    }

                    @Override
                    public void Failure(Context context, JSONObject response, int result) {
                        // On failure only the loading indicator is cleared, so the user stays on
                        // the screen and can submit again.
                        hideProgressDialog();
                    }
                });
    }


    void getAccountInfo() {
        //获取官方账号
        APIManager.getInstance().getBasicInfo(this, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                try {
                    // The data field is itself a JSON string, so it is parsed a second time before
                    // the three account values are read.
                    String data = response.getString("data");
                    JSONObject dataJson = new JSONObject(data);
                    wxAccount = dataJson.getString("GFWXZH");
                    zfbAccount = dataJson.getString("GFZFBZH");
                    bzgeshi = dataJson.getString("RemarkGS");
                    // If any key is missing, the exception skips this call and the screen stays
                    // without amount or instructions.
                    setDataToView();

                } catch (JSONException e) {
                    MyToast.showToast(context, e.getMessage());
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
            }
        });
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }


    //*************************** 广播事件 ****************************//
    @Subscribe
    public void onMessage(LoanEvent.paymennted event) {
        finish();
    }

    //******************************************************************//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the @Subscribe method from being
        // called after the activity is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
