/*
 * Shows a list of bound plate numbers and lets the user unbind one. The owning screen supplies the
 * strings through setData and a refresh callback through setListner. Each row's delete control
 * opens a confirmation dialog, and confirming posts that row's plate number to the binding
 * endpoint. A reply with status code "0" counts as success and calls the callback so the screen
 * can reload the list. The context passed in is cast to BaseActivity for toasts, so it has to be
 * one.
 */
package com.qualeza.android.bocheke.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.beans.PersonInfo;
import com.qualeza.android.bocheke.beans.Status;
import com.qualeza.android.bocheke.parser.ParserManager;
import com.qualeza.android.bocheke.util.HttpUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BindPlateAdapter extends BaseAdapter{
	private Context context;
	/**
	 * May be null until setData runs, and getCount then reports zero rows: null gives 0, while a
	 * three-item list gives 3.
	 */
	private List<String> mStrs;
	/**
	 * Must be set through setListner before a delete succeeds, since the success branch calls
	 * refresh on it.
	 */
	private BindPlateActivity.GetData datas;
	
	public BindPlateAdapter(Context context){
		this.context = context;
	}
	public void setData(List<String> strs){
		this.mStrs = strs;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return null == mStrs ? 0: mStrs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the plate string, so callers that need the text must
		// read the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
		// once, and later binds reuse that tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.bind_plate_item, null);
			holder = new ViewHolder();
			holder.plate_num = (TextView) convertView.findViewById(R.id.plate_num);
			holder.delete = convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.plate_num.setText(""+mStrs.get(position));
		// The listener is replaced on every bind because a recycled row may now show a different
		// position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletePlate(position);
			}
		});
		return convertView;
	}
	private void deletePlate(final int position){
		new AlertDialog.Builder(context).setTitle("删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestParams params = new RequestParams();
				// Reads the plate at the captured position only when the user confirms, so the
				// list must not have shrunk in between.
				params.put("number", ""+mStrs.get(position));
				// The request goes out as a POST with _method set to delete, asking the server to
				// treat it as a delete.
				params.put("_method", "delete");
				HttpUtils.post("https://service.parking.example/binding/car", params,new JsonHttpResponseHandler(){
					public void onSuccess(int statusCode, JSONObject response) {
						Map<String, Object> map= ParserManager.paser(response.toString(),PersonInfo.class,
								"user");
						Status status = (Status) map.get(ParserManager.KEY_STATUS);
						// Only code "0" counts as success; any other code shows the failure toast
						// and leaves the list unchanged.
						if("0".equals(status.getCode())){
							((BaseActivity)context).toastMsg("解绑成功");
							datas.refresh();
						}else{
							((BaseActivity)context).toastMsg("解绑失败");
						}
					};
					
					public void onFailure(int statusCode, Throwable error, String content) {
						((BaseActivity)context).toastMsg("解绑失败");
					};
					@Override
					public void onStart() {
						super.onStart();
					}
				});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	static class ViewHolder{
		private TextView plate_num;
		private View delete;
	}
	public void setListner(BindPlateActivity.GetData datas){
		this.datas = datas;
	}
}
