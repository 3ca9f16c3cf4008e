/*
 * Receives WeChat's answer to a sign-in request: onCreate hands the launching intent to the SDK,
 * with this activity as handler, and finishes at once without a layout. Of the callbacks only
 * onResp acts, and only for a successful SendAuth response, by storing the returned code in the
 * static WxAPI.code; every other request or response leaves that field unchanged.
 */
package com.zalneto.fashweky.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.common.other.wx.WxAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：登录成功时保存 code，MainActivity.onResume 再提交给服务器
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid)).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			WxAPI.code = ((SendAuth.Resp) resp).code;
		}
	}
}
