package com.norsavan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.model.BorrowModel;

import java.util.List;

public class CashOrderAdapter extends BaseAdapter {

    public interface BtnClicklistener {
        void Click(BorrowModel borrowModel);
    }

    private static final String[] STATUS = {"", "审核中", "审核通过", "待还款", "已还款", "已取消"};

    private final Context context;
    private final List<BorrowModel> list;
    private final int layout;
    private final BtnClicklistener detail, action, contract;

    public CashOrderAdapter(Context context, List<BorrowModel> list, int layout, BtnClicklistener detail, BtnClicklistener action, BtnClicklistener contract) {
        this.context = context;
        this.list = list;
        this.layout = layout;
        this.detail = detail;
        this.action = action;
        this.contract = contract;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        final BorrowModel model = list.get(position);
        int status = model.getLoanStatus();
        ((TextView) view.findViewById(R.id.tv_money)).setText(model.getMoney() + "元");
        ((TextView) view.findViewById(R.id.tv_days)).setText(model.getDays() + "天");
        ((TextView) view.findViewById(R.id.tv_status)).setText(status > 0 && status < STATUS.length ? STATUS[status] : "");
        ((TextView) view.findViewById(R.id.tv_time)).setText(model.getAddTime());
        // Only an order under audit (cancel) or lent (repay) has an action.
        TextView btnAction = (TextView) view.findViewById(R.id.btn_action);
        btnAction.setVisibility(status == 1 || status == 3 ? View.VISIBLE : View.GONE);
        btnAction.setText(status == 1 ? "取消订单" : "立即还款");
        btnAction.setOnClickListener(v -> action.Click(model));
        view.findViewById(R.id.btn_detail).setOnClickListener(v -> detail.Click(model));
        view.findViewById(R.id.btn_contract).setOnClickListener(v -> contract.Click(model));
        return view;
    }
}
