/*
 * Shows the user's parking reservations in three tabs (new, verified, canceled) and lets them
 * cancel one. Every load fetches the whole reservation list from the service, and the adapter
 * keeps only the rows whose status matches the selected tab. The currStatus field ties the parts
 * together: the tab handlers set it, every setData call passes it to the adapter, and the cancel
 * callback reads it. A cancel asks for confirmation, sends a DELETE for that order id, and on
 * success fetches the list again.
 */
package com.qualeza.android.bocheke.order;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.OrderBean;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预定状态页
 */
public class OrderCarStateActivity extends BaseActivity implements View.OnClickListener {

    private View                    lay1;
    private View                    lay2;
    private View                    lay3;
    private View                    tag1;
    private View                    tag2;
    private View                    tag3;
    private TextView                tag1_txt;
    private TextView                tag2_txt;
    private TextView                tag3_txt;
    private ListView                list;
    private OrderCarStatusAdapter   adapter;
    /**
     * Selected tab. It is set only by clickTag1/2/3, passed to the adapter on every setData, and
     * read by the cancel callback to refuse verified orders.
     */
    private OrderCarStatusAdapter.Status currStatus;
    /**
     * Last full, unfiltered list from the service, replaced on each successful fetch. If the
     * parsed response has no data it becomes null, and the tab switch then skips its clearing
     * step.
     */
    private List<OrderBean>         orderBeans = new ArrayList<OrderBean>();

    @Override
    public View getContentView() {
        // Android requires window features to be requested before any content is added to the
        // window, so this runs while the content view is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return getLayoutInflater().inflate(R.layout.ordercar_state, null);
    }

    @Override
    public void init() {
        getTitleBack().setBackgroundResource(R.drawable.back);
        getTitleView().setText("预订状态");
        getTitleNext().setVisibility(View.INVISIBLE);
        this.getTitleBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The order matters here. initView creates the adapter that setCancel below needs, and
        // clickTag1 sets the NEW tab before the first fetch so the first response is filtered to
        // new orders.
        initView();
        clickTag1();
        initData();
        adapter.setCancel(new OrderCarStatusAdapter.CancelListner() {

            @Override
            public void cancel(final long id) {
                // The adapter shows a cancel button on both the NEW and VERIFIED tabs. A tap on
                // the verified tab reaches this point and ends with a message; no request is sent.
                if(currStatus == OrderCarStatusAdapter.Status.VERIFIED){
                    toastMsg("订单已确认，要想取消请联系客服");
                    return;
                }
                // Only the positive button sends the cancel request. The negative handler does
                // nothing, so the dialog just closes.
                CommonUtils.callConfirm(OrderCarStateActivity.this, "取消", "是否要取消预定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        cancelOrder(id);
                    }
                }, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        
                    }
                });
            }
        });
    }

    private void initView() {
        lay1 = findViewById(R.id.lay1);
        lay2 = findViewById(R.id.lay2);
        lay3 = findViewById(R.id.lay3);
        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);
        lay3.setOnClickListener(this);
        tag1 = findViewById(R.id.tag1);
        tag2 = findViewById(R.id.tag2);
        tag3 = findViewById(R.id.tag3);
        tag1_txt = (TextView) findViewById(R.id.tag1_txt);
        tag2_txt = (TextView) findViewById(R.id.tag2_txt);
        tag3_txt = (TextView) findViewById(R.id.tag3_txt);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter = new OrderCarStatusAdapter(this));

    }

    private void initData() {
        getOrderList();
    }

    /**
     * Each tab handler sets currStatus, shows only its own underline view, and colours its label
     * yellow and the other two white. The onClick method then does the reload.
     */
    private void clickTag1() {
        currStatus = OrderCarStatusAdapter.Status.NEW;
        tag1.setVisibility(View.VISIBLE);
        tag2.setVisibility(View.GONE);
        tag3.setVisibility(View.GONE);
        tag1_txt.setTextColor(getResources().getColor(R.color.yellow));
        tag2_txt.setTextColor(getResources().getColor(R.color.white));
        tag3_txt.setTextColor(getResources().getColor(R.color.white));
    }

    private void clickTag2() {
        currStatus = OrderCarStatusAdapter.Status.VERIFIED;
        tag1.setVisibility(View.GONE);
        tag2.setVisibility(View.VISIBLE);
        tag3.setVisibility(View.GONE);
        tag1_txt.setTextColor(getResources().getColor(R.color.white));
        tag2_txt.setTextColor(getResources().getColor(R.color.yellow));
        tag3_txt.setTextColor(getResources().getColor(R.color.white));
    }

    private void clickTag3() {
        currStatus = OrderCarStatusAdapter.Status.CANCELED;
        tag1.setVisibility(View.GONE);
        tag2.setVisibility(View.GONE);
        tag3.setVisibility(View.VISIBLE);
        tag1_txt.setTextColor(getResources().getColor(R.color.white));
        tag2_txt.setTextColor(getResources().getColor(R.color.white));
        tag3_txt.setTextColor(getResources().getColor(R.color.yellow));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lay1:
            clickTag1();
            break;
        case R.id.lay2:
            clickTag2();
            break;
        case R.id.lay3:
            clickTag3();
            break;
        default:
            break;
        }
        // Passing the emptied list blanks the rows at once under the new tab, so the old tab's
        // rows don't stay on screen while the fetch runs.
        if(orderBeans!=null){
            orderBeans.clear();
            adapter.setData(orderBeans,currStatus);
        }
        // Every tab tap fetches the whole list again; the split by tab happens only in the
        // adapter.
        getOrderList();
    }

    /**
     * 列出所有订单接口
     */
    private void getOrderList() {
        RequestParams params = new RequestParams();
        // Both onSuccess and onFailure close this progress dialog.
        BCKDialog.show(this);
        String url = "http://service.parking.example/parking/reserve";
        HttpUtils.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            // loopj 1.4.4 brings a network error here, not to onFailure(int, Throwable, String).
            @Override
            public void onFailure(Throwable error) {
                BCKDialog.closeDialog();
                toastMsg("获取数据失败");
            }

            @Override
            public void onSuccess(int statusCode, org.json.JSONObject response) {
                BCKDialog.closeDialog();
                Log.v("LM", "order status  " + response);
                // The parser returns a map holding the parsed Status under KEY_STATUS and the
                // OrderBean list under KEY_DATA, using the "paging" and "list" keys of the JSON.
                Map<String, Object> map = ParserManager.paserArray(response.toString(), OrderBean.class, "paging", "list");
                Status status = (Status) map.get(ParserManager.KEY_STATUS);
                // An empty result means the status reports success. Otherwise it holds a message,
                // which is shown as a toast.
                String result = CommonUtils.parserStatus(status);
                orderBeans = (List<OrderBean>) map.get(ParserManager.KEY_DATA);
                if (CommonUtils.isEmpty(result)) {
                    // A success status with no list is treated the same as a failed request.
                    if (orderBeans != null) {
                        adapter.setData(orderBeans, currStatus);
                    } else {
                        toastMsg("获取数据失败");
                    }
                } else {
                    toastMsg(result + "");
                }
            }

        });
    }

    private void optDatas(List<OrderBean> beans, long serviceTime) {
    }

    /**
     * 取消预约接口
     */
    private void cancelOrder(long id) {
        BCKDialog.show(this);
        RequestParams params = new RequestParams();
        // The _method field with value delete is sent along with the DELETE request.
        params.put("_method", "delete");
        // The order id is added as the last path segment; for example, id 42 goes to the reserve
        // URL followed by /42.
        String url = "http://service.parking.example/parking/reserve" + "/" + id;
        HttpUtils.delete( url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                BCKDialog.closeDialog();
                Map<String, Object> map = ParserManager.paserArray(response.toString(), OrderBean.class, "paging", "list");
                Status status = (Status) map.get(ParserManager.KEY_STATUS);
                String result = CommonUtils.parserStatus(status);
                if (CommonUtils.isEmpty(result)) {
                    toastMsg("取消预定成功");
                    // Fetching again here makes the current tab match the server's state after the
                    // cancel.
                    getOrderList();
                } else {
                    toastMsg(result + "");
                }
            }            
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                BCKDialog.closeDialog();
            }
            
        });
    }
}
