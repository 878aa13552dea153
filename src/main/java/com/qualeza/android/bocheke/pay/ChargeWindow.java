/*
 * A full-screen popup that shows an amount and offers Alipay, WeChat or cancel. show uses recharge
 * wording for type 1 and payment wording for any other type. A payment button shows the BCKDialog
 * progress dialog, calls the owning activity's Alipay or WeChat method, and dismisses the popup.
 * In ChargeActivity those methods close the dialog from their network callbacks.
 */
package com.qualeza.android.bocheke.pay;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.customView.BCKDialog;

public class ChargeWindow extends PopupWindow implements View.OnClickListener{
    private Activity context;
    private Button alipyButton,wxButton;
    private TextView recharge_money,recharge_tag;
    
    public ChargeWindow(Activity  context){
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.charge_window, null);
        // Width and height come from the whole display, so the popup's layout covers the screen.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        this.setWidth(width);
        this.setHeight(height);

        this.setContentView(view);
        this.setAnimationStyle(R.style.PopupAnimation);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // Setting a background drawable together with outside-touchable and focusable lets taps
        // outside the content and the back key dismiss the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        initView(view);
    }
    
   private void initView(View view) {
       view.findViewById(R.id.cancel).setOnClickListener(this);
       alipyButton = (Button) view.findViewById(R.id.recharge_alipay);
       wxButton =(Button)  view.findViewById(R.id.recharge_wx);
       recharge_money = (TextView)view.findViewById(R.id.recharge_money);
       recharge_tag = (TextView)view.findViewById(R.id.tip);
       
       alipyButton.setOnClickListener(this);
       wxButton.setOnClickListener(this);
    }
   
   /**
    * initView must already have bound the labels, which the constructor guarantees. The amount is
    * shown in yuan with a "¥" prefix.
    */
   public void show(int rechargeMoney,int type){
       if(type==1){//充值
           recharge_tag.setText("本次充值金额为");
           alipyButton.setText("支付宝充值");
           wxButton.setText("微信充值");
       }else{
           recharge_tag.setText("本次支付金额为");
           alipyButton.setText("支付宝支付");
           wxButton.setText("微信支付");
       }
       recharge_money.setText("¥"+rechargeMoney);
       // The popup is anchored to the activity's decor view and centred with no offset.
       super.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
   }

    @Override
    public void onClick(View v) {
       switch (v.getId()) {
        case R.id.recharge_alipay:
            BCKDialog.show(context);
            // The owner must be either ChargeActivity or PayByCodeActivity. Any other activity
            // fails the cast in the else branch.
            if(context instanceof ChargeActivity){
                
                ((ChargeActivity)context).rechargeAlipay();
            }else{
               ((PayByCodeActivity) context).payByAlipay();
            }
            // The popup closes right after the request starts, while the progress dialog stays up
            // until the callback closes it.
            dismiss();
            break;
            
        case R.id.recharge_wx:
            BCKDialog.show(context);
            if(context instanceof ChargeActivity){
                ((ChargeActivity)context).rechargeWX();
            }else{
                ((PayByCodeActivity) context).payByWX();
            }
            dismiss();
            break;
            
        case R.id.cancel:
            dismiss();
            break;

        default:
            break;
        }
    }
    
}
