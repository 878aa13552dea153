/*
 * Builds the car-finding home screen: it inflates a layout of five tiles, sizes four of them as
 * squares in a two-by-two grid and the fifth as a full-width strip, all from the screen width, and
 * wires each tile to a destination. Four tiles switch the shown fragment through changeFragment
 * with a MainActivity.QUICK value, while the road tile starts OuterFindCarActivity. The title bar
 * is set up in init and again on each resume, and its next button opens AboutActivity.
 */
package com.qualeza.android.bocheke.parkingreverse;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeza.android.bocheke.AboutActivity;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.MainActivity;
import com.qualeza.android.bocheke.OuterFindCarActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.util.CommonUtils;

/**
 * @Description:寻车模块的主页面
 */
public class ReverseFragment extends BaseFragement
{
    private TextView title;
    private Button back;
    private LinearLayout llZxing,llBowei,llNFC,llRoad,llOffline;

    @Override
    protected View getContentView()
    {
        // The layout is inflated with a null parent, so the root view's XML layout parameters are
        // not applied until the base class attaches the view.
        return inflater.inflate(R.layout.reverse,null);
    }

    @Override
    protected void init()
    {

        initTitle();

        // These ids must exist in R.layout.reverse, or the setLayoutParams calls below fail on a
        // null view.
        llZxing= (LinearLayout) findViewById(R.id.ll_zxing_search);
        llBowei= (LinearLayout) findViewById(R.id.ll_Bowei_search);
        llNFC= (LinearLayout) findViewById(R.id.ll_nfc_search);
        llRoad= (LinearLayout) findViewById(R.id.ll_road_search);
        llOffline= (LinearLayout) findViewById(R.id.ll_offline_download);

        // Each tile is half the screen width minus 4 px, and the 2 px margins on each side bring
        // it back to exactly half. For example, a width of 1080 gives 536 px square tiles that
        // take 540 px each, so two fill a row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.getScreenWidth()/2- 4, CommonUtils.getScreenWidth()/2-4);
        // The bottom strip is a quarter as tall as it is wide, so a width of 1080 gives 1080 x 270
        // px, with only a 2 px gap above it.
        LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(CommonUtils.getScreenWidth(), CommonUtils.getScreenWidth()/4);
        params.setMargins(2, 2, 2, 2);
        paramsBottom.setMargins(0,2,0,0);
        // The same params object is shared by all four grid tiles, so changing it later would
        // resize all of them.
        llZxing.setLayoutParams(params);
        llBowei.setLayoutParams(params);
        llNFC.setLayoutParams(params);
        llRoad.setLayoutParams(params);
        llOffline.setLayoutParams(paramsBottom);

        setListner();
    }

    private void initTitle(){
        // Calls the base class reset first so that the back icon, the text and the next listener
        // below are applied to a freshly reset title bar.
        super.resetTitle();
        setBackDrawable(R.drawable.back);
        setTitleText("车呢");
        setNextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about screen is started through the hosting activity, not through the
                // fragment.
                getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });
    }

    private void setListner(){
        llZxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(MainActivity.QUICK.ERWEI);
            }
        });
        llBowei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(MainActivity.QUICK.PARKINGNUM);
            }
        });
        llNFC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(MainActivity.QUICK.NFCCODE);
            }
        });
        // Unlike the other tiles, this one opens a separate activity instead of swapping fragments
        // inside MainActivity.
        llRoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OuterFindCarActivity.class));
            }
        });
        llOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(MainActivity.QUICK.SIGNING);
            }
        });

    }


    @Override
    protected void resume()
    {
        // The title is applied again on each resume, not only in init, so it is restored each time
        // this fragment is shown again.
        initTitle();
    }

    @Override
    protected void pause()
    {
    }

}
