/*
 * Shows a point-picking screen on top of the navigation map and hands the chosen point on as a via
 * point or end point. The constructor inflates the content view, adds `f`'s view to the same
 * container, and wires the back and confirm buttons. `d()` registers the map observer `k` and
 * shows the view, `e()` hides it, and `c()` removes the view and unregisters `k`. Map single
 * clicks arrive through `access$2800` in `a(MotionEvent)`, which converts the screen position to a
 * `GeoPoint`, passes it to `f` and sets flag `e`. Confirm runs `g()` only after that flag is set,
 * and `g()` routes the point by `RGCacheStatus.sPickPointType`.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * 选点
 */
public class u extends h implements OnClickListener {

	private Activity b_4;

	private ViewGroup c_2;
	
	/**
	 * 搜索/选点 播报页面ContentView
	 */
	private View d;
	
	private RelativeLayout i;
	private ImageButton g;
	private ImageButton h;
	private TextView j;
	
	private com.baidu.navisdk.ui.routeguide.subview.widget.b f;
	
	// 供外部类转发地图单击事件到私有的单击处理
	static void access$2800(u target, MotionEvent event) {
		target.a(event);
	}
	
	/**
	 * Both the inflated layout and `f.d()` go into `container`, so the four views are looked up on
	 * `container` rather than on `d`.
	 */
	public u(Activity activity, ViewGroup container, b presenter) {
		b_4 = activity;
		a_3 = presenter;
		c_2 = container;

		d = JarUtils.inflate(activity,
				R.layout.nsdk_layout_rg_selectpt_view, null);
		container.addView(d);
		
		f = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
		f.a(false);
		f.a(BNMapController.getInstance().getMapController());
		container.addView(f.d());
		
		i = (RelativeLayout)container.findViewById(R.id.pickpoint_title_layout);
		j = (TextView)container.findViewById(R.id.pickpoint_title_tv);
		g = (ImageButton)container.findViewById(R.id.btn_pickpoint_back);
		g.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				f();
			}
		});
		h = (ImageButton)container.findViewById(R.id.btn_confirm_pickpoint);
		h.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				h();		
			}
		});
	}
	
	@Override
	protected void d() {
		super.d();
		
		// Each `d()` call adds `k`; `c()` is the only place here that deletes it.
		BNMapController.getInstance().addObserver(k);
		
		if (d != null) {
			d.setVisibility(View.VISIBLE);
		}
		a.b().b(4);
	}

	@Override
	protected void e() {
		super.e();
		if (d != null) {
			d.setVisibility(View.INVISIBLE);
		}
		a.b().b(3);
	}
	
	
	/**
	 * Nulling `d` after removing it makes later `d()`/`e()` calls skip the visibility change
	 * through their null checks; the observer is deleted either way.
	 */
	public void c() {
		if (c_2 != null && d != null) {
			c_2.removeView(d);
			d = null;
		}
		BNMapController.getInstance().deleteObserver(k);
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * 白天模式切换选点页面样式
	 * @param dayStyle
	 */
	public void a(boolean dayStyle) {
		// If any of the four views is missing, nothing is restyled; otherwise the title text
		// becomes dark grey by day and light grey at night.
		if (g == null || h == null
				|| i == null || j == null) {
			return;
		}
		
		if (j != null) {
			j.setTextColor(dayStyle? 0xFF333333: 0xFFB2BDC1);
		}
		
		if (g != null) {
			g.setBackgroundDrawable(JarUtils.getResources()
					.getDrawable(dayStyle? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
			g.setImageDrawable(JarUtils
					.getResources()
					.getDrawable(dayStyle? R.drawable.nsdk_drawable_common_ic_map_back : R.drawable.nsdk_drawable_common_ic_map_back_night));
		}
		
		if (h != null) {
			h.setBackgroundDrawable(JarUtils.getResources()
					.getDrawable(dayStyle? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
		}
		
		if (i != null) {
			i.setBackgroundDrawable(JarUtils.getResources()
					.getDrawable(dayStyle? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
		}
	}
	
	
	/**
	 * The observer registered in `d()` and removed in `c()`.
	 */
	private BNMapObserver k = new x(this);


	/**
	 * Set to true by the first map click and never reset in this class, so confirm stays enabled
	 * from then on.
	 */
	private boolean e = false;
	private void a(MotionEvent event) {
		LogUtil.e("RouteGuide","handleSingleClick START");
		// Event coordinates are truncated to whole pixels before conversion.
		GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int) event.getX(), (int) event.getY());
		RoutePlanModel routePlanModel = (RoutePlanModel)NaviDataEngine.getInstance().getModel("RoutePlanModel");
		routePlanModel.getPointSelectNode().setFrom(4);
		String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
		// Type 1 selects the via-point prompt, type 2 the end-point prompt, and any other value
		// keeps the general prompt.
		if (RGCacheStatus.sPickPointType == 1) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}
		if (f != null) {
			f.a(geoPt, strPopupText, null, 0, true, null);
		}
		e = true;
	}
	
	final void g() {
		LogUtil.e("RouteGuide","BNPoiSearcherObserver");
		// Nothing happens unless `f.b()` is true; `f.c()` runs before the point is read back with
		// `f.a()`.
		if(f != null && f.b()){
			f.c();
			GeoPoint geoPt = f.a();
			switch (RGCacheStatus.sPickPointType) {
			case 1:
				com.baidu.navisdk.ui.routeguide.a.b.a().a(geoPt);
				LogUtil.e("RouteGuide","PICK_VIA_POINT");
				break;
			case 2:
				com.baidu.navisdk.ui.routeguide.a.b.a().b(geoPt);
				LogUtil.e("RouteGuide","PICK_END_POINT ");
				break;
			// Pick types other than 1 or 2 drop the point without passing it on.
			default:
				break;
			}
		}
	}
	
	/**
	 * Confirm presses before any map click are ignored.
	 */
	final void h() {
		if (e) {
			g();
		}
	}

	
	
	/**
	 * 退出选点状态
	 */
	public void f() {
		// The state machine gets the back event first, then the two `c` calls run, and `f.c()`
		// runs only when `f.b()` is true.
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		com.baidu.navisdk.ui.routeguide.a.c.a().l();
		com.baidu.navisdk.ui.routeguide.a.c.a().m();
		if(f != null && f.b()){
			f.c();
		}		
	}
	
}
