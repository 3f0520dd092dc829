/*
 * Shows a face-collection record in a container layout through three child views: an image, a
 * description text and an action button. The constructor finds those views and sets the button to
 * open FaceCollectActivity. setFaceInfoView chooses the text, colour, button label and container
 * visibility from two things: whether an image path exists and the record's check type (0 pending,
 * 1 passed, anything else rejected). Tapping the image opens ImagePagerActivity on that path. Call
 * setType before setFaceInfoView, because the prompt text and the hiding rule read the mode when
 * the view is refreshed.
 */
package com.campus.face;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.ImagePagerActivity;
import com.campus.face.bean.FaceInfoBean;
import com.mx.garrano.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 
 * @ClassName: FaceInfoHelp 
 * @Description: 人脸考勤相关 
 */
public class FaceInfoHelp {
	/**采集人脸信息*/
	private Button dealButton;
	private TextView descText;
    private ImageView faceImage;
    private DisplayImageOptions displayOptions;
    private Context context;
    /**0:采集人脸信息   1：人脸考勤*/
    private int type = 0;
    private LinearLayout container;
    
	/**
	 * The container must hold views with ids iv_face, tv_des and btn_deal. The display options use
	 * one placeholder for loading, empty and failed images, cached in memory and on disc.
	 */
	public FaceInfoHelp(Context context, LinearLayout container){
		this.context = context;
		this.container = container;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.add_format_down)
				.showImageForEmptyUri(R.drawable.add_format_down)
				.showImageOnFail(R.drawable.add_format_down)
				.cacheInMemory(true).cacheOnDisc(true).build();
		faceImage = (ImageView)container.findViewById(R.id.iv_face);
		descText = (TextView) container.findViewById(R.id.tv_des);
		dealButton = (Button) container.findViewById(R.id.btn_deal);
		
		// The button always opens the collection screen, whatever the record state;
		// setFaceInfoView changes only its label and visibility.
		dealButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FaceCollectActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
    private void previewImage(String path) {
		// An empty path returns without launching the viewer.
		if (path.length() == 0) {
			return;
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		ArrayList<String> imgs = new ArrayList<String>();
		// A trailing "_120" is removed before viewing, so "x/face.jpg_120" opens "x/face.jpg".
		if (path.endsWith("_120")) {
			path = path.substring(0, path.length() - 4);
		}
		imgs.add(path);
		Bundle bundle = new Bundle();
		// The viewer receives a one-item list and starts at position 0.
		bundle.putInt("img_position", 0);
		bundle.putStringArrayList("imgs", imgs);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
    
    /**
     * 判断用户人脸测验是否基本信息审核完成
     * @param mFaceInfo
     * @return
     */
    public boolean isAudited(FaceInfoBean mFaceInfo){
    	// Returns true only for a non-null record with a non-empty image and check type 1; pending
    	// or rejected records return false.
    	boolean resultAllow = false;
    	if(mFaceInfo != null){
			int checktype =  mFaceInfo.getChecktype();
			String faceimg = mFaceInfo.getFaceimg();
			if(faceimg.length() != 0 && checktype == 1){
				resultAllow = true;
			}
		}
    	return resultAllow;
    }
    
    /**
     * 
     * @Title: setFaceInfoView 
     * @Description: 刷新人脸考勤信息
     * @param mFaceInfo
     * @return void
     */
    public void setFaceInfoView(FaceInfoBean mFaceInfo) {
		// mFaceInfo must be non-null, since its fields are read at once.
		final int checktype =  mFaceInfo.getChecktype();
		final String faceimg = mFaceInfo.getFaceimg();
		String noCollectionPrompt = "您还未进行人脸信息采集";
		if (type!=0) {
			noCollectionPrompt = "您需要先采集人脸信息才能开始考勤";
		}
		// The listener is replaced on each call, so a tap previews the latest image; with an empty
		// path previewImage returns without doing anything.
		faceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					previewImage(faceimg);
			}
		});
		// With no image, the container stays visible in both modes and the button offers to start
		// collecting.
		if (faceimg.length() == 0) {
			faceImage.setImageResource(R.drawable.img_face);
			descText.setText(noCollectionPrompt);
			descText.setTextColor(context.getResources().getColor(R.color.color_title));
			dealButton.setVisibility(View.VISIBLE);
			dealButton.setText("开始采集");
			container.setVisibility(View.VISIBLE);
		} else {
			ImageLoader.getInstance().displayImage(faceimg,faceImage,displayOptions);
			// Only check type 1 marks the record complete.
			boolean complete = false;
			if (checktype == 0) {
				descText.setText("审核中...");
				descText.setTextColor(context.getResources().getColor(R.color.color_title));
				dealButton.setVisibility(View.GONE);
			} else if (checktype == 1) {
				descText.setText("审核通过");
				descText.setTextColor(context.getResources().getColor(R.color.color_title));
				dealButton.setVisibility(View.VISIBLE);
				dealButton.setText("重新采集");
				complete = true;
			} else {
				// Any check type other than 0 or 1 counts as rejected: the server's reason is
				// shown in red when non-empty, otherwise a generic "not approved" text.
				if(mFaceInfo.getReason()!=null && !"".equals(mFaceInfo.getReason())){
					descText.setText(mFaceInfo.getReason());
				}else{
					descText.setText("审核未通过");
				}
				descText.setTextColor(context.getResources().getColor(R.color.color_red));
				dealButton.setVisibility(View.VISIBLE);
				dealButton.setText("重新采集");
			}

			// The container is hidden only in attendance mode with an approved record; for
			// example, type 1 with check type 0 stays visible.
			if (type==1 && complete) {
				container.setVisibility(View.GONE);
			} else{
				container.setVisibility(View.VISIBLE);
			}
		}
	}
    
    /**
     * 0 selects collection mode and 1 selects attendance mode; the value only takes effect at the
     * next setFaceInfoView call.
     */
    public void setType(int type){
    	this.type = type;
    }
}
