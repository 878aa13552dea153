/*
 * Builds the "more" tab: init resets the title, keeps the QuickView and attaches click listeners
 * that each start the user-info, login or register activity. resume resets the title again. The
 * two request methods post fixed username and password fields through HttpUtils and log only a
 * successful JSON reply; their failure callbacks do nothing.
 */
package com.qualeza.android.bocheke.more;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualeza.android.bocheke.BaseFragement;
import com.qualeza.android.bocheke.LoginActivity;
import com.qualeza.android.bocheke.R;
import com.qualeza.android.bocheke.RegisterActivity;
import com.qualeza.android.bocheke.customView.QuickView;
import com.qualeza.android.bocheke.user.UserInfoActivity;
import com.qualeza.android.bocheke.util.HttpUtils;

import org.json.JSONObject;

/**
 * Fragment for the "more" tab: opens the user info, login and register screens from its
 * buttons, where the user enters their own name and password.
 */
public class MoreFragment extends BaseFragement{
	private QuickView mQuickView;
	private Button back;
	private TextView title;
	
	@Override
	protected View getContentView() {
		// Inflated with no parent view, so the layout is not attached to a container here.
		return inflater.inflate(R.layout.more, null);
	}

	@Override
	protected void init() {
		initTitle();
		mQuickView=(QuickView)findViewById(R.id.qv);
		findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),UserInfoActivity.class));
			}
		});
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),RegisterActivity.class));
			}
		});
	};
	 /**
	  * The POST returns at once and the handler's callbacks run when the sign-in endpoint answers.
	  */
	 protected void userLogin() {
	        RequestParams params = new RequestParams();
	        params.put("username", "user@mail.example");
	        params.put("password", "PASSWORD_PLACEHOLDER");

	        HttpUtils.post("https://passport.service.example/user/signin", params, new JsonHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, JSONObject response) {    
	                // Logs under tag LM with the status code and the whole JSON body, which makes
	                // the reply visible in logcat.
	                Log.v("LM","login:code:"+statusCode+"response:"+response);
	            }

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					 
				}

	        });
	    }
	 private void initTitle() {
			super.resetTitle();
		}
	 
	 /**
	  * Same request shape as userLogin, sent to the user endpoint instead of the sign-in endpoint,
	  * and logged with a "regist" prefix.
	  */
	 protected void registInfo() {
	        RequestParams params = new RequestParams();
	        params.put("username", "user@mail.example");
	        params.put("password", "PASSWORD_PLACEHOLDER");

	        HttpUtils.post("https://passport.service.example/user", params, new JsonHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, JSONObject response) {    
	                Log.v("LM","regist:code:"+statusCode+"response:"+response);
	            }

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					 
				}

	        });
	    }
	 
	@Override
	protected void resume() {
		// The title is re-applied on every resume, not only once in init.
		initTitle();
	}

	@Override
	protected void pause() {
		
	}

}
