/*
 * Lists the user's loan orders, filtered by orderStatus, in a paged pull-to-refresh ListView.
 * loadData requests page pageIndex, replacing the list on page 1 and appending otherwise. Refresh,
 * load more, retry, a successful cancel and two EventBus events all lead to loadData. Row buttons
 * open details, cancel or repay depending on loan status, or open WebActivity for the loan.
 * EventBus registration runs from onCreate to onDestroy.
 */
package com.norsavan.app.fragment.person;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.norsavan.app.R;
import com.norsavan.app.WebActivity;
import com.norsavan.app.WebActivity_;
import com.norsavan.app.activity.loan.RepaymentActivity_;
import com.norsavan.app.activity.person.CashOrderDetailActivity_;
import com.norsavan.app.adapter.CashOrderAdapter;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.cEnum.LoanDetailStatus;
import com.norsavan.app.event.LoanEvent;
import com.norsavan.app.model.BorrowModel;
import com.norsavan.common.BlankViewDisplay;
import com.norsavan.common.model.PageInfo;
import com.norsavan.common.ui.BaseFragment;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@EFragment(R.layout.fragment_cash_order)
public class CashOrderFragment extends BaseFragment {
    @ViewById
    ListView listView;

    /**
     * Changed in place and never replaced; this is the list handed to the adapter in init.
     */
    private List<BorrowModel> cashModels = new ArrayList<>();

    CashOrderAdapter myadapter;

    /**
     * Read by every loadData call, so it must be set before the view is created for the first load
     * to use it.
     */
    private int orderStatus;

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    @ViewById
    View blankLayout;

    @ViewById
    TwinklingRefreshLayout refresh;

    /**
     * Retry reloads the current pageIndex rather than resetting to the first page.
     */
    View.OnClickListener onClickRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    @AfterViews
    void init() {
        loadData();
        // The three listeners are passed in constructor order; which row control fires each one is
        // decided by CashOrderAdapter.
        myadapter = new CashOrderAdapter(getContext(), cashModels, R.layout.item_cash_order, new CashOrderAdapter.BtnClicklistener() {
            @Override
            public void Click(BorrowModel borrowModel) {
                CashOrderDetailActivity_.intent(CashOrderFragment.this).borrowModel(borrowModel).start();
            }
        }, new CashOrderAdapter.BtnClicklistener() {
            @Override
            public void Click(final BorrowModel borrowModel) {
                // An order in audit is cancelled after confirmation, and a passed order opens
                // repayment. Any other status makes this button do nothing.
                if (borrowModel.getLoanStatus() == LoanDetailStatus.Status_Audit.getVal()) {
                    showDialog("提示", "确定要取消订单么?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelOrder(borrowModel.getID());
                        }
                    });
                } else if (borrowModel.getLoanStatus() == LoanDetailStatus.Status_Passed.getVal()) {
                    RepaymentActivity_.intent(getContext()).loanid(borrowModel.getID()).start();
                }
            }
        }, new CashOrderAdapter.BtnClicklistener() {
            @Override
            public void Click(BorrowModel borrowModel) {
                WebActivity_.intent(getContext()).loanID(borrowModel.getID()).pagePolicyCode(WebActivity.PagePolicyCode.HT).start();
            }
        });
        listView.setAdapter(myadapter);
        myadapter.notifyDataSetChanged();
        initRefresh(refresh, true, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the success callback clear the list before adding
                // rows.
                pageIndex = 1;
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Advanced before the request; the Failure callback steps it back if the page
                // fails.
                pageIndex++;
                loadData();
            }
        });
    }

    void cancelOrder(int id) {
        APIManager.getInstance().loan_CancelLoan(getActivity(), id, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // Only a result of 1 reloads here. The event below is posted whatever the result,
                // and this fragment also subscribes to it, so a successful cancel starts loadData
                // a second time through onMessage.
                if (result == 1) {
                    pageIndex = 1;
                    loadData();
                    myadapter.notifyDataSetChanged();
                }
                EventBus.getDefault().post(new LoanEvent.CashOrderEvent());
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {

            }
        });
    }

    public void loadData() {
        // Only first-page loads show the loading dialog; both callbacks hide it.
        if (pageIndex == 1) {
            showDialogLoading();
        }
        Log.e("loadData", orderStatus +"");
        APIManager.getInstance().user_myLoanInfo(getContext(),
                pageIndex,
                pageSize,
                orderStatus,
                1,
                new APIManager.APIManagerInterface.common_list() {
                    @Override
                    public void Success(Context context, List list, PageInfo pageInfo) {
                        hideProgressDialog();
                        // Without its view the fragment shows nothing; init loads again when the view is made.
                        if (refresh == null) return;
                        refresh.finishRefreshing();
                        refresh.finishLoadmore();
                        // Example: page 1 clears the list and adds 10 rows; page 2 then appends 10
                        // more, giving 20.
                        if (pageIndex == 1) {
                            cashModels.clear();
                        }
                        // A null list adds nothing, so rows already loaded stay.
                        if (list != null) {
                            cashModels.addAll(list);
                        }
                        myadapter.notifyDataSetChanged();
                        // The count is the total over all loaded pages, not just this page.
                        // Success passes true here, where Failure passes false.
                        BlankViewDisplay.setBlank(cashModels.size(), CashOrderFragment.this, true, blankLayout, onClickRetry);
                    }

                    @Override
                    public void Failure(Context context, JSONObject response) {
                        hideProgressDialog();
                        // The failed page is asked for again on the next load more.
                        if (pageIndex > 1) pageIndex--;
                        if (refresh == null) return;
                        refresh.finishRefreshing();
                        refresh.finishLoadmore();
                        BlankViewDisplay.setBlank(cashModels.size(), CashOrderFragment.this, false, blankLayout, onClickRetry);
                    }
                });
    }

    /**
     * Both subscribed events reset to the first page and reload the whole list.
     */
    @Subscribe
    public void onMessage(LoanEvent.paymennted paymenntedEvent) {
        pageIndex = 1;
        loadData();
    }

    @Subscribe
    public void onMessage(LoanEvent.CashOrderEvent cashOrderEvent) {
        pageIndex = 1;
        loadData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts longer than the view, so events can start loadData while refresh is
        // null, which the callbacks check.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
