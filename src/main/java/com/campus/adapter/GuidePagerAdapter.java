/*
 * Supplies ViewPager pages, one image page per drawable in the vector. instantiateItem inflates a
 * page, shows the drawable for that position, adds the page to the container and returns the page
 * view itself as the key. That is why isViewFromObject compares the view to the key by equality
 * and destroyItem casts the key back to a View to remove it.
 */
package com.campus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mx.garrano.R;

import java.util.Vector;

public class GuidePagerAdapter extends PagerAdapter
{
    private Vector<Drawable> drawables;
    
    private Context context;
    
    public GuidePagerAdapter(Context context, Vector<Drawable> drawables)
    {
        this.context = context;
        this.drawables = drawables;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }
    
    @Override
    public int getCount()
    {
        return drawables.size();
    }
    
    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        return arg0.equals(arg1);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Pages are inflated anew on every instantiation; a removed page is not reused.
        View view = View.inflate(context, R.layout.guide_pager_item, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_guide);
        imageView.setImageDrawable(drawables.get(position));
        container.addView(view);
        return view;
    }
    
}
