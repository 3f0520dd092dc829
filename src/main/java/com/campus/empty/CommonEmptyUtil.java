/*
 * Builds an empty-state panel from layout_empty, adds it to the given parent at construction, and
 * lets callers fill two description lines, an image, a related panel and a reload button. A
 * showing flag gates display: setContent fills and reveals the panel only after setShow(true), and
 * setShow(false) hides it. The showReload and showRelated flags are read at the next setContent.
 * Clicks reach an EmptyClickListener only once setEmptyClickListener has bound the handlers.
 */
package com.campus.empty;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garrano.R;

public class CommonEmptyUtil {
	private ViewGroup parent;
	private Context context;
	private View emptyView;
	private TextView primaryDesText;
	private TextView secondaryDesText;
	private ImageView emptyImage;
	private Button reloadButton;
	private RelativeLayout relatedLayout;
	private TextView reportText;
	private EmptyClickListener clickListener;
	private RelativeLayout emptyLayout;
	/**
	 * False until setShow(true); while it is false, setContent only hides the panel.
	 */
	private boolean showing = false;
	/**
	 * Default true: the reload button shows unless isShowReload(false) is called before
	 * setContent.
	 */
	private boolean showReload = true;
	/**
	 * Default false: the related panel stays hidden until isShowRelated(true).
	 */
	private boolean showRelated = false;

	public CommonEmptyUtil(Context context,ViewGroup parent){
		this.context = context;
		this.parent = parent;
		initViews(context,parent);
	}
	
	private void updateReloadVisibility(){
		if(showReload){
			reloadButton.setVisibility(View.VISIBLE);
		}else{
			reloadButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The panel is added to parent at once, and its root is stretched to MATCH_PARENT both ways so
	 * it fills the container.
	 */
	private void initViews(Context context,ViewGroup parent){
		emptyView = View.inflate(context, R.layout.layout_empty, null);
		parent.addView(emptyView);//将空布局添加到容器中
		emptyLayout = (RelativeLayout)emptyView.findViewById(R.id.rl_empty);
		ViewGroup.LayoutParams params = emptyLayout.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		emptyLayout.setLayoutParams(params );
        primaryDesText = (TextView)emptyView.findViewById(R.id.tv_des1);
        secondaryDesText = (TextView)emptyView.findViewById(R.id.tv_des2);
        emptyImage = (ImageView)emptyView.findViewById(R.id.iv_img);
        reloadButton = (Button)emptyView.findViewById(R.id.btn_reload);
        relatedLayout = (RelativeLayout)emptyView.findViewById(R.id.rl_related);
        reportText = (TextView)emptyView.findViewById(R.id.tv_report);
	}
	
	private void updateRelatedVisibility(String relatedDes){
		// Shown only when related text exists and showRelated is set; for example, the text "more"
		// with showRelated false stays GONE.
		if(TextUtils.isEmpty(relatedDes) || !showRelated){
			relatedLayout.setVisibility(View.GONE);
		}else{
			relatedLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateDesVisibility(String primaryDes,String secondaryDes){
		if(TextUtils.isEmpty(primaryDes)){
			primaryDesText.setVisibility(View.GONE);
		}else{
			primaryDesText.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(secondaryDes)){
			secondaryDesText.setVisibility(View.GONE);
		}else{
			secondaryDesText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Handlers check clickListener at click time, so a null listener makes clicks do nothing.
	 */
	private void bindListeners(){
		relatedLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					clickListener.toRelated();
				}
			}
		});
		
		reloadButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					clickListener.reload();
				}
			}
		});
		
	}
	
	/**
	 * 是否显示相关的panel
	 * @param flag
	 */
	public void isShowRelated(boolean flag){
		this.showRelated = flag;
	}
	
	/**
	 * 是否显示刷新
	 * @param flag
	 */
	public void isShowReload(boolean flag){
		this.showReload = flag;
	}
	
	public void setContent(String primaryDes,String secondaryDes,String relatedDes,int imageId){
		// A call made before setShow(true) hides the panel and drops the content.
		if(!showing){
			emptyLayout.setVisibility(View.GONE);
			return;
		}
		primaryDesText.setText(primaryDes);
		secondaryDesText.setText(secondaryDes);
		reportText.setText(relatedDes);
		
		// An image id that makes setImageResource throw falls back to img_nolist.
		try {
			emptyImage.setImageResource(imageId);
		} catch (Exception e) {
			emptyImage.setImageResource(R.drawable.img_nolist);
		}
		
		updateDesVisibility(primaryDes,secondaryDes);
		updateRelatedVisibility(relatedDes);
		updateReloadVisibility();
		emptyLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handlers are bound here, so before the first call the panel's views have no click handlers.
	 */
	public void setEmptyClickListener(EmptyClickListener listener){
		this.clickListener = listener;
		bindListeners();
	}
	
	public void setShow(boolean flag){
		this.showing = flag;
		if(!showing)
			emptyLayout.setVisibility(View.GONE);
	}
}
