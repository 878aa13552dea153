/*
 * Lets the user pick one of nine preset top-up amounts in a grid, shows the account balance, and
 * starts a recharge through WeChat Pay or Alipay. The submit button opens ChargeWindow, whose
 * buttons call back into rechargeWX or rechargeAlipay. Each posts the chosen amount in fen to the
 * backend and passes the signed order it gets back to the matching payment SDK. The Alipay result
 * comes back on a worker thread and reaches mHandler, which turns the status code into a toast.
 * The balance is fetched from the server again on every resume.
 */
package com.qualeza.android.bocheke.pay;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.customView.BCKDialog;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.CommonUtils;
import com.qualeza.android.bocheke.util.HttpUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity {

    private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

    private GridView gridview;
    private View submit;
    private TextView balance;
    
    /**
     * Preset amounts in yuan, shown in grid order. initData copies them into moneyList, which is
     * what the adapter and the recharge requests read.
     */
    private int[] money = { 50, 100, 200, 300, 400, 500, 800, 1500, 2000 };
    
    private ArrayList<Integer> moneyList = new ArrayList<>();
    
    /**
     * Index into moneyList of the highlighted tile. It starts at 0, so the first amount (50) is
     * chosen before any tap.
     */
    private int selected_index = 0;
    
    MyAdapter adapter;
    /**
     * Balance in fen taken from the launching intent. It is only used for the first display,
     * before getUserInfo replaces the text.
     */
    double amount;
    IWXAPI api;
    
    
    @Override
    public View getContentView() {
        // The WeChat API object is created here, before init runs, and rechargeWX later needs it
        // to send the pay request.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        return getLayoutInflater().inflate(R.layout.charge, null);
    }

    @Override
    public void init() {
       initView();
       initData();
    }

    private void initView() {
        getTitleView().setText("余额");
        getTitleBack().setBackgroundResource(R.drawable.back);

        gridview = (GridView) findViewById(R.id.gridview);
        submit = findViewById(R.id.submit);
        balance = (TextView)findViewById(R.id.balance);
        
        submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ChargeWindow window = new ChargeWindow(ChargeActivity.this);
                // Type 1 makes the window use its recharge wording, and the amount shown is the
                // selected preset in yuan.
                window.show(moneyList.get(selected_index),1);
            }
        });
        
        gridview.setAdapter(adapter = new MyAdapter());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index changes here. notifyDataSetChanged redraws every tile so the
                // highlight moves to the new position.
                selected_index = position;
                adapter.notifyDataSetChanged();
            }
        });
        getTitleBack().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
       // The extra is read as fen and defaults to 0 when it is absent.
       amount = getIntent().getDoubleExtra("user_amount", 0d);
       DecimalFormat df = new DecimalFormat("#0.00");
       // The "#0.00" pattern keeps the leading zero and two decimals: 12345 fen gives "123.45" and
       // 5 fen gives "0.05".
       balance.setText(df.format(amount/100));
       // Clearing first stops a second call from appending the presets again.
       moneyList.clear();
       for(int i=0;i<money.length;i++){
           moneyList.add(money[i]);
       }
    }

    /**
     * Grid adapter over moneyList. getItem and getItemId both return the position, and getView
     * reads the amount from moneyList itself.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return moneyList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder pattern: a newly inflated cell stores its child views in a tag so that
            // recycled cells skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.charge_item, null);
                holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 选中的条目
            if (position == selected_index) {
                // Both branches set the background, icon and text colour, because a recycled cell
                // still carries the state of the tile it showed before.
                convertView.setBackgroundResource(R.drawable.charge_item_selected);
                holder.icon.setVisibility(View.VISIBLE);
                holder.tv_des.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.tv_des.setTextColor(getResources().getColor(R.color.white));
                holder.icon.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.charge_item_select);
            }
            holder.tv_des.setText(moneyList.get(position) + "元");
            return convertView;
        }

        private class ViewHolder {
            TextView tv_des;
            ImageView icon;
        }
    }
    
    /**
     * Asks the backend for a WeChat prepay order for the selected amount and sends it to WeChat.
     * ChargeWindow shows the progress dialog before calling this, and both callbacks close it.
     */
    void rechargeWX(){
        RequestParams params = new RequestParams();
        params.put("type", "RECHARGE");
        params.put("title", "充值测试");
        params.put("description", "充值测试描述");
        //单位为分
        params.put("amount", ""+moneyList.get(selected_index)*100);

        // Amount example: if the 200 tile is selected, the request sends "20000".
        HttpUtils.post("https://service.parking.example/payment/weixin", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
               BCKDialog.closeDialog();
                Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
                // A status code of "0" counts as success. Any other code shows a network-error
                // toast.
                if ("0".equals(((Status) map.get(ParserManager.KEY_STATUS)).getCode())) {
                    JSONObject data =new JSONObject();
                    try {
                        // The order fields are read from data.payment. If any key is missing, a
                        // JSONException skips sendReq and only prints the stack trace, with no
                        // toast.
                        data = response.getJSONObject("data").getJSONObject("payment");
                        PayReq req = new PayReq();
                        req.appId =APP_ID;
                        req.partnerId = data.getString("partnerid");
                        req.prepayId = data.getString("prepayid");
                        req.nonceStr = data.getString("noncestr");
                        req.timeStamp = data.getString("timestamp");
                        req.packageValue = data.getString("package");
                        req.sign = data.getString("sign");
                        req.extData = "app data";
                        // This call only hands the request to WeChat, and no result is handled in
                        // this class. The new balance appears once onResume runs getUserInfo
                        // again.
                        api.sendReq(req);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    toastMsg("网络错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // A failed request only closes the dialog and gives the user no message.
                BCKDialog.closeDialog();
            }

        });

    }
    
    /**
     * Same request shape as rechargeWX, plus a channel field. The response's data.sign is then
     * used as the Alipay order string.
     */
    void rechargeAlipay(){
        RequestParams params = new RequestParams();
        params.put("type", "RECHARGE");
        params.put("title", "充值测试");
        params.put("description", "充值测试描述");
        params.put("channel", "ALIPAY");
        //单位为分
        params.put("amount", ""+moneyList.get(selected_index)*100);

        HttpUtils.post("https://service.parking.example/payment/alipay", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
               BCKDialog.closeDialog();
               try {
                // A missing data or sign key falls to the catch, which shows the network-error
                // toast instead of starting payment.
                payByAlipay(response.getJSONObject("data").getString("sign"));
            } catch (JSONException e) {
                e.printStackTrace();
                toastMsg("网络错误");
            }

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                BCKDialog.closeDialog();
            }

        });

    }
    
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * When CommonUtils.isMobile_spExist returns false, only a toast is shown. Otherwise
     * PayTask.pay runs on a new thread, which blocks until Alipay returns.
     */
    private void payByAlipay(String charge) {
        if (!CommonUtils.isMobile_spExist(ChargeActivity.this)) {
            toastMsg("支付宝支付服务没有安装");
        } else {
            // 点击付款
         Runnable payRunnable = new Runnable() {  
                
                @Override  
                public void run() {  
                    // 构造PayTask 对象  
                    PayTask alipay = new PayTask(ChargeActivity.this);  
                    // 调用支付接口  
                    String result = alipay.pay(charge);  
                      
                    // The raw result string is posted to mHandler so that the toasts are shown
                    // from the thread that owns the handler.
                    Message msg = new Message();  
                    msg.obj = result;  
                    mHandler.sendMessage(msg);  
                }  
            };  

            // 必须异步调用  
            Thread payThread = new Thread(payRunnable);  
            payThread.start(); 
        }

    }
    
    /**
     * Created during activity construction, so it is bound to the main thread's Looper. It parses
     * the status code out of the Alipay result text and picks a toast for it.
     */
    Handler mHandler = new Handler() {  
       
        @Override  
        public void handleMessage(Message msg) {  
            
            String ret = (String) msg.obj;
            String tradeStatus = "resultStatus={";
            String resultStatus;
            // resultStatus 为“9000”则代表支付成功
            int index_start = ret.indexOf("resultStatus=");
            // Moves the start past "resultStatus={" (14 characters). For
            // "resultStatus={9000};memo={}", the slice between the brace and "};memo=" is "9000".
            index_start += tradeStatus.length();
            int index_end = ret.indexOf("};memo=");
            try {
                // If "};memo=" is absent, indexOf gives -1 and substring throws, which leads to
                // the second attempt.
                resultStatus = ret.substring(index_start, index_end);
            }catch(StringIndexOutOfBoundsException e) {
                try {
                    // The second attempt looks for the code before "};result=" instead.
                    int index_start2 = "resultStatus={".length()+ret.indexOf("resultStatus={");
                    int index_end2 = ret.indexOf("};result=");
                    resultStatus = ret.substring(index_start2, index_end2);
                }
                catch (Exception e2) {
                    // If both attempts fail, the status is empty and falls through to the generic
                    // error toast at the end.
                    resultStatus = "";
                    e2.printStackTrace();
                }
            }
    
            // Codes are compared as exact strings. 4000 and 4001 share a message, and so do 4005
            // and 4010.
            if (resultStatus.equals("9000")) {
                Toast.makeText(ChargeActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            }
            else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                if (resultStatus.equals("4000")) {
                    Toast.makeText(ChargeActivity.this, "系统异常，请稍候重试", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("4001")) {
                    Toast.makeText(ChargeActivity.this, "系统异常，请稍候重试", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("4003")) {
                    Toast.makeText(ChargeActivity.this, "您的支付宝账户被冻结或不允许支付，请更换账户重试", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("4004")) {
                    Toast.makeText(ChargeActivity.this, "支付宝账户异常，请更换账户支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("4005")) {
                    Toast.makeText(ChargeActivity.this, "支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("4006")) {
                    Toast.makeText(ChargeActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("4010")) {
                    Toast.makeText(ChargeActivity.this, "支付宝账户异常，请更换账户", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("6000")) {
                    Toast.makeText(ChargeActivity.this, "支付宝服务正在升级", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("6001")) {
                    Toast.makeText(ChargeActivity.this, "交易已取消", Toast.LENGTH_LONG).show();
                }
                else if (resultStatus.equals("6002")) {
                    Toast.makeText(ChargeActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                }
                else {
                    // Any code not listed above, including the empty string, lands here.
                    Toast.makeText(ChargeActivity.this, "系统错误，请稍候重试 ", Toast.LENGTH_LONG).show();
                }
            }
        };  
    };
    
    
    /**
     * Reads the signed-in user's record to refresh the balance text. It shows no dialog, and any
     * failure or non-zero status leaves the current text unchanged.
     */
    private void getUserInfo() {

        RequestParams params = new RequestParams();

        HttpUtils.get("https://passport.parking.example/user/signin", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Map<String, Object> map = ParserManager.paser(response.toString(), PersonInfo.class, "user");
                if ("0".equals(((Status) map.get(ParserManager.KEY_STATUS)).getCode())) {
                    DecimalFormat df = new DecimalFormat("#0.00");
                    
                    PersonInfo info = (PersonInfo) map.get(ParserManager.KEY_DATA);
                    // The account amount is also in fen and is divided by 100.0, so 2050 displays
                    // as "20.50".
                    balance.setText(df.format(info.getAccount().getAmount()/100.0));
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
            }

        });

    }
    
    @Override
   public void onResume(){
        super.onResume();
        // Running on every resume also refreshes the balance after the user returns from a payment
        // app.
        getUserInfo();
    }
    
}
