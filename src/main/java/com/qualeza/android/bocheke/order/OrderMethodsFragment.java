/*
 * Fragment with two entries: booking a parking space and viewing reservation status. Booking goes
 * through a login check; viewing status does not. The title bar is reset with a back icon and a
 * next action that opens the about screen, both in init and again on every resume.
 */
package com.qualeza.android.bocheke.order;

import android.content.Intent;
import android.view.View;

import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.application.BochekeApplication;
import com.qualeza.android.bocheke.util.CommonUtils;

/**
 * 预定方式界面
 * 
 */
public class OrderMethodsFragment extends BaseFragement implements View.OnClickListener {

    private View order_car;
    private View order_car_state;

    @Override
    protected View getContentView() {
        return inflater.inflate(R.layout.layout_order_method, null);
    }

    @Override
    protected void init() {
        initTitle();
        initView();
    }

    private void initView() {
        order_car = findViewById(R.id.order_car);
        order_car_state = findViewById(R.id.order_car_state);
        order_car.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View arg0) {
                // A user who is not logged in is sent to the login screen instead of booking.
                if (!BochekeApplication.isLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // For a logged-in user, the current activity and OrderCarActivity as target
                    // are passed to CommonUtils.getUserInfo.
                    CommonUtils.getUserInfo(getActivity(), null, OrderCarActivity.class);
                }
            }
        });
        order_car_state.setOnClickListener(new View.OnClickListener() {         
            @Override
            public void onClick(View arg0) {
                // The reservation status screen opens without any login check.
                startActivity(new Intent(getActivity(), OrderCarStateActivity.class));
            }
        });
    }

    @Override
    public void onClick(View arg0) {

    }

    private void initTitle() {
        // The shared title is reset before the back icon, text and next action are applied.
        super.resetTitle();
        setBackDrawable(R.drawable.back);

        setTitleText("预定");
        setNextOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });
    }

    /**
     * Runs initTitle again so that this fragment's title setup is restored each time it resumes.
     */
    @Override
    protected void resume() {
        // 初始化标题曾的按钮点击回调
        initTitle();
    }

    @Override
    protected void pause() {

    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
