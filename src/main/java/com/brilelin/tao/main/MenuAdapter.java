/*
 * Shows a list of menu options given as int pairs: each row takes an icon from element 0 and a
 * title from element 1 of one pair, in array order. ShareMenuItems.shareItems has this shape. Rows
 * are recycled through a holder stored as the view's tag.
 */
package com.brilelin.tao.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelin.tao.R;

//+--------------------------------------+
//|----------选项菜单适配器---------------|
//+--------------------------------------+
public final class MenuAdapter extends BaseAdapter implements MainConstants 
{
    /**
     * Each inner array needs at least two entries: a drawable resource id and a string resource
     * id.
     */
    private int[][] items = null;    // 选项列表
    private Context context = null;  // 上下文
    private LayoutInflater inflater = null; // 填充器
    
    //
    // 单个条目缓存
    //
    public final class MenuItemHolder 
    {
        public ImageView icon = null;   // 图标
        public TextView title = null;   // 标题
    }
    
    //
    // 默认提供的数据ID变换为索引
    //
    @Override
    public final long getItemId(int position) 
    {
        return position;
    }
    
    //
    // 获取条目
    //
    @Override
    public final Object getItem(int position) 
    {
        // Returns the int[] pair itself, or null past the end or when no items were given.
        return ((items != null) && (position < getCount())) ? items[position] : null;
    }
    
    //
    // 构造函数
    //
    public MenuAdapter(Context context, int[][] items)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }
    
    //
    // 获取条目个数
    //
    @Override
    public final int getCount() 
    {
        // A null table gives an empty list.
        return (items != null) ? items.length : 0;
    }
    
    //
    // 获取显示View
    //
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) 
    {
        // 获取条目的容器
        MenuItemHolder holder = null;
        // 没有可复用的视图时，重新生成表现层
        if (convertView == null) 
        {
            // 填充条目的表现层
            convertView = inflater.inflate(R.layout.i_list_good_menu, null);
            // 创建一个ViewHolder对象
            holder = new MenuItemHolder(); 
            // 为View设置Holder对象
            convertView.setTag(holder);
        }
        else 
        { 
            // 取得ViewHolder
            holder = (MenuItemHolder) convertView.getTag(); 
        }
        
        // The holder is null only when a recycled view carries no tag; in that case null is
        // returned.
        if (holder != null) 
        { 
            // The views are looked up on every call, even for recycled views, so the holder always
            // matches convertView.
            holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.title = (TextView) convertView.findViewById(R.id.text_title);
            
            // 设置图标及标题
            holder.icon.setImageResource(items[position][0]);
            // setText(int) resolves the string resource id.
            holder.title.setText(items[position][1]);
        }
        else
        {
            convertView = null;
        }
        
        return convertView;
    }
}
