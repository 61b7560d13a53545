package com.brilelin.tao.main;

import android.support.v4.app.Fragment;

/**
 * 主页面需要用到的封装片段
 *
 */
public class BaseFragment extends Fragment {
	
	/**
	 * 设置激活状态
	 * @param bl 是否激活
	 */
	public void setActive(boolean bl) {}
	
}
