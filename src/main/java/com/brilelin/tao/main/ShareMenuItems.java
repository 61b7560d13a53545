/*
 * Share targets as {drawable id, string id} pairs, in the shape MenuAdapter expects; passed to
 * MenuAdapter, the row order becomes the menu's order.
 */
package com.brilelin.tao.main;

import com.brilelin.tao.R;

public interface ShareMenuItems
{
    static final int shareItems[][] = {{R.drawable.ico_share_qzone, R.string.str_share_qzone},
                                    {R.drawable.ico_qq_share, R.string.str_share_qq_friend},
                                    {R.drawable.ico_share_sina, R.string.str_share_sinaweibo},
                                    {R.drawable.ico_share_circle, R.string.str_share_weixin_circle},
                                    {R.drawable.ico_share_weixin, R.string.str_share_weixin_friend}};
}
