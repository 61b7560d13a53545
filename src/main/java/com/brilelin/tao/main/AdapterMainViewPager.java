/*
 * Supplies one list fragment for each entry of MainConstants.categoryIds and tracks which page is
 * active. getItem creates the fragments on demand, gives each its category and caches it in an
 * array, and only the first is marked active when created. onPageSelected deactivates the previous
 * page and activates the new one. For the first four positions it also sends message 7 with the
 * matching checkbox id so the host can update its indicator.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brilelin.tao.R;

/**
 * 主界面展示的ViewPager
 * 预留了一定的缓存fragment
 * 
 *
 */
@SuppressWarnings("deprecation")
public class AdapterMainViewPager extends FragmentPagerAdapter implements
	ViewPager.OnPageChangeListener {
	
	/** 分页数量要和拥有的分类id数相同 */
	private int count=0;
	/** fragment实例*/
	private MainListFragment[] fragments=null;
	/** 当前的fragment */
	private int currentPage=0;
	
	/** 接收消息的地方 */
	private Handler handler=null;
	
	/**界面改值*/
	private int[] checkboxIds={R.id.checkbox_nine,R.id.checkbox_nineteen,R.id.checkbox_twentynine,R.id.checkbox_chaozhi};
	
	/**
	 * 
	 * @param fm 管理类
	 * @param h 接收消息的handler
	 */
	public AdapterMainViewPager(FragmentManager fm,Handler h) {
		super(fm);
		// The page count is fixed at construction from the category table.
		this.count=MainConstants.categoryIds.length;
		handler=h;
	}

	/** 获取指定位置的fragment */
	@Override
	public Fragment getItem(int position) {
		MainListFragment fragment=null;
		//懒惰模式
		if(fragments==null) {
			fragments=new MainListFragment[count];
		}
		// A position past the table returns null.
		if(position<fragments.length) {
			if(fragments[position]==null) {
				fragments[position]=new MainListFragment();
				fragments[position].setCategory(MainConstants.categoryIds[position]);
				//只有第一个激活
				if(position==0) {
					fragments[position].setActive(true);
				}
			}
			fragment=fragments[position];
		}
		return fragment;
	}

	/** 获取公共页角数 */
	@Override
	public int getCount() {
		return count;
	}

	/**获取当前fragment*/
	public final Fragment getCurrentFragment() {
		return getItem(currentPage);
	}
	
	/** 当前页正在滑动 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/** 页选中后调用*/
	@Override
	public void onPageSelected(int position) {
		//新fragment 替换当前的 fragment
		BaseFragment oldFragment=(BaseFragment)getItem(currentPage);
		if(oldFragment!=null) {
			//当前不是上一页,取消显示
			oldFragment.setActive(false);
		}
		//刷新页面
		BaseFragment newFragment=(BaseFragment)getItem(position);
		if(newFragment!=null) {
			newFragment.setActive(true);
		}
		
		// currentPage is updated only after both calls; selecting the current page again
		// deactivates it and then activates it.
		currentPage=position;
		
		//界面响应，处理指示器和标题
		if(handler!=null&&position>=0&&position<checkboxIds.length) {
			// Positions beyond the four checkbox ids still switch pages but send no message.
			Message m=new Message();
			m.what=7;
			m.arg1=checkboxIds[position];
			handler.sendMessage(m);
		}
	}

	/** 页状态改变 */
	@Override
	public void onPageScrollStateChanged(int state) {}
	
}
