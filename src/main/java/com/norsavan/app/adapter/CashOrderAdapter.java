/*
 * Binds BorrowModel rows for the loan order list. It turns each numeric status into a label and
 * wires three caller-supplied callbacks per row: detail, action and contract. The action button
 * appears for only two statuses and is labelled by which one. The action listener receives just
 * the model, so it must check the status itself to tell cancelling from repaying.
 */
package com.norsavan.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.cEnum.LoanDetailStatus;
import com.norsavan.app.model.BorrowModel;

import java.util.List;

public class CashOrderAdapter extends ListAdapter<BorrowModel> {

    public interface BtnClicklistener {
        void Click(BorrowModel borrowModel);
    }

    /**
     * Indexed by status code: 0 maps to empty text and, for example, 3 gives "待还款".
     */
    private static final String[] STATUS = {"", "审核中", "审核通过", "待还款", "已还款", "已取消"};

    public static String statusText(int status) {
        // Codes of 0 or less, or at least the array length, give "" instead of throwing.
        return status > 0 && status < STATUS.length ? STATUS[status] : "";
    }

    /**
     * All three must be non-null, since every bind attaches them and a click calls them directly.
     */
    private final BtnClicklistener detail, action, contract;

    public CashOrderAdapter(Context context, List<BorrowModel> list, int layout, BtnClicklistener detail, BtnClicklistener action, BtnClicklistener contract) {
        super(context, list, layout);
        this.detail = detail;
        this.action = action;
        this.contract = contract;
    }

    @Override
    void bind(View view, final BorrowModel model) {
        int status = model.getLoanStatus();
        ((TextView) view.findViewById(R.id.tv_money)).setText(model.getMoney() + "元");
        ((TextView) view.findViewById(R.id.tv_days)).setText(model.getDays() + "天");
        ((TextView) view.findViewById(R.id.tv_status)).setText(statusText(status));
        ((TextView) view.findViewById(R.id.tv_time)).setText(model.getAddTime());
        // Only an order under audit (cancel) or lent (repay) has an action.
        TextView btnAction = view.findViewById(R.id.btn_action);
        // Visibility is set both ways on every bind because recycled rows keep the previous row's
        // state.
        btnAction.setVisibility(status == LoanDetailStatus.Status_Audit.getVal() || status == LoanDetailStatus.Status_Passed.getVal() ? View.VISIBLE : View.GONE);
        // Only Status_Audit reads "取消订单"; every other status, including hidden buttons, gets
        // "立即还款".
        btnAction.setText(status == LoanDetailStatus.Status_Audit.getVal() ? "取消订单" : "立即还款");
        // Listeners are replaced on each bind so a recycled row reports its current model, not an
        // earlier one.
        btnAction.setOnClickListener(v -> action.Click(model));
        view.findViewById(R.id.btn_detail).setOnClickListener(v -> detail.Click(model));
        view.findViewById(R.id.btn_contract).setOnClickListener(v -> contract.Click(model));
    }
}
