/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more, and lets them mark
 * messages read one at a time or all at once. initView sets up the toolbar and the refresh
 * callbacks, then createView binds the adapter over mData and fetches the first page. loadData is
 * the single fetch path used by refresh, load-more, retry and the toolbar action. pageIndex
 * decides whether a result replaces mData (page 1) or is appended to it. Read-state changes are
 * posted on EventBus as UserEvent messages.
 */
package com.norsavan.app.activity.person;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.adapter.MessageAdapter;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.event.UserEvent;
import com.norsavan.app.model.MessageModel;
import com.norsavan.common.BlankViewDisplay;
import com.norsavan.common.model.PageInfo;
import com.norsavan.common.ui.BaseActivity;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity {
    @ViewById
    ListView listView;
    /**
     * Created in createView over mData, so calling notifyDataSetChanged is enough after mData
     * changes.
     */
    MessageAdapter myadapter;
    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TwinklingRefreshLayout refresh;
    /**
     * Shared by the adapter and the API callbacks; it is cleared only when page 1 arrives and
     * appended to otherwise.
     */
    List<MessageModel> mData = new ArrayList<>();
    @ViewById
    View blankLayout;
    @ViewById
    TextView mToolbarRightIB;
    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("消息中心");
        mToolbarRightIB.setVisibility(View.VISIBLE);
        mToolbarRightIB.setText("全部已读");
        // Load-more advances pageIndex before fetching, and refresh resets it to 1 so loadData
        // replaces the rows instead of appending. Example: after pages 1 and 2 are shown, a
        // pull-down sets pageIndex to 1 and the next result clears mData first.
        initRefresh(refresh, true, new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageIndex++;
                loadData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageIndex = 1;
                loadData();
            }
        });
        // Called last, once the injected views exist, because it binds listView and starts the
        // first fetch.
        createView();

    }

    /**
     * Retry handler given to BlankViewDisplay; it refetches whatever pageIndex currently holds
     * instead of resetting it to 1.
     */
    View.OnClickListener onClickRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    void createView(){
        myadapter = new MessageAdapter(this,mData,R.layout.item_message);
        listView.setAdapter(myadapter);
        loadData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly because the adapter was built over that same
                // list.
                final MessageModel model  = mData.get(position);
                // Only unread messages (status 0) trigger a request; tapping one already at 1 does
                // nothing.
                if(model.getStatus() == 0){
                    APIManager.getInstance().tool_UMessageStatus(MessageActivity.this, model.getID(), new APIManager.APIManagerInterface.baseBlock() {
                        @Override
                        public void Success(Context context, JSONObject response, int result) {
                            // The local model is marked read only after the server accepts, and
                            // the list is redrawn in place without refetching.
                            model.setStatus(1);
                            myadapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new UserEvent.messageEvent());
                        }

                        @Override
                        public void Failure(Context context, JSONObject response, int result) {

                        }
                    });
                }
            }
        });

    }

    //加载通知列表数据
    void loadData() {
        showBlackLoading();
        APIManager.getInstance().getMessage(this,pageIndex, pageSize, new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success( Context context,final List list, PageInfo pageInfo) {
                hideProgressDialog();
                // Page 1 means a fresh load (first open, refresh or the toolbar action), so the
                // old rows are dropped before the new ones are added.
                if(pageIndex == 1){
                    mData.clear();
                }
                mData.addAll(list);

                myadapter.notifyDataSetChanged();
                // Both finish calls run whichever gesture started the load, so the layout's
                // indicator stops in either case.
                if(refresh != null) {
                    refresh.finishRefreshing();
                    refresh.finishLoadmore();
                }
                // The blank view is driven by the total row count, not by this page's size, so an
                // empty later page still leaves earlier rows showing. The third argument is true
                // here and false in Failure.
                BlankViewDisplay.setBlank(mData.size(),MessageActivity.this,true,blankLayout,onClickRetry);
            }

            @Override
            public void Failure( Context context,JSONObject response) {
                // Example: a load-more that fails on page 3 sets pageIndex back to 2, so the next
                // load-more asks for page 3 again; a failed page 1 stays at 1.
                hideProgressDialog();
                // The failed page is asked for again on the next load more.
                if(pageIndex > 1) pageIndex--;
                if(refresh != null) {
                    refresh.finishRefreshing();
                    refresh.finishLoadmore();
                }
                BlankViewDisplay.setBlank(mData.size(),MessageActivity.this,false,blankLayout,onClickRetry);
            }
        });

    }

    @Click
    void mToolbarRightIB(){
        // Sends the status call with 0 in place of a message ID. On success the whole list is
        // reloaded from page 1 to pick up the new states, and a separate allMessageEvent is
        // posted.
        APIManager.getInstance().tool_UMessageStatus(this, 0, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                pageIndex = 1;
                loadData();
                EventBus.getDefault().post(new UserEvent.allMessageEvent());
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {

            }
        });
    }


    @Click
    void fl_kefu(){
        // ServiceActivity_ is the generated subclass of ServiceActivity, and launching through it
        // is what gets its views bound.
        ServiceActivity_.intent(this).start();
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
