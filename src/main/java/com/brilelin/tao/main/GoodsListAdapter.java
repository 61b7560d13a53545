/*
 * Backs a pinned-section goods list. Items flagged as headers render as pinned date and notice
 * headers, and other items render as goods rows with title, prices, sales and a picture in small
 * or large mode. A picture still held by the item's soft reference is reused. Otherwise the row
 * shows a default icon, and the picture is decoded from cache by an ImageLoadTask or requested
 * through ImageManager, which reports back via BatchImageCallback. ListScrollListener toggles the
 * static loadImages flag and calls loadVisibleImages, and loadStamp lets stale ImageLoadTask
 * results be discarded. After release() the callbacks see a null handler and recycle what they
 * receive.
 */
package com.brilelin.tao.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.download.BitmapLoader;
import com.brilelin.tao.download.BitmapRecycler;
import com.brilelin.tao.download.ImageManager;
import com.brilelin.tao.download.ImageParams;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;
import com.brilelin.tao.widget.MarqueeTextView;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

//+----------------主线---------------------+
//|-------------商品列表适配器---------------|
//+-----------------------------------------+
public final class GoodsListAdapter extends BaseAdapter implements MainConstants, PinnedSectionListView.PinnedSectionListAdapter
{
    // 列表是否加载图片
    public static boolean loadImages = true;            
    // 图片缓存名
    private final String keyBx = "bx";
    /**
     * Cache names passed to BitmapLoader and ImageParams: keyBx goes with the small picture URL
     * and keyLx with the large one.
     */
    private final String keyLx = "lx";
    // 显示模式：大图/小图
    private final int modeLarge = 1;
    /**
     * displayMode is also compared against the literals 0 and 1 in getView, clearImages and the
     * callbacks, so these values must stay 0 and 1.
     */
    private final int modeSmall = 0;

    // 默认参数
    private Context context = null;
    // 当前所属分组
    private PhotoSet group = null;
    // 元素列表
    private ArrayList<GoodsItem> items = null;
    // 所有数据项的表示
    private ArrayList<ItemHolder> holders = null;
    // 元素填充器
    private LayoutInflater inflater = null;
    // 当前选择的项
    private int selectedPosition = -1;
    // 显示模式：大图/小图
    int displayMode = modeSmall;        // 默认显示小图
    // 显示内容类型
    private int typeFlag = 0;
    // 界面模式：普通/预加载
    private int viewMode = 0;
    // 列表项的持有者数量
    int maxHolders = 5; 
    
    // 缺省图标（商品小图）
    private Bitmap defaultIcon = null;
    // 缺省图标（商品大图）
    private Bitmap defaultBigIcon = null;
    // 通知文本颜色（小编说）
    private int noticeTextColor = 0;
    // Handler
    Handler handler = null;
    // 小图尺寸
    public int smallImageSize = 0;
    // 大图尺寸
    public int largeImageSize = 0;
    
    //
    // 默认提供的数据ID变换为索引
    //
    @Override
    public final long getItemId(int position) 
    {
        // Ids are plain positions, so an item's id changes whenever items are inserted or removed
        // before it.
        return position;
    }
    
    //
    // 是否可用
    //
    @Override
    public final boolean isEnabled(int position) 
    {
        // Header items are not clickable. items must be set and position must be in range, or get
        // throws.
        final GoodsItem data = items.get(position);
        
        return !data.isHeader;
    }
    
    //
    // 视图类型：0-普通 1-header
    //
    @Override
    public final int getItemViewType(int position) 
    {
        int viewType = 0;
        
        // View mode 1 treats every item as a normal row, so header items are drawn as goods rows
        // and nothing is pinned.
        if ((GoodsListAdapter.this.viewMode == 1)) 
        {
            viewType = 0;
        }
        else
        {
            final GoodsItem data = items.get(position);
            viewType = data.isHeader ? 1 : 0;
        }
        
        return viewType;
    }
    
    //
    // 是否为分组头
    //
    @Override
    public final boolean isItemViewTypePinned(int viewType) 
    {
        // Only type 1, the header type, is pinned by PinnedSectionListView.
        return (viewType == 1);
    }
    
    //
    // 视图类型数量
    //
    @Override
    public final int getViewTypeCount() 
    {
        // Must cover every value getItemViewType returns (0 and 1), because ListView keeps one
        // recycle pool per type.
        return 2;
    }
    
    //
    // 构造函数
    //
    public GoodsListAdapter(Context context, Handler handler, int smallSize, int largeSize, PinnedSectionListView listView)
    {
        // 设置参数
        this.context = context;
        // 元素填充器
        inflater = LayoutInflater.from(this.context);
        // 构造ViewHolder列表
        holders = new ArrayList<ItemHolder>();
        // 缺省图标（商品小图）
        defaultIcon = DeviceUtils.decodeRawResource(context, R.drawable.ic_logo);   
        // 缺省图标（商品大图）
        defaultBigIcon = DeviceUtils.decodeRawResource(context, R.drawable.item_big_default_bg);
        // 通知文本颜色（小编说）
        noticeTextColor = this.context.getResources().getColor(R.color.item_goods_list_notice_text);
        // Handler
        this.handler = handler;
        // 小图尺寸
        smallImageSize = smallSize;
        // 大图尺寸
        largeImageSize = largeSize;
        // 构造图片下载器
        batchLoader = new ImageManager();
        // 滚动监听器
        this.listView = listView;
        // listView must be non-null here. The scroll listener drives image loading and is removed
        // again in release().
        this.listView.setOnScrollListener(scrollListener);
        // 构造图片预取器
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            smallPrefetchCount = 3;
            largePrefetchCount = 6;
        }
        else
        {
            smallPrefetchCount = 5;
            largePrefetchCount = 10;
        }
        
        // The prefetcher is built over the same holders list that getView fills.
        prefetcher = new BitmapRecycler(holders);
        // 设置戳值
        loadStamp = System.currentTimeMillis();
    }
    
    //
    // 释放资源
    //
    public final void release()
    {
        // Nulled first, because BatchImageCallback and ImageLoadTask.onPostExecute test the
        // handler to decide whether to show or recycle a late bitmap.
        handler = null;
        
        // 设置参数
        context = null;
        // 清空商品
        group = null;
        items = null;
        // 回收图片
        DeviceUtils.recycleBitmap(defaultIcon);
        defaultIcon = null;
        // 回收图片
        DeviceUtils.recycleBitmap(defaultBigIcon);
        defaultBigIcon = null;
        // 清空Holder列表
        if (holders != null)
        {
            // Cleared in place, which also empties the list handed to the prefetcher.
            holders.clear();
        }
        holders = null;
        inflater = null;
        // 滚动监听器
        if (listView != null)
        {
            listView.setOnScrollListener(null);
            listView = null;
        }
        
        // clear() is called before the reference is dropped, so the recycler can let go of the
        // bitmaps it holds.
        if (prefetcher != null)
        {
            prefetcher.clear();
            prefetcher = null;
        }
    }
    
    //
    // 单个条目缓存
    //
    public final class ItemHolder 
    {
        // 标题部分
        public LinearLayout layoutHead = null;
        public MarqueeTextView titleView = null;
        public TextView noticeView = null;
        public TextView countView = null;
        // 商品图片
        public ImageView picView = null;
        public TextView orderCountView = null;
        // 价格
        public TextView priceView = null;
        public TextView originalPriceView = null;
        // 列表项根视图
        public LinearLayout rootLayout = null;
        // 图片区域
        public FrameLayout picLayout = null;
        // 分享按钮（图标）
        public ImageView shareIcon = null;
        // 分享按钮（文本）
        public TextView shareText = null;
    }
    
    //
    // 与列表项对应的Header缓存
    //
    final class ItemHeaderHolder
    {
        TextView dateView;      // 日期视图
        TextView noticeView;    // 提示文本视图
    }
    
    //
    // 列表项及分享按钮的点击事件
    //
    final class ItemClickListener implements OnClickListener 
    {
        // 列表项索引
        int position = -1;
        
        // 构造函数
        public ItemClickListener(int position) 
        {
            this.position = position;
        }

        @Override 
        public final void onClick(View v) 
        {
            // 发送消息
            final Message message = new Message();
            // arg1 carries the row position. what is 3 for a click on the row root (a
            // LinearLayout) and 4 for any other view, meaning the share icon or share text.
            message.arg1 = position;
            
            if (v instanceof LinearLayout)
            {
                message.what = 3;
            }
            else 
            {
                message.what = 4;
            }
            
            // Delivered to the handler given to the constructor, which is null after release().
            handler.sendMessage(message);
        }
    }
    
    //
    // 获取条目个数
    //
    @Override
    public final int getCount() 
    {
        int count = 0;

        if (items != null)
        {
            // getCount also refreshes visibleCount, which ListScrollListener compares against the
            // last visible position.
            count = visibleCount = items.size();  // 可见的商品数量
        }

        return count;
    }
    
    //
    // 获取条目
    //
    @Override
    public final Object getItem(int position) 
    {
        return getGoodsItem(position);
    }
    
    //
    // 按下标获取条目
    //
    public final GoodsItem getGoodsItem(int position) 
    {
        GoodsItem data = null;

        // A position at or beyond the size, or an unset list, yields null instead of throwing.
        if ((items != null) && (position < getCount())) 
        {
            data = items.get(position);
        }

        return data;
    }
    
    //
    // 根据索引查找GoodsItem
    //
    public final GoodsItem findItemByIndex(int index)
    {
        GoodsItem data = null;
        
        if (items != null)
        {
            // Searches by each item's index field, not by list position; the first match wins, and
            // null is returned when nothing matches.
            for (GoodsItem item : items)
            {
                if (item.index == index)
                {
                    data = item;
                    break;
                }
            }
        }
        
        return data;
    }
    
    //
    // 获取显示View
    //
    @Override 
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View tempView = null;
        
        // 取得当前条目和条目容器
        final GoodsItem data = items.get(position);
        
        // Header
        if (getItemViewType(position) == 1)
        {
            ItemHeaderHolder headHolder = null;
            
            // A recycled view from a goods row has no text_date child, so a fresh header layout is
            // inflated instead of reusing it.
            if ((convertView == null) || (convertView.findViewById(R.id.text_date) == null))
            {
                tempView = inflater.inflate(R.layout.i_list_main_header, null); // Header布局
                headHolder = new ItemHeaderHolder();
                headHolder.dateView = (TextView) tempView.findViewById(R.id.text_date);     // 日期
                headHolder.noticeView = (TextView) tempView.findViewById(R.id.text_notice); // 提示
                tempView.setTag(headHolder);                                        
            }
            else 
            {
                tempView = convertView;
                // 取得ViewHolder
                headHolder = (ItemHeaderHolder) tempView.getTag();
            }
            // 设置日期
            if (!DeviceUtils.isEmpty(data.date))
            {
                // Date and notice are treated as HTML markup; an empty value clears any text left
                // from the view's previous use.
                headHolder.dateView.setText(Html.fromHtml(data.date));
            }
            else 
            {
                headHolder.dateView.setText("");
            }
            // 设置提示
            if (!DeviceUtils.isEmpty(data.notice))
            {
                headHolder.noticeView.setText(Html.fromHtml(data.notice));
            }
            else
            {
                headHolder.noticeView.setText("");
            }
        }
        else 
        {
            ItemHolder holder = null;
            // 如果ViewHolder不携带有数据项的引用，则重新生成表现层
            if ((convertView == null) || (convertView.findViewById(R.id.textview_title) == null)) 
            {
                // 获取条目的Layout
                final int layoutResId = (displayMode == 0) ? R.layout.i_list_main_big : R.layout.i_list_main;
                // 填充条目的表现层
                tempView = inflater.inflate(layoutResId, null);
                // 创建一个ViewHolder对象
                holder = new ItemHolder(); 
                // 为View设置Holder对象
                tempView.setTag(holder);
            }
            else 
            { 
                tempView = convertView;
                // 取得ViewHolder
                holder = (ItemHolder) tempView.getTag(); 
            }
            
            // 更新视图界面
            final int holderCount = holders.size();
            
            if (position < holderCount)
            {
                holder = holders.get(position);
            }
            // 如果视图列表的长度小于最大容量
            else if (maxHolders > 0)
            { 
                // 如果尚未达到最大容量
                if (holderCount < maxHolders)
                { 
                    // 创建新的ViewHolder
                    holder = new ItemHolder();
                    // 添加到列表
                    holders.add(holder);
                }
                else
                {
                    // Example: with maxHolders 5 and five holders, position 7 reuses holder 7 % 5
                    // = 2.
                    final int realPosition = position % holderCount;
                    holder = holders.get(realPosition);
                }
            }
            // 不设容量限制
            else 
            {
                // 创建新的ViewHolder
                holder = new ItemHolder();
                // 添加到列表
                holders.add(holder);
            }
            
            // 无效持有者时返回
            if (holder == null)
            {
                tempView = null;
                return tempView;
            }
            
            // 初始化持有者
            holder.layoutHead = (LinearLayout) tempView.findViewById(R.id.layout_head); // 标题区域
            holder.titleView = (MarqueeTextView) tempView.findViewById(R.id.textview_title);  // 标题
            holder.noticeView = (TextView) tempView.findViewById(R.id.textview_notice);      // 通知
            holder.countView = (TextView) tempView.findViewById(R.id.text_count);            // 数量
            holder.picView = (ImageView) tempView.findViewById(R.id.imageview_goods_pic);       // 图片
            holder.orderCountView = (TextView) tempView.findViewById(R.id.text_order_count);    // 下单数量
            holder.priceView = (TextView) tempView.findViewById(R.id.text_price);               // 价格 
            holder.originalPriceView = (TextView) tempView.findViewById(R.id.text_original_price);  // 原价
            holder.rootLayout = (LinearLayout) tempView.findViewById(R.id.layout_root_content);
            holder.picLayout = (FrameLayout) tempView.findViewById(R.id.layout_goods_pic);
            holder.shareIcon = (ImageView) tempView.findViewById(R.id.imageview_share);
            holder.shareText = (TextView) tempView.findViewById(R.id.text_share);
            
            // 设置数据
            if (position < items.size())
            {
                // 商品名称
                if (!DeviceUtils.isEmpty(data.title))
                {
                    holder.titleView.setText(Html.fromHtml(data.title));
                }
                else
                {
                    holder.titleView.setText("");
                }
                // 下单数量
                holder.orderCountView.setText(data.orderCount);
                // 价格
                holder.priceView.setText(data.price + "");
                holder.originalPriceView.setText("￥" + data.originalPrice);
                // The original price is drawn struck through.
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                
                // 设置列表项的点击事件
                final ItemClickListener itemClickListener = new ItemClickListener(position);
                holder.rootLayout.setOnClickListener(itemClickListener);
                
                // 初始化小编说/分享按钮文本
                if (displayMode == modeSmall)
                {
                    holder.noticeView.setText(data.editorNote);
                    holder.shareIcon.setOnClickListener(itemClickListener);
                }
                else
                {
                    if (DeviceUtils.isEmpty(data.editorNote))
                    {
                        holder.noticeView.setText("");
                    }
                    else
                    {
                        final SpannableString spString = new SpannableString("小编说:" + data.editorNote);
                        // The span covers characters 0 to 4, which is exactly the four-character
                        // prefix, so only the prefix takes noticeTextColor.
                        spString.setSpan(new ForegroundColorSpan(noticeTextColor), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.noticeView.setText(spString);
                    }
                    
                    holder.shareText.setOnClickListener(itemClickListener);
                }
            }

            // 是否需要加载图片
            boolean bNeedPic = true;
            // 判断当前条目是否有图标数据
            if (data.bitmapRef != null)
            {
                // 如果Bitmap已被回收
                final Bitmap bitmap = data.bitmapRef.get();
                
                // A live, unrecycled bitmap is shown directly. The tag is cleared so that no
                // pending ImageLoadTask will claim this view.
                if ((bitmap != null) && !bitmap.isRecycled())
                {
                    // 显示图标
                    holder.picView.setImageBitmap(bitmap);
                    holder.picView.setTag(null);
                    bNeedPic = false;
                }
            }
            
            if (bNeedPic)
            {
                // 设置大小
                ViewGroup.LayoutParams params = holder.picView.getLayoutParams();
                int width = smallImageSize;
                int height = smallImageSize;
                
                if (displayMode == 1)
                {
                    width = largeImageSize;
                    height = largeImageSize;
                }
                
                // The existing LayoutParams object is resized in place to the square size for the
                // current mode.
                params.width = width;
                params.height = height;
                
                // 设置缺省图标
                if (displayMode == modeSmall)
                {
                    holder.picView.setImageBitmap(defaultIcon);
                }
                else
                {
                    holder.picView.setImageBitmap(defaultBigIcon);
                }

                // 允许加载图片且URL合法
                if (loadImages && !DeviceUtils.isEmpty(data.picUrl))
                {
                    // 如果存在缓存，直接加载。否则开启线程加载
                    String name = null;
                    String picUrl = null;

                    // 为ImageView设置Tag
                    holder.picView.setTag(data.index);

                    // typeFlag 0 checks the small picture under keyBx; any other value checks the
                    // large picture under keyLx.
                    if (typeFlag == 0)
                    {
                        name = keyBx;
                        picUrl = data.picUrl;
                    }
                    else
                    {
                        name = keyLx;
                        picUrl = data.largePicUrl;
                    }
                    
                    // A cached picture is decoded on a background task. loadState 1 means a task
                    // is already running for this item, so a second one is not started.
                    if (BitmapLoader.existsInCache(picUrl, name))
                    {
                        if (data.loadState == 0)
                        {
                            String picUrl2 = picUrl;
                            
                            // In large mode the large URL is decoded, even when the cache check
                            // above used the small one.
                            if (displayMode == 1) 
                            {
                                picUrl2 = data.largePicUrl;
                            }
                            
                            ViewGroup.LayoutParams params2 = holder.picView.getLayoutParams();
                            new ImageLoadTask(context, data, params2.width, params2.height).execute(picUrl2);
                        }
                    }
                    else 
                    {
                        // When nothing is cached, ImageManager fetches the picture. For typeFlag 0
                        // the detailUrl, shopName and sales fields carry the large URL, cache name
                        // and size, so a second bitmap can be fetched; that is why
                        // BatchImageCallback receives two.
                        ImageParams imageParams = new ImageParams();
                        // 初始化图片参数
                        if (typeFlag == 0)
                        {
                            imageParams.picUrl = data.picUrl;
                            imageParams.title = keyBx;
                            imageParams.width = smallImageSize;
                            imageParams.selected = true;
                            // 大图相关信息
                            imageParams.detailUrl = data.largePicUrl;
                            imageParams.shopName = keyLx;
                            imageParams.sales = largeImageSize;
                        }
                        else
                        {
                            imageParams.picUrl = data.largePicUrl;
                            imageParams.title = keyLx;
                            imageParams.width = largeImageSize;
                        }
                        // 批量加载
                        batchLoader.requestBitmaps(position, data.index, imageParams, batchCallback);

                    } // End if else
                }
            }

            // 销量
            holder.countView.setText(data.salesCount);
        }

        return tempView;
    }
    
    //
    // 刷新数据
    //
    @Override 
    public final void notifyDataSetChanged() 
    {
        // Only delegates; nothing is reset here when the data changes.
        super.notifyDataSetChanged();
    }
    
    //
    // 设置显示模式
    // displayMode  - [in]显示模式
    // typeFlag     - [in]商品类型
    //
    public final void setDisplayMode(int displayMode, int typeFlag) 
    {
        this.displayMode = displayMode;
        this.typeFlag = typeFlag;
        
        if (typeFlag == 0)
        {
            // The prefetch size follows typeFlag, not displayMode. For example, on Honeycomb or
            // later typeFlag 0 gives 5 and any other value gives 10.
            pendingPrefetch = smallPrefetchCount;
        }
        else
        {
            pendingPrefetch = largePrefetchCount;
        }
        
        prefetcher.setMaxSize(pendingPrefetch);
        // A fresh stamp makes every ImageLoadTask created before this call drop its result in
        // onPostExecute.
        loadStamp = System.currentTimeMillis();
    }
    
    //
    // 设置视图模式
    // viewMode      - [in]视图模式
    //
    public final void setViewMode(int viewMode) 
    {
        this.viewMode = viewMode;
    }
    
    //
    // 设置数据
    // group      - [in]素材组
    // items      - [in]素材列表
    //
    public final void setItems(PhotoSet group, ArrayList<GoodsItem> items) 
    {
        // The group and list are replaced only when a different list or null is passed. Loads
        // queued in ImageManager are always cancelled and image loading is re-enabled before the
        // list is redrawn.
        if ((items == null) || (this.items != items))
        {
            this.group = group;
            this.items = items;
        }
        
        batchLoader.cancelAll();
        loadImages = true;
        super.notifyDataSetChanged();
    }
    
    //
    // 清除所有图片
    //
    public final void clearImages()
    {
        // Each holder gets its default icon back, and its tag is cleared so results still in
        // flight find no view and are recycled. Then ImageManager is stopped.
        if (holders != null)
        {
            for (ItemHolder holder : holders)
            {
                if (holder.picView != null)
                {
                    if (displayMode == 0)
                    {
                        holder.picView.setImageBitmap(defaultIcon);
                    }
                    else
                    {
                        holder.picView.setImageBitmap(defaultBigIcon);
                    }
                    
                    holder.picView.setTag(null);
                }
            }
        }
        
        batchLoader.stop();
    }
    
    //
    // 显示当前可见区域内的所有图片
    //
    public final void loadVisibleImages()
    {
        // The load range runs from the first visible row, less two extra rows, to the last visible
        // row. For example, first 5 and last 12 with 30 items gives 3..12.
        int startItem = listView.getFirstVisiblePosition();
        int endItem = listView.getLastVisiblePosition();
        // 起始位置向前多取两项
        startItem = (startItem > 0) ? (startItem - 2) : startItem;
        // A last position below zero is replaced by getCount(), and one at or past the end is
        // clamped to getCount() - 1.
        endItem = (endItem < 0) ? getCount() : ((endItem >= getCount()) ? (getCount() - 1) : endItem);
        
        batchLoader.setDisplaySize(startItem, endItem);
        batchLoader.resume();
    }
    
    //
    // ImageLoadTask
    //
    final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> 
    {
        private GoodsItem item = null;   // 商品
        private int width = 0;      // 图片宽
        private int height = 0;     // 图片高
        private BitmapLoader fetcher = null;    // 位图抓取者
        /**
         * The adapter's stamp at construction; onPostExecute compares it with the adapter's
         * current stamp.
         */
        private long loadStamp = 0;             // 加载戳
        
        @Override 
        protected final Bitmap doInBackground(String... params) 
        {
            Bitmap bitmap = null;
            
            // With a single URL argument the load runs even when item is null; params[0] is the
            // URL.
            if ((item != null) || (params.length <= 1))
            {
                String keyId = null;
                String picUrl = params[0];
                
                // The width is chosen again from the current displayMode, overriding the
                // constructor value. height keeps the value passed to the constructor.
                if (displayMode == 1) 
                {
                    keyId = keyLx;
                    width = largeImageSize;
                } 
                else 
                {
                    keyId = keyBx;
                    width = smallImageSize;
                }
                
                fetcher = new BitmapLoader(picUrl, width, height, keyId);
                // 下载图片
                bitmap = fetcher.load();
            }
            
            return bitmap;
        }
        
        @Override 
        protected final void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            
            // 直接使用这张图片
            if ((GoodsListAdapter.this.handler != null) && (loadStamp == GoodsListAdapter.this.loadStamp) && (bitmap != null))
            {
                ImageView imageView = null;
                
                if (GoodsListAdapter.this.holders != null)
                {
                    // Finds the holder whose picView is still tagged with this item's index.
                    // getView clears or retags the view when it is rebound, so a missing match
                    // means the row moved on.
                    for (int i = 0; i < GoodsListAdapter.this.holders.size(); i++)
                    {
                        final ItemHolder holder = GoodsListAdapter.this.holders.get(i);
                        final Integer key = item.index;
                        
                        if ((key != null) && (holder.picView != null) && (key.equals(holder.picView.getTag())))
                        {
                            imageView = holder.picView;
                        }
                        else 
                        {
                            imageView = null;
                        }
                        
                        if (imageView != null)
                        {
                            break;
                        }
                    }
                }
                
                // 是否存在ImageView，且Tag尚未被清除
                if ((imageView != null) && (imageView.getTag() != null))
                {
                    // 清除Tag标记
                    imageView.setTag(null);
                    // 显示图片
                    imageView.setImageBitmap(bitmap);
                    // 保存图片
                    item.bitmapRef = new SoftReference<Bitmap>(bitmap);
                    // 添加到预取器
                    prefetcher.addBitmap(item.bitmapRef);
                }
                else
                {
                    // No view is still waiting for this item, so the bitmap is recycled.
                    DeviceUtils.recycleBitmap(bitmap);
                }
                
                // loadState is reset on every path, so a later getView may start a new task for
                // the item.
                item.loadState = 0;
                this.cancel(true);
                fetcher = null;
            } else {
                DeviceUtils.recycleBitmap(bitmap);
                // 修改图片状态
                if (item != null)
                {
                    item.loadState = 0;
                }
                // 清空变量
                item = null;
                fetcher = null;
            }
        }
        
        // 构造函数
        public ImageLoadTask(Context context, GoodsItem item, int imageWidth, int imageHeight)
        {
            // This writes the adapter's own context field, not a field of the task.
            GoodsListAdapter.this.context = context;
            
            this.item = item;
            this.loadStamp = GoodsListAdapter.this.loadStamp;        // 加载戳
            
            if (this.item != null)
            {
                // Marking the item as loading stops getView from starting a duplicate task for it.
                this.item.loadState = 1;    // 加载状态：加载中
            }
            
            this.width = imageWidth;         // 图片宽
            this.height = imageHeight;       // 图片高
        }
    }
    
    //
    // 位图回收器及预取数量
    //
    int smallPrefetchCount = 0;         // 预取数量：小图模式
    int largePrefetchCount = 0;         // 预取数量：大图模式
    
    BitmapRecycler prefetcher = null;           // 位图回收器
    
    private int pendingPrefetch = 0;            // 当前预取数量
    private long loadStamp = 0;                 // 加载戳 -- 防止当切换显示方式时，正在加载图片的线程仍然出现赋值的情况
    
    //
    // 滚动监听器(ListView)   -- 监听ListView的滚动行为，控制各条目中Bitmap的加载
    //
    AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
    
    //
    // 批量加载器(BatchLoader)-- 用于批量加载不同位置的图片
    //
    ImageManager batchLoader = null;            // 图片下载管理器
    /**
     * Set as a side effect of getCount.
     */
    int visibleCount = 0;                       // 商品数量
    PinnedSectionListView listView = null; // ListView

    /**
     * Created when the adapter is constructed; passed with every ImageManager request made in
     * getView.
     */
    ImageManager.BitmapsCallback batchCallback = new BatchImageCallback(this);
}
