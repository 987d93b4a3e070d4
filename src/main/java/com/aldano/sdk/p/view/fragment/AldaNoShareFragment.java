/*
 * Shows a share sheet with WeChat friend, WeChat Moments, QQ and QZone buttons, and hides any
 * button whose pattern is missing from the pattern config of the NJShareInfo passed as the
 * "shareInfo" argument. A click checks that the target app is installed, dispatches by share info
 * type (IMAGE or IMAGE_TEXT) to one of the WeChat or QQ builders, then finishes the host activity.
 * WeChat shares are built as WXMediaMessage requests and sent through DefaultSDKHandler's WX API.
 * QQ shares are packed into Bundles and passed to DefaultSDKHandler's QQ object on the UI thread.
 * QQ outcomes reach mIUiListener directly or through onActivityResult, and are reported to
 * AldaNoGameSDK.onResult tagged with currentPattern, so that field must be set before each QQ
 * send.
 */
package com.aldano.sdk.p.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.sdk.AldaNoCode;
import com.aldano.sdk.AldaNoGameSDK;
import com.aldano.sdk.common.NJShareInfo;
import com.aldano.sdk.common.NJShareInfoType;
import com.aldano.sdk.common.NJSharePattern;
import com.aldano.sdk.common.AldaNoToast;
import com.aldano.sdk.p.DefaultSDKHandler;
import com.aldano.sdk.p.view.activity.AldaNoMainActivity;
import com.aldano.sdk.utils.CommonUtils;
import com.aldano.sdk.utils.LogUtil;
import com.aldano.sdk.utils.AldaNoResourceUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import java.util.ArrayList;

public class AldaNoShareFragment extends AldaNoBaseFragment implements View.OnClickListener {
    private TextView share_cancel;
    private LinearLayout share_wx,share_wxc,share_qq,share_qqzone;
    /**
     * Set only by newInstance; every resource lookup, finish and runOnUiThread call goes through
     * it, so it must be non-null before onCreateView.
     */
    private AldaNoMainActivity mActivity;

    /**
     * Null until onCreateView reads the argument; while it is null every click, including cancel,
     * is ignored in onClick.
     */
    private NJShareInfo shareInfo;

    /**
     * Holds "qq" or "qzone", assigned in onClick just before a QQ send and passed with every
     * listener callback; the WeChat paths never set it.
     */
    private String currentPattern;

    /**
     * The host activity goes straight into a field rather than the arguments Bundle; the share
     * info has to be supplied separately as the "shareInfo" serializable argument.
     */
    public static AldaNoShareFragment newInstance(AldaNoMainActivity context){
        AldaNoShareFragment fragment = new AldaNoShareFragment();
        fragment.mActivity = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation so the visibility checks below can see the share
        // info; with no arguments shareInfo stays null and all four share buttons stay visible.
        Bundle bundle = getArguments();
        if(null != bundle) {
            shareInfo = (NJShareInfo) bundle.getSerializable("shareInfo");
        }
        View v=inflater.inflate(AldaNoResourceUtil.getLayout(mActivity,"nj_fragment_share"), container, false);
        share_wx=(LinearLayout) v.findViewById(AldaNoResourceUtil.getId(mActivity,"share_wx"));
        share_wxc=(LinearLayout) v.findViewById(AldaNoResourceUtil.getId(mActivity,"share_wxc"));
        share_qq=(LinearLayout) v.findViewById(AldaNoResourceUtil.getId(mActivity,"share_qq"));
        share_qqzone=(LinearLayout) v.findViewById(AldaNoResourceUtil.getId(mActivity,"share_qqzone"));
        share_cancel=(TextView) v.findViewById(AldaNoResourceUtil.getId(mActivity,"share_cancel"));

        share_wx.setOnClickListener(this);
        share_wxc.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        share_qqzone.setOnClickListener(this);
        share_cancel.setOnClickListener(this);

        // A null pattern config leaves every button visible; otherwise a button stays only if its
        // NJSharePattern is in the config, e.g. a config holding only WEIXIN and QQ hides the
        // Moments and QZone rows.
        if(shareInfo != null && shareInfo.getPattenConfig() != null){
            if(!shareInfo.getPattenConfig().contains(NJSharePattern.WEIXIN)){
                share_wx.setVisibility(View.GONE);
            }
            if(!shareInfo.getPattenConfig().contains(NJSharePattern.WEIXIN_CIRCLE)){
                share_wxc.setVisibility(View.GONE);
            }
            if(!shareInfo.getPattenConfig().contains(NJSharePattern.QQ)){
                share_qq.setVisibility(View.GONE);
            }
            if(!shareInfo.getPattenConfig().contains(NJSharePattern.QQZONE)){
                share_qqzone.setVisibility(View.GONE);
            }
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult requestCode = "+requestCode+" resultCode = "+resultCode+" data ="+data);
        // Both request codes are handled the same way: the returned Intent and mIUiListener are
        // passed to c.a. Any other code is only logged.
        if(requestCode == 10103){
            c.a(data,mIUiListener);
        }else if(requestCode == 10104){
            c.a(data,mIUiListener);
        }
    }

    /**
     * Appends the current millisecond time to the type, e.g. type "imageShare" at time 12345 gives
     * "imageShare12345"; a null type gives just "12345". Two calls with the same type in the same
     * millisecond produce equal ids.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        // Returns without action when shareInfo is null, which also disables the cancel button, or
        // when CommonUtils.isNotClickable(600) rejects a repeated click.
        if(shareInfo == null || CommonUtils.isNotClickable(600)){ //防误触
            //仅在分享内容填充完整时可用
            return;
        }
        if(v == share_wx){ //微信好友
            if (!DefaultSDKHandler.getInstance().getWxApi().isWXAppInstalled()) {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "手机未安装微信，无法分享");
            } else {
                // The pattern is written into the shared shareInfo because the WeChat builders
                // pick the scene from it rather than from a parameter.
                shareInfo.setSharePattern(NJSharePattern.WEIXIN);
                if(shareInfo.getShareInfoType() == NJShareInfoType.IMAGE){
                    shareImgToWeinXin(shareInfo);
                }else if(shareInfo.getShareInfoType() == NJShareInfoType.IMAGE_TEXT){
                    shareImgTextToWeinXin(shareInfo);
                }
                // The activity finishes right after the send whatever sendReq returned, and also
                // when the type is neither IMAGE nor IMAGE_TEXT and nothing was sent.
                mActivity.finish();
            }
        }else if(v == share_wxc) { //朋友圈
            if (!DefaultSDKHandler.getInstance().getWxApi().isWXAppInstalled()) {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "请安装微信客户端");
            } else {
                // Same flow as the friend branch; WEIXIN_CIRCLE makes the builders target the
                // timeline scene.
                shareInfo.setSharePattern(NJSharePattern.WEIXIN_CIRCLE);
                if(shareInfo.getShareInfoType() == NJShareInfoType.IMAGE){
                    shareImgToWeinXin(shareInfo);
                }else if(shareInfo.getShareInfoType() == NJShareInfoType.IMAGE_TEXT){
                    shareImgTextToWeinXin(shareInfo);
                }
                mActivity.finish();
            }
        }else if(v == share_qq){
            if (!DefaultSDKHandler.getInstance().isQQAppInstalled()) {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "请安装QQ客户端");
            } else {
                if(shareInfo.getShareInfoType() == NJShareInfoType.IMAGE){
                    // Assigned before the send so that listener callbacks for this share report
                    // "qq".
                    currentPattern = "qq";
                    shareImgToQQ(shareInfo);
                }else if(shareInfo.getShareInfoType() == NJShareInfoType.IMAGE_TEXT){
                    currentPattern = "qq";
                    shareImgTextToQQ(shareInfo);
                }
                // onClick runs on the UI thread, so runOnUiThread inside the QQ builders runs the
                // QQ call at once, before this finish.
                mActivity.finish();
            }
        }else if(v == share_qqzone){
            if (!DefaultSDKHandler.getInstance().isQQAppInstalled()) {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "请安装QQ客户端");
            } else {
                if(shareInfo.getShareInfoType() == NJShareInfoType.IMAGE){
                    // Set to "qzone" so that callbacks for this share are told apart from QQ
                    // friend shares.
                    currentPattern = "qzone";
                    shareImgToQZone(shareInfo);
                }else if(shareInfo.getShareInfoType() == NJShareInfoType.IMAGE_TEXT){
                    currentPattern = "qzone";
                    shareImgTextToQZone(shareInfo);
                }
                mActivity.finish();
            }
        }else if(v == share_cancel){
            // Cancel uses the activity's back handling rather than finishing it; it is reached
            // only when shareInfo is non-null.
            mActivity.onBackPressed();
        }
    }

    /**
     * Sends a link card: title and description come from the share info, the share URL becomes
     * webpageUrl, and the local image provides only the thumbnail. A path that cannot be decoded
     * shows a toast and sends nothing.
     */
    public void shareImgTextToWeinXin(NJShareInfo nShareInfo){
        if(nShareInfo != null){

            LogUtil.d("微信分享 分享信息："+nShareInfo.toString());

            Bitmap bmp = BitmapFactory.decodeFile(nShareInfo.getImagePath());
            if(bmp == null){
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "获取图片内容为空，请检查分享图片的路径是否正确");
                return;
            }

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = nShareInfo.getShareUrl();
            WXMediaMessage msg = new WXMediaMessage();

            msg.title = nShareInfo.getTitle();
            msg.description = nShareInfo.getContent();
            msg.mediaObject = webpage;

            // The full bitmap is scaled to a fixed 120x120 thumbnail without keeping the aspect
            // ratio, so a 400x200 image is squashed to a square; it is then recycled because a
            // link share sends only the thumbnail bytes, unless it already was 120x120 and so is
            // the thumbnail itself.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            if (thumb != bmp) {
                bmp.recycle();
            }

            msg.thumbData = CommonUtils.bitmap2Bytes(thumb, true);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The scene follows the pattern set in onClick: WEIXIN gives the chat session,
            // WEIXIN_CIRCLE gives the timeline, and anything else shows an unsupported toast and
            // returns before sending.
            if(nShareInfo.getSharePattern() == NJSharePattern.WEIXIN){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }else if(nShareInfo.getSharePattern() == NJSharePattern.WEIXIN_CIRCLE){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }else {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "暂不支持此种分享方式");
                return;
            }
            req.transaction = buildTransaction("imageShare");// 唯一标志一个请求

            // The sendReq result is only logged; it is not reported to AldaNoGameSDK.
            boolean result = DefaultSDKHandler.getInstance().getWxApi().sendReq(req);

            LogUtil.d("微信分享 调用微信界面结果："+result);
        }
    }


    /**
     * Sends the image itself as a WXImageObject built from the decoded bitmap, plus a 120x120
     * thumbnail; the scene choice and the early return on an undecodable path match the link-card
     * builder.
     */
    public void shareImgToWeinXin(NJShareInfo nShareInfo){
        if(nShareInfo != null){

            LogUtil.d("微信分享 分享信息："+nShareInfo.toString());

            Bitmap bmp = BitmapFactory.decodeFile(nShareInfo.getImagePath());
            if(bmp == null){
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "获取图片内容为空，请检查分享图片的路径是否正确");
                return;
            }
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail has to be made before bmp is recycled below, because a recycled bitmap
            // cannot be scaled. A 120x120 bmp is the thumbnail itself and is not recycled.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            if (thumb != bmp) {
                bmp.recycle();
            }

            msg.thumbData = CommonUtils.bitmap2Bytes(thumb, true);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            if(nShareInfo.getSharePattern() == NJSharePattern.WEIXIN){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }else if(nShareInfo.getSharePattern() == NJSharePattern.WEIXIN_CIRCLE){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }else {
                AldaNoToast.showToastLong(AldaNoGameSDK.getInstance().getContext(), "暂不支持此种分享方式");
                return;
            }
            req.transaction = buildTransaction("imageShare");// 唯一标志一个请求

            boolean result = DefaultSDKHandler.getInstance().getWxApi().sendReq(req);

            LogUtil.d("微信分享 调用微信界面结果："+result);
        }
    }

    /**
     * Link share to QQ: req_type 1 with title, summary, target URL and the local image path,
     * passed to the QQ object's a method.
     */
    private void shareImgTextToQQ(final NJShareInfo nShareInfo){
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", nShareInfo.getTitle());//标题
        params.putString("summary", nShareInfo.getContent());//内容
        params.putString("targetUrl", nShareInfo.getShareUrl());//目标跳转url
        params.putString("imageLocalUrl", nShareInfo.getImagePath());//图片url

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The share info fields were read when the Bundle was built, so later changes to
                // nShareInfo do not reach this call.
                DefaultSDKHandler.getInstance().getQQTencent().a(mActivity,params,mIUiListener);
            }
        });
    }

    /**
     * Image-only QQ share: the Bundle holds just req_type 5 and the local image path, so title,
     * content and URL are not sent.
     */
    private void shareImgToQQ(final NJShareInfo nShareInfo){
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", nShareInfo.getImagePath());//图片url

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultSDKHandler.getInstance().getQQTencent().a(mActivity,params,mIUiListener);
            }
        });
    }

    /**
     * QZone link share: same title, summary and URL as the QQ link share, but the image goes in as
     * a one-element list under "imageUrl" and the call uses method b.
     */
    private void shareImgTextToQZone(final NJShareInfo nShareInfo){
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", nShareInfo.getTitle());//标题
        params.putString("summary", nShareInfo.getContent());//内容
        params.putString("targetUrl", nShareInfo.getShareUrl());//目标跳转url
        ArrayList<String> imgPaths = new ArrayList<>();
        imgPaths.add(nShareInfo.getImagePath());
        params.putStringArrayList("imageUrl", imgPaths);//图片url

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultSDKHandler.getInstance().getQQTencent().b(mActivity,params,mIUiListener);
            }
        });
    }

    /**
     * QZone image share: req_type 3, the content as summary and a one-element image list, sent
     * through method c.
     */
    private void shareImgToQZone(final NJShareInfo nShareInfo){
        final Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("summary", nShareInfo.getContent());//内容
        ArrayList<String> imgPaths = new ArrayList<>();
        imgPaths.add(nShareInfo.getImagePath());
        params.putStringArrayList("imageUrl", imgPaths);//图片url

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultSDKHandler.getInstance().getQQTencent().c(mActivity,params,mIUiListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Passed to every QQ call and to c.a in onActivityResult; complete, error and cancel report
     * CODE_SHARE_SUCCESS, CODE_SHARE_FAIL and CODE_SHARE_CANCEL with currentPattern, e.g. a completed
     * QZone share reports (CODE_SHARE_SUCCESS, "qzone").
     */
    b mIUiListener = new b() {
        @Override
        public void onComplete(Object o) {
            AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_SHARE_SUCCESS,currentPattern);
        }

        @Override
        public void onError(d uiError) {
            AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_SHARE_FAIL,currentPattern);
        }

        @Override
        public void onCancel() {
            AldaNoGameSDK.getInstance().onResult(AldaNoCode.CODE_SHARE_CANCEL,currentPattern);
        }
    };
}
